/*
 * Resolves a parsed deep link into a destination. The link's screen name is classified as an
 * internal screen, a native app, a web app or a plain web link through lookups against the
 * injected SessionConfig, and the link's host or path picks the action. Construction goes through
 * fromLinkData, which resolves the primary screen at once. A caller may later call
 * switchToAlternate, which reruns the same resolution against the alternate screen and page. From
 * then on getScreen, getPage, getRegion and the login checks all follow the alternate location.
 */
package com.cylavel.mfm.deep_linking;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.ParsedUri;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.iws.SessionConfig;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkTarget {

    public final boolean userRequired;
    public boolean needsRefresh;

    public final boolean vaSource;
    public final String screen;
    public final String page;

    private final String altScreen;//alternate location
    private final String altPage;
    final String altMessage;

    final boolean loggedIn;

    private boolean useAlternate;//true once the alternate location is the target

    final Map<String,String> extras = new HashMap<>();

    ParsedUri linkData;

    boolean pendingSignOff;
    boolean pendingSignIn;

    ActivityContext cache;

    public enum TargetType {
        NATIVE_SDK, NATIVE_APP, WEB_APP, WEB_LINK, INTERNAL_SCREEN
    }

    public final DeepLinkAction action;

    private SessionConfig.AccountConfig.BranchInfo webAppInfo;

    private TargetType targetType;

    private DeepLinkTarget(String s, String page, String altScreen, String altPage, String altMessage, String dlSource, boolean vaUserRequired, Map<String,String> params, boolean loggedIn, ParsedUri linkData){
        this.screen = s;
        this.page = page;
        this.altPage = altPage;

        this.altMessage = altMessage;


        if(params != null){
            extras.putAll(params);
        }

        this.loggedIn = loggedIn;
        this.linkData = linkData;
        this.action = DeepLinkAction.valueOfIgnoreCase(linkData.isAbsolute()? linkData.getHost() : linkData.getPath());
        // A missing dlSource compares unequal, so vaSource stays false.
        this.vaSource = VA.equalsIgnoreCase(dlSource);
        this.userRequired = vaUserRequired;

        // This runs while useAlternate is still false, so only the primary screen is read and
        // altScreen need not be assigned yet.
        resolveTarget();

        // A native app with no alternate falls back to the Google Play screen, which resolveTarget
        // later turns into an internal screen carrying the app's package.
        if(targetType == TargetType.NATIVE_APP && altScreen == null){
            this.altScreen = Screen.googlePlay.name;
        }else {
            this.altScreen = altScreen;
        }
    }

    boolean isAlternate(){
        return useAlternate;
    }

    void switchToAlternate(){
        useAlternate = true;

        needsRefresh = false;

        // getScreen now returns altScreen, so the whole lookup chain runs again against the
        // alternate.
        resolveTarget();
    }

    SessionConfig.ContactConfig.NativeAppEntry nativeInfo;

    public String getScreen(){
        return useAlternate? altScreen : screen;
    }

    public String getPage(){
        return useAlternate ? altPage  :page;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public SessionConfig.AccountConfig.BranchInfo getWebAppInfo() {
        return webAppInfo;
    }

    // Internal screens win; otherwise a native app entry, then a web app, else a plain web link
    private void resolveTarget(){
        if (useAlternate) {
            // targetType and nativeInfo still hold the primary resolution here, so the primary
            // app's package name is what goes into the extras for the store screen.
            if (targetType == TargetType.NATIVE_APP && Screen.googlePlay.name.equals(altScreen)) {
                targetType = TargetType.INTERNAL_SCREEN;
                extras.put(Screen.ParamKeys.androidPackage, nativeInfo.packageName);

                return;
            }
        }

        // getScreen follows useAlternate, so the same chain serves both the primary and the
        // alternate screen.
        if( UiRegion.findInternal(getScreen()) == null) {
            SessionConfig sc = ServiceRegistry.injector.getInstance(SessionConfig.class);

            nativeInfo = BranchLocator.findPayeeByName(sc, getScreen());

            if( nativeInfo == null ){
                webAppInfo = BranchLocator.findAccountByLabel( sc, getScreen() );

                targetType = webAppInfo == null ? TargetType.WEB_LINK : TargetType.WEB_APP;
            }else{
                // A matched entry whose details are disabled still counts as native, but as
                // NATIVE_SDK rather than NATIVE_APP.
                targetType = nativeInfo.details.enabled ? TargetType.NATIVE_APP : TargetType.NATIVE_SDK;
            }
        }else{
            targetType = TargetType.INTERNAL_SCREEN;
        }
    }

    boolean requiresLogin(){
        switch (targetType){
            case WEB_APP: return "MUST_BE_LOGGED_IN".equalsIgnoreCase(webAppInfo.authRequirement);
            // An allowBack of TRUE means login is needed and FALSE means sign-off (see
            // requiresSignOff); null means neither.
            case INTERNAL_SCREEN: return Boolean.TRUE.equals(getRegion().getAllowBack());

            default: return false;
        }
    }

    boolean requiresSignOff(){

        switch (targetType){
            case WEB_APP: return "MUST_BE_SIGNED_OFF".equalsIgnoreCase(webAppInfo.authRequirement);
            case INTERNAL_SCREEN: return Boolean.FALSE.equals(getRegion().getAllowBack());

            default: return false;
        }
    }

    public SessionConfig.AccountConfig.BranchInfo findWebApp(SessionConfig sc){
        // A label such as bill_pay is tried as given, then as "bill pay" if that lookup misses;
        // the result is null if both miss.
        SessionConfig.AccountConfig.BranchInfo branchInfo = BranchLocator.findAccountByLabel( sc, getScreen());
        if( branchInfo == null) {
            branchInfo = BranchLocator.findAccountByLabel( sc, getScreen().replace('_', ' ')  );
        }

        return branchInfo;
    }

    public UiRegion getRegion(){
        switch (targetType){
            case WEB_APP:
            case WEB_LINK: return UiRegion.findWebApp(getScreen());

            case NATIVE_SDK:
            // Native targets are looked up by the entry's own name rather than by the link's
            // screen value.
            case NATIVE_APP: return UiRegion.findNativeApp(nativeInfo.name);

            default: return UiRegion.findInternal(getScreen());
        }
    }

    public Map<String,String> getExtras(){
        // This returns a snapshot, so later changes, such as the package added on the store
        // fallback, show up only in later calls.
        return ImmutableMap.copyOf(extras);
    }

    public static final String VA ="va";

    static DeepLinkTarget fromLinkData(ParsedUri linkData, boolean loggedIn){
        String screen = linkData.getParam("screen");

        // A blank or absent screen rejects the link before any lookup runs.
        if( StringUtils.isBlank(screen)){
            throw new IllegalArgumentException("'screen' parameter value is absent or invalid");
        }

        // vaUserRequired is false unless the parameter reads "true" in any case, so an absent
        // parameter gives false.
        return new DeepLinkTarget(
                screen,
                linkData.getParam("page"),
                linkData.getParam("altScreen"),
                linkData.getParam("altPage"),
                linkData.getParam("altMessage"),
                linkData.getParam("dlSource"),
                Boolean.parseBoolean(linkData.getParam("vaUserRequired")),
                DeepLinkParams.filterParams(linkData.queryParams,screen),
                loggedIn,
                linkData
        );
    }

}
