package com.cylavel.mfm;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;
import com.cylavel.common.android.FragmentTracker;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityScope;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.android.context.FragmentRecord;
import com.cylavel.common.android.context.FragmentRecordScoped;
import com.cylavel.common.android.context.FragmentScope;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.android.context.ScopedFragment;
import com.cylavel.common.keystore.AndroidKeyStoreRsaProvider;
import com.cylavel.common.keystore.RsaKeyCipher;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.system.HttpCallFactory;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.analytics.AnalyticsService;
import com.cylavel.mfm.analytics.AnalyticsServiceImpl;
import com.cylavel.mfm.analytics.AnalyticsTracker;
import com.cylavel.mfm.analytics.AuditingCall;
import com.cylavel.mfm.analytics.AuditingTokenCall;
import com.cylavel.mfm.analytics.SessionDurationCalculator;
import com.cylavel.mfm.analytics.SessionDurationFunction;
import com.cylavel.mfm.app_agreement.AppAgreementStatusProvider;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.AuthHttpInterceptor;
import com.cylavel.mfm.auth.AuthRequestInterceptor;
import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.AgreementStatusProvider;
import com.cylavel.mfm.auth.DeviceSecurityInfoProvider;
import com.cylavel.mfm.auth.LogoutService;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.auth.MemberTokenInterceptor;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.bam.BamRequestBuilder;
import com.cylavel.mfm.biometric.AndroidxBiometricProvider;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.biometric.BiometricService;
import com.cylavel.mfm.biometric.DefaultBiometricService;
import com.cylavel.mfm.biometric.FingerprintAuthenticator;
import com.cylavel.mfm.biometric.FingerprintBiometricBase;
import com.cylavel.mfm.biometric.FingerprintManagerBiometric;
import com.cylavel.mfm.biometric.GoogleFingerprintService;
import com.cylavel.mfm.biometric.MemberBiometricService;
import com.cylavel.mfm.configurable_fields.Authenticator;
import com.cylavel.mfm.configurable_fields.TriggeredEventAuthenticator;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.deep_linking.DeepLinkingManagerImpl;
import com.cylavel.mfm.drawer.DrawerFactory.DrawerComponentFactory;
import com.cylavel.mfm.edocs.EdocsAgreementViewData;
import com.cylavel.mfm.feature_agreement.AgreementUiConfig;
import com.cylavel.mfm.iws.IwsBase;
import com.cylavel.mfm.iws.IwsHosts;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.iws.SyncScheduler;
import com.cylavel.mfm.layered_security.VerificationGate;
import com.cylavel.mfm.layered_security.VerificationStatusListener;
import com.cylavel.mfm.location.LocationSource;
import com.cylavel.mfm.location.LocationTracker;
import com.cylavel.mfm.login.LoginFlow;
import com.cylavel.mfm.menu.IwsMenu;
import com.cylavel.mfm.menu.MemberMenu;
import com.cylavel.mfm.menu.MenuNavigator;
import com.cylavel.mfm.network.CallTracker;
import com.cylavel.mfm.network.PinningHostnameVerifier;
import com.cylavel.mfm.network.client.HttpClientFactory;
import com.cylavel.mfm.push_notifications.PushNotificationManager;
import com.cylavel.mfm.push_notifications.PushTokenSource;
import com.cylavel.mfm.push_notifications.PushTokenSupplier;
import com.cylavel.mfm.quick_balance.QuickBalanceManager;
import com.cylavel.mfm.rdc.RdcAgreementViewData;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.mfm.security.IwsCryptoService;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.user_settings.UserSettingsService;
import com.cylavel.mfm.wallet.CardServices;
import com.cylavel.mfm.database.DatabaseManager;
import org.apache.commons.lang3.BooleanUtils;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nullable;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Guice module for the app. Providers that read the current activity or fragment, or the login
 * state, are unscoped, so each injection sees the state at that moment.
 */
public class MfmModule extends AbstractModule {
    private static final Logger2 log = Logger2.LogFactory.create();

    @Override
    public void configure() {
        // Plain bind() calls make Guice create these types eagerly known to the injector, so a
        // missing dependency fails when the injector is built rather than on first use.
        bindDefaultBindings();
        bindListener(Matchers.any(), new PostConstructListener());
        bind(InstitutionSettings.class).toProvider((Provider<InstitutionSettings>) MfmApp::getInstitution);
        bind(SessionConfig.class).toProvider((Provider<SessionConfig>) MfmApp::getServiceConfig);
        bind(String.class).annotatedWith(ActivationId.class).toProvider((Provider<String>) IwsHosts::getHost);

        bind(Executor.class).toInstance(MfmApp.cachedThreadPool);
        bind(ExecutorService.class).toInstance(MfmApp.cachedThreadPool);
        bind(ScheduledExecutorService.class).toInstance(MfmApp.scheduledThreadPool);

        // Each custom scope instance is both registered as a scope and bound as itself, so code
        // can inject the same object to open or close that scope.
        AuthComponent memberScope = new AuthComponent();
        bindScope(MemberScoped.class, memberScope);
        superbind(AuthComponent.class).toInstance(memberScope);
        AgreementUpdater authSessionScope = new AgreementUpdater();
        bindScope(AuthSessionScoped.class, authSessionScope);
        superbind(AgreementUpdater.class).toInstance(authSessionScope);
        SessionStorageGateway userScope = new SessionStorageGateway();
        bindScope(UserScoped.class, userScope);
        superbind(SessionStorageGateway.class).toInstance(userScope);
        // Only this scope object gets member injection, because it is constructed here with new
        // rather than by Guice.
        requestInjection(userScope);
        IwsBase iwsScope = new IwsBase();
        bindScope(IwsScoped.class, iwsScope);
        superbind(IwsBase.class).toInstance(iwsScope);

        ActivityScope recordScope = new ActivityScope();
        bindScope(RecordScoped.class, recordScope);
        superbind(ActivityScope.class).toInstance(recordScope);
        FragmentScope fragmentRecordScope = new FragmentScope();
        bindScope(FragmentRecordScoped.class, fragmentRecordScope);
        superbind(FragmentScope.class).toInstance(fragmentRecordScope);

        FeatureHolder featureScope = new FeatureHolder();
        bindScope(FeatureScoped.class, featureScope);
        superbind(FeatureHolder.class).toInstance(featureScope);

        // superbind appears wherever a type may also be bound elsewhere; keep it, and not bind, on
        // these lines.
        superbind(Tracer.class).to(PerformanceTrackerImpl.class);

        bind(CardServices.CardTokenizer.class).toInstance(new CardServices.CardTokenizerImpl());
        bind(AnalyticsService.class).to(AnalyticsServiceImpl.class);

        bind(AuditingCall.class).annotatedWith(Names.named("Http")).to(AuditingTokenCall.class);
        superbind(AuthHttpInterceptor.class).to(AuthRequestInterceptor.class);
        superbind(HttpCallFactory.class).to(CallTracker.class);

        bind(VerificationStatusListener.class).to(VerificationGate.class);
        bind(SessionController.class).to(SessionControllerImpl.class);
        bind(Authenticator.class).to(TriggeredEventAuthenticator.class);
        bind(DeepLinkNavigator.class).to(DeepLinkingManagerImpl.class);

        bind(LocationSource.class).to(LocationTracker.class);

        bind(EltenixManager.class).to(MessageCache.class);
        bind(FeatureSettingsListener.class).to(FeatureSettingsHandler.class);

        bind(RsaKeyCipher.class).to(AndroidKeyStoreRsaProvider.class);
        // Delegates to a static holder, so every injection returns the one DatabaseManager
        // instance, even without a scope annotation.
        bind(DatabaseManager.class).toProvider((Provider<DatabaseManager>) MfmModule::provideDatabase);
        bind(CryptoService.class).to(IwsCryptoService.class);

        superbind(ErrorDialogShower.class).to(ErrorDialogManagerImpl.class);
        // The binding name comes from the InternalFeature constant, so renaming EDOCS or RDC
        // changes the key that injection points must request.
        superbind(AgreementUiConfig.class).annotatedWith(Names.named(TextUtil.toConstantName(InternalFeature.EDOCS.name()))).to(EdocsAgreementViewData.class);
        superbind(AgreementUiConfig.class).annotatedWith(Names.named(TextUtil.toConstantName(InternalFeature.RDC.name()))).to(RdcAgreementViewData.class);

        // factories
        install(new FactoryModuleBuilder()
                .build(DrawerComponentFactory.class));
        superbind(AgreementStatusProvider.class).to(AppAgreementStatusProvider.class);
    }

    private static DatabaseManager provideDatabase() {
        return DatabaseManager.InstanceHolder.INSTANCE;
    }

    private void bindDefaultBindings() {
        bind(UserSettingsService.class);
        bind(EligibilityManager.class);
        bind(QuickBalanceManager.class);
        bind(MemberSessionInitializer.class);
        bind(MemberCredentials.class);
        bind(MemberTokenInterceptor.class);
        bind(LoginFlow.class);
        bind(SyncScheduler.class);

        bind(PushNotificationManager.class);
        bind(LogoutService.class);

        bind(AnalyticsTracker.class);

        bind(DeviceSecurityInfoProvider.class);
    }

    @Provides
    private EnhancedActivity provideEnhancedActivity(Activity activity) {
        return (EnhancedActivity)activity;
    }

    @Provides
    private MfmActivity provideMfmActivity(Activity activity) {
        return (MfmActivity)activity;
    }

    @Provides
    @SuppressWarnings("ConstantConditions")
    private Fragment provideFragment() {
        return FragmentTracker.getCurrentFragment();
    }

    @Provides
    @SuppressWarnings("ConstantConditions")
    private ScopedFragment provideActivityContext() {
        return FragmentTracker.getCurrentFragment();
    }

    @Provides
    @SuppressWarnings("ConstantConditions")
    private MfmFragment provideMfmScreen() {
        // The cast throws ClassCastException when the tracked fragment is not an MfmFragment; null
        // passes through unchanged.
        return (MfmFragment)FragmentTracker.getCurrentFragment();
    }

    @Provides
    private FragmentRecord provideFragmentRecord(@Nullable ScopedFragment scope) {
        // A null scope gives a null record, so injection outside a fragment does not throw here.
        return scope == null ? null : scope.getFragmentRecord();
    }

    @Provides
    private ActivityContext provideActivityScope(MfmActivity activity) {
        return activity == null ? null : activity.getState();
    }

    /**
     * Builds the IWS client. A failure loading pinned certificates is not thrown here; it is
     * passed to the factory as pinningError, and the certificate sets stay empty.
     */
    private okhttp3.OkHttpClient provideIwsHttpClient(SessionConfig config,
                                            StoragePaths paths,
                                            okhttp3.Interceptor exceptionInterceptor) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        Set<String> iwsCerts = new HashSet<>();
        Set<String> otherCerts = new HashSet<>();
        Exception pinningError = null;

        // Certificates are only read when pinning is turned on; otherwise both sets stay empty.
        if (ResourceConstants.pinCertificatesEnabled) {
            try {
                iwsCerts = PinningHostnameVerifier.loadPinnedCertificates(paths, "pinned_certificates/iws/");
                otherCerts = PinningHostnameVerifier.loadPinnedCertificates(paths, "pinned_certificates/others/");
            } catch (Exception e) {
                pinningError = e;
            }
        }

        return HttpClientFactory.buildClient(
                config.networkSettings.timeout,
                ResourceConstants.pinCertificatesEnabled,
                iwsCerts,
                otherCerts,
                IwsHosts.HOSTS,
                config.baseUrl,
                pinningError,
                null,
                exceptionInterceptor
        );
    }

    @Provides
    @IwsScoped
    private okhttp3.OkHttpClient provideDefaultIwsHttpClient(SessionConfig config, StoragePaths paths) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // The default client has no exception interceptor.
        return provideIwsHttpClient(config, paths, null);
    }

    @Provides
    @IwsScoped @Named("ApiGuard")
    private okhttp3.OkHttpClient provideApiGuardHttpClient(SessionConfig config, StoragePaths paths, HttpClientService clientService) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // The ApiGuard client differs only in the interceptor, which is taken from
        // clientService.getLastResponse().
        return provideIwsHttpClient(config, paths, clientService.getLastResponse());
    }

    @Provides
    @IwsScoped
    private BamRequestBuilder provideBamService(Injector injector, SessionConfig config) {
        // A working builder needs both the build flag and the session config flag; in every other
        // case an empty builder is returned.
        if (ResourceConstants.bamEnabled && config.bamEnabled) {
            return BamRequestBuilder.create();
        } else {
            return BamRequestBuilder.createEmpty();
        }
    }

    @Provides
    @IwsScoped
    private BiometricFeatureController provideBiometricProvider(Injector injector, SessionConfig config) {
        // Candidates are tried in order, and the first available one wins. The second candidate is
        // chosen by the useAndroidxBiometric flag, and a null flag counts as false.
        return selectBiometricProvider(injector,
                GoogleFingerprintService.class,
                BooleanUtils.isTrue(config.useAndroidxBiometric) ? AndroidxBiometricProvider.class : FingerprintManagerBiometric.class,
                FingerprintAuthenticator.class
        );
    }

    @SafeVarargs
    private static BiometricFeatureController selectBiometricProvider(Injector injector, Class<? extends BiometricFeatureController> ... providerList) {
        for (Class<? extends BiometricFeatureController> providerClass : providerList) {
            try {
                BiometricFeatureController provider = injector.getInstance(providerClass);
                if (provider.isAvailable()) {
                    return provider;
                }
            } catch (Throwable ex) {
                log.error(ex);
            }
        }

        return injector.getInstance(FingerprintBiometricBase.UnavailableFingerprintBiometric.class);
    }

    @Provides
    @Named("Usernames")
    private Collection<String> provideUsernames(InstitutionSettings institutionSettings) {
        Collection<String> result = new ArrayList<>();
        // Usernames are listed in the iteration order of userProfiles.values(); duplicate
        // usernames are kept.
        for (UserProfile profile : institutionSettings.userProfilesView.values()) {
            result.add(profile.userId);
        }

        return result;
    }

    @Provides
    private MenuNavigator provideMenu(AuthComponent authComponent, Provider<IwsMenu> iwsMenu, Provider<MemberMenu> memberMenu) {
        // Chosen again on every injection, so the result follows the login state at that time.
        return authComponent.isLoggedIn() ? memberMenu.get() : iwsMenu.get();
    }

    @Provides
    private StringHolder provideAccountsHolder(AccountsService service) {
        // With no accounts the holder gets null; otherwise it gets the id of the first account.
        return new StringHolder(service.accounts.isEmpty() ? null : service.accounts.get(0).id);
    }

    @Provides @UserScoped
    private MemberAccountSettings provideUserSession(InstitutionSettings institutionSettings,
                                                              AccountsLoader accountsLoader) {
        // Cached for the lifetime of the user scope, so a username change is only picked up after
        // that scope is reset.
        return institutionSettings.getOrCreateUser(accountsLoader.getUserId());
    }

    @Provides @MemberScoped
    private AccountPreferences provideMemberSession(InstitutionSettings institutionSettings,
                                                    AccountsLoader accountsLoader,
                                                    MemberCredentials credentials) {
        // Keyed by both username and member id, and cached per member scope.
        return institutionSettings.getOrCreateAccount(accountsLoader.getUserId(), credentials.memberId);
    }

    @Provides @Singleton
    private org.springframework.jdbc.core.JdbcTemplate provideJdbcTemplate(DatabaseManager manager) {
        return manager.jdbcTemplate;
    }

    @Provides @Singleton
    private org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate provideJdbcTransactionManager(DatabaseManager manager) {
        return manager.namedJdbcTemplate;
    }

    @Provides @Singleton
    private ParamMap provideEncryptionService(AppStartup startup) {
        return new ParamMap(startup.requestHeaders);
    }

    @Provides
    private PushTokenSource providePushNotificationService() {
        return new PushTokenSupplier();
    }

    @Provides
    private BiometricService provideBiometricService(AuthComponent authComponent, Provider<DefaultBiometricService> defaultBiometricService, Provider<MemberBiometricService> memeberBiometricService) {
        return authComponent.isLoggedIn() ? memeberBiometricService.get() : defaultBiometricService.get();
    }

    @Provides
    private SessionDurationFunction provideAnalyticsSink(AuthComponent authComponent, Provider<SessionDurationCalculator> sessionDurationCalculator) {
        // When logged out, the function ignores its input and always returns null.
        return authComponent.isLoggedIn() ? sessionDurationCalculator.get() : MfmModule::ignoreLong;
    }

    @Provides @UserScoped
    private UserScopedFlag provideUserState() {
        return new UserScopedFlag();
    }

    @Provides @MemberScoped
    private UserAgreements provideMemberState(AccountPreferences preferences) {
        // The same AccountPreferences instance is exposed as UserAgreements within the member
        // scope.
        return preferences;
    }

    private static Long ignoreLong(Long ignore) {
        return null;
    }
}
