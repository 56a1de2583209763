/*
 * Receives events for one sensor type and forwards each event's timestamp and values to its own
 * SensorRecorder. register attaches the listener to the manager's default sensor of that type,
 * with callbacks on the given handler, and then marks the recorder's start. unregister detaches it
 * again. The recorder is exposed through getKeyListener for collection.
 */
package app.tango.protection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public final class SensorListener implements SensorEventListener {
    /**
     * Created per instance for the sensor type given to the constructor. Its sensorType() picks
     * the sensor during registration.
     */
    private final SensorRecorder keyListener;
    /**
     * Passed as the sampling period argument to registerListener.
     */
    private final int flag = 1;
    private static int stateIndex = 1;

    public SensorListener(int sensorType) {
        this.keyListener = new SensorRecorder(sensorType);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        int state = stateValue + 71;
        stateIndex = state % 128;
        // SensorEvent.timestamp is in nanoseconds, and the recorder gets it alongside the
        // extracted values.
        keyListener.record(event.timestamp, extractValues(event));
        int next = stateIndex + 49;
        stateValue = next % 128;
    }

    public final void register(SensorManager manager, Handler handler) {
        int state = stateIndex + 77;
        stateValue = state % 128;
        manager.registerListener((SensorEventListener) this, manager.getDefaultSensor(this.keyListener.sensorType()), this.flag, handler);
        // The start is marked only after the registration call, so it follows the request for
        // events.
        this.keyListener.markStart();
        int next = stateValue + 69;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            ((Object) null).hashCode();
        }
    }

    public final void unregister(SensorManager manager) {
        int state = stateValue + 3;
        stateIndex = state % 128;
        // The one-argument form removes this listener from every sensor it was registered for.
        manager.unregisterListener(this);
        int next = stateValue + 121;
        stateIndex = next % 128;
    }

    // Rotation vector readings become orientation angles, other readings are copied as they are.
    private static float[] extractValues(SensorEvent event) {
        int state = stateValue + 99;
        stateIndex = state % 128;
        boolean copyValues = state % 2 == 0
                ? event.sensor.getType() != 92
                : event.sensor.getType() != 11;
        if (copyValues) {
            // A copy of event.values is taken, so the recorder keeps its own array, separate from
            // the event.
            float[] values = event.values.clone();
            int next = stateValue + 111;
            stateIndex = next % 128;
            if (next % 2 == 0) {
                int crash = 22 / 0;
            }
            return values;
        }
        int next = stateValue + 85;
        stateIndex = next % 128;
        float[] orientation;
        if (next % 2 != 0) {
            // The 3x3 rotation matrix is built from the rotation vector, and getOrientation then
            // fills azimuth, pitch and roll in radians.
            float[] rotation = new float[9];
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
        } else {
            float[] rotation = new float[108];
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            orientation = new float[4];
            SensorManager.getOrientation(rotation, orientation);
        }
        return orientation;
    }

    /**
     * Used by RecorderFunction to map listeners to their recorders.
     */
    public final SensorRecorder getKeyListener() {
        int state = stateValue + 101;
        stateIndex = state % 128;
        SensorRecorder keyListener = this.keyListener;
        if (state % 2 == 0) {
            int crash = 21 / 0;
        }
        int next = stateValue + 71;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            ((Object) null).hashCode();
        }
        return keyListener;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        int state = stateValue + 23;
        stateIndex = state % 128;
    }
    private static int stateValue = 0;

}
