/*
 * Shows one wizard step at a time as a list of field entries plus action buttons, and validates
 * the entries locally. The visible input values, together with defaulted hidden values, are
 * submitted through SubmitStepTask as a background operation. The task reports back through
 * onStepChanged, which binds the next step or, when the wizard is finished or no step arrives,
 * calls the subclass's performBack. Wizard id, step, field lists and task live in @RecordManaged
 * fields, and a later create rebinds the saved currentStep instead of reading the launch extras.
 * Subclasses supply the wizard service, the first step and what finishing means.
 */
package com.cylavel.mfm.configurable_fields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TwoKeyMap;
import com.cylavel.common.lang.function.Predicate;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.auth.SessionExpiredException;
import com.cylavel.mfm.configurable_fields.model.FieldEntry;
import com.cylavel.mfm.configurable_fields.json.Action;
import com.cylavel.mfm.configurable_fields.json.EventStep;
import com.cylavel.mfm.configurable_fields.json.Field;
import com.cylavel.mfm.configurable_fields.json.FieldType;
import com.cylavel.mfm.configurable_fields.json.SubmitStepRequest;
import com.cylavel.mfm.configurable_fields.json.WizardResponse;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 Asks user to enter some information and submits step upon completion.
 */
public abstract class BaseConfigurableFieldsActivity extends MfmActivity {

    /**
     * Extra names under which TriggeredEventAuthenticator passes the wizard state id and the first
     * step when launching.
     */
    public static final String stateKey = LangUtils.newToken();
    static final String stepKey = LangUtils.newToken();

    /**
     * Only fields of these types become on-screen entries; any other type except hidden is dropped
     * from the step.
     */
    private static final List<FieldType> displayTypes = Arrays.asList(
        FieldType.TEXT_FIELD_INFO,
        FieldType.LABEL_FIELD_INFO,
        FieldType.READONLY_PERSONAL_SECURITY_IMAGEFIELD_INFO,
        FieldType.PASSWORD_FIELD_INFO,
        FieldType.PERSONAL_SECURITY_PHRASE_FIELD_INFO
    );

    /**
     * The subset whose entries carry user input: label, image and phrase entries are shown but
     * never submitted.
     */
    private static final List<FieldType> inputTypes = Arrays.asList(
        FieldType.TEXT_FIELD_INFO,
        FieldType.PASSWORD_FIELD_INFO
    );

    /**
     * Hidden field values, keyed by step id and then field name: a hidden "LoginMode" field on
     * step "UserName" is submitted as "Password".
     */
    private static final TwoKeyMap<String, String, String> defaultValues = new TwoKeyMap<>();
    static {
        defaultValues.putPair("UserName", "LoginMode", "Password");
    }

    private static boolean isDisplayable(Field field) {
        return displayTypes.contains(field.fieldType);
    }

    private static final Predicate<Field> displayFilter = BaseConfigurableFieldsActivity::isDisplayable;

    private static boolean isHidden(Field field) {
        return FieldType.HIDDEN_FIELD_INFO.equals(field.fieldType);
    }

    private static final Predicate<Field> hiddenFilter = BaseConfigurableFieldsActivity::isHidden;

    @InjectView(R.id.triggeredEvents_list) private RecyclerView triggeredEventsList;
    @InjectView(R.id.bottomPanel) private ViewGroup bottomPanel;
    @InjectView(R.id.submitButton) private View submitButton;
    @Inject private DeepLinkNavigator deepLinkHandler;

    @RecordManaged private String wizardId;
    /**
     * Also read from outside by SubmitStepTask and PasswordSubmitTask through the current
     * activity, to report which step was submitted.
     */
    @RecordManaged EventStep currentStep;
    @RecordManaged private List<FieldEntry> fieldItems;
    @RecordManaged private List<Field> hiddenFields;
    @RecordManaged SubmitStepTask submitTask;

    /**
     * Not record-managed: a new adapter is made on every create and refilled from the step by
     * bindStep.
     */
    private FieldListAdapter fieldAdapter;

    BaseConfigurableFieldsActivity(UiRegion region) {
        super(region, new Options().setAppBarVisible(false));
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.configurable_fields_activity);
        // The adapter must exist before updateSecureFlag runs on first create, because bindStep
        // fills it.
        fieldAdapter = new FieldListAdapter(this);
        if (isFirstCreate()) {
            wizardId = (String) getExtra(stateKey);
            // One task is created per activity record and reused for every step of the wizard.
            submitTask = new SubmitStepTask(getWizardService());
            updateSecureFlag();
        } else if (currentStep != null) {
            // restore
            setTitle(currentStep.name);
            // bindStep rebuilds entries and buttons from the saved step; showActions clears
            // bottomPanel before adding, so the second call here does not duplicate buttons.
            bindStep(currentStep);
            showActions(currentStep);
        }
        ViewListeners.setAdapter(triggeredEventsList, fieldAdapter, (EmptyView) null);
        BaseConfigurableFieldsActivity _this = this;
        ViewListeners.setOnClickListener(submitButton, _this::submitStep);
    }

    private void submitStep() {
        // If any entry is invalid, the list is redrawn so the entries' errors show, and nothing is
        // sent.
        if (!validateFields()) {
            fieldAdapter.notifyDataSetChanged();
            return;
        }
        // The step hash is taken from currentStep; PublicConfigurableWizardService overwrites it
        // with its stored hash.
        submitTask.start(new SubmitStepRequest(wizardId, collectValues(currentStep), currentStep.stepHash));
    }

    void updateSecureFlag() {
        // The default first step comes from the stepKey extra and is remembered as currentStep
        // before binding; a null step ends the wizard through onStepLoaded.
        onStepLoaded(currentStep = (EventStep) getExtra(stepKey));
    }

    private void bindStep(EventStep step) {
        if (step == null)
            return;
        currentStep = step;
        setTitle(step.name);

        // Each displayable field is wrapped in a FieldEntry, which holds its typed value and its
        // error text.
        fieldItems = CollectionUtils2.transform(
            CollectionUtils2.filter(step.fields, displayFilter),
            FieldEntry::new
        );

        // Hidden fields are kept apart so collectValues can send them with values from
        // defaultValues.
        hiddenFields = CollectionUtils2.filter(step.fields, hiddenFilter);

        fieldAdapter.clearItems();
        fieldAdapter.addItems(fieldItems);

        showActions(currentStep);
    }

    private void showActions(EventStep step) {
        // Buttons are replaced only when the step has actions; a step without actions leaves the
        // panel as it was.
        if (step.actions != null && !step.actions.isEmpty()) {
            bottomPanel.removeAllViews();
            for (Action action : step.actions) {
                View parent = ViewListeners.inflateView(R.layout.button_bottom_flat, bottomPanel,true);
                Button button = parent.findViewById(R.id.button);
                button.setText(action.title);
                BaseConfigurableFieldsActivity _this = this;
                ViewListeners.setOnClickListener(button, () -> _this.openDeeplink(action));
            }
        }
    }

    private void openDeeplink(Action action) {
        deepLinkHandler.navigateToUrl(action.getDeeplink());
    }


    private boolean validateFields() {
        boolean valid = true;
        // There is no early exit, so validate runs on every entry and not only up to the first
        // failure.
        for (FieldEntry fieldItem : fieldItems) {
            if (!fieldItem.validate()) {
                valid = false;
            }
        }
        return valid;
    }

    @Override
    protected void onRefreshData() {
        setLoading(updateAccountSelector(), R.string.titlePleaseWait);
    }

    protected boolean updateAccountSelector() {
        return submitTask.hasPending();
    }

    protected abstract ConfigurableWizardService getWizardService();

    /**
     * Base rule: a finished wizard ends through performBack, and otherwise the next step is
     * loaded. Subclasses override this to act on the submitted step first.
     */
    void onStepChanged(
        EventStep oldStep,
        List<SubmitStepRequest.Value> values,
        EventStep nextStep,
        boolean isFinished
    ) {
        if (isFinished) {
            performBack();
        } else {
            onStepLoaded(nextStep);
        }
    }

    /**
     * A null next step is treated like a finished wizard and also ends in performBack.
     */
    void onStepLoaded(EventStep step) {
        if (step != null)
            bindStep(step);
        else {
            performBack();
        }
    }

    abstract void performBack();


    private void showErrors(List<ValidationFailedException.FieldError> errors) {
        // errors without a field go to a dialog, the rest are shown on their fields
        StringBuilder sb = new StringBuilder();
        // Errors without a field go into the dialog text, and the others go to the first entry
        // with that field name. For example, (null,"Try later") and ("Code","Wrong code") give the
        // "Code" entry "Wrong code" and a dialog reading "Try later". An error naming no displayed
        // field is not shown.
        for (ValidationFailedException.FieldError error : errors) {
            if (error.propertyName == null) {
                sb.append(error.message);
                sb.append("\n");
            } else {
                for (FieldEntry fieldItem : fieldItems) {
                    if (error.propertyName.equals(fieldItem.field.name)) {
                        fieldItem.error = error.message;
                        break;
                    }
                }
            }
        }
        fieldAdapter.notifyDataSetChanged();
        if (sb.length() > 0) {
            DialogBuilder.showMessage("Error", sb.toString(), null, false);
        }
    }

    /**
     * Visible input values come first in field order, followed by one value per hidden field.
     */
    private List<SubmitStepRequest.Value> collectValues(EventStep step) {
        List<SubmitStepRequest.Value> result = new ArrayList<>();
        for (FieldEntry input : fieldItems) {
            if (inputTypes.contains(input.field.fieldType)) {
                result.add(new SubmitStepRequest.Value(input.field.id, input.value));
            }
        }
        for (Field field : hiddenFields) {
            result.add(buildValue(step, field));
        }
        return result;
    }

    private static SubmitStepRequest.Value buildValue(EventStep step, Field field) {
        // A hidden field's value comes from defaultValues, looked up by the step's id and the
        // field's name.
        return new SubmitStepRequest.Value(
            field.id,
            defaultValues.getPair(step.id, field.name)
        );
    }

    /**
     * Sends one step to the wizard service in the background. It keeps the response for nextStep
     * and isWizardFinished, then reports success or failure to whichever activity is current at
     * that moment.
     */
    @RecordScoped
    protected static class SubmitStepTask extends UnaryOperation<SubmitStepRequest> {

        WizardResponse lastResponse;
        List<SubmitStepRequest.Value> submittedValues;
        EventStep nextStep;

        final ConfigurableWizardService wizardService;

        SubmitStepTask(ConfigurableWizardService wizardService) {
            this.wizardService = wizardService;
        }

        @Override
        protected void doExecute(SubmitStepRequest request, ResultFuture result) {
            // The request's values are kept so onSubmitSuccess, and PasswordSubmitTask later on,
            // can pass them to onStepChanged.
            submittedValues = request.values;
        }

        protected void submit(SubmitStepRequest request) {
            // Exceptions raised by the service's handleApiError, such as
            // ValidationFailedException, are what onSubmitError sorts through getLastError.
            lastResponse = wizardService.submitStep(request);
            nextStep = lastResponse.nextStep;
        }

        protected void onSubmitSuccess(SubmitStepRequest request) {
            BaseConfigurableFieldsActivity host = (BaseConfigurableFieldsActivity) ResourceUtils.getCurrentActivity();
            host.onStepChanged(
                host.currentStep,
                submittedValues,
                nextStep,
                isWizardFinished()
            );
        }

        protected void onSubmitError(SubmitStepRequest request) {
            Throwable error = getLastError();
            // Validation failures are shown on their fields. A session expiry shows its error and
            // then restarts the app. Any other error just gets an error dialog.
            if (error instanceof ValidationFailedException) {
                BaseConfigurableFieldsActivity host = (BaseConfigurableFieldsActivity) ResourceUtils.getCurrentActivity();
                host.showErrors(((ValidationFailedException) error).errors);
            } else if (error instanceof SessionExpiredException) {
                DialogBuilder.showError(
                    error,
                    RootActivity::restartApp
                );
            } else {
                DialogBuilder.showError(getLastError(), null);
            }
        }

        @Override
        protected void doWork(SubmitStepRequest input) {
            submit(input);
        }

        @Override
        protected void onSuccess(SubmitStepRequest input) {
            onSubmitSuccess(input);
        }

        @Override
        protected void onFailure(SubmitStepRequest input) {
            onSubmitError(input);
        }

        boolean isWizardFinished() {
            // False before any response and when the flag is null, so only an explicit true
            // finishes the wizard.
            return lastResponse != null && BooleanUtils.isTrue(lastResponse.wizardFinished);
        }
    }
}
