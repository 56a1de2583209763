/*
 * Maps a SensorListener to the SensorRecorder it holds, so a stream of listeners can be collected
 * as recorders.
 */
package app.tango.protection;

import java.util.function.Function;

final class RecorderFunction implements Function {
    public static final RecorderFunction INSTANCE = new RecorderFunction();

    public RecorderFunction() {
    }

    @Override
    public final Object apply(Object listener) {
        return ((SensorListener) listener).getKeyListener();
    }
}
