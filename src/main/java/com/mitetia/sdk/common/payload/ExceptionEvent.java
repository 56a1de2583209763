/*
 * Builds a handled or unhandled exception event that carries the throwable's class name as a
 * property and its printed stack trace as data.
 */
package com.mitetia.sdk.common.payload;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionEvent extends TypedEvent {
    public static final String EXCEPTION_CLASS = "fs_exceptionClass";
    public static final String EXCEPTION_TRACE = "fs_exceptionTrace";

    public ExceptionEvent(Exception exception, boolean handled) {
        super(handled ? SdkEventType.HandledException : SdkEventType.UnhandledException);
        recordException(exception);
    }

    public ExceptionEvent(Throwable throwable, boolean handled) {
        super(handled ? SdkEventType.HandledException : SdkEventType.UnhandledException);
        recordException(throwable);
    }

    /**
     * Both constructors share this path. The trace is printed into a StringWriter, so the whole
     * trace, including causes, becomes one string stored under EXCEPTION_TRACE.
     */
    private <T> void recordException(T throwable) {
        putProperty(EXCEPTION_CLASS, throwable.getClass().getName());
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);

        if (throwable instanceof Exception) {
            ((Exception) throwable).printStackTrace(pw);
        } else if (throwable instanceof Throwable) {
            ((Throwable) throwable).printStackTrace(pw);
        }
        putData(EXCEPTION_TRACE, sw.toString());
    }
}
