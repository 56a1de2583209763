import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A fixed table of classes that have an injectable constructor, grouped under the Guice Inject
 * annotation. Each class maps to a one-element set holding the signature of that constructor.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {
    @Override
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> annotationMap)  {
        // Reuse the inner map if an earlier fill already created one, so entries already under
        // this annotation are kept and these are added beside them. Only on a null lookup is a new
        // map made and registered before any entry goes in. Later puts therefore land in the map
        // that annotationMap holds, with no second put needed.
        Map<String,Set<String>> injectMap = annotationMap.get("com.google.inject.Inject");
        if(injectMap == null) {
            injectMap = new HashMap<String,Set<String>>();
            annotationMap.put("com.google.inject.Inject", injectMap);
        }

        // Every class gets its own new HashSet. Reusing one set object would make all classes
        // share it, so adding a descriptor for one class would add it to every class put earlier.
        Set<String> constructors;

        constructors = new HashSet<String>();
        constructors.add("<init>");
        // A bare "<init>" with no colon marks the constructor that takes no parameters. Any class
        // keyed with it must have one, or the entry names a constructor that does not exist.
        injectMap.put("com.cylavel.mfm.login.n", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.login.o", constructors);

        constructors = new HashSet<String>();
        // A descriptor is "<init>" followed by the constructor's parameter type names, each after
        // a colon, in declaration order. This one has four parameters, and javax.inject.Provider
        // appears twice. The whole signature is one string, so repeated types stay distinct. A set
        // of per-parameter names would collapse them.
        constructors.add("<init>:com.cylavel.mfm.ui.MfmActivity:com.cylavel.mfm.ui.k:javax.inject.Provider:javax.inject.Provider");
        injectMap.put("com.cylavel.mfm.ui.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.web.d", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.login.m", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.login.j", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:roboguice.inject.SharedPreferencesProvider$PreferencesNameHolder");
        // The roboguice class appears as a key too, so its own injectable constructor is listed
        // alongside the app's classes. The parameter is its nested PreferencesNameHolder type, in
        // '$' form.
        injectMap.put("roboguice.inject.SharedPreferencesProvider", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.rewards.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.auth.l");
        injectMap.put("com.cylavel.mfm.accounts.ac", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.login.g", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.auth.b");
        injectMap.put("com.cylavel.mfm.login.d", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.claims_center.e", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.video_chat.presentation.presenter.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.av");
        injectMap.put("com.cylavel.mfm.refresh.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.accounts.f", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.push_notifications.d");
        // Nested classes use the binary name with '$' (d$a), the form that Class.forName accepts.
        // The dotted source form would not resolve to this class.
        injectMap.put("com.cylavel.mfm.push_notifications.d$a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.push_notifications.d$b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.video_chat.presentation.presenter.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.live_chat.presentation.b.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:java.util.concurrent.Executor:com.google.android.datatransport.runtime.backends.e:com.google.android.datatransport.runtime.scheduling.jobscheduling.i:com.google.android.datatransport.runtime.scheduling.a.d:com.google.android.datatransport.runtime.synchronization.a");
        // Map.put replaces rather than merges. Any set already stored under this class name by an
        // earlier fill is discarded in favour of this one-element set.
        injectMap.put("com.google.android.datatransport.runtime.scheduling.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.configurable_fields.PublicConfigurableWizardService", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.menu.e", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.video_chat.presentation.presenter.VideoChatCallPresenterImpl", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.iws.d");
        injectMap.put("com.cylavel.mfm.menu.d", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.common.system.c");
        injectMap.put("com.cylavel.mfm.how_it_works.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.auth.l");
        injectMap.put("com.cylavel.mfm.accounts.AccountService3", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.iws.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.iws.d");
        injectMap.put("com.cylavel.mfm.iws.c", constructors);

        constructors = new HashSet<String>();
        // android.content.Context as a parameter type means the injector must be able to supply a
        // Context when building this class.
        constructors.add("<init>:android.content.Context");
        injectMap.put("com.cylavel.mfm.wallet.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.deep_linking.DeepLinkingManagerImpl", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.iws.g", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.edocs.EdocsAgreementViewData", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.biometric.d", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.live_chat.data.a.d", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.analytics.u", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.live_chat.data.a.f", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.common.lang.http.d");
        injectMap.put("com.cylavel.mfm.analytics.t", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.biometric.j", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.skip_a_pay.e", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.accounts.e");
        injectMap.put("com.cylavel.mfm.accounts.TransferActivity3$d", constructors);

        constructors = new HashSet<String>();
        // Parameter types use the same '$' binary form as keys. Here the first parameter is the
        // nested TransferActivity3$d, which is itself a key above.
        constructors.add("<init>:com.cylavel.mfm.accounts.TransferActivity3$d:com.cylavel.mfm.iws.d");
        injectMap.put("com.cylavel.mfm.accounts.TransferActivity3$c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.messages.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.skip_a_pay.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.menu.d");
        injectMap.put("com.cylavel.mfm.d.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.y:com.cylavel.mfm.menu.e");
        injectMap.put("com.cylavel.mfm.d.d", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.targeted_ads.d", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.billpay.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.iws.d:com.cylavel.common.system.c");
        injectMap.put("com.cylavel.mfm.analytics.a$a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:android.content.Context:com.google.android.datatransport.runtime.backends.i");
        injectMap.put("com.google.android.datatransport.runtime.backends.k", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.accounts.TransferService2", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.edocs.h", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.edocs.f", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.billpay.h", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.h.d", constructors);

        constructors = new HashSet<String>();
        // The same type listed twice means two parameters of that type. Dropping one would
        // describe a two-argument constructor instead of three.
        constructors.add("<init>:android.content.Context:com.google.android.datatransport.runtime.time.a:com.google.android.datatransport.runtime.time.a");
        injectMap.put("com.google.android.datatransport.runtime.backends.i", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.common.system.c");
        injectMap.put("com.cylavel.mfm.app_agreement.a", constructors);

        constructors = new HashSet<String>();
        // Parameter types may come from any library on the classpath. This signature lists seven
        // Firebase types in order, and Provider appears twice, at the second and fourth positions.
        constructors.add("<init>:com.google.firebase.FirebaseApp:com.google.firebase.inject.Provider:com.google.firebase.installations.FirebaseInstallationsApi:com.google.firebase.inject.Provider:com.google.firebase.perf.config.RemoteConfigManager:com.google.firebase.perf.config.ConfigResolver:com.google.firebase.perf.session.SessionManager");
        injectMap.put("com.google.firebase.perf.FirebasePerformance", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.app_agreement.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.credit_score.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.auth.j", constructors);

        constructors = new HashSet<String>();
        // Primitive parameters use the plain keyword "int", not a wrapper class name. Writing
        // java.lang.Integer would name a different signature.
        constructors.add("<init>:android.content.Context:java.lang.String:int");
        injectMap.put("com.google.android.datatransport.runtime.scheduling.a.n", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.google.android.datatransport.runtime.time.a:com.google.android.datatransport.runtime.time.a:com.google.android.datatransport.runtime.scheduling.a.e:com.google.android.datatransport.runtime.scheduling.a.n:javax.inject.Provider");
        injectMap.put("com.google.android.datatransport.runtime.scheduling.a.l", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.auth.f", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.link_membership.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.cardless.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:android.content.res.Resources");
        injectMap.put("roboguice.inject.StringResourceFactory", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.iws.d");
        injectMap.put("com.cylavel.mfm.auth.x", constructors);

        constructors = new HashSet<String>();
        // The sole parameter is java.lang.String. The entry records only the type, so this set
        // cannot tell which String is to be injected.
        constructors.add("<init>:java.lang.String");
        injectMap.put("com.cylavel.mfm.auth.s", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.auth.p", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.f", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.auth.r", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.EligibilityManager", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.auth.q", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        // This key is also a constructor parameter elsewhere in this method, for example at the
        // lines filling accounts.ac and AccountService3. Removing it leaves those signatures
        // naming a type with no entry of its own here.
        injectMap.put("com.cylavel.mfm.auth.l", constructors);

        constructors = new HashSet<String>();
        // A four-parameter constructor whose first type is the nested-package class i.c. A dot
        // here is part of a package path, unlike the '$' used for nested classes.
        constructors.add("<init>:com.cylavel.mfm.i.c:com.cylavel.mfm.br:com.cylavel.mfm.billpay.h:com.cylavel.mfm.au");
        injectMap.put("com.cylavel.mfm.i", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.auth.k", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.g", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.ondot_cardhub.presentation.b.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.google.android.datatransport.runtime.time.a:com.google.android.datatransport.runtime.time.a:com.google.android.datatransport.runtime.scheduling.c:com.google.android.datatransport.runtime.scheduling.jobscheduling.e:com.google.android.datatransport.runtime.scheduling.jobscheduling.g");
        injectMap.put("com.google.android.datatransport.runtime.t", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.wallet.a.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:android.app.Application");
        injectMap.put("roboguice.inject.ResourcesProvider", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.configurable_fields.ConfigurableWizardService", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.y:com.cylavel.common.system.c");
        injectMap.put("com.cylavel.mfm.analytics.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.configurable_fields.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.check_stop_payment.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.analytics.g", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.card_controls.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.push_notifications.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.auth.f");
        injectMap.put("com.cylavel.mfm.analytics.r", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.analytics.m", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.auth.d");
        injectMap.put("com.cylavel.mfm.analytics.l", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.ad", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.user_settings.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.ErrorDialogManagerImpl", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.investments.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.personal_profile.f", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.br:com.cylavel.mfm.bq:com.cylavel.mfm.iws.d:com.cylavel.mfm.auth.b");
        injectMap.put("com.cylavel.mfm.aq", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:java.util.concurrent.Executor:com.google.android.datatransport.runtime.scheduling.a.d:com.google.android.datatransport.runtime.scheduling.jobscheduling.i:com.google.android.datatransport.runtime.synchronization.a");
        injectMap.put("com.google.android.datatransport.runtime.scheduling.jobscheduling.g", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.quick_login.QuickLoginService", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.ao", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.au", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.layered_security.g", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.as", constructors);

        constructors = new HashSet<String>();
        // The longest signature here has nine parameters, with the time type at the seventh and
        // eighth positions. Their order must match the declared constructor, not any sorted order.
        constructors.add("<init>:android.content.Context:com.google.android.datatransport.runtime.backends.e:com.google.android.datatransport.runtime.scheduling.a.d:com.google.android.datatransport.runtime.scheduling.jobscheduling.i:java.util.concurrent.Executor:com.google.android.datatransport.runtime.synchronization.a:com.google.android.datatransport.runtime.time.a:com.google.android.datatransport.runtime.time.a:com.google.android.datatransport.runtime.scheduling.a.c");
        injectMap.put("com.google.android.datatransport.runtime.scheduling.jobscheduling.e", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.y");
        injectMap.put("com.cylavel.mfm.eft.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.eft.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.loan_applications.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.common.a.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.account_selector.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.bam.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.f.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.security.b", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.video_chat.presentation.view.b.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.overdraft.presentation.b.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.bq", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.common.android.ag", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:android.app.Application");
        injectMap.put("roboguice.util.LnImpl", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.mobile_lending.MobileLendingPreapprovalService", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.bi", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>:com.cylavel.mfm.iws.d");
        injectMap.put("com.cylavel.mfm.loan_transfer.c", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.account_selector.a", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.bm", constructors);

        constructors = new HashSet<String>();
        constructors.add("<init>");
        injectMap.put("com.cylavel.mfm.rdc.RdcAgreementViewData", constructors);
    }
}
