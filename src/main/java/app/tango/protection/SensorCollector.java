/*
 * Collects gyroscope and rotation vector readings for one second and bundles the recorded data
 * with token and error information into a CollectedData. create builds an instance only when
 * holder.Protection() is false, storing it in the static holder. start registers every listener on
 * a new HandlerThread and schedules a CollectTask on a single-thread executor to run after 1000
 * ms. access$4600 reaches the private createToken, which unregisters the listeners, quits that
 * thread, gathers the recorders and stores the CollectedData in resultHolder. result hands out the
 * scheduled future until resultHolder reports a value, then a future mapped from that stored
 * value.
 */
package app.tango.protection;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.welrorel.protection.functional.isSubclassErrorHandlingOn;
import com.welrorel.protection.functional.lambda$createDefaultErrorHandlerMap$6;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public final class SensorCollector implements DataCollector {
    /**
     * Obtained once in the constructor and used by every listener for both registration and
     * unregistration.
     */
    private final SensorManager sensorManager;
    /**
     * Filled by the constructor in a fixed order, gyroscope then rotation vector, and walked in
     * that same order by start, stopListeners and collectListeners.
     */
    private final List<SensorListener> listeners = new ArrayList<>();
    /**
     * A single worker thread, used only by start to delay the collection step.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * Replaced by start with the future of the scheduled collection, and returned by result for as
     * long as resultHolder has no value.
     */
    private isSubclassErrorHandlingOn<Future<CollectedData>> pendingTask = isSubclassErrorHandlingOn.getToken();
    /**
     * Written by createToken once the collection has run, after which result prefers it over
     * pendingTask.
     */
    private isSubclassErrorHandlingOn<CollectedData> resultHolder = isSubclassErrorHandlingOn.getToken();

    private TokenProvider tokenProvider;
    private ErrorMapper errorMapper;

    /**
     * Private, so instances come only from create. The sensors are added before the token and
     * error helpers are built, and none of them are registered until start.
     */
    private SensorCollector(Context context) {
        Object[] decoded = new Object[1];
        // TextUtils.indexOf on an empty string returns -1, so the negated value passes a seed of
        // 1, and the decoded text names the system service to look up.
        decrypt("", -TextUtils.indexOf("", '0', 0), decoded);
        sensorManager = (SensorManager) context.getSystemService(((String) decoded[0]).intern());
        addSensor(Sensor.TYPE_GYROSCOPE);
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        tokenProvider = new TokenProvider();
        errorMapper = new ErrorMapper(context);
    }

    private static isSubclassErrorHandlingOn<SensorCollector> holder = isSubclassErrorHandlingOn.getToken();

    /**
     * Returns a lambda$createDefaultErrorHandlerMap$6 holding either the new collector or an
     * IllegalStateException. It never throws that exception itself.
     */
    public static lambda$createDefaultErrorHandlerMap$6<SensorCollector, IllegalStateException> create(Context context) {
        int i = counterA + 93;
        counterB = i % 128;
        // When holder already reports true, no new collector is built, and the message text for
        // the exception is decoded below.
        if (holder.Protection()) {
            Object[] decoded = new Object[1];
            // Shifting the fling velocity right by 16 yields 0 for any value below 65536, so the
            // seed is 1.
            decrypt("", (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 1, decoded);
            return lambda$createDefaultErrorHandlerMap$6.Protection(new IllegalStateException(((String) decoded[0]).intern()));
        } else {
            // A new collector is stored in holder before it is wrapped and returned, so later
            // calls see the updated holder.
            SensorCollector newToken = new SensorCollector(context);
            holder = isSubclassErrorHandlingOn.Protection(newToken);
            lambda$createDefaultErrorHandlerMap$6<SensorCollector, IllegalStateException> created = lambda$createDefaultErrorHandlerMap$6.getToken(newToken);
            int j = counterB + 17;
            counterA = j % 128;
            if (j % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return created;
        }

    }

    /**
     * Each sensor type gets its own SensorListener, which in turn owns its own SensorRecorder.
     */
    private void addSensor(int sensorType) {
        listeners.add(new SensorListener(sensorType));
        int i = counterA + 115;
        counterB = i % 128;
    }

    // Registers the sensor listeners on a background thread and collects their readings after one second.
    @Override
    public final void start() {
        Object[] decoded = new Object[1];
        decrypt("", (ViewConfiguration.getPressedStateDuration() >> 16) + 1, decoded);
        // The thread name is decoded the same way as the other strings, with a seed that is 1 for
        // any pressed-state duration below 65536.
        HandlerThread sensorThread = new HandlerThread(((String) decoded[0]).intern());
        sensorThread.start();
        // The Handler is bound to the new thread's looper, so sensor callbacks run on that thread
        // rather than on the caller's.
        Handler sensorHandler = new Handler(sensorThread.getLooper());
        int i = counterA + 15;
        counterB = i % 128;
        for (SensorListener sensorListener : listeners) {
            sensorListener.register(sensorManager, sensorHandler);
        }

        // The task is handed the thread so the later collection step can quit it once the
        // listeners are removed.
        CollectTask errorHandlerMap = new CollectTask(this, sensorThread);

        // The readings gather for 1000 ms before the task runs, and the returned future becomes
        // the pending result.
        pendingTask = isSubclassErrorHandlingOn.Protection(executor.schedule(errorHandlerMap, 1000, TimeUnit.MILLISECONDS));
        int j = counterB + 11;
        counterA = j % 128;
    }

    /**
     * The listeners are stopped before the recorders are read, so no further events change the
     * data while it is being bundled.
     */
    private CollectedData createToken(HandlerThread sensorThread) {
        stopListeners(sensorThread);
        // This local list holds recorders and hides the listeners field inside this method.
        List<SensorRecorder> listeners = collectListeners();
        TokenInfo silence = tokenProvider.provide();
        ErrorInfo errorInfo = errorMapper.collect();
        // Bundles the recorders with the token and error information gathered at this moment, not
        // at start.
        CollectedData token = new CollectedData(listeners, silence, errorInfo);
        // Storing the data here switches result from the pending future to the finished value.
        resultHolder = isSubclassErrorHandlingOn.Protection(token);
        int i = counterA + 91;
        counterB = i % 128;
        if (i % 2 != 0) {
            int crash = 25 / 0;
        }
        return token;
    }

    /**
     * Every listener is unregistered before the thread is quit, so the looper stops only after the
     * sensor manager has released the listeners.
     */
    private void stopListeners(HandlerThread sensorThread) {
        int i = counterB + 89;
        counterA = i % 128;
        if (i % 2 == 0) {
            int crash = 25 / 0;
        }
        for (final SensorListener sensorListener : listeners) {
            sensorListener.unregister(sensorManager);
            int j = counterA + 73;
            counterB = j % 128;
        }
        sensorThread.quit();
    }

    private List<SensorRecorder> collectListeners() {
        int i = counterB + 89;
        counterA = i % 128;
        // RecorderFunction is a raw Function, so the collected list needs an unchecked cast to
        // List<SensorRecorder>.
        List<SensorRecorder> list = (List<SensorRecorder>) listeners.stream()
                .map(RecorderFunction.INSTANCE)
                .collect(Collectors.toList());
        int j = counterA + 77;
        counterB = j % 128;
        if (j % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return list;
    }

    /**
     * Callers get a future in both states. Before the collection finishes it is the scheduled one,
     * and after that it is mapped from the stored CollectedData through FutureWrapper.INSTANCE.
     */
    @Override
    public final isSubclassErrorHandlingOn<Future<CollectedData>> result() {
        int i = counterB + 99;
        counterA = i % 128;
        if (resultHolder.Protection()) {
            int j = counterA + 33;
            counterB = j % 128;
            isSubclassErrorHandlingOn<Future<CollectedData>> mapped = resultHolder.Protection(FutureWrapper.INSTANCE);
            if (j % 2 != 0) {
                int crash = 32 / 0;
            }
            return mapped;
        }
        return pendingTask;
    }

    private static int stateA = 0;
    private static int stateB = 1;
    static int counterA = 1;
    static int counterB = 0;

    static {
        // Sets cipherKey before any decrypt call can run. The field has no initializer of its own,
        // so nothing later resets it.
        initKey();
        int i = counterA + 57;
        counterB = i % 128;
        if (i % 2 != 0) {
            int crash = 86 / 0;
        }
    }

    // Decodes an obfuscated string and stores it in out[0].
    private static void decrypt(String encoded, int seed, Object[] out) {
        try {
            int i = stateB + 109;
            stateA = i % 128;
            if (i % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            CipherState state = new CipherState();
            char[] decoded = CipherState.expand(cipherKey ^ 0xf1e5eb10683e27a2L, chars, seed);
            // The first four characters serve only as the XOR block, so decoding starts at index
            // 4.
            state.index = 4;
            while (state.index < decoded.length) {
                int j = stateB + 41;
                stateA = j % 128;
                state.step = state.index - 4;
                int position = state.index;
                // For example, at index 6 the character is combined with the one at index 2, and
                // the step passed on is 2.
                long mixed = decoded[state.index] ^ decoded[state.index % 4];
                long step = state.step;
                long key = cipherKey;
                char value;
                try {
                    Object[] args = new Object[3];
                    args[2] = key;
                    args[1] = step;
                    args[0] = mixed;
                    Object method = ReflectionCache.methods.get(1315452720);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout() >> 16)
                                + 19, (ViewConfiguration.getLongPressTimeout() >> 16) + 1670,
                                (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 2965)))
                                .getMethod("", long.class, long.class, long.class);
                        ReflectionCache.methods.put(1315452720, method);
                    }
                    // The reflective result is a boxed Character and is unboxed into value.
                    value = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps errors in InvocationTargetException, so the cause is
                    // rethrown to surface the real error.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                decoded[position] = value;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = ReflectionCache.methods.get(-1796066983);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(MotionEvent.axisFromString("") + 20,
                                1513 - (android.os.Process.myTid() >> 22),
                                (char) (TextUtils.indexOf("", '0', 0) + 29782)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(-1796066983, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }

            // The output skips the four-character block, so its length is decoded.length minus 4.
            String result = new String(decoded, 4, decoded.length - 4);
            int k = stateA + 45;
            stateB = k % 128;

            out[0] = result;
        } catch (Throwable thrown) {
            // rethrow lets a checked Throwable leave this method, which declares no checked
            // exceptions.
            throw rethrow(thrown);
        }
    }

    static void initKey() {
        cipherKey = -5141777543683391055L;
    }

    /**
     * A static bridge that lets code outside this class run the private createToken for a given
     * collector and thread.
     */
    static CollectedData access$4600(SensorCollector collector, HandlerThread thread) {
        int i = counterB + 113;
        counterA = i % 128;
        CollectedData data = collector.createToken(thread);
        int j = counterB + 89;
        counterA = j % 128;
        if (j % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return data;
    }

    /**
     * The cast to the type parameter T is unchecked, so any Throwable escapes without being
     * wrapped. The RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static long cipherKey;
}
