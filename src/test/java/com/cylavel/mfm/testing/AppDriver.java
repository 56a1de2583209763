package com.cylavel.mfm.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavel.mfm.AidSetupActivity;
import com.cylavel.mfm.SplashActivity;
import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.ofxclmobile.R;
import com.cylavel.mfm.security.SecurityEncryptAndDecryptService;
import com.google.android.material.textfield.TextInputLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.work.impl.WorkManagerInitializer;
import com.google.firebase.provider.FirebaseInitProvider;
import com.github.citux.datetimepicker.date.MonthView;

import com.google.inject.Injector;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.security.Security;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import roboguice.RoboGuice;
import stubs.server.StandInServer;

/** Runs the app as a user does: the launcher, then each screen it starts, with the stand-in server behind it. */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each screen started for a result: the screen that waits for it and the request code. */
    private final Map<Activity, Object[]> resultTo = new HashMap<>();

    public static AppDriver launch() {
        StandInServer.start();
        // Android creates the manifest's content providers when the process starts; Robolectric leaves them out.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.cylavel.ofxclmobile.firebaseinitprovider");
        if (androidx.work.impl.WorkManagerImpl.getInstance() == null) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.cylavel.ofxclmobile.workmanager-init");
        }
        // A phone has a camera (check deposit and document photos ask for one).
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        // A device has an Android ID; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5d1e0c2b9a874f36");
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new HostKeyStore());
        }
        bindable(SecurityEncryptAndDecryptService.class);
        AppDriver d = new AppDriver();
        d.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.cylavel.ofxclmobile", SplashActivity.class.getName()));
        return d;
    }

    /** Activation with the stand-in's URL, then the login screen. */
    public static AppDriver atLogin() {
        return launch().activate(LoginActivity.class);
    }

    /** Enters the stand-in's URL as the Activation ID on the activation screen, then waits for {@code landing}. */
    public AppDriver activate(Class<? extends Activity> landing) {
        waitFor(AidSetupActivity.class);
        type(R.id.loadIwsParamsIdText, StandInServer.baseUrl());
        click(R.id.loadIwsParamsButton);
        waitFor(landing);
        return this;
    }

    /** Signs in with a password from the login screen; the first sign-in of a user accepts the app agreement. */
    public void signIn(String user, String password) {
        type(R.id.loginField, user);
        type(R.id.passwordField, password);
        click(R.id.signin_button);
    }

    /** Signed in as the stand-in's user demo, on the accounts screen. */
    public static AppDriver signedIn() {
        AppDriver app = atLogin();
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);
        return app;
    }

    /** Signed in as demo on a phone with an enrolled fingerprint, having turned biometric sign-in on in the settings (the phone's prompt answered with that finger). */
    public static AppDriver signedInWithFingerprint() {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        AppDriver app = signedIn();
        app.menu("Settings");
        app.waitFor(com.cylavel.mfm.settings.SettingsActivity.class);
        app.toggle(R.id.settingsSwitchBiometric);
        app.tap("Turn on");
        app.step();
        org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.tap("OK");
        return app;
    }

    /**
     * Robolectric hands bindService no binder; Android creates the app's service on the first bind and hands on the
     * binder of its onBind.
     */
    public static void bindable(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        IBinder lazy = new Binder() {
            private IBinder bound;

            @Override
            @SuppressWarnings("unchecked")
            public synchronized IInterface queryLocalInterface(String descriptor) {
                if (bound == null) {
                    // The service runs in a process of its own on a device, with its own injector: the app's stays.
                    Injector appInjector = RoboGuice.getOrCreateBaseApplicationInjector(app);
                    ServiceController<? extends Service> controller = Robolectric.buildService(service, intent);
                    bound = controller.get().onBind(intent);
                    controller.create();
                    try {
                        Field injectors = RoboGuice.class.getDeclaredField("injectors");
                        injectors.setAccessible(true);
                        ((Map<Application, Injector>) injectors.get(null)).put(app, appInjector);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
                return bound.queryLocalInterface(descriptor);
            }
        };
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), lazy);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app work (main looper, its background threads, the activities it starts) until the top screen is {@code screen}. */
    public <T extends Activity> T waitFor(Class<T> screen) {
        // The screen stays on top after one more step (it doesn't finish at once).
        if (!until(() -> {
            if (!screen.isInstance(current())) {
                return false;
            }
            step();
            return screen.isInstance(current());
        }, 60000)) {
            throw new AssertionError("expected " + screen.getSimpleName() + " but the app shows " + describe());
        }
        return screen.cast(current());
    }

    /** Lets the app work until no new screen has opened for two seconds of its idle time; returns the top screen. */
    public Activity settle() {
        while (true) {
            Activity last = current();
            if (!until(() -> current() != last, 2000)) {
                return last;
            }
        }
    }

    /** Lets the app work until the top screen shows {@code text}. */
    public void waitForText(String text) {
        if (!until(() -> current() != null && showing(text, false) != null, 60000)) {
            throw new AssertionError("expected \"" + text + "\" but the app shows " + describe());
        }
    }

    /** Lets the app work until {@code done} holds; fails naming {@code what} and the screen after a minute of the app's idle time. */
    public void waitUntil(String what, java.util.function.BooleanSupplier done) {
        if (!until(done, 60000)) {
            throw new AssertionError("expected " + what + " but the app shows " + describe());
        }
    }

    /**
     * Lets the app work until {@code done} holds, or {@code idleMs} of the time it has had nothing in hand passes: time it
     * spends working (however slowly a busy machine runs it) doesn't count, ten minutes at most.
     */
    private boolean until(java.util.function.BooleanSupplier done, long idleMs) {
        long idle = 0, end = System.currentTimeMillis() + 600000;
        while (idle < idleMs && System.currentTimeMillis() < end) {
            long start = System.currentTimeMillis();
            boolean busy = busy();
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            if (!busy && !busy()) {
                idle += System.currentTimeMillis() - start;
            }
        }
        return false;
    }

    /** The app has work in hand: a task due on its main looper, a screen it started, or a thread of it running (not waiting, nor in a native call such as a socket's). */
    private static boolean busy() {
        if (!ShadowLooper.shadowMainLooper().isIdle() || Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            return true;
        }
        long self = Thread.currentThread().getId();
        for (java.lang.management.ThreadInfo t : java.lang.management.ManagementFactory.getThreadMXBean().dumpAllThreads(false, false, 1)) {
            if (t != null && t.getThreadId() != self && t.getThreadState() == Thread.State.RUNNABLE
                    && t.getStackTrace().length > 0 && !t.getStackTrace()[0].isNativeMethod()) {
                return true;
            }
        }
        return false;
    }

    /** Lets the screen's posted work run for {@code seconds} of the main looper's time. */
    public void later(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        step();
    }

    /** Fails unless the top screen shows each text. */
    public void shows(String... texts) {
        String screen = describe();
        for (String t : texts) {
            if (!screen.contains(t)) {
                throw new AssertionError("expected \"" + t + "\" on " + screen);
            }
        }
    }

    /** Taps what shows {@code text} (the whole text, else a part of it), as a user taps a row, link or button: the nearest view that handles clicks takes it. */
    public void tap(String text) {
        waitForText(text);
        tapView(showing(current().getWindow().getDecorView(), text), "text " + text);
    }

    /** Taps the side menu entry with this label. */
    public void menu(String label) {
        tapView(find(current().getWindow().getDecorView(), v -> v.hasOnClickListeners() && v.findViewById(R.id.drawerItemTitle) instanceof TextView
                && label.contentEquals(((TextView) v.findViewById(R.id.drawerItemTitle)).getText())), "menu entry " + label);
    }

    /** Taps the toolbar action with this id. */
    public void action(int id) {
        Toolbar bar = (Toolbar) find(current().getWindow().getDecorView(), v -> v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(id) != null);
        if (bar == null || !bar.getMenu().performIdentifierAction(id, 0)) {
            throw new AssertionError("no toolbar action " + current().getResources().getResourceEntryName(id) + " on " + describe());
        }
        step();
    }

    private View showing(String text, boolean whole) {
        return showing(current().getWindow().getDecorView(), text, whole);
    }

    private static View showing(View root, String text, boolean whole) {
        return find(root, v -> v instanceof TextView && v.isShown()
                && (whole ? text.contentEquals(((TextView) v).getText()) : ((TextView) v).getText().toString().contains(text)));
    }

    /** The shown text view under {@code root} whose whole text is {@code text}, else the first that contains it. */
    static View showing(View root, String text) {
        View v = showing(root, text, true);
        return v != null ? v : showing(root, text, false);
    }

    private void tapView(View v, String what) {
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null || !press(v, what)) {
            throw new AssertionError("nothing handles a tap on " + what + " on " + describe());
        }
        step();
    }

    /** Taps a view the test found itself (a row's check box, a dialog's button), as a finger does. */
    public void tap(View v) {
        press(v, v.getClass().getSimpleName() + (v instanceof TextView ? " " + ((TextView) v).getText() : ""));
        step();
    }

    /** Presses {@code v} as a finger does; a disabled view ignores the touch on a device, so the test fails naming it. */
    private boolean press(View v, String what) {
        if (!v.isEnabled()) {
            throw new AssertionError("a member can't press the disabled " + what + " on " + describe());
        }
        return v.performClick();
    }

    /** Opens a link as a browser does: a VIEW intent to the activity that the manifest declares for it. */
    public void openLink(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ActivityInfo handler = current().getPackageManager().resolveActivity(link, 0).activityInfo;
        current().startActivity(link.setClassName(handler.packageName, handler.name));
    }

    /** Signs off from the side menu's header and confirms, back at the login screen. */
    public void signOff() {
        click(R.id.drawerHeaderSignOff);
        tap("OK");
        waitFor(LoginActivity.class);
    }

    /** Opens the bill-pay based side-menu entry {@code label}, accepts its agreement and registers, on its tabs. */
    public void registerBillPay(String label) {
        menu(label);
        waitFor(com.cylavel.mfm.billpay.BillpayAgreementActivity.class);
        click(R.id.agreementActivityAcceptButton);
        waitFor(com.cylavel.mfm.billpay.BillpayRegistrationActivity.class);
        click(R.id.registerButton);
        waitFor(com.cylavel.mfm.billpay.BillpayTabsActivity.class);
    }

    /** Opens row {@code row} of the bill-pay payees tab, on its payee screen; returns the tab's list (the history tab's has the same id). */
    public android.widget.ListView openPayee(int row) {
        android.widget.ListView payees = (android.widget.ListView) find(current().getWindow().getDecorView(),
                v -> v instanceof android.widget.ListView && v.getId() == R.id.bpListView);
        payees.performItemClick(payees.getChildAt(row), row, payees.getItemIdAtPosition(row));
        waitFor(com.cylavel.mfm.billpay.ViewPayeeActivity.class);
        return payees;
    }

    /**
     * Deposit a Check: {@code amount} to {@code account}, each side taken on the camera screen by {@code capture}, the front's
     * preview kept and the deposit confirmed, on its status screen.
     */
    public void depositCheck(String account, String amount, Runnable capture) {
        menu("Deposit a Check");
        waitFor(com.cylavel.mfm.rdc.RdcTabsActivity.class);
        choose(R.id.rdcAccountDropdown, account);
        type(R.id.FormMsgCheckAmt, amount);
        for (int side : new int[]{R.id.rdcFrontCheckPreview, R.id.rdcBackCheckPreview}) {
            click(side);
            capture.run();
            waitFor(com.cylavel.mfm.rdc.RdcTabsActivity.class);
        }
        click(R.id.rdcFrontCheckPreview);
        waitFor(com.cylavel.mfm.rdc.RdcCheckPreviewActivity.class);
        click(R.id.rdcPreviewUsePhoto);
        waitFor(com.cylavel.mfm.rdc.RdcTabsActivity.class);
        click(R.id.FormRdcButton);
        waitFor(com.cylavel.mfm.rdc.RdcConfirmActivity.class);
        click(R.id.confirm);
        waitFor(com.cylavel.mfm.rdc.RdcStatusActivity.class);
    }

    /**
     * The device for a video call: camera and microphone allowed, drawing over other apps allowed, a ringtone it can play;
     * Android creates the app's call service when the call screen starts and binds it.
     */
    public static void videoCallDevice() {
        Application device = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(device).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent call = new Intent(device, com.cylavel.mfm.video_chat.presentation.view.service.VideoChatService.class);
        ServiceController<com.cylavel.mfm.video_chat.presentation.view.service.VideoChatService> service = Robolectric.buildService(com.cylavel.mfm.video_chat.presentation.view.service.VideoChatService.class, call);
        Shadows.shadowOf(device).setComponentNameAndServiceForBindServiceForIntent(call, new ComponentName(device, com.cylavel.mfm.video_chat.presentation.view.service.VideoChatService.class),
                service.get().new LocalBinder() {
                    @Override
                    public com.cylavel.mfm.video_chat.presentation.view.service.VideoChatService getService() {
                        if (!com.cylavel.mfm.video_chat.presentation.view.service.VideoChatService.running) {
                            service.create().startCommand(0, 1);
                        }
                        return super.getService();
                    }
                });
    }

    /** Flips the switch of the settings row {@code id}. */
    public void toggle(int id) {
        press(view(id).findViewById(R.id.settingsSwitchToggle), "switch of " + current().getResources().getResourceEntryName(id));
        step();
    }

    /** The push with this notification id arrives; returns the notification that the app shows for it. */
    public android.app.Notification push(String notificationId) {
        return push(java.util.Collections.singletonMap("notificationId", notificationId));
    }

    /** A push with this data arrives, as FCM hands it to the app; returns the notification that the app shows for it. */
    public android.app.Notification push(Map<String, String> pushData) {
        android.app.NotificationManager manager = (android.app.NotificationManager) current().getSystemService("notification");
        manager.cancelAll();
        android.os.Bundle data = new android.os.Bundle();
        pushData.forEach(data::putString);
        Robolectric.buildService(com.cylavel.mfm.push_notifications.MfmFirebaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        until(() -> !Shadows.shadowOf(manager).getAllNotifications().isEmpty(), 15000);
        List<android.app.Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        if (shown.size() != 1) {
            throw new AssertionError(shown.size() + " notifications for push " + pushData);
        }
        return shown.get(0);
    }

    /** The first view under {@code v} (itself included) that matches. */
    public static View find(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A finger on {@code day} in the date picker's month list (the month draws its own days). */
    public void tapDay(LocalDate day) {
        @SuppressWarnings("unchecked")
        MonthView month = (MonthView) find(view(R.id.datePickerView), v -> v instanceof MonthView
                && ((Map<String, Integer>) v.getTag()).get(MonthView.VIEW_PARAMS_MONTH) == day.getMonthValue() - 1);
        android.graphics.Point at = dayPoint(month, day);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            month.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
        }
        step();
    }

    /** Where {@code day} is drawn in its month's view (the month draws its own days). */
    public static android.graphics.Point dayPoint(MonthView month, LocalDate day) {
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                if (month.getDayFromLocation(x, y) == day.getDayOfMonth()) {
                    return new android.graphics.Point(x, y);
                }
            }
        }
        throw new AssertionError("no day " + day + " drawn in its month");
    }

    public void step() {
        ShadowLooper.idleMainLooper();
        // Robolectric hands out the started intents newest first; Android starts them in the order they were asked for.
        List<Intent> started = new ArrayList<>();
        List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, next);
        }
        ShadowActivity.IntentForResult r;
        while (current() != null && (r = Shadows.shadowOf(current()).getNextStartedActivityForResult()) != null) {
            forResults.add(r);
        }
        for (Intent intent : started) {
            Activity caller = current();
            ShadowActivity.IntentForResult forResult = null;
            for (ShadowActivity.IntentForResult f : forResults) {
                if (f.intent == intent || f.intent.filterEquals(intent)) {
                    forResult = f;
                }
            }
            forResults.remove(forResult);
            open(intent);
            if (forResult != null && caller != null && current() != caller) {
                resultTo.put(current(), new Object[]{caller, forResult.requestCode});
            }
            ShadowLooper.idleMainLooper();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                Activity finished = stack.get(i).get();
                stack.remove(i).pause().stop().destroy();
                Object[] to = resultTo.remove(finished);
                if (to != null) {
                    ShadowActivity shadow = Shadows.shadowOf(finished);
                    Shadows.shadowOf((Activity) to[0]).callOnActivityResult((Integer) to[1], shadow.getResultCode(), shadow.getResultIntent());
                }
                if (i == stack.size() && i > 0) {
                    focus(stack.get(i - 1).restart().resume());
                }
            }
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A device gives the window focus to the screen that comes on top (the one it covers loses it, see open); a screen
     * that finished meanwhile (in onCreate, or on the result it was handed back) is not shown again and gets none.
     */
    private static ActivityController<? extends Activity> focus(ActivityController<? extends Activity> top) {
        return top.get().isFinishing() ? top : top.windowFocusChanged(true);
    }

    private int launchMode(Intent intent) {
        try {
            return current().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private void open(Intent intent) {
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (cls == null) {
            outside = intent;
            return;
        }
        boolean recreated = false;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(cls)) {
                    // Only the top screen is resumed; the ones it covered are already stopped, as on a device.
                    for (boolean top = true; stack.size() > i + 1; top = false) {
                        ActivityController<? extends Activity> removed = stack.remove(stack.size() - 1);
                        (top ? removed.pause().stop() : removed).destroy();
                    }
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode(intent) != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
                        // Android restarts the stopped screen it brings back to the top, then hands it the intent.
                        focus(stack.get(i).restart().newIntent(intent).resume());
                        return;
                    }
                    // Without SINGLE_TOP a standard screen is finished too and started anew.
                    stack.remove(i).destroy();
                    recreated = true;
                    break;
                }
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            if (!stack.isEmpty() && !recreated) {
                stack.get(stack.size() - 1).pause().windowFocusChanged(false).stop();
            }
            stack.add(focus(Robolectric.buildActivity(c, intent).setup()));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public <V extends View> V view(int id) {
        View v = current().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + current().getResources().getResourceEntryName(id) + " on " + describe());
        }
        @SuppressWarnings("unchecked") V cast = (V) v;
        return cast;
    }

    public void click(int id) {
        if (!press(view(id), current().getResources().getResourceEntryName(id))) {
            throw new AssertionError("nothing handles a click on " + current().getResources().getResourceEntryName(id));
        }
        step();
    }

    public void type(int id, String text) {
        View v = view(id);
        ((TextView) (v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : v)).setText(text);
    }

    /** The top screen's class and the texts it shows. */
    public String describe() {
        Activity a = current();
        if (a == null) {
            return "(no screen)";
        }
        StringBuilder sb = new StringBuilder(a.getClass().getName());
        if (a.getTitle() != null) {
            sb.append(" \"").append(a.getTitle()).append('"');
        }
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private Intent outside;

    /** The last intent the app started for another app to answer (a chooser, a share, a web link): none of its screens opens here. */
    public Intent outside() {
        return outside;
    }

    /** Chooses {@code item} in the dropdown {@code id}: its choice dialog opens, the row is picked, and the screen comes back. */
    public void choose(int id, String item) {
        Activity screen = current();
        click(id);
        waitFor(com.cylavel.mfm.dialog.DialogActivity.class);
        pick(item);
        waitFor(screen.getClass());
    }

    /** Picks the list row that shows {@code text}, as a user taps an item of a list or of a dropdown's choice dialog. */
    public void pick(String text) {
        waitForText(text);
        View v = showing(current().getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no list row shows " + text + " on " + describe());
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        if (!list.isEnabled() || list.getAdapter() instanceof android.widget.ListAdapter && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(position)) {
            throw new AssertionError("a member can't pick the disabled row " + text + " on " + describe());
        }
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        step();
    }

    /** The side menu's entry with this label (its row, with its title and badge), shown or not. */
    public View menuEntry(String label) {
        View entry = find(current().getWindow().getDecorView(), v -> v.findViewById(R.id.drawerItemTitle) instanceof TextView
                && label.contentEquals(((TextView) v.findViewById(R.id.drawerItemTitle)).getText()) && v.hasOnClickListeners());
        if (entry == null) {
            throw new AssertionError("no menu entry " + label + " on " + describe());
        }
        return entry;
    }

    /**
     * The display's side of a TextureView, which Robolectric gives no surface: a frame drawn with lockCanvas is what the
     * screen shows once posted. Tests that read such a view name this shadow in their {@code @Config}.
     */
    @org.robolectric.annotation.Implements(android.view.TextureView.class)
    public static class ShownTexture extends org.robolectric.shadows.ShadowView {
        @org.robolectric.annotation.RealObject
        private android.view.TextureView texture;
        private android.graphics.Canvas shown;

        @org.robolectric.annotation.Implementation
        protected android.graphics.Canvas lockCanvas(android.graphics.Rect dirty) {
            // A canvas of the view's size that records what is drawn on it.
            android.graphics.Canvas canvas = new android.graphics.Canvas();
            ((org.robolectric.shadows.ShadowLegacyCanvas) org.robolectric.shadow.api.Shadow.extract(canvas)).setWidth(texture.getWidth());
            ((org.robolectric.shadows.ShadowLegacyCanvas) org.robolectric.shadow.api.Shadow.extract(canvas)).setHeight(texture.getHeight());
            return canvas;
        }

        @org.robolectric.annotation.Implementation
        protected void unlockCanvasAndPost(android.graphics.Canvas canvas) {
            shown = canvas;
        }

        /** The last frame the view shows, as Robolectric's canvas records it. */
        public static org.robolectric.shadows.ShadowLegacyCanvas shown(android.view.TextureView v) {
            android.graphics.Canvas c = ((ShownTexture) org.robolectric.shadow.api.Shadow.extract(v)).shown;
            return c == null ? null : (org.robolectric.shadows.ShadowLegacyCanvas) org.robolectric.shadow.api.Shadow.extract(c);
        }
    }

    /** Selects the tab with this label, as a user taps it. */
    public void tab(String label) {
        waitForText(label);
        com.google.android.material.tabs.TabLayout tabs = (com.google.android.material.tabs.TabLayout) find(current().getWindow().getDecorView(),
                v -> v instanceof com.google.android.material.tabs.TabLayout && v.isShown());
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            if (label.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                step();
                return;
            }
        }
        throw new AssertionError("no tab " + label + " on " + describe());
    }

    /** Taps the check box, radio button or switch that shows {@code text} (it toggles itself; it has no click listener). */
    public void check(String text) {
        waitForText(text);
        View v = find(current().getWindow().getDecorView(), x -> x instanceof android.widget.CompoundButton && x.isShown()
                && text.contentEquals(((TextView) x).getText()));
        if (v == null) {
            throw new AssertionError("no check box " + text + " on " + describe());
        }
        press(v, "check box " + text);
        step();
    }

    /** Picks {@code day} in the date picker dialog the screen shows and presses its OK. */
    public void pickDate(java.time.LocalDate day) {
        step();
        com.github.citux.datetimepicker.date.b picker = (com.github.citux.datetimepicker.date.b) current().getFragmentManager().findFragmentByTag("datePicker");
        if (picker == null || picker.getDialog() == null) {
            throw new AssertionError("no date picker on " + describe());
        }
        picker.a(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        press(find(picker.getDialog().getWindow().getDecorView(), v -> v instanceof android.widget.Button
                && current().getString(android.R.string.ok).contentEquals(((TextView) v).getText())), "date picker's OK");
        step();
    }

    /**
     * The display's side of a SurfaceView, which Robolectric never gives a surface: once the view is attached to a shown
     * window, its surface is created and sized, as the display does. Tests that show camera previews name this shadow.
     */
    @org.robolectric.annotation.Implements(android.view.SurfaceView.class)
    public static class ShownSurface extends org.robolectric.shadows.ShadowSurfaceView {
        @org.robolectric.annotation.RealObject
        private android.view.SurfaceView surface;

        @Override
        @org.robolectric.annotation.Implementation
        protected void onAttachedToWindow() {
            surface.post(() -> {
                for (android.view.SurfaceHolder.Callback c : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                    c.surfaceCreated(getFakeSurfaceHolder());
                }
                getFakeSurfaceHolder().emitSurfaceChanged(android.graphics.PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
            });
        }
    }

    /**
     * The phone's back camera, pointed at a scene the test draws ({@link #pointAt}): while it previews it streams the scene
     * as NV21 frames to the preview callback, its autofocus focuses, and a picture it takes is the scene as a JPEG of the
     * picture size. Tests that use the camera name this shadow (and ShownSurface) in their {@code @Config}.
     */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class DeviceCamera extends org.robolectric.shadows.ShadowCamera {
        private static android.graphics.Bitmap scene;
        @org.robolectric.annotation.RealObject
        private android.hardware.Camera camera;
        private final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());

        /**
         * The device has a back camera that looks at a white page ({@code page}) on a dark table, in a picture of {@code width}
         * x {@code height}; the page's lines of black text start {@code firstLine} below its top, {@code spacing} apart.
         */
        public static void pointAtPage(int width, int height, android.graphics.Rect page, float textSize, int firstLine, int spacing, String... lines) {
            scene = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(scene);
            canvas.drawColor(android.graphics.Color.rgb(40, 40, 48));
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(android.graphics.Color.WHITE);
            canvas.drawRect(page, paint);
            paint.setColor(android.graphics.Color.BLACK);
            paint.setTextSize(textSize);
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], page.left + 50, page.top + firstLine + i * spacing, paint);
            }
            android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
            back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        }

        private boolean described;

        /** A phone camera's parameters: its picture and preview sizes, focus and flash modes, JPEG quality. */
        @Override
        @org.robolectric.annotation.Implementation
        protected android.hardware.Camera.Parameters getParameters() {
            android.hardware.Camera.Parameters p = super.getParameters();
            if (!described) {
                described = true;
                p.unflatten(p.flatten() + ";picture-size-values=640x480,1280x720,1600x1200,1920x1080,2560x1440;picture-size=1600x1200"
                        + ";preview-size-values=640x480,1280x720,1920x1080;preview-size=1280x720;picture-format=jpeg;jpeg-quality=90"
                        + ";focus-mode-values=auto,continuous-picture,continuous-video,macro,infinity;focus-mode=continuous-picture"
                        + ";flash-mode-values=off,auto,on,torch;flash-mode=off");
            }
            return p;
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected void startPreview() {
            super.startPreview();
            android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            android.graphics.Bitmap b = android.graphics.Bitmap.createScaledBitmap(scene, size.width, size.height, true);
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    int c = b.getPixel(x, y), r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, bl = c & 0xFF;
                    frame[y * size.width + x] = (byte) ((66 * r + 129 * g + 25 * bl + 128 >> 8) + 16);
                    if (y % 2 == 0 && x % 2 == 0) {
                        int uv = size.width * size.height + (y / 2) * size.width + x;
                        frame[uv] = (byte) ((112 * r - 94 * g - 18 * bl + 128 >> 8) + 128);
                        frame[uv + 1] = (byte) ((-38 * r - 74 * g + 112 * bl + 128 >> 8) + 128);
                    }
                }
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (isPreviewing() && !isReleased()) {
                        invokePreviewCallback(frame);
                        main.postDelayed(this, 100);
                    }
                }
            });
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected void autoFocus(android.hardware.Camera.AutoFocusCallback callback) {
            super.autoFocus(callback);
            main.post(() -> {
                if (hasRequestedAutoFocus()) {
                    invokeAutoFocusCallback(true, camera);
                }
            });
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                android.hardware.Camera.PictureCallback jpeg) {
            takePicture(shutter, raw, null, jpeg);
        }

        @org.robolectric.annotation.Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                android.hardware.Camera.PictureCallback postview, android.hardware.Camera.PictureCallback jpeg) {
            android.hardware.Camera.Size size = camera.getParameters().getPictureSize();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap.createScaledBitmap(scene, size.width, size.height, true).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            main.post(() -> {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(out.toByteArray(), camera);
                }
            });
        }
    }

    /** Pulls the swipe-to-refresh layout {@code id} down, as a user does: its refresh listener runs. */
    public void pullToRefresh(int id) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout = view(id);
        try {
            Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        step();
    }

    /** Android starts the services of this class that the app asked to start, in order, each with its intent (an IntentService handles it on its own thread). */
    public void startServices(Class<? extends Service> service) {
        List<Intent> asked = new ArrayList<>();
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            asked.add(next);
        }
        for (Intent intent : asked) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
        }
    }

    /** The display shows the top screen for {@code seconds}, drawing its window each second (Robolectric draws no frames), so views that work as they are drawn do. */
    public void frames(int seconds) {
        Activity shown = current();
        for (int i = 0; i < seconds && current() == shown; i++) {
            View decor = shown.getWindow().getDecorView();
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            later(1);
        }
    }
}
