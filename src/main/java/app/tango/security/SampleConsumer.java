/*
 * Consumer adapter that casts each accepted object to float[] and passes it, with the ValueBuilder
 * given at construction, to SampleRecorder.access$4900.
 */
package app.tango.security;

import java.util.function.Consumer;

final class SampleConsumer implements Consumer {
    private final ValueBuilder INSTANCE;

    public SampleConsumer(ValueBuilder valueBuilder) {
        this.INSTANCE = valueBuilder;
    }

    @Override
    public final void accept(Object obj) {
        SampleRecorder.access$4900(this.INSTANCE, (float[]) obj);
    }
}
