/*
 * Drives one device camera through a numbered life cycle held in the static cameraState, moving
 * from open to preview creation to a running preview in response to integer message ids from a
 * local broadcast receiver, plus EventBus events for torch, auto-focus-once, captured frames and
 * analyzer results. openCamera runs on its own HandlerThread and probes focus, resolution and
 * torch support, storing each answer through CameraInfoCacher. Later steps read the cached
 * CameraCapabilities, change it and push it back with setCapabilities. Focus is driven by
 * runnables on a main-looper Handler: a trigger starts an auto-focus pass, a timeout ends it if
 * the camera never answers, and onFocusResult restores the previous mode and can schedule the next
 * pass. Brightness failures reported by the analyzer switch the torch, and shutdown tears
 * everything down and returns the state to 0.
 */
package com.lanlazo.misnap.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanlazo.misnap.analyzer.MiSnapAnalyzerResult;
import com.lanlazo.misnap.events.AutoFocusOnceEvent;
import com.lanlazo.misnap.events.OnAutoFocusedOnceEvent;
import com.lanlazo.misnap.events.OnCaptureModeChangedEvent;
import com.lanlazo.misnap.events.OnCapturedFrameEvent;
import com.lanlazo.misnap.events.OnTorchStateEvent;
import com.lanlazo.misnap.events.ScaledPreviewSizeStickyEvent;
import com.lanlazo.misnap.events.TorchStateEvent;
import com.lanlazo.misnap.mibidata.MibidataLogger;
import com.lanlazo.misnap.params.CameraParamMgr;
import com.lanlazo.misnap.storage.CameraInfoCacher;
import com.lanlazo.misnap.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Passed to the holder as its callback in focusTriggerRunnable, so the camera's focus results come
 * back through onFocusResult.
 */
public class CameraManager implements CameraCallback
{
    private static final String TAG = "com.lanlazo.misnap.camera.CameraManager";
    /**
     * Built from the JSON given to the constructor; supplies capture, torch, focus and image
     * settings throughout.
     */
    CameraParamMgr paramMgr = null;
    Handler mainHandler;
    boolean autoFocusSupported;
    boolean videoFocusSupported;
    boolean pictureFocusSupported;
    boolean fixedFocusSupported;
    boolean torchSupported;
    /**
     * Milliseconds between a focus trigger and its forced timeout; with the constructor's 2000, a
     * pass triggered at delay d is ended by focusTimeoutRunnable at d + 2000 if the camera has not
     * answered.
     */
    int focusTimeoutMs;
    /**
     * Counts frames in a row that passed the geometry checks but failed a brightness check; reset
     * to 0 after it reaches 3 and a torch message is sent, or when a frame fails geometry or
     * passes both brightness checks.
     */
    private int brightnessFailCount;
    /**
     * Set by an AutoFocusOnceEvent and cleared in onFocusResult after the result event is posted,
     * so requests during one pass start only one cycle.
     */
    boolean autoFocusOncePending;
    /**
     * Checked at the top of onReceive; disposeCamera clears it when unregistering, so broadcasts
     * still delivered afterwards are ignored.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    /**
     * Mode in effect when focusTriggerRunnable forced auto focus; onFocusResult puts it back
     * unless auto-focus is deferred.
     */
    String savedFocusMode;
    /**
     * Set by OnCapturedFrameEvent and reset only by init; while set, orientation changes are
     * ignored.
     */
    private boolean frameCaptured;
    /**
     * Last value from Utils.getDeviceOrientation; it starts at 0, so a first reading of 0 counts
     * as no change.
     */
    private int lastOrientation;

    CameraPreview preview;
    /**
     * Set by requestStart and checked once openCamera succeeds, which then shuts the camera down
     * and clears it instead of starting the orientation listener.
     */
    protected AtomicBoolean startPending;
    /**
     * Written on the initializer thread in openCamera and read by handlers on the main thread,
     * hence volatile.
     */
    volatile CameraSettings cameraConfig;
    /**
     * Period of repeated focus passes in ms; when above 0, onFocusResult schedules the next pass
     * this long after each result.
     */
    int focusDelayMs;

    Context appContext;
    /**
     * Held weakly so this object does not keep the caller's context alive; readers can get null,
     * and computePreviewSize and handleOrientation skip their work then.
     */
    WeakReference<Context> contextRef;

    CameraOpener cameraOpener;
    CameraFeatureDetector capabilityChecker;
    FrameSource cameraHolder;
    /**
     * Filled lazily by getCachedParams and shared by every setter, which change this object and
     * write it back; nulled only in shutdown.
     */
    CameraCapabilities cachedParams;

    private OrientationEventListener orientationListener;
    boolean highResSupported;
    boolean lowResSupported;
    boolean infinityFocusSupported;
    private boolean autoFocusDeferred;
    /**
     * True from a focus trigger until onFocusResult, cancelFocusCallbacks, a capture mode switch
     * or shutdown; a trigger that finds it set does nothing.
     */
    boolean focusBusy;
    /**
     * Focus mode last applied through setFocusMode; it starts as "infinity", so a request for that
     * value is skipped until another mode has been set.
     */
    String focusMode;
    /**
     * Static, so a lock taken by one instance blocks automatic torch switching in all; set by a
     * SET TorchStateEvent or configureTorch modes 2 and 0, cleared only by configureTorch mode 1.
     */
    static boolean torchLocked;

    /**
     * Shared by every instance. The shown transitions are 0 -> 6 in startInitializer, 6 -> 1 in
     * openCamera (6 -> 0 if the open fails), 1 -> 2 -> 5 in
     * createPreview, 5 -> 3 in handleTorchGet, 3 -> 4 when the preview starts, and back to 0 in
     * shutdown. Each handler acts only in the state it expects.
     */
    static volatile int cameraState;

    /**
     * Keeps the application context for broadcasts and caches and the given context only weakly,
     * starts every capability flag false until openCamera probes the camera, and ends with init,
     * which registers the receiver and EventBus and sets the state to 0.
     */
    public CameraManager(Context context, FrameSource hldr, JSONObject params)
    {
        contextRef = new WeakReference<Context>(context);
        appContext = context.getApplicationContext();
        paramMgr = new CameraParamMgr(params);

        autoFocusSupported = false;
        videoFocusSupported = false;
        pictureFocusSupported = false;
        fixedFocusSupported = false;
        infinityFocusSupported = false;
        torchSupported = false;
        highResSupported = false;
        lowResSupported = false;

        cachedParams = null;
        preview = null;
        cameraHolder = null;

        focusTimeoutMs = 2000;

        autoFocusDeferred = false;
        focusMode = "infinity";

        cameraOpener = new CameraOpener();
        capabilityChecker = new CameraFeatureDetector(appContext);

        cameraHolder = hldr;
        init();
    }

    private void startInitializer()
    {
        // Runs only from state 0, so a repeated start message while opening or open is ignored.
        // The registration check is needed because init registered this object the first time,
        // shutdown unregisters it, and EventBus throws on a second registration.
        if (cameraState == 0)
        {
            cameraState = 6;
            if (!EventBus.getDefault().isRegistered(this))
            {
                EventBus.getDefault().register(this);
            }
            // openCamera runs on a new HandlerThread, so opening happens off the thread that
            // delivered the start message.
            final HandlerThread initializingThread = new HandlerThread("CameraInitializer");
            initializingThread.start();
            new Handler(initializingThread.getLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    openCamera();
                }
            });
        }
    }

    private void handleTorchGet()
    {
        // In state 5, once the preview view exists, moves to 3, broadcasts 50003 and reports the
        // current torch state; in state 4 the running preview is restarted instead; other states
        // are ignored.
        if (cameraState == 5)
        {
            cameraState = 3;
            Utils.broadcastMsgToMiSnap(appContext, 50003);
            EventBus.getDefault().post(new OnTorchStateEvent(
                    "GET",
                    isTorchOn() ? 1 : 0));
        }
        else if (cameraState == 4)
        {
            restartCamera();
        }
    }

    private void startCameraIfReady()
    {
        // Orientation is applied before the preview is attached as frame listener and started;
        // only on success does the state become 4. On failure it stays 3 and an error is
        // broadcast, so a later 20003 message can try again.
        if (cameraState == 3)
        {
            try
            {
                Context context = contextRef.get();
                cameraOpener.applyOrientation(context, cameraHolder, cameraHolder.getZoom());
                cameraHolder.setListener((FrameListener) preview);
                cameraHolder.startPreview();
                cameraState = 4;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Utils.broadcastMsgToMiSnap(appContext, 50011, "RESULT_ERROR_STARTING_CAMERA");
            }
        }
    }

    private void restartCamera()
    {
        // From 3 this is a plain start. From 4 the orientation is reapplied to the running
        // preview; stopping and restarting the preview around that happens only below API 14. A
        // failure leaves the state at 3, where startCameraIfReady can start it again.
        if (cameraState == 3)
        {
            startCameraIfReady();
        }
        else if (cameraState == 4)
        {
            if (Build.VERSION.SDK_INT < 14)
            {
                cameraHolder.stopPreview();
            }
            cameraState = 3;
            try
            {
                Context context = contextRef.get();
                cameraOpener.applyOrientation(context, cameraHolder, cameraHolder.getZoom());
                if (Build.VERSION.SDK_INT < 14)
                {
                    cameraHolder.setListener((FrameListener) preview);
                    cameraHolder.startPreview();
                }
                cameraState = 4;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Utils.broadcastMsgToMiSnap(appContext, 50011, "RESULT_ERROR_STARTING_CAMERA");
            }
        }
    }

    private void handlePreviewStopped()
    {
        // Only in state 4: broadcasts 50002, fires an immediate focus pass, then sets up the focus
        // schedule chosen by the auto-focus mode.
        if (cameraState == 4)
        {
            Utils.broadcastMsgToMiSnap(appContext, 50002);
            scheduleFocusNow();
            scheduleFocusMode();
        }
    }

    // disposes of camera resources
    private synchronized void shutdown()
    {
        // All teardown steps sit in one try whose failures are swallowed, so the cache and state
        // below are always reset even if a camera call throws; a throw does skip the steps after
        // it.
        try
        {
            disableOrientation();
            // Removing the sticky size keeps a later subscriber from receiving a size from this
            // closed session.
            EventBus.getDefault().removeStickyEvent(ScaledPreviewSizeStickyEvent.class);
            EventBus.getDefault().unregister(this);

            if (mainHandler != null)
            {
                // Drops every pending trigger, timeout, auto-focus and JPEG runnable, so none runs
                // against a released camera.
                mainHandler.removeCallbacksAndMessages(null);
            }

            if (preview != null)
            {
                preview.stopCapture();
                focusBusy = false;
                preview = null;
            }

            // Release happens only when the holder reports ready, in the order reset, stop
            // preview, detach listener, release.
            if (cameraHolder.isReady())
            {
                cameraHolder.reset();
                cameraHolder.stopPreview();
                cameraHolder.setListener(null);
                cameraHolder.release();
            }
        }
        catch (Exception ignored)
        {
        }

        // Clearing the cache makes getCachedParams read fresh capabilities after the next open.
        cachedParams = null;
        cameraState = 0;
    }

    private boolean isCaptureReady()
    {
        // True only for a mirrored camera config that has none of auto, continuous video or
        // continuous picture focus; openCamera then switches to still capture.
        return ((cameraConfig != null) && cameraConfig.isMirrored() && !autoFocusSupported
                && !videoFocusSupported && !pictureFocusSupported);
    }

    private void useStillCapture()
    {
        // Stores mode 1 before setCaptureMode, which logs, stores it again, applies it to the
        // preview and posts OnCaptureModeChangedEvent.
        paramMgr.setCaptureMode(1);
        setCaptureMode(1);
    }

    private PreviewSize computePreviewSize()
    {
        CameraCapabilities params = getCachedParams();
        Context context = contextRef.get();
        // Returns null until the camera is open, its settings have been read and the context is
        // still alive.
        if ((params == null) || (cameraConfig == null) || (context == null))
        {
            return null;
        }

        // Get this specific device's screen width and height in pixels
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;

        int cameraWidth = params.getPreviewSize().getWidth();
        int cameraHeight = params.getPreviewSize().getHeight();
        int previewWidth;
        int previewHeight;

        // In landscape the preview width is the longer side, in portrait the shorter one.
        if (Utils.getDeviceBasicOrientation(context) == 2)
        {
            previewWidth = Math.max(cameraWidth, cameraHeight);
            previewHeight = Math.min(cameraWidth, cameraHeight);
        }
        else
        {
            previewWidth = Math.min(cameraWidth, cameraHeight);
            previewHeight = Math.max(cameraWidth, cameraHeight);
        }

        double cameraAspect = previewWidth / (double) previewHeight;
        double deviceAspect = displayWidth / (double) displayHeight;

        // A close aspect match fills the whole display; otherwise the preview is scaled uniformly
        // to fit inside it. Example in portrait: camera 1280x720 becomes 720x1280, ratio 0.5625.
        // On a 1080x1920 display the gap is 0, so 1080x1920 is used. On 1080x2340 (ratio about
        // 0.4615) the gap is about 0.101; if that exceeds getZoomFactor(), factor = min(1.5, 1.83)
        // = 1.5 gives 1080x1920.
        if (Math.abs(cameraAspect - deviceAspect) > cameraConfig.getZoomFactor())
        {
            double factor = Math.min(displayWidth / (double) previewWidth, displayHeight / (double) previewHeight);
            previewWidth = (int) (previewWidth * factor);
            previewHeight = (int) (previewHeight * factor);
        }
        else
        {
            previewWidth = displayWidth;
            previewHeight = displayHeight;
        }

        return new PreviewSize(previewWidth, previewHeight);
    }

    private void notifyPreviewSize()
    {
        PreviewSize size = computePreviewSize();
        if (size != null)
        {
            // Posted sticky so subscribers that register later still receive the size; the preview
            // view is resized as well when it exists.
            EventBus.getDefault().postSticky(new ScaledPreviewSizeStickyEvent(size.getWidth(), size.getHeight()));
            if (preview != null)
            {
                preview.applyPreviewSize(size);
            }
        }
    }

    private void disableOrientation()
    {
        // A second call finds the field null and does nothing.
        if (orientationListener != null)
        {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    ///////////////////////
    //  FOCUS CONTROL
    ///////////////////////

    Runnable autoFocusRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Posted by scheduleFocusMode for auto-focus mode 3 after the forced delay; retryFocus
            // starts the repeating 1500 ms cycle when auto focus is supported and a preview
            // exists.
            retryFocus();

        }
    };

    Runnable focusTriggerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // Skips when a focus cycle is already running or the camera is gone. The current
                // mode is saved so onFocusResult can restore it after the forced auto-focus
                // pass.
                boolean formerlyBusy = focusBusy;

                if (formerlyBusy || !cameraHolder.isReady() || mainHandler == null)
                {
                    return;
                }

                // Removes any other queued copy of this trigger, so one pass runs at a time.
                mainHandler.removeCallbacks(focusTriggerRunnable);
                savedFocusMode = focusMode;
                // applyFocusMode(1) picks auto focus when supported; otherwise it may fall back to
                // infinity or fixed, or leave the mode unchanged.
                applyFocusMode(1);
                focusBusy = true;
                // This class is passed as the callback. The cycle ends in onFocusResult, either
                // from the camera or from focusTimeoutRunnable.
                cameraHolder.setCaptureToggle(CameraManager.this);
                MibidataLogger.getInstance().logEvent("TF");
            }
            catch (Exception ex)
            {
            }
        }
    };

    Runnable focusTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Reports failure focusTimeoutMs after the trigger, so a camera that never answers
            // still ends the pass, has its focus mode restored and keeps any periodic schedule
            // going.
            onFocusResult(false);
        }
    };

    Runnable previewRestartRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // Asks the holder for a JPEG delivered to the preview cast as JpegReceiver; any
                // exception is swallowed.
                cameraHolder.requestJpeg((JpegReceiver) preview);
            }
            catch (Exception ex)
            {
            }
        }
    };

    private void cancelFocusCallbacks()
    {
        // The busy flag is cleared together with the callbacks, since a cancelled pass would never
        // reach onFocusResult to clear it.
        focusBusy = false;
        if (mainHandler != null)
        {
            mainHandler.removeCallbacks(focusTriggerRunnable);
            mainHandler.removeCallbacks(focusTimeoutRunnable);
        }
    }

    private void scheduleFocusAfter(long delay)
    {
        // Cancelling first keeps at most one trigger and one timeout queued. Example: a delay of
        // 1500 with focusTimeoutMs 2000 runs the trigger at 1500 ms and the timeout at 3500 ms.
        cancelFocusCallbacks();
        if (mainHandler != null)
        {
            mainHandler.postDelayed(focusTriggerRunnable, delay);
            mainHandler.postDelayed(focusTimeoutRunnable, delay + focusTimeoutMs);
        }
    }

    @Override
    public void onFocusResult(boolean success)
    {
        // Reached from the camera with the real result or from focusTimeoutRunnable with false;
        // cancelling removes whichever of the two is still pending.
        cancelFocusCallbacks();

        if (autoFocusDeferred)
        {
            int delay;
            // With auto-focus deferred, a delayed JPEG request replaces restoring the saved mode:
            // 600 ms when getUseFrontCamera() is 0 on API 23 or newer, 100 ms when it is 0 on
            // older levels, and 0 otherwise.
            if (paramMgr.getUseFrontCamera() == 0 && Build.VERSION.SDK_INT >= 23)
            {
                delay = 600;
            }
            else if (paramMgr.getUseFrontCamera() == 0)
            {
                delay = 100;
            }
            else
            {
                delay = 0;
            }
            restartPreviewDelayed(delay);
        }
        else
        {
            // Restores the mode saved by the trigger; setFocusMode does nothing when it already
            // matches.
            setFocusMode(savedFocusMode);
        }

        // This makes focus periodic: with focusDelayMs 1500, each result schedules the next
        // trigger 1500 ms later and its timeout at 3500 ms.
        if (focusDelayMs > 0)
        {
            scheduleFocusAfter(focusDelayMs);
        }

        // A one-shot request gets exactly one OnAutoFocusedOnceEvent carrying this pass's result.
        if (autoFocusOncePending)
        {
            EventBus.getDefault().post(new OnAutoFocusedOnceEvent(success));
            autoFocusOncePending = false;
        }
    }

    ///////////////////////
    //  TORCH CONTROL
    ///////////////////////

    public void applyTorch(boolean on, CameraCapabilities params)
    {
        // Does nothing unless parameters exist and detectTorch found a torch. Turning off also
        // sets a "flash-value" extra whose value depends on the device model; the changed
        // parameters are then written to the camera, and failures are only printed.
        try
        {
            if (params != null && torchSupported)
            {
                String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
                if (!on)
                {
                    // The Behold II takes a different flash-value
                    if (Build.MODEL.contains("Behold II"))
                    {
                        params.putExtra("flash-value", 1);
                    }
                    else
                    {
                        params.putExtra("flash-value", 2);
                    }
                }
                params.setFlashMode(mode);
                cameraHolder.setCapabilities(params);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setTorchState(boolean state, boolean isTorchLocked)
    {
        if (isTorchLocked)
        {
            torchLocked = true;
        }

        if (torchSupported)
        {
            // Both states are compared as 0 or 1; applyTorch gets currentState == 0, which equals
            // the requested state because the two differ, and the state is read back so the event
            // reports what the parameters now hold.
            int currentState = isTorchOn() ? 1 : 0;
            int requestedState = (state == true) ? 1 : 0;

            if (currentState != requestedState)
            {
                applyTorch(currentState == 0, getCachedParams());
                currentState = isTorchOn() ? 1 : 0;
                logTorchState(currentState == 1);
                EventBus.getDefault().post(new OnTorchStateEvent("SET", currentState));
            }
            else
            {
                // Already in the requested state: nothing is applied, but the state is still
                // logged and reported.
                logTorchState(state);
                EventBus.getDefault().post(new OnTorchStateEvent("SET", state ? 1 : 0));
            }
        }
        else
        {
            logTorchState(false);
            // -1 in the event means the camera has no torch.
            EventBus.getDefault().post(new OnTorchStateEvent("SET", -1));
        }
    }

    private void logTorchState(boolean val)
    {
        // Logs FT for on and FF for off.
        String msg = "FF";
        if (val)
        {
            msg = "FT";
        }
        MibidataLogger.getInstance().logEvent(msg);
    }

    public boolean setPreviewDisplay(SurfaceHolder holder)
            throws Exception
    {
        // A null holder is ignored and still returns true; a failure from the holder is rethrown
        // wrapped.
        if (holder != null)
        {
            try
            {
                cameraHolder.setSurface(holder);
            }
            catch (Exception ex)
            {
                throw new Exception(ex);
            }
        }
        return true;
    }

    private void handleOrientation(int orientation)
    {
        // The angle argument is not used; the orientation comes from Utils. Nothing happens once a
        // frame has been captured or while the value is unchanged.
        Context context = contextRef.get();
        if (context != null && !frameCaptured)
        {
            int currentOrientation = Utils.getDeviceOrientation(context);
            if (currentOrientation != lastOrientation)
            {
                lastOrientation = currentOrientation;
                // Any focus pass in flight is dropped before the camera orientation is changed.
                cancelFocusCallbacks();
                // Only these four values log an event; any other change still sends the restart
                // message.
                switch (lastOrientation)
                {
                case 1:
                    MibidataLogger.getInstance().logEvent("PU");
                    break;
                case 9:
                    MibidataLogger.getInstance().logEvent("PD");
                    break;
                case 8:
                    MibidataLogger.getInstance().logEvent("RR");
                    break;
                case 0:
                    MibidataLogger.getInstance().logEvent("RL");
                    break;
                }
                // 20012 is the id this class's receiver routes to restartCamera, which reapplies
                // the display orientation.
                Utils.sendMsgToCameraMgr(appContext, 20012);
            }
        }
    }

    void startOrientationListener(Context context)
    {
        // Started by openCamera with the application context; disableOrientation in shutdown stops
        // it.
        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                handleOrientation(orientation);
            }
        };
        orientationListener.enable();
    }

    public void configureAndStart(
            int sizeLimit, int maxImageDimension)
            throws Exception
    {
        // When shouldRotate() is true the config's own sizes are tried, the preview size first if
        // highResSupported, then the picture size; otherwise cameraOpener.chooseSize picks from
        // the supported preview sizes under the given limits. A size that applies leads to
        // notifyPreviewSize, otherwise an insufficient-camera error is broadcast; exceptions are
        // rethrown wrapped.
        boolean sizeSet = false;
        try
        {
            CameraCapabilities params = getCachedParams();
            if (params != null)
            {
                PreviewSize previewSize;
                if (cameraConfig.shouldRotate())
                {
                    if (highResSupported)
                    {
                        PreviewSize hiRes = cameraConfig.getPreviewSize();
                        sizeSet = applyPictureSize(hiRes);
                    }
                    if (!sizeSet)
                    {
                        PreviewSize lowRes = cameraConfig.getPictureSize();
                        sizeSet = applyPictureSize(lowRes);
                    }
                }
                else
                {
                    previewSize = cameraOpener.chooseSize(
                            sizeLimit, maxImageDimension, paramMgr, cameraHolder, params.getPreviewSizes(),
                            highResSupported, lowResSupported, cameraConfig);
                    sizeSet = applyPictureSize(previewSize);
                }
            }
            else
            {
                Utils.broadcastMsgToMiSnap(appContext, 50011, "RESULT_ERROR_CONFIGURING_CAMERA");
            }
        }
        catch (Exception ex)
        {
            throw new Exception(ex);
        }

        if (!sizeSet)
        {
            Utils.broadcastMsgToMiSnap(appContext, 50011, "RESULT_ERROR_CAMERA_NOT_SUFFICIENT");
        }
        else
        {
            notifyPreviewSize();
        }
    }

    private boolean applyPictureSize(PreviewSize size)
    {
        // A null size switches to still capture and leaves the preview size alone; a real one is
        // set and cached. Either way the closest supported picture size is chosen from that size,
        // the maximum image dimension and the zoom factor. True is returned only when one is
        // found, which is then saved to preferences and written to the camera.
        boolean ret = false;

        CameraCapabilities params = getCachedParams();
        if (params != null && cameraConfig != null)
        {
            if (size == null)
            {
                useStillCapture();
            }
            else
            {
                params.setPreviewSize(size.getWidth(), size.getHeight());
                cachePreviewSize(size);
            }

            size = cameraOpener.selectClosestSize(params.getPictureSizes(), size, paramMgr.getImageDimensionMax(), cameraConfig.getZoomFactor());
            if (size != null)
            {
                params.setPictureSize(size.getWidth(), size.getHeight());

                ret = true;
                Utils.savePictureSizeInPrefFile(appContext, size.getWidth(), size.getHeight());
                cameraHolder.setCapabilities(params);
            }

        }

        return ret;
    }

    public void cachePreviewSize(PreviewSize previewSize)
    {
        if (cameraConfig == null)
        {
            return;
        }

        // The cacher built for this preview format records only the first size; once it is marked
        // calculated, later sizes are not written.
        CameraInfoCacher cameraInfoCacher = new CameraInfoCacher(appContext, cameraConfig.getPreviewFormat());
        if (!cameraInfoCacher.isPreviewSizeCalculated())
        {
            cameraInfoCacher.setPreviewWidth(previewSize.getWidth());
            cameraInfoCacher.setPreviewHeight(previewSize.getHeight());
            cameraInfoCacher.setPreviewSizeCalculated(true);
        }
    }

    private void restartPreviewDelayed(int delay)
    {
        // The preview is detached as frame listener before the JPEG request is posted.
        cameraHolder.setListener(null);
        if (mainHandler != null)
        {
            mainHandler.postDelayed(previewRestartRunnable, delay);
        }
    }

    public boolean setFocusMode(String containerName)
    {
        boolean ret = false;

        // Compares with the last mode applied here, not with the camera, so a repeat request does
        // nothing. The field changes, and true is returned, only when parameters exist and the
        // holder is ready.
        if (!focusMode.equals(containerName))
        {
            CameraCapabilities params = getCachedParams();
            if (params != null)
            {
                if (cameraHolder.isReady())
                {
                    focusMode = containerName;
                    params.setFocusMode(containerName);
                    cameraHolder.setCapabilities(params);
                    ret = true;
                }
            }
        }
        return ret;
    }

    public void init()
    {
        // Every focus and JPEG runnable is posted through this handler, so they run on the main
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
        registerReceiver();
        frameCaptured = false;
        startPending = new AtomicBoolean(false);
        EventBus.getDefault().register(this);
        brightnessFailCount = 0;
        // The state is static, so this reset also affects other instances.
        cameraState = 0;
    }

    public void setFocusDelay(int delay)
    {
        this.focusDelayMs = delay;
        // Cancels any pending pass and triggers one at once; the new period applies from the next
        // result.
        scheduleFocusNow();
    }

    public void setAutoFocusDeferred(boolean val)
    {
        // Turning deferral on starts a pass now, whose result then leads to a delayed JPEG
        // request; turning it off requests one immediately.
        if (val)
        {
            autoFocusDeferred = true;
            scheduleFocusNow();
        }
        else
        {
            autoFocusDeferred = false;
            restartPreviewDelayed(0);
        }
    }

    void registerReceiver()
    {
        // register broadcast listeners
        IntentFilter filter;
        filter = new IntentFilter();
        filter.addAction("CAMERA__MANAGER_BROADCASTER");
        filter.addAction("UI_FRAGMENT_BROADCASTER");
        // Both actions reach the same receiver; each carries its message id in a different extra.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(broadcastReceiver, filter);

        receiverRegistered.set(true);
    }

    public void setCaptureMode(int mode)
    {
        // SA is logged for any mode other than 1, SS for 1.
        String mibidataMessage = "SA";
        if (mode == 1)
        {
            mibidataMessage = "SS";
        }
        MibidataLogger.getInstance().logEvent(mibidataMessage);
        paramMgr.setCaptureMode(mode);
        applyCaptureMode(mode);
        EventBus.getDefault().post(new OnCaptureModeChangedEvent(mode));
    }

    public void applyFocusMode(int mode)
    {
        try
        {
            // This local, not the focusMode field, collects the choice; an empty result leaves the
            // camera unchanged.
            String focusMode = "";
            if (mode == 1)
            {
                if (autoFocusSupported)
                {
                    focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                }
            }
            else
            {
                // Any mode other than 1 prefers continuous picture, then continuous video, then
                // auto.
                if (pictureFocusSupported)
                {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                }
                else if (videoFocusSupported)
                {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                }
                else if (autoFocusSupported)
                {
                    focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                }
            }

            // Infinity, then fixed, are fallbacks only when nothing was chosen and the config is
            // not mirrored; with a null cameraConfig this call throws and the catch below leaves
            // the mode unchanged.
            if (focusMode.isEmpty() && !cameraConfig.isMirrored())
            {
                if (infinityFocusSupported)
                {
                    focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
                }
                else if (fixedFocusSupported)
                {
                    focusMode = Camera.Parameters.FOCUS_MODE_FIXED;
                }
            }

            if (!focusMode.isEmpty())
            {
                setFocusMode(focusMode);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    ///////////////////
    // ACCESSORS
    ///////////////////

    public boolean isFocusBusy()
    {
        return focusBusy;
    }

    public boolean isAutoFocusDeferred()
    {
        return autoFocusDeferred;
    }

    public CameraCapabilities getCachedParams()
    {
        try
        {
            // Reads from the camera only while nothing is cached and the holder is ready; a failed
            // read leaves the cache null, so the next call tries again.
            if (cachedParams == null && cameraHolder.isReady())
            {
                cachedParams = cameraHolder.getCapabilities();
            }
        }
        catch (Exception ex)
        {
            ex.toString();
            cachedParams = null;
        }
        return cachedParams;
    }

    void refreshCameraParams()
    {
        // Reapply the display orientation when it no longer matches the parameters' rotation.
        CameraCapabilities params = cameraHolder.getCapabilities();
        Context context = contextRef.get();
        if (params != null && context != null)
        {
            // The orientation the opener would set is compared with the rotation in the current
            // parameters and reapplied only on a mismatch.
            int desiredCameraId = cameraOpener.getDisplayOrientation(context, cameraHolder.getZoom());
            if (desiredCameraId != params.getRotation())
            {
                cameraOpener.applyOrientation(context, cameraHolder, cameraHolder.getZoom());
            }
        }
    }


    ///////////////////////////////
    // MISNAP FUNCT
    ///////////////////////////////

    public void retryFocus()
    {
        // Ignored without auto focus or before createPreview; otherwise switches to auto focus,
        // starts the 1500 ms cycle and logs SM.
        if (autoFocusSupported && preview != null)
        {
            runAutoFocus();
            MibidataLogger.getInstance().logEvent("SM");
        }
    }

    public void onTorchAutoOn()
    {
        // Automatic switching applies only in torch mode 1 and while no lock is held; the receiver
        // routes ids 20013 and 20014 to these two methods.
        if (paramMgr.getTorchMode() == 1
                && !isTorchOn() && !torchLocked)
        {
            setTorchState(true, false);
        }
    }

    public void onTorchAutoOff()
    {
        if (paramMgr.getTorchMode() == 1
                && isTorchOn() && !torchLocked)
        {
            setTorchState(false, false);
        }
    }

    public void runAutoFocus()
    {
        // Sets auto focus now, then makes focus periodic every 1500 ms after each result, starting
        // with an immediate pass.
        applyFocusMode(1);
        setFocusDelay(1500);
    }

    public boolean isTorchOn()
    {
        boolean ret;
        try
        {
            // Reads the flash mode from the cached parameters, the same object applyTorch writes.
            // Every call logs FT or FF, and any failure counts as off.
            CameraCapabilities params = getCachedParams();
            ret = params != null ? params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH) : false;
        }
        catch (Exception ignored)
        {
            ret = false;
        }
        logTorchState(ret);
        return ret;
    }

    public void onStopRequested()
    {
        shutdown();
    }

    public void openCamera()
    {
        try
        {
            // Runs on the initializer thread. A failure returns to state 0, so another 20000
            // message can retry.
            cameraHolder.start();
            cameraConfig = cameraHolder.getCameraSettings();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            cameraState = 0;
            Utils.broadcastMsgToMiSnap(appContext, 50011, "RESULT_ERROR_STARTING_CAMERA");
            return;
        }

        // Focus flags are probed first because isCaptureReady reads them; resolution detection can
        // also switch to still capture.
        detectFocusModes();
        if (isCaptureReady())
        {
            useStillCapture();
        }
        detectResolutions();
        detectTorch();
        // State 1 and message 50000 mark the camera as open, which createPreview requires.
        cameraState = 1;
        Utils.broadcastMsgToMiSnap(appContext, 50000);
        // If requestStart was called before this point, the camera is closed right after opening
        // and the flag cleared; otherwise the orientation listener starts.
        if (startPending.get())
        {
            shutdown();
            startPending.set(false);
        }
        else
        {
            startOrientationListener(appContext);
        }
    }

    protected void createPreview()
    {
        // Valid only from state 1; state 2 marks construction in progress and 5 success. A failure
        // returns to 1 so the message can be retried, and any other state gets an SDK state error.
        if (cameraState == 1)
        {
            try
            {
                cameraState = 2;
                preview = new CameraPreview(contextRef.get(), this, paramMgr);
                cameraState = 5;
                Utils.broadcastMsgToMiSnap(appContext, 50001);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                cameraState = 1;
                Utils.broadcastMsgToMiSnap(
                        appContext, 50011, "RESULT_ERROR_CREATING_CAMERA_VIEW");
            }
        }
        else
        {
            Utils.broadcastMsgToMiSnap(
                    appContext, 50011, "RESULT_ERROR_SDK_STATE_ERROR");
        }
    }

    ///////////////////////////////
    // BROADCAST HANDLING
    ///////////////////////////////

    @Subscribe
    public void onEvent(MiSnapAnalyzerResult analyzerResult)
    {
        // Brightness is judged only on frames passing the corner, padding and fill checks; other
        // frames reset the counter. Max brightness is checked before min and both share one
        // counter; a third failing frame in a row sends 20014 or 20013, which the receiver routes
        // to onTorchAutoOff or onTorchAutoOn. Example: three max failures give counts 1, 2, then
        // 3, which sends and resets.
        if (!(analyzerResult.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.FOUR_CORNER_CONFIDENCE) &&
                        analyzerResult.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.MIN_PADDING) &&
                        analyzerResult.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.HORIZONTAL_MINFILL)))
        {
            brightnessFailCount = 0;
            return;
        }

        if (!analyzerResult.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.MAX_BRIGHTNESS))
        {
            if (++brightnessFailCount < 3)
            {
                return;
            }
            Utils.sendMsgToCameraMgr(appContext, 20014);
        }
        else if (!analyzerResult.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.MIN_BRIGHTNESS))
        {
            if (++brightnessFailCount < 3)
            {
                return;
            }
            Utils.sendMsgToCameraMgr(appContext, 20013);
        }
        brightnessFailCount = 0;
    }

    @Subscribe
    public void onEvent(AutoFocusOnceEvent event)
    {
        // A request while one is pending is ignored; otherwise the flag is set before the
        // immediate pass so onFocusResult reports it.
        if (!autoFocusOncePending)
        {
            int mode = paramMgr.getAutoFocusMode();
            autoFocusOncePending = true;
            scheduleFocusNow();
        }
    }

    @Subscribe
    public void onEvent(OnCapturedFrameEvent event)
    {
        // From here on handleOrientation ignores orientation changes.
        frameCaptured = true;
    }

    @Subscribe
    public void onEvent(TorchStateEvent event)
    {
        // GET answers 0 without an application context, -1 without a torch, otherwise the current
        // state. SET passes true as the lock flag, so any explicit request stops automatic torch
        // switching.
        if (event.function.equals("GET"))
        {
            int state;

            if (appContext == null)
            {
                state = 0;
            }
            else if (!torchSupported)
            {
                state = -1;
            }
            else
            {
                state = isTorchOn() ? 1 : 0;
            }

            EventBus.getDefault().post(new OnTorchStateEvent(event.function, state));
        }
        else if (event.function.equals("SET"))
        {
            setTorchState(event.newState, true);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts still queued after disposeCamera are dropped here.
            if (!receiverRegistered.get())
            {
                return;
            }

            if (context != null && intent != null)
            {
                String action = intent.getAction();
                int msgId = 0;
                // Missing extras leave msgId 0, which falls to default and does nothing; param1 is
                // read only for camera manager broadcasts and used only by 20016.
                int param1 = -1;
                if (action.equals("CAMERA__MANAGER_BROADCASTER"))
                {
                    msgId = intent.getIntExtra("CAM_BROADCAST_MESSAGE_ID", 0);
                    param1 = intent.getIntExtra("CAM_BROADCAST_MESSAGE_PARAM1", -1);
                }
                else if (action.equals("UI_FRAGMENT_BROADCASTER"))
                {
                    msgId = intent.getIntExtra("UI_FRAGMENT_BROADCAST_MESSAGE_ID", 0);
                }

                switch (msgId)
                {
                case 20000:
                    startInitializer();
                    break;
                case 20001:
                    createPreview();
                    break;
                case 20003:
                    startCameraIfReady();
                    break;
                case 20004:
                    handlePreviewStopped();
                    break;
                case 20006:
                    String ret = TAG;
                    shutdown();
                    break;
                case 20008:
                    onStopRequested();
                    break;
                case 20009:
                    handleTorchGet();
                    break;
                case 20012:
                    restartCamera();
                    break;
                case 20013:
                    onTorchAutoOn();
                    break;
                case 20014:
                    onTorchAutoOff();
                    break;
                case 20015:
                    retryFocus();
                    break;
                case 20016:
                    // param1 is the capture mode; -1 from a missing extra matches neither 1 nor 2
                    // and changes nothing.
                    applyCaptureMode(param1);
                    break;
                default:
                    break;
                }
            }
        }
    };

    ///////////////////////////////
    // SHUTDOWN METHODS
    ///////////////////////////////

    public void disposeCamera()
    {
        // Unregistering and clearing the flag before shutdown keeps later broadcasts from reaching
        // a camera being released.
        if (broadcastReceiver != null && receiverRegistered.get())
        {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(broadcastReceiver);
            receiverRegistered.set(false);
        }
        shutdown();
    }

    ///////////////////////////////
    // APPLY PARAMETER VALUES
    ///////////////////////////////

    public void scheduleFocusNow()
    {
        // With zero delay the trigger runs on the main thread's next turn and its timeout
        // focusTimeoutMs later.
        scheduleFocusAfter(0);
    }

    public void applyCaptureMode(int mode)
    {
        // Does nothing before createPreview. Only a real switch, to video for 2 when not in video
        // or to capture for 1 when in video, resets focus: the busy flag is cleared, the holder
        // reset, the schedule rebuilt and the configured focus mode applied.
        if (preview != null && preview.paramMgr != null)
        {
            boolean shouldRestartPreview = false;
            if (mode == 2
                        && !preview.paramMgr.isCurrentModeVideo())
            {
                preview.setVideoMode();
                shouldRestartPreview = true;
            }
            else if (mode == 1
                             && preview.paramMgr.isCurrentModeVideo())
            {
                preview.startCapture();
                shouldRestartPreview = true;
            }

            if (shouldRestartPreview)
            {
                focusBusy = false;
                cameraHolder.reset();
                scheduleFocusMode();
                applyFocusMode(paramMgr.getAutoFocusMode());
            }
        }
    }

    public void scheduleFocusMode()
    {
        // Needs auto focus support, a preview and the handler. Mode 1 starts the 1500 ms periodic
        // cycle, mode 3 runs retryFocus once after getForcedAutoFocusDelay() ms, replacing any
        // earlier post, and mode 4 runs passes every 4000 ms; other modes schedule nothing.
        if (autoFocusSupported && preview != null && mainHandler != null)
        {
            if (paramMgr.getAutoFocusMode() == 1)
            {
                runAutoFocus();
            }
            else if (paramMgr.getAutoFocusMode() == 3)
            {
                mainHandler.removeCallbacks(autoFocusRunnable);
                mainHandler.postDelayed(autoFocusRunnable, paramMgr.getForcedAutoFocusDelay());
            }
            else if (paramMgr.getAutoFocusMode() == 4)
            {
                setFocusDelay(4000);
            }
        }
    }

    public void detectTorch()
    {
        // The first run for the cacher built with this preview format asks the camera and stores
        // the answer; later runs read the stored flag without probing.
        if (cameraHolder.isReady() && cameraConfig != null && appContext != null)
        {
            CameraInfoCacher cameraInfoCacher = new CameraInfoCacher(appContext, cameraConfig.getPreviewFormat());
            if (cameraInfoCacher.isTorchCalculated())
            {
                torchSupported = cameraInfoCacher.hasTorch();
            }
            else
            {
                CameraCapabilities params = cameraHolder.getCapabilities();
                torchSupported = capabilityChecker.hasTorch(params);
                cameraInfoCacher.setHasTorch(torchSupported);
                cameraInfoCacher.setTorchCalculated(true);
            }
        }
    }

    public void detectResolutions()
    {
        if (cameraHolder.isReady() && cameraConfig != null && appContext != null)
        {
            CameraInfoCacher cameraInfoCacher = new CameraInfoCacher(appContext, cameraConfig.getPreviewFormat());
            if (cameraInfoCacher.isResolutionCalculated())
            {
                highResSupported = cameraInfoCacher.isHighResSupported();
                lowResSupported = cameraInfoCacher.isLowResSupported();
            }
            else
            {
                CameraCapabilities params = cameraHolder.getCapabilities();
                // High means the config's preview size is offered by the camera, low that its
                // picture size is.
                highResSupported = capabilityChecker.supportsSize(
                        params, cameraConfig.getPreviewSize());
                lowResSupported = capabilityChecker.supportsSize(
                        params, cameraConfig.getPictureSize());

                cameraInfoCacher.setHighResSupported(highResSupported);
                cameraInfoCacher.setLowResSupported(lowResSupported);
                cameraInfoCacher.setResolutionCalculated(true);
            }

            // With neither size available the flow switches to still capture, whether the flags
            // came from the cache or the camera.
            if (!highResSupported && !lowResSupported)
            {
                useStillCapture();
            }
        }
    }

    public void detectFocusModes()
    {
        if (cameraHolder.isReady() && cameraConfig != null && appContext != null)
        {
            CameraInfoCacher cameraInfoCacher = new CameraInfoCacher(appContext, cameraConfig.getPreviewFormat());
            if (cameraInfoCacher.isFocusCalculated())
            {
                autoFocusSupported = cameraInfoCacher.isAutoFocusSupported();
                videoFocusSupported = cameraInfoCacher.isVideoFocusSupported();
                pictureFocusSupported = cameraInfoCacher.isPictureFocusSupported();
                infinityFocusSupported = cameraInfoCacher.isInfinityFocusSupported();
                fixedFocusSupported = cameraInfoCacher.isFixedFocusSupported();
            }
            else
            {
                CameraCapabilities params = cameraHolder.getCapabilities();
                // All focus abilities are parsed in one pass and each is stored before the cache
                // is marked calculated.
                CameraFeatureDetector.CameraFeatures features = capabilityChecker.parseFeatures(params, cameraConfig.getPreviewFormat());
                autoFocusSupported = features.hasAutoFocus();
                videoFocusSupported = features.hasContinuousVideo();
                pictureFocusSupported = features.hasContinuousPicture();
                infinityFocusSupported = features.hasInfinityFocus();
                fixedFocusSupported = features.hasFixedFocus();

                cameraInfoCacher.setAutoFocusSupported(autoFocusSupported);
                cameraInfoCacher.setVideoFocusSupported(videoFocusSupported);
                cameraInfoCacher.setPictureFocusSupported(pictureFocusSupported);
                cameraInfoCacher.setInfinityFocusSupported(infinityFocusSupported);
                cameraInfoCacher.setFixedFocusSupported(fixedFocusSupported);
                cameraInfoCacher.setFocusCalculated(true);
            }
        }
    }

    public boolean applyImageSettings()
            throws Exception
    {
        try
        {
            CameraCapabilities params = getCachedParams();
            if (params != null)
            {
                // JPEG pictures, NV21 preview frames
                params.setPictureFormat(256);
                params.setPreviewFormat(17);
                // Quality comes from the params manager, and all three values are written in one
                // setCapabilities call; true is returned whenever nothing throws, even with no
                // parameters.
                params.setJpegQuality(paramMgr.getImageQuality());

                cameraHolder.setCapabilities(params);
            }
        }
        catch (Exception ex)
        {
            throw new Exception(ex);
        }

        return true;
    }

    public boolean configureTorch()
            throws Exception
    {
        try
        {
            if (torchSupported)
            {
                // Mode 2 forces the torch on and locks it, 0 forces it off and locks it, and 1
                // turns it on but leaves it unlocked so brightness messages can switch it; other
                // values change nothing.
                switch (paramMgr.getTorchMode())
                {
                case 2:
                    MibidataLogger.getInstance().logEvent("FT");
                    torchLocked = true;
                    applyTorch(true, getCachedParams());
                    break;

                case 0:
                    MibidataLogger.getInstance().logEvent("FF");
                    torchLocked = true;
                    applyTorch(false, getCachedParams());
                    break;

                case 1:
                    MibidataLogger.getInstance().logEvent("FO");
                    torchLocked = false;
                    applyTorch(true, getCachedParams());
                    break;

                default:
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            throw new Exception(ex);
        }

        return true;
    }

    public void requestStart()
    {
        // Consumed by openCamera once the camera has opened.
        startPending.set(true);
    }

    public SurfaceView getSurfaceView()
    {
        // Returns the preview, which is a SurfaceView; null before createPreview and after
        // shutdown.
        return preview;
    }

    public CameraPreview getPreview()
    {
        return preview;
    }

    public void reapplyPreviewSize()
    {
        // Recomputes the size from current display metrics and reposts the sticky event.
        notifyPreviewSize();
    }
}
