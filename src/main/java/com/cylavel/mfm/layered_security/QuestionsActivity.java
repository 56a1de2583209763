/*
 * Runs the security-questions step. On first creation the loader fetches questions for the
 * session's verification id. An "Info" response with at least one question stores them on the
 * activity; any other response fails the authorization and finishes it. Once loading has finished,
 * a refresh renders each question once, as radio buttons for single choice or check boxes for
 * multiple choice, and each selection change updates the question's answers and logs an analytics
 * key. Submit is enabled only when every question has an answer. Clicking it joins the answer keys
 * per question and sends them through the retry handler, which counts the attempt before its
 * inherited step.
 */
package com.cylavel.mfm.layered_security;

import com.cylavel.mfm.UiRegionRegistry;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.layered_security.json.LsAnswer;
import com.cylavel.mfm.layered_security.json.LsQuestion;
import com.cylavel.mfm.layered_security.json.ObtainQuestionsResponse;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Enables the user to answer the pre-defined questions.
 */
public class QuestionsActivity extends LeaveAwareLsActivity {

	@Inject
	private QuestionsLoader loader;
	@Inject
	private AnswerSubmitter answerSubmitter;
	//questions
	@InjectView(R.id.questionsViewGroup)
	private ViewGroup questionsContainer;
	//initial loading view group
	@InjectView(R.id.initialLoadingProgressBarViewGroup)
	private View loadingViewGroup;
	@InjectView(R.id.initialLoadingProgressBar)
	private ProgressBar loadingProgressBar;
	//submit button
	@InjectView(R.id.submitButton)
	private Button submitButton;
	/**
	 * Filled by the loader and kept across recreation. User selections are stored on these
	 * objects, so rendering them again restores the checked state.
	 */
	@RecordManaged
	private List<LsQuestion> questions;
	/**
	 * Set on the first submit click, so repeat clicks do nothing while it stays true.
	 */
	@RecordManaged
	private boolean submitting;
	/**
	 * Not record-managed, so a recreated activity renders the kept questions into its new layout.
	 */
	private boolean questionsRendered;

	public QuestionsActivity() {
		super(UiRegionRegistry.lockoutRegion);
	}

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.ls_questions_activity);
		setTitle(R.string.lsVerifyIdTitle);

		ViewListeners.setOnClickListener(submitButton, new Runnable() {
			@Override
			public void run() {
				if (!submitting) {
					submitting = true;
					answerSubmitter.collectAnswers(questions);
					answerSubmitter.start(session);
				}
			}
		});

		// The loader runs only on first creation; a recreated activity uses the record-managed
		// questions.
		if (isFirstCreate()) {
			loader.executeAsync(session);
		}
	}


	@Override
	protected void onRefreshData() {

		AndroidUtils.setVisible(questionsContainer, !loader.hasPending());
		AndroidUtils.setVisible(loadingViewGroup, loader.hasPending());

		setLoading(answerSubmitter.hasPending(), R.string.lsProgressBarLoadingText);

		// Nothing is rendered until loading has finished. questionsRendered stops the question
		// views from being added twice.
		if (!loader.isFinished()) {
			return;
		}

		if (!questionsRendered) {
			renderQuestions();
			questionsRendered = true;
		}
	}

	@Override
	protected void navigateBack() {
		new CancelVerificationDialog(session).show();
	}

	private void renderQuestions() {

		for (final LsQuestion q : questions) {
			ViewGroup questionView = (ViewGroup) ViewListeners.inflateStyledView(R.layout.ls_question_rootview, null);
			TextView qt = (TextView) questionView.findViewById(R.id.questionText);
			qt.setText(q.body);
			if (q.type == LsQuestion.Type.SINGLE) {
				renderSingleQuestion(q, questionView);
			} else if (q.type == LsQuestion.Type.MULTIPLE) {
				renderMultipleQuestion(q, questionView);
			}
			// Inserts before the container's last two children, so its two trailing views stay
			// below the questions. For example, with 3 children the question goes to index 1.
			questionsContainer.addView(questionView, questionsContainer.getChildCount() - 2);
		}
		// Runs after rendering, so restored answers can enable submit at once.
		updateSubmitButton();
	}

	private void renderSingleQuestion(final LsQuestion q, final ViewGroup questionView) {

		//create a RadioGroup containing a radio button definition for each answer
		RadioGroup rg = (RadioGroup) ViewListeners.inflateStyledView(R.layout.ls_question_radiogroup, null);

		// One listener is shared by every button in the group. It reads the triggering button from
		// ViewScope and that button's answer from the lsAnswer tag.
		final Runnable onAnswer = new Runnable() {
			@Override
			public void run() {

				// act only when a view triggered the callback
				if (!ViewScope.hasCurrentView()) {
					return;
				}

				// ignore the uncheck of the previously selected button
				if (!((RadioButton) ViewScope.getView()).isChecked()) {
					return;
				}

				LsAnswer a = (LsAnswer) ViewScope.getView().getTag(R.id.lsAnswer);
				q.setUserAnswer(a);

				Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
						.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
						.put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
						.put(AnalyticsMetaField.RESULT_KEY, describeSingleAnswer(q, a))
				);

				updateSubmitButton();
			}
		};

		for (LsAnswer a : q.answers) {
			RadioButton rb = (RadioButton) ViewListeners.inflateStyledView(R.layout.ls_question_radioitem, null);
			rb.setTag(R.id.lsAnswer, a);
			rb.setText(a.value);
			rg.addView(rb);

			// Compares by identity, so only the same answer objects held in q.answers restore the
			// check.
			for (final LsAnswer ua : q.getUserAnswers()) {
				if (ua == a) {
					rb.setChecked(true);
					break;
				}
			}

			// Attached after setChecked, so restoring a saved answer neither logs an event nor
			// changes the answers.
			ViewListeners.setOnCheckedChangeListener(rb, onAnswer);
		}

		questionView.addView(rg);
	}

	private void renderMultipleQuestion(final LsQuestion q, final ViewGroup questionView) {

		for (final LsAnswer a : q.answers) {
			final CheckBox cb = (CheckBox) ViewListeners.inflateStyledView(R.layout.ls_question_checkitem, null);
			questionView.addView(cb);
			cb.setText(a.value);

			for (final LsAnswer ua : q.getUserAnswers()) {
				if (ua == a) {
					cb.setChecked(true);
					break;
				}
			}

			// Each check box gets its own listener that captures its answer, so a toggle adds or
			// removes just that answer.
			ViewListeners.setOnCheckedChangeListener(cb, new Runnable() {
				@Override
				public void run() {
					if (cb.isChecked()) {
						q.addUserAnswer(a);
					} else {
						q.removeUserAnswer(a);
					}

					Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
							.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
							.put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
							.put(AnalyticsMetaField.RESULT_KEY, describeMultipleAnswer(q, a, cb.isChecked()))
					);

					updateSubmitButton();
				}
			});
		}
	}

	/**
	 * Disabled while a submission is pending. Otherwise it is enabled only if no question has an
	 * empty answer set.
	 */
	private void updateSubmitButton() {

		if (answerSubmitter.hasPending()) {
			submitButton.setEnabled(false);
			return;
		}

		boolean canSubmit = true;
		for (LsQuestion q : questions) {
			if (q.getUserAnswers().isEmpty()) {
				canSubmit = false;
				break;
			}
		}
		submitButton.setEnabled(canSubmit);
	}

	/**
	 * Positions are 1-based. For example, the second answer of the first question with attempt
	 * count 1 gives QUESTION_1_ANSWER_SINGLE_2_ROUND_1.
	 */
	private String describeSingleAnswer(LsQuestion q, LsAnswer a) {
		int questionNumber = questions.indexOf(q) + 1;
		int answerNumber = q.answers.indexOf(a) + 1;
		return "QUESTION_" + questionNumber + "_ANSWER_SINGLE_" + answerNumber + "_ROUND_" + session.getAttemptCount();
	}

	/**
	 * Adds the new checked state, for example QUESTION_3_ANSWER_MULTIPLE_1_ROUND_2_UNCHECKED.
	 */
	private String describeMultipleAnswer(LsQuestion q, LsAnswer a, boolean checked) {
		int questionNumber = questions.indexOf(q) + 1;
		int answerNumber = q.answers.indexOf(a) + 1;
		return "QUESTION_" + questionNumber + "_ANSWER_MULTIPLE_" + answerNumber + "_ROUND_" + session.getAttemptCount() + '_' + (checked ? "CHECKED" : "UNCHECKED");
	}

	@RecordScoped
	private static class QuestionsLoader extends LsStepBase {

		ObtainQuestionsResponse response;

		@Override
		protected void onSuccess(Object param) {
			handleQuestionsResponse((LsSession) param);
		}

		@Override
		protected void doWork(Object param) {
			fetchQuestions((LsSession) param);
		}

		protected void fetchQuestions(LsSession ls) {
			response = layeredSecurityService.getQuestions(ls.verificationId);
		}

		protected void handleQuestionsResponse(LsSession ls) {
			QuestionsActivity activity = (QuestionsActivity) ResourceUtils.getCurrentActivity();
			// Accepts only an "Info" response with a non-empty list. Anything else fails the
			// authorization and closes the activity.
			if ("Info".equals(response.messageSeverity) && !CollectionUtils2.isNullOrEmpty(response.questions)) {
				activity.questions = response.questions;
			} else {
				ls.resultFuture.set(AuthorizationResult.FAILED);
				activity.finish();
			}
		}

	}

	@RecordScoped
	private static class AnswerSubmitter extends LsRetryHandler {

		static final String SEPARATOR = ",";

		/**
		 * Maps question id to joined answer keys. Collecting again overwrites each id's entry.
		 */
		Map<String, String> answersByQuestion = new HashMap<>();

		@Override
		protected void onSuccess(Object param) {
			launchCancelCurrentStep((LsSession) param);
		}

		@Override
		protected void doWork(Object param) {
			submitAnswers((LsSession) param);
		}

		/**
		 * Joins each question's selected keys with commas; keys a and c give "a,c". A question
		 * with no answer maps to an empty string.
		 */
		void collectAnswers(Collection<LsQuestion> questions) {
			for (LsQuestion q : questions) {
				StringBuilder answers = new StringBuilder();
				for (LsAnswer a : q.getUserAnswers()) {
					if (answers.length() > 0) {
						answers.append(SEPARATOR);
					}
					answers.append(a.key);
				}
				answersByQuestion.put(q.id, answers.toString());
			}
		}

		protected void submitAnswers(LsSession ls) {
			layeredSecurityService.verifyQuestionsAnswers(answersByQuestion, ls.verificationId);
		}

		@Override
		protected void launchCancelCurrentStep(LsSession ls) {
			// Counts the attempt before the inherited step, so analytics keys logged later read
			// the updated round from getAttemptCount.
			ls.incrementAttemptCount();
			super.launchCancelCurrentStep(ls);
		}
	}

}
