/*
 * Shows a payee form prefilled from the payee passed in the intent and saves it as a new or
 * modified payee. When bill pay settings forbid modifying payees, the prefilled text fields stop
 * taking keyboard input, and the nickname field is shown only when the settings enable it. On
 * submit, each field is read back into a new Payee and the state name is turned into a state code.
 * savePayee then runs the service call in a background status dialog task, shows a toast and
 * finishes the current activity.
 */
package com.cylavel.mfm.billpay;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SelectableClearableAutoCompleteTextInput;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.UsaStatesSupportUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class EditPayeeActivity extends MfmActivity {

    @InjectView(R.id.payeeSubmit)
    private Button submitButton;

    @InjectView(R.id.formState)
    private SelectableClearableAutoCompleteTextInput stateInput;

    @Inject
    private BillPayService payeeService;

    @Inject
    private FeatureSettingsRegistry2 settingsService;

    /**
     * Null when no payee extra was passed; the form then starts empty and submit adds a payee.
     */
    private Payee payee;

    public EditPayeeActivity() {
        super(UiRegionRegistry.billPayEditRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.add_payee_activity);
        setTitle(R.string.titlePayeeEdit);

        payee = (Payee) AndroidUtils.getExtra(getIntent(), EbillUtils.EXTRA_PAYEE);
        // Fields are only ever locked here, never unlocked; each call inflates a fresh layout, so
        // no earlier lock carries over.
        boolean payeeEditEnabled = settingsService.getBillpaySettings().canModifyPayee;
        // The state field suggests state labels and shows the payee's state by name. It is not
        // passed to setFieldEditable.
        stateInput.setAutocompleteValues(UsaStatesSupportUtils.stateLabelsView);
        if (payee != null) {
            FloatingLabelTextInput payeeName = (FloatingLabelTextInput) findViewById(R.id.formName);
            payeeName.setText(payee.name);
            setFieldEditable(payeeName.getEditText(), payeeEditEnabled);
            FloatingLabelTextInput payeeNick = (FloatingLabelTextInput) findViewById(R.id.formNickname);
            payeeNick.setText(payee.nickname);
            setFieldEditable(payeeNick.getEditText(), payeeEditEnabled);
            AndroidUtils.setVisible(payeeNick, settingsService.getBillpaySettings().useOrccNickName);
            FloatingLabelTextInput payeeAddress1 = (FloatingLabelTextInput) findViewById(R.id.formAddr1);
            payeeAddress1.setText(payee.address1);
            setFieldEditable(payeeAddress1.getEditText(), payeeEditEnabled);
            FloatingLabelTextInput payeeAddress2 = (FloatingLabelTextInput) findViewById(R.id.formAddr2);
            payeeAddress2.setText(payee.address2);
            setFieldEditable(payeeAddress2.getEditText(), payeeEditEnabled);
            FloatingLabelTextInput payeeCity = (FloatingLabelTextInput) findViewById(R.id.formCity);
            payeeCity.setText(payee.city);
            setFieldEditable(payeeCity.getEditText(), payeeEditEnabled);
            stateInput.setText(UsaStatesSupportUtils.withStateName(payee.state));
            FloatingLabelTextInput payeePostalCode = (FloatingLabelTextInput) findViewById(R.id.formPostalCode);
            payeePostalCode.setText(payee.zipCode);
            setFieldEditable(payeePostalCode.getEditText(), payeeEditEnabled);
            FloatingLabelTextInput payeePhone = (FloatingLabelTextInput) findViewById(R.id.formPhone);
            payeePhone.setText(payee.phone);
            setFieldEditable(payeePhone.getEditText(), payeeEditEnabled);
            FloatingLabelTextInput payeePayAcct = (FloatingLabelTextInput) findViewById(R.id.formPayAcct);
            payeePayAcct.setText(payee.payAccountNumber);
            setFieldEditable(payeePayAcct.getEditText(), payeeEditEnabled);
        }

        ViewListeners.setOnClickListener(submitButton, this::submitForm);

        registerOffsetViews(new View[]{submitButton});
    }

    /**
     * Hides the cursor and sets TYPE_NULL so typing is blocked; when the flag is true, the field
     * keeps its settings from the layout.
     */
    private static void setFieldEditable(EditText editText, boolean editableFlag) {
        if (!editableFlag) {
            editText.setCursorVisible(false);
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    public void submitForm() {
        Payee payeeReq = new Payee();
        payeeReq.name = ((FloatingLabelTextInput) findViewById(R.id.formName)).getEditableText().toString();
        payeeReq.nickname = ((FloatingLabelTextInput) findViewById(R.id.formNickname)).getEditableText().toString();
        payeeReq.address1 = ((FloatingLabelTextInput) findViewById(R.id.formAddr1)).getEditableText().toString();
        payeeReq.address2 = ((FloatingLabelTextInput) findViewById(R.id.formAddr2)).getEditableText().toString();
        payeeReq.city = ((FloatingLabelTextInput) findViewById(R.id.formCity)).getEditableText().toString();
        // The field holds a state label, so it is converted back to a code, the reverse of
        // withStateName in updateVisibility.
        payeeReq.state = UsaStatesSupportUtils.toStateCode(stateInput.getEditableText().toString());
        payeeReq.zipCode = ((FloatingLabelTextInput) findViewById(R.id.formPostalCode)).getEditableText().toString();
        payeeReq.phone = ((FloatingLabelTextInput) findViewById(R.id.formPhone)).getEditableText().toString();
        payeeReq.payAccountNumber = ((FloatingLabelTextInput) findViewById(R.id.formPayAcct)).getEditableText().toString();
        // The original payee decides add versus modify and gives a modify its ids; the rest of the
        // request is built from the form.
        savePayee(payee, payeeReq);
    }

    /**
     * Being static, the task captures only the two payees. Its own injected service makes the
     * call, and the activity to finish is looked up at success time.
     */
    private static void savePayee(Payee existing, Payee updated) {
        new StatusDialogTask() {
            @Inject
            private BillPayService payeeService;
            private Payee savedPayee;

            @Override
            protected void doInBackground() {
                if (existing == null) {
                    savedPayee = payeeService.addPayee(updated);
                } else {
                    // A modify keeps the original payee's local and global ids, since the form
                    // holds neither.
                    updated.localId = existing.localId;
                    updated.globalId = existing.globalId;
                    savedPayee = payeeService.modifyPayee(updated);
                }
            }

            @Override
            protected void onSuccess() {
                // The toast names the payee by the display name the service returned, filled into
                // the payee placeholder of the add or modify string.
                AndroidUtils.showToast((CharSequence) MfmApp.getString(existing == null ? R.string.toastPayeeAddSuccess : R.string.toastPayeeModSuccess, "payee", savedPayee.displayName));
                ResourceUtils.currentActivity().finish();
            }
        }.start();
    }
}
