/*
 * Lets the user choose which joint account member they act for during a layered security
 * verification. On first creation it starts LoadJointAccountMembersTask, which either stores the
 * members on this activity or completes the session with FAILED and finishes. Each onRefreshData
 * call toggles the loading and list views, and builds the radio list once after the load finishes.
 * Checking a radio sets selectedMember and enables Continue. Continue copies that member into
 * SubmitJointAccountTask and starts it with the session; continueClicked blocks repeat taps. Back
 * opens CancelVerificationDialog.
 */
package com.cylavel.mfm.layered_security;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AccessibilityHelper;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.layered_security.json.JointAccountMember;
import com.cylavel.mfm.layered_security.json.ObtainJointAccountMembersResponse;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Choose a joint account member that you represent to continue the authorization.
 */
public class SelectJointAccountActivity extends LeaveAwareLsActivity {
    /**
     * doWork fetches the members for the session's verificationId, and onSuccess validates the
     * stored response and writes it into the current activity.
     */
    @RecordScoped
    private static class LoadJointAccountMembersTask extends LsStepBase {
        ObtainJointAccountMembersResponse response;

        @Override
        protected void doWork(Object param) {
            loadMembers((LsSession) param);
        }

        /**
         * Loads the members from the server.
         */
        protected void loadMembers(LsSession step) {
            // The response is kept on the task so that onSuccess, which receives only the session,
            // can read it.
            response = layeredSecurityService.getJointAccountMembers(step.verificationId);
        }

        @Override
        protected void onSuccess(Object param) {
            handleMembers((LsSession) param);
        }

        /**
         * Validates the response.
         */
        protected void handleMembers(LsSession step) {
            // The cast assumes the screen in front when the load succeeds is this activity.
            SelectJointAccountActivity activity = (SelectJointAccountActivity) ResourceUtils.currentActivity();
            // Members are accepted only when the severity is exactly "Info" and the list is
            // non-empty. Any other severity, or a null or empty list, fails the whole
            // authorization.
            if ("Info".equals(response.messageSeverity) && !CollectionUtils2.isNullOrEmpty(response.members)) {
                activity.members = response.members;
            }
            else {
                step.resultFuture.set(AuthorizationResult.FAILED);
                activity.finish();
            }
        }
    }

    /**
     * The caller must set member before start. Only the server call is defined here; what happens
     * afterwards is left to LsRetryHandler.
     */
    @RecordScoped
    private static class SubmitJointAccountTask extends LsRetryHandler {
        JointAccountMember member;

        @Override
        protected void doWork(Object param) {
            submitMember((LsSession) param);
        }

        /**
         * Submits the member to the server.
         */
        protected void submitMember(LsSession step) {
            // The method ignores any return value, so the server's answer is not inspected in this
            // class.
            layeredSecurityService.selectJointAccountMember(member, step.verificationId);
        }
    }

    @RecordManaged
    private List<JointAccountMember> members;
    @RecordManaged
    private JointAccountMember selectedMember;
    @RecordManaged
    private boolean continueClicked;

    @InjectView(R.id.jointAccountsViewGroup)
    private ViewGroup accountsViewGroup;
    @InjectView(R.id.initialLoadingProgressBarViewGroup)
    private View loadingViewGroup;
    @InjectView(R.id.initialLoadingProgressBar)
    private ProgressBar loadingProgressBar;
    @InjectView(R.id.continueButton)
    private Button continueButton;

    @Inject
    private LoadJointAccountMembersTask loadTask;
    @Inject
    private SubmitJointAccountTask submitTask;

    /**
     * This is a plain field, unlike the RecordManaged ones, so a new activity instance starts with
     * false and rebuilds the list from members.
     */
    private boolean membersListBuilt;

    public SelectJointAccountActivity() {
        super(UiRegionRegistry.layeredSecurityVerifyUserRegion, new MfmActivity.Options());
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.ls_select_joint_account_activity);
        setTitle(R.string.lsVerifyUserTitle);

        // continueClicked is set before the task starts, so a second tap does nothing. Nothing in
        // this class resets it.
        ViewListeners.setOnClickListener(continueButton, () -> {
            if (!continueClicked) {
                continueClicked = true;
                submitTask.member = selectedMember;
                submitTask.start(session);
            }
        });

        // Loading only on the first create prevents a recreated instance from fetching and
        // replacing the members again.
        if (isFirstCreate()) {
            loadTask.executeAsync(session);
        }
    }

    @Override
    protected void onRefreshData() {
        // The list and the spinner are shown exclusively: while the load is pending only the
        // loading group is visible.
        AndroidUtils.setVisible(accountsViewGroup, !loadTask.hasPending());
        AndroidUtils.setVisible(loadingViewGroup, loadTask.hasPending());
        setLoading(submitTask.hasPending(), R.string.lsProgressBarSubmittingText);

        // Until the load finishes there are no members to show, so the build is deferred to a
        // later refresh.
        if (!loadTask.isFinished()) {
            return;
        }

        // Without this guard, each refresh would add another radio group to accountsViewGroup.
        if (!membersListBuilt) {
            buildMemberList();
            membersListBuilt = true;
        }
    }

    @Override
    protected void navigateBack() {
        new CancelVerificationDialog(session).show();
    }

    /**
     * Builds the list from what we have
     */
    private void buildMemberList() {
        // no options selected
        continueButton.setEnabled(false);

        // Group holds the radio buttons
        ViewGroup group = (ViewGroup) ViewListeners.inflateStyledView(
                R.layout.ls_joint_account_selectiongroup,
                null
        );

        // the actual radio group within the repeater, sets up submit button state on changes
        RadioGroup radioGroup = (RadioGroup) group.findViewById(R.id.jointAccountsRadioGroup);
        // Fires on every checked change in the group. It logs a selection analytics event and then
        // maps the checked id back to a member.
        ViewListeners.setOnCheckedChangeListener(radioGroup, () -> {
            Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                    .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                    .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                    .put(AnalyticsMetaField.RESULT_KEY, "MENU_SELECT_NAME")
            );
            // This works because each radio's id is its index in members. For example, the third
            // member has id 2 and resolves to members.get(2), even after disabled buttons are
            // moved down.
            selectedMember = members.get(radioGroup.getCheckedRadioButtonId());
            continueButton.setEnabled(true);
        });

        // add the enabled members at the top
        List<RadioButton> disabledButtons = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            JointAccountMember member = members.get(i);

            // create a radio button for each member
            RadioButton radioButton = (RadioButton) ViewListeners.inflateStyledView(
                    R.layout.ls_question_radioitem,
                    null
            );

            // set id of radiobutton to the index of the member in the list
            radioButton.setId(i);

            // bind text (including member number, if necessary)
            int messageId = (member.enabled)
                    ? R.string.lsVerifyUserChoiceButton
                    : R.string.lsVerifyUserChoiceButtonForDisabledMember;

            String firstName = member.firstName;
            String lastName = member.lastName;
            // Adds a leading space plus the formatted member number only when the showMemberNumber
            // config is true. BooleanUtils.isTrue treats null as false, giving an empty suffix.
            String memberNumber = BooleanUtils.isTrue(
                    MfmApp.getServiceConfig().layeredSecurity.showMemberNumber)
                    ? " " + MfmApp.getString(
                    R.string.lsMemberNumber,
                    "memberNumber",
                    member.accountMemberNumber)
                    : "";
            // The chosen template (enabled or disabled wording) is filled with the names and
            // suffix, then rendered as HTML.
            radioButton.setText(AndroidUtils.fromHtml(MfmApp.getString(
                    messageId,
                    ImmutableMap.of("firstName", firstName, "lastName", lastName,
                            "memberNumber", memberNumber)
            )));

            // disabled members can't be selected
            radioButton.setEnabled(member.enabled);
            // Reference equality restores the checked state only when selectedMember is the same
            // object held in members.
            if (member == selectedMember) {
                radioButton.setChecked(true);
            }

            // add enabled members to the top of the screen
            if (member.enabled) {
                radioGroup.addView(radioButton);
            }
            // save disabled buttons for later
            else {
                // The same suffix is built again for the accessibility description of a disabled
                // member.
                String spokenMemberNumber = BooleanUtils.isTrue(
                        MfmApp.getServiceConfig().layeredSecurity.showMemberNumber)
                        ? " " + MfmApp.getString(
                        R.string.lsMemberNumber,
                        "memberNumber",
                        member.accountMemberNumber)
                        : "";
                // A disabled member gets its own spoken description from a separate template.
                radioButton.setContentDescription(MfmApp.getString(
                        R.string.lsDisabledMemberContentDescription,
                        ImmutableMap.of("firstName", firstName,
                                "lastName", lastName,
                                "memberNumber", spokenMemberNumber)));
                disabledButtons.add(radioButton);
            }

        }

        // add the disabled members at the bottom
        for (RadioButton button : disabledButtons) {
            // Disabled buttons are appended after every enabled one while keeping their original
            // ids. For example, [A enabled, B disabled, C enabled] displays as A, C, B with ids 0,
            // 2, 1.
            radioGroup.addView(button);
        }

        if (!disabledButtons.isEmpty()) {
            TextView disabledMembersTextView = (TextView) group.findViewById(R.id.disabledMembersText);
            // Indents the note to match the radio text. Child 0 exists because the list is
            // non-empty whenever this branch runs.
            disabledMembersTextView.setPadding(((RadioButton) radioGroup.getChildAt(0)).getCompoundPaddingLeft(),
                    0, 0, 0);
            // The note explaining disabled members is filled, linkified and made visible only when
            // at least one member is disabled.
            disabledMembersTextView.setText(MfmApp.getString(R.string.lsDisabledMembersText));
            AccessibilityHelper.linkify(disabledMembersTextView);
            AndroidUtils.setVisible(disabledMembersTextView, true);
        }

        // The finished group is attached only once per instance because of the membersListBuilt
        // guard.
        accountsViewGroup.addView(group);
    }
}
