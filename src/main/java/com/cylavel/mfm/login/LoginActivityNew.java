/*
 * A smaller login screen built on the same LoginViewModel. Text watchers push username and
 * password edits up, and observers write username and password states back, skipping values the
 * fields already show. The sign-in button asks validateLogin; on ENCRYPT_PASSWORD,
 * passwordEncryptTask encrypts the current password text, stores it with setSavedPassword, and
 * runs attemptLogin again. When encryption fails, an error dialog is shown with
 * clearKeysTask.getLatest as its callback, and clearKeysTask's body calls cryptoManager.start. The
 * spinner stays on while the view model loads or encryption is pending.
 */
package com.cylavel.mfm.login;

import com.cylavel.mfm.UiRegionRegistry;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

public class LoginActivityNew extends MfmActivity {

    private static final Object focusTag = new Object();

    @Inject private CryptoService cryptoManager;

    private LoginViewModel viewModel;

    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;

    public LoginActivityNew() {
        super(UiRegionRegistry.resetDeepLinkRegion,
                new Options().withoutDrawer()
                        .withTransparentStatusBar()
                        .withoutToolbar());
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.login_activity_new);

        usernameLayout = findViewById(R.id.usernameField);
        passwordLayout = findViewById(R.id.passwordField);

        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        viewModel.loadingData.observe(this, this::onLoadingChanged);
        viewModel.usernameData.observe(this, this::onUsernameChanged);
        viewModel.loginFieldData.observe(this, this::onPasswordChanged);
        // onTextChanged stores the inserted slice from start to start + count, and
        // afterTextChanged sends it with the full text; TextWatcher calls them in that order.
        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setCredentials(s.toString(), lastText);
            }
            private CharSequence lastText;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s.subSequence(start, start + count);
            }
        }, new TextInputLayout[]{usernameLayout});
        ViewListeners.setOnFocusChangeListener(usernameLayout.getEditText(), focusTag, this::suspendTextSync);
        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setPassword(s.toString(), lastText);
            }
            private CharSequence lastText;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s.subSequence(start, start + count);
            }
        }, new TextInputLayout[]{passwordLayout});

        Button button = findViewById(R.id.signInButton);
        button.setOnClickListener(this::onNavigationClicked);
    }

    private void onLoadingChanged(Boolean loading) {
        if (loading == null) {
            return;
        }

        // passwordEncryptTask is a field initialized with the instance, so it already exists when
        // this observer first fires.
        setLoading(loading || passwordEncryptTask.hasPending(), R.string.titlePleaseWait);
    }

    private void onUsernameChanged(LoginViewModel.UsernameState state) {
        if (state == null) {
            return;
        }

        // The field text is trimmed before the comparison, so a state that differs only by
        // surrounding spaces is not re-applied.
        if (StringUtils.equals(state.username, usernameLayout.getEditText().getText().toString().trim())) {
            return;
        }

        usernameLayout.getEditText().setText(state.username);
        usernameLayout.getEditText().setSelection(usernameLayout.getEditText().getText().length());
    }

    private void onPasswordChanged(LoginViewModel.PasswordFieldState state) {
        if (state == null) {
            return;
        }

        // getPasswordText returns the current raw password text, and the check skips setText when it
        // would change nothing.
        if (StringUtils.equals(state.password, getPasswordText())) {
            return;
        }

        passwordLayout.getEditText().setText(state.password);
    }

    private void suspendTextSync() {
        viewModel.suspendTextSync();
    }

    private void onNavigationClicked(View button) {
        attemptLogin();
    }

    private final UnaryOperation<String> passwordEncryptTask = new UnaryOperation<String>() {
        // Written by encrypt during doWork and read by onEncrypted in onFinish; the task holds the
        // result between those two calls.
        String encryptedPassword;

        @Override
        protected void onFailure(String password) {
            showEncryptError(password);
        }

        @Override
        protected void onFinish(String password) {
            onEncrypted(password);
        }

        @Override
        protected void doWork(String password) {
            encrypt(password);
        }

        protected void encrypt(String password) {
            // The password is encoded as UTF-8 bytes before encryption.
            encryptedPassword = cryptoManager.encrypt(password.getBytes(com.google.common.base.Charsets.UTF_8));
        }

        protected void onEncrypted(String password) {
            viewModel.setSavedPassword(encryptedPassword);
            // Runs validation again after the encrypted password is stored. Another encryption
            // starts only if validateLogin again answers ENCRYPT_PASSWORD.
            attemptLogin();
        }

        protected void showEncryptError(String password) {
            DialogBuilder.showError(getLastError(), clearKeysTask::getLatest);
        }
    };

    private final ResourceLoader clearKeysTask = new ResourceLoader() {
        @Override
        protected void onLoadBody() {
            cryptoManager.start();
        }
    };

    private void attemptLogin() {
        // Every other AuthError value produces no action on this screen.
        if (viewModel.validateLogin() == LoginViewModel.AuthError.ENCRYPT_PASSWORD) {
            passwordEncryptTask.executeAsync(getPasswordText());
        }
    }

    private String getPasswordText() {
        return passwordLayout.getEditText().getText().toString();
    }
}
