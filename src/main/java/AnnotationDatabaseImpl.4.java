import com.google.inject.AnnotationDatabase;
import java.util.HashSet;

import roboguice.fragment.FragmentUtil;

/**
 * Supplies RoboGuice with class names as plain strings through the base class's fill hook. No
 * class is loaded or checked here, so a misspelled or stale name is not caught by this method.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {
    // Adds the names of bindable classes, plus the fragment manager names that the fragment support flags allow.
    @Override
    public void fillBindableClasses(HashSet<String> classNames) {
        // Every entry must match Class.getName() exactly, letter for letter, because the set is
        // compared by string. The order of the calls does not matter, since they all go into a
        // HashSet. Adding a name that is already there, from this list or from the caller, leaves
        // the set unchanged. The method only adds to the caller's set and never clears it, so
        // earlier contents are kept. A null set fails on this first call with a
        // NullPointerException.
        classNames.add("com.cylavel.mfm.live_chat.data.network.api.a");
        classNames.add("com.cylavel.mfm.ui.a");
        classNames.add("com.cylavel.common.lang.http.a");
        classNames.add("com.cylavel.mfm.claims_center.b");
        classNames.add("com.cylavel.mfm.claims_center.c");
        // Platform and library types sit in the same list as the app's own classes. Membership
        // depends only on the full name, not on which package or jar supplies the class.
        classNames.add("android.widget.ProgressBar");
        classNames.add("com.cylavel.common.lang.http.d");
        classNames.add("com.cylavel.mfm.claims_center.f");
        classNames.add("com.cylavel.mfm.rewards.c");
        classNames.add("com.cylavel.mfm.claims_center.g");
        classNames.add("com.cylavel.mfm.claims_center.e");
        classNames.add("com.cylavel.mfm.live_chat.data.network.api.e");
        classNames.add("com.cylavel.mfm.claims_center.j");
        classNames.add("com.cylavel.mfm.ui.k");
        classNames.add("com.cylavel.mfm.claims_center.k");
        classNames.add("com.cylavel.mfm.live_chat.data.network.api.c");
        classNames.add("com.cylavel.mfm.claims_center.h");
        classNames.add("com.cylavel.mfm.claims_center.i");
        classNames.add("com.cylavel.mfm.claims_center.n");
        classNames.add("com.cylavel.mfm.claims_center.o");
        // Nested classes use the binary form with '$' that getName() returns, as in "d$a". Writing
        // "d.a" would be a different string and would not match.
        classNames.add("com.cylavel.mfm.push_notifications.d$a");
        classNames.add("com.cylavel.mfm.claims_center.l");
        classNames.add("com.cylavel.mfm.d.b$a");
        classNames.add("com.cylavel.mfm.claims_center.m");
        classNames.add("com.cylavel.mfm.claims_center.r");
        classNames.add("com.cylavel.mfm.claims_center.s");
        classNames.add("com.cylavel.mfm.claims_center.p");
        classNames.add("com.cylavel.mfm.claims_center.q");
        classNames.add("com.cylavel.mfm.claims_center.v");
        classNames.add("com.cylavel.mfm.claims_center.t");
        classNames.add("com.cylavel.mfm.claims_center.u");
        classNames.add("com.google.android.datatransport.runtime.scheduling.c");
        classNames.add("com.cylavel.mfm.settings.SettingsSwitch");
        classNames.add("com.cylavel.mfm.ondot_cardhub.data.a.a.b");
        classNames.add("com.cylavel.mfm.ui.ExpandedListView");
        // Library class names are listed exactly as they appear. If the library is upgraded and a
        // class is renamed or moved, the old string stays in this set and nothing here fails.
        classNames.add("com.google.firebase.perf.session.SessionManager");
        classNames.add("com.cylavel.mfm.wallet.c");
        classNames.add("com.google.firebase.installations.FirebaseInstallationsApi");
        classNames.add("com.cylavel.mfm.ui.Footer");
        classNames.add("com.cylavel.mfm.ui.MfmActivity");
        classNames.add("com.cylavel.mfm.layered_security.LeaveAwareLsActivity$a");
        classNames.add("com.cylavel.mfm.live_chat.data.a.g");
        classNames.add("androidx.drawerlayout.widget.DrawerLayout");
        classNames.add("com.cylavel.mfm.analytics.u");
        // This Provider and the ones in com.google.inject and javax.inject share a simple name but
        // are three different full names. Each one needs its own entry.
        classNames.add("com.google.firebase.inject.Provider");
        classNames.add("com.cylavel.mfm.live_chat.data.a.c");
        classNames.add("com.cylavel.mfm.analytics.s");
        classNames.add("com.cylavel.mfm.live_chat.data.a.e");
        classNames.add("com.cylavel.mfm.messages.a");
        classNames.add("com.cylavel.mfm.skip_a_pay.e");
        classNames.add("com.cylavel.mfm.accounts.TransferActivity3$d");
        classNames.add("com.cylavel.mfm.skip_a_pay.c");
        classNames.add("com.cylavel.mfm.skip_a_pay.d");
        classNames.add("com.cylavel.mfm.messages.c");
        classNames.add("com.cylavel.mfm.skip_a_pay.b");
        // Interfaces such as ScheduledExecutorService, ExecutorService and Executor are listed
        // alongside concrete classes. Listing one type does not cover its subtypes or supertypes,
        // because each name stands alone.
        classNames.add("java.util.concurrent.ScheduledExecutorService");
        classNames.add("com.cylavel.mfm.billpay.BillpayRegistrationActivity$a");
        classNames.add("com.cylavel.mfm.d.b");
        classNames.add("com.cylavel.mfm.live_chat.presentation.a.a$a");
        classNames.add("okhttp3.OkHttpClient");
        classNames.add("com.cylavel.mfm.accounts.TransferService2");
        classNames.add("com.cylavel.mfm.accounts.TransactionInfoActivity$a");
        classNames.add("com.google.android.datatransport.runtime.backends.e");
        classNames.add("roboguice.util.LnInterface");
        classNames.add("com.google.android.datatransport.runtime.backends.i");
        classNames.add("android.widget.EditText");
        classNames.add("com.cylavel.mfm.overdraft.data.a.a.b");
        classNames.add("android.widget.ImageButton");
        classNames.add("android.widget.LinearLayout");
        classNames.add("com.cylavel.mfm.layered_security.SelectJointAccountActivity$a");
        classNames.add("com.google.android.datatransport.runtime.scheduling.a.n");
        classNames.add("com.cylavel.mfm.live_chat.data.network.api.LiveChatMwApiService");
        classNames.add("androidx.core.widget.NestedScrollView");
        classNames.add("com.google.android.datatransport.runtime.synchronization.a");
        classNames.add("com.cylavel.mfm.overdraft.b.a");
        classNames.add("roboguice.inject.ContentViewListener");
        classNames.add("com.google.android.material.floatingactionbutton.FloatingActionButton");
        classNames.add("com.cylavel.mfm.f");
        classNames.add("android.widget.Button");
        classNames.add("com.cylavel.mfm.EligibilityManager");
        classNames.add("androidx.recyclerview.widget.RecyclerView");
        classNames.add("com.cylavel.mfm.claims_center.draft_wizard.PreferredContactMethodActivity$b");
        classNames.add("com.cylavel.mfm.i");
        classNames.add("com.google.android.datatransport.runtime.scheduling.a.e");
        classNames.add("com.google.android.datatransport.runtime.scheduling.a.d");
        classNames.add("com.cylavel.mfm.g");
        classNames.add("com.google.android.datatransport.runtime.scheduling.a.c");
        classNames.add("com.cylavel.mfm.m");
        classNames.add("com.google.android.material.tabs.TabLayout");
        classNames.add("com.cylavel.mfm.r");
        classNames.add("com.cylavel.mfm.settings.BiometricSettingsSwitch");
        classNames.add("com.cylavel.mfm.wallet.a.b");
        classNames.add("com.cylavel.mfm.u");
        classNames.add("com.cylavel.mfm.mvp.b");
        classNames.add("com.cylavel.mfm.configurable_fields.b");
        classNames.add("com.cylavel.mfm.y");
        classNames.add("com.cylavel.mfm.check_stop_payment.a");
        classNames.add("com.cylavel.mfm.push_notifications.b");
        classNames.add("android.app.Application");
        classNames.add("com.cylavel.mfm.analytics.f");
        classNames.add("com.cylavel.mfm.push_notifications.d");
        classNames.add("com.cylavel.mfm.push_notifications.f");
        classNames.add("com.cylavel.mfm.ui.MoneyFloatingLabelTextInput");
        classNames.add("com.cylavel.mfm.analytics.o");
        classNames.add("android.widget.ListView");
        classNames.add("com.cylavel.mfm.aa");
        classNames.add("com.cylavel.mfm.settings.SettingsGroup");
        classNames.add("com.cylavel.mfm.ae");
        classNames.add("com.cylavel.mfm.ac");
        classNames.add("com.cylavel.mfm.investments.b");
        classNames.add("com.cylavel.mfm.aq");
        classNames.add("com.cylavel.common.system.c");
        classNames.add("com.cylavel.mfm.app_agreement.AppAgreementActivity$a");
        classNames.add("com.cylavel.mfm.ap");
        classNames.add("com.cylavel.common.system.b");
        classNames.add("com.cylavel.mfm.au");
        classNames.add("com.cylavel.mfm.at");
        classNames.add("com.cylavel.mfm.ondot_cardhub.b.a");
        classNames.add("com.cylavel.mfm.voice_assistant.o");
        classNames.add("com.cylavel.mfm.ag");
        classNames.add("com.cylavel.mfm.video_chat.b.a");
        classNames.add("java.util.concurrent.ExecutorService");
        classNames.add("com.google.firebase.perf.config.ConfigResolver");
        classNames.add("com.google.firebase.perf.config.RemoteConfigManager");
        classNames.add("com.cylavel.mfm.bb");
        classNames.add("com.cylavel.mfm.f.a");
        classNames.add("com.cylavel.mfm.bf");
        classNames.add("com.cylavel.mfm.bam.a");
        classNames.add("com.cylavel.mfm.be");
        classNames.add("com.cylavel.mfm.f.b");
        classNames.add("com.cylavel.mfm.av");
        classNames.add("android.view.TextureView");
        classNames.add("com.cylavel.mfm.br");
        classNames.add("com.cylavel.mfm.ui.SelectableClearableAutoCompleteTextInput");
        classNames.add("com.cylavel.mfm.bq");
        // This is a different string from the Firebase and javax.inject Provider names, so
        // removing one of the three leaves the others in place.
        classNames.add("com.google.inject.Provider");
        classNames.add("com.cylavel.mfm.ui.EmptyView");
        classNames.add("com.cylavel.mfm.bp");
        classNames.add("com.cylavel.mfm.bs");
        classNames.add("com.cylavel.mfm.bi");
        classNames.add("com.cylavel.mfm.mobile_lending.MobileLendingPreapprovalService");
        classNames.add("com.cylavel.mfm.bn");
        classNames.add("com.cylavel.mfm.video_chat.data.network.api.a");
        classNames.add("android.app.Activity");
        classNames.add("com.cylavel.mfm.layered_security.SelectJointAccountActivity$b");
        classNames.add("com.cylavel.mfm.bl");
        classNames.add("android.content.res.Resources");
        classNames.add("com.cylavel.mfm.web.a.a");
        classNames.add("com.cylavel.mfm.accounts.c");
        classNames.add("com.cylavel.mfm.login.o");
        classNames.add("com.cylavel.mfm.web.d");
        classNames.add("com.cylavel.mfm.login.j");
        classNames.add("com.cylavel.mfm.ui.PagerIndicator");
        classNames.add("com.cylavel.mfm.login.k");
        classNames.add("com.cylavel.mfm.live_chat.data.network.api.LiveChatApiService");
        classNames.add("android.widget.ImageView");
        classNames.add("android.widget.RadioButton");
        classNames.add("android.widget.FrameLayout");
        classNames.add("com.cylavel.mfm.login.f");
        classNames.add("com.cylavel.mfm.accounts.ac");
        classNames.add("com.cylavel.mfm.login.g");
        classNames.add("com.cylavel.mfm.login.d");
        classNames.add("com.cylavel.mfm.layered_security.SelectPhoneNumberActivity$a");
        classNames.add("com.cylavel.mfm.live_chat.presentation.b");
        classNames.add("com.cylavel.mfm.live_chat.presentation.a");
        classNames.add("com.cylavel.mfm.refresh.a");
        classNames.add("com.cylavel.mfm.accounts.e");
        classNames.add("com.cylavel.mfm.ondot_cardhub.presentation.a.a$a");
        classNames.add("com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider");
        classNames.add("com.cylavel.mfm.ondot_cardhub.data.network.api.a");
        classNames.add("com.cylavel.mfm.accounts.p");
        classNames.add("com.cylavel.mfm.accounts.m");
        classNames.add("com.cylavel.mfm.ui.daterangepicker.DateRangeDayPickerView");
        classNames.add("com.google.inject.assistedinject.FactoryProvider2");
        classNames.add("com.cylavel.mfm.accounts.w");
        classNames.add("com.cylavel.mfm.menu.f");
        classNames.add("com.cylavel.mfm.menu.e");
        classNames.add("com.cylavel.mfm.configurable_fields.PublicConfigurableWizardService");
        classNames.add("com.cylavel.mfm.menu.d");
        classNames.add("com.cylavel.mfm.mvp.presentation.a.a");
        classNames.add("com.cylavel.mfm.accounts.AccountService3");
        classNames.add("com.cylavel.mfm.iws.b");
        classNames.add("com.cylavel.mfm.iws.d");
        classNames.add("com.cylavel.mfm.iws.i");
        classNames.add("com.cylavel.mfm.overdraft.data.network.api.OverdraftMwApiService");
        classNames.add("com.cylavel.mfm.iws.k");
        classNames.add("com.cylavel.mfm.i.c");
        classNames.add("com.cylavel.mfm.iws.n");
        classNames.add("com.cylavel.mfm.biometric.b");
        classNames.add("com.cylavel.mfm.deep_linking.b");
        classNames.add("com.cylavel.mfm.biometric.c");
        classNames.add("com.cylavel.mfm.ui.PrefixedEditText");
        classNames.add("com.google.android.material.textfield.TextInputLayout");
        classNames.add("com.cylavel.mfm.biometric.i");
        classNames.add("com.cylavel.mfm.ondot_cardhub.b.a.a");
        classNames.add("androidx.viewpager.widget.ViewPager");
        classNames.add("com.cylavel.mfm.database.a");
        classNames.add("com.cylavel.mfm.overdraft.presentation.a.a$a");
        classNames.add("android.widget.RadioGroup");
        classNames.add("android.widget.SeekBar");
        classNames.add("com.cylavel.mfm.accounts.AccountRootActivity$b");
        classNames.add("com.cylavel.mfm.rdc.j");
        classNames.add("com.google.android.material.appbar.CollapsingToolbarLayout");
        classNames.add("com.cylavel.mfm.overdraft.b.a.b");
        classNames.add("com.cylavel.mfm.overdraft.b.a.a");
        classNames.add("com.cylavel.mfm.overdraft.b.a.c");
        classNames.add("com.cylavel.mfm.ondot_cardhub.data.network.api.OndotCardhubMwApiService");
        // java.lang.String is listed under its full name. A bare "String" would not match what
        // getName() returns.
        classNames.add("java.lang.String");
        classNames.add("com.cylavel.mfm.video_chat.data.a.a.d");
        classNames.add("com.cylavel.mfm.layered_security.SelectVerificationMethodActivity$b");
        classNames.add("java.util.concurrent.Executor");
        classNames.add("com.cylavel.mfm.layered_security.SelectVerificationMethodActivity$a");
        classNames.add("androidx.swiperefreshlayout.widget.SwipeRefreshLayout");
        classNames.add("com.cylavel.mfm.overdraft.data.network.api.a");
        classNames.add("com.cylavel.mfm.targeted_ads.d");
        classNames.add("com.cylavel.mfm.rdc.d");
        classNames.add("com.cylavel.mfm.rdc.c");
        classNames.add("com.cylavel.mfm.billpay.a");
        classNames.add("com.cylavel.mfm.rdc.a");
        classNames.add("com.cylavel.mfm.paypal.f");
        classNames.add("com.cylavel.mfm.paypal.d");
        classNames.add("com.cylavel.mfm.edocs.h");
        classNames.add("com.cylavel.mfm.paypal.b");
        classNames.add("android.widget.ScrollView");
        classNames.add("com.cylavel.mfm.paypal.c");
        classNames.add("com.cylavel.mfm.edocs.f");
        classNames.add("com.cylavel.mfm.billpay.h");
        classNames.add("com.cylavel.mfm.paypal.a");
        classNames.add("com.cylavel.mfm.h.d");
        classNames.add("com.cylavel.mfm.ui.dropdown.DatePickerTextInput");
        classNames.add("com.cylavel.mfm.quick_balance.a");
        classNames.add("com.cylavel.mfm.app_agreement.a");
        classNames.add("com.cylavel.mfm.live_chat.data.b.a.b");
        classNames.add("com.cylavel.mfm.quick_balance.e");
        classNames.add("com.cylavel.mfm.paypal.h");
        classNames.add("com.google.firebase.FirebaseApp");
        classNames.add("com.cylavel.mfm.paypal.i");
        classNames.add("com.cylavel.mfm.ui.FloatingLabelTextInput");
        classNames.add("com.cylavel.mfm.credit_score.c");
        classNames.add("com.cylavel.mfm.video_chat.presentation.view.service.VideoChatServiceActionsProvider");
        classNames.add("com.cylavel.mfm.auth.g");
        classNames.add("com.cylavel.mfm.auth.j");
        classNames.add("com.cylavel.mfm.auth.i");
        classNames.add("com.cylavel.mfm.ui.SelectableClearableTextInput");
        // This is the third Provider name in the list. It is matched separately from the Guice and
        // Firebase ones.
        classNames.add("javax.inject.Provider");
        classNames.add("com.cylavel.mfm.auth.d");
        classNames.add("com.cylavel.mfm.auth.c");
        classNames.add("com.cylavel.mfm.auth.f");
        classNames.add("com.cylavel.mfm.live_chat.presentation.view.a");
        classNames.add("com.cylavel.mfm.auth.e");
        classNames.add("com.cylavel.mfm.ui.MfmProgressBar");
        classNames.add("com.cylavel.mfm.auth.b");
        classNames.add("com.cylavel.mfm.link_membership.c");
        classNames.add("com.cylavel.common.android.context.c");
        classNames.add("com.cylavel.mfm.cardless.b");
        classNames.add("com.cylavel.mfm.link_membership.b");
        classNames.add("com.cylavel.mfm.layered_security.QuestionsActivity$a");
        classNames.add("com.google.android.datatransport.runtime.time.a");
        classNames.add("com.cylavel.mfm.cardless.h");
        classNames.add("com.cylavel.mfm.cardless.g");
        classNames.add("com.cylavel.mfm.video_chat.data.b.a");
        classNames.add("com.cylavel.common.android.context.f");
        classNames.add("com.cylavel.mfm.layered_security.QuestionsActivity$b");
        classNames.add("com.cylavel.mfm.auth.w");
        classNames.add("com.cylavel.mfm.auth.MwMultiStepAuthService");
        classNames.add("android.widget.CheckBox");
        classNames.add("com.cylavel.mfm.claims_center.draft_wizard.SelectClaimReasonActivity$a");
        classNames.add("com.cylavel.mfm.auth.v");
        classNames.add("com.cylavel.mfm.video_chat.data.network.api.MfmMwApiService");
        classNames.add("com.cylavel.mfm.layered_security.OtpActivity$b");
        classNames.add("com.cylavel.mfm.auth.o");
        classNames.add("android.view.View");
        classNames.add("com.cylavel.mfm.layered_security.OtpActivity$c");
        classNames.add("com.cylavel.mfm.auth.r");
        classNames.add("com.cylavel.mfm.auth.l");
        classNames.add("android.webkit.WebView");
        classNames.add("com.cylavel.mfm.messages.MessageReplyActivity$a");
        classNames.add("com.cylavel.mfm.auth.m");
        classNames.add("com.cylavel.mfm.layered_security.OtpActivity$a");
        classNames.add("com.cylavel.mfm.c.a");
        classNames.add("com.cylavel.mfm.ui.EnhancedSubsamplingScaleImageView");
        classNames.add("com.cylavel.mfm.configurable_fields.ConfigurableWizardService");
        classNames.add("android.view.ViewGroup");
        classNames.add("android.widget.TextView");
        classNames.add("com.cylavel.mfm.card_controls.a");
        classNames.add("com.cylavel.mfm.ui.fab.c");
        classNames.add("com.cylavel.mfm.video_chat.presentation.a.b$c");
        classNames.add("com.cylavel.mfm.video_chat.presentation.a.b$a");
        classNames.add("android.content.Context");
        classNames.add("com.cylavel.mfm.user_settings.a");
        classNames.add("com.cylavel.mfm.feature_agreement.e");
        classNames.add("com.cylavel.mfm.ui.dropdown.Dropdown");
        classNames.add("com.cylavel.mfm.live_chat.b.a.d");
        classNames.add("com.cylavel.mfm.personal_profile.d");
        classNames.add("com.cylavel.mfm.live_chat.b.a.c");
        classNames.add("com.cylavel.mfm.layered_security.c");
        classNames.add("com.cylavel.mfm.personal_profile.b");
        classNames.add("com.cylavel.mfm.live_chat.b.a.e");
        classNames.add("com.cylavel.mfm.personal_profile.a");
        classNames.add("com.cylavel.mfm.personal_profile.f");
        classNames.add("com.cylavel.mfm.live_chat.b.a.b");
        classNames.add("com.cylavel.mfm.live_chat.b.a.a");
        classNames.add("com.cylavel.mfm.personal_profile.e");
        classNames.add("com.cylavel.mfm.layered_security.i");
        classNames.add("com.google.android.datatransport.runtime.scheduling.jobscheduling.g");
        classNames.add("com.cylavel.mfm.quick_login.QuickLoginService");
        classNames.add("com.google.android.datatransport.runtime.scheduling.jobscheduling.i");
        classNames.add("com.cylavel.mfm.layered_security.j");
        classNames.add("com.cylavel.mfm.layered_security.g");
        classNames.add("com.google.android.datatransport.runtime.scheduling.jobscheduling.e");
        classNames.add("com.cylavel.mfm.eft.b");
        classNames.add("com.cylavel.mfm.configurable_fields.AuthWizardActivity$a");
        classNames.add("com.cylavel.mfm.live_chat.b.a");
        classNames.add("com.cylavel.mfm.loan_applications.c");
        classNames.add("com.cylavel.mfm.security.a");
        classNames.add("com.cylavel.common.a.c");
        classNames.add("android.widget.CompoundButton");
        classNames.add("com.cylavel.mfm.video_chat.presentation.view.b.b");
        // Primitives are listed by their keyword, because int.class.getName() returns "int".
        // Writing "java.lang.Integer" would name the wrapper class, not this primitive.
        classNames.add("int");
        classNames.add("com.cylavel.mfm.video_chat.presentation.VideoChatListRefreshDataNotifier");
        classNames.add("android.widget.Spinner");
        classNames.add("com.google.inject.Injector");
        classNames.add("com.cylavel.mfm.billpay.BillpayAgreementActivity$a");
        classNames.add("com.cylavel.common.android.ag");
        classNames.add("com.cylavel.mfm.loan_transfer.d");
        classNames.add("com.cylavel.mfm.loan_transfer.c");
        classNames.add("com.cylavel.mfm.loan_transfer.a");
        // This nested holder class in a library package follows the same '$' rule as the app's
        // nested classes.
        classNames.add("roboguice.inject.SharedPreferencesProvider$PreferencesNameHolder");
        classNames.add("com.cylavel.mfm.j.c");
        classNames.add("com.cylavel.mfm.video_chat.presentation.a.a$a");

        // The flag is read each time this method runs, so the set reflects the flag's value at
        // call time. When the flag is false, this name is left out entirely rather than added and
        // removed later.
        if( FragmentUtil.hasNative ) {
            classNames.add("android.app.FragmentManager");
        }

        // This check is independent of the one above. If both flags are true, both fragment
        // manager names are added. If both are false, neither is added and the set holds only the
        // fixed list.
        if( FragmentUtil.hasSupport ) {
            classNames.add("android.support.v4.app.FragmentManager");
        }

    }
}
