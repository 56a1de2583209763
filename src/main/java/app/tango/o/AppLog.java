/*
 * Sends messages to the Android log at priority 3 (logDebug) or 5 (logWarning), tagged with the
 * class, method and line of the code that called into this class. Both public methods go through
 * println, which asks callerTag for the tag by walking a freshly captured stack trace.
 */
package app.tango.o;

import android.util.Log;

public final class AppLog {
    private static int flowCounter;
    private static int flowState = 1;

    public static void logDebug(String str) {
        flowState = (flowCounter + 125) % 128;
        println(3, str);
        flowCounter = (flowState + 119) % 128;
    }

    public static void logWarning(String str) {
        flowState = (flowCounter + 41) % 128;
        println(5, str);
        int next = flowState + 79;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int i = 87 / 0;
        }
    }

    private static void println(int i, String str) {
        flowState = (flowCounter + 111) % 128;
        // The tag is rebuilt for every message, so each log call pays for capturing one stack
        // trace.
        Log.println(i, callerTag(), str);
        int next = flowState + 39;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int i2 = 55 / 0;
        }
    }

    // Tag of the first stack frame outside this class, as class:method:line.
    private static String callerTag() {
        for (StackTraceElement stackTraceElement : new Exception().getStackTrace()) {
            flowState = (flowCounter + 21) % 128;
            if (!stackTraceElement.getClassName().equals(AppLog.class.getName())) {
                String tag = new StringBuilder().append(stackTraceElement.getClassName()).append(':').append(stackTraceElement.getMethodName()).append(':').append(stackTraceElement.getLineNumber()).toString();
                int next = flowCounter + 105;
                flowState = next % 128;
                if (next % 2 == 0) {
                    ((Object) null).hashCode();
                }
                return tag;
            }
            flowCounter = (flowState + 121) % 128;
        }
        int next = flowState + 55;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return "";
    }
}
