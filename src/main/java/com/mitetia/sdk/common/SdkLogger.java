/*
 * Sends SDK log messages to Android's Log, or to standard output when a known test class is on the
 * classpath in a non-release build. Every public logging method first checks for the test case;
 * there only levels above the fixed minimum print, and only the message text. Otherwise write pads
 * the tag, passes the message through Util.sanitize and calls the Log method matching the level.
 * logWhenEnabled also depends on SdkContext's enabled flag, and logUnlessRelease drops everything
 * in release builds.
 */
package com.mitetia.sdk.common;

import android.util.Log;

import com.mitetia.sdk.common.environment.Environment;
import com.mitetia.sdk.common.environment.BaseEnvironment.EnvironmentKey;
import com.mitetia.sdk.common.utils.Util;

/**
 * Handles logging within the SDK.
 */

public class SdkLogger {
    /**
     * Used only by isLoggable in the test path; it does not filter what write sends to Log.
     */
    public static final LogLevel minLevel = LogLevel.WARN;

    public enum LogLevel {
        /**
         * The numeric values give the order compared in isLoggable.
         */
        DEBUG(0), INFO(1), WARN(2), ERROR(3);
        public int value;

        LogLevel(int value) {
            this.value = value;
        }
    }

    // Pads the tag with non-breaking spaces to a fixed width of 22 characters.
    private static String padTag(String tag) {
        int currentLength = tag.length();
        if (currentLength < 22) {
            for (int x = currentLength; x < 22; x++) {
                // For example, a 10-character tag gains 12 spaces, while a tag of 22 or more
                // characters is returned unchanged.
                tag += String.valueOf((char) 160);
            }
        }
        return tag;
    }

    public static void logMessage(LogLevel level, String tag, String message) {
        if (isUnitTest()) {
            if (isLoggable(level)) {
                System.out.println(message);
            }
            return;
        }

        write(level, tag, message, null);
    }

    public static void logException(LogLevel level, String tag, String message, Throwable throwable) {
        if (isUnitTest()) {
            if (isLoggable(level)) {
                System.out.println(message);
            }
            return;
        }

        write(level, tag, message, throwable);
    }

    private static boolean isLoggable(LogLevel level) {
        // The comparison is strict: with the minimum at WARN (2), only ERROR (3) passes, so WARN
        // messages do not print under tests.
        return level.value > SdkLogger.minLevel.value;
    }

    /**
     * Gets the simple name from a fully qualified class name.
     * <p/>
     * Example:
     * "com.foo.Bar" becomes "Bar"
     *
     * @param className Fully qualified class name
     * @return Simple class name
     */
    public static String simpleName(String className) {
        int lastDotIndex = className.lastIndexOf(".");
        // Without a dot, lastIndexOf gives -1, so substring(0) returns the whole name.
        return className.substring(lastDotIndex + 1);
    }

    public static void logUnlessRelease(LogLevel level, String tag, String message) {
        logUnlessRelease(level, tag, message, null);
    }

    public static void logUnlessRelease(LogLevel level, String tag, String message, Throwable throwable) {
        // Checked first, so release builds never reach either logging path, whatever the level.
        boolean isRelease = Environment.getAsBoolean(EnvironmentKey.FORESEE_SDK_IS_RELEASE_BUILD);
        if (isRelease) return;

        if (throwable != null) {
            logException(level, tag, message, throwable);
        } else {
            logMessage(level, tag, message);
        }
    }

    public static void logWhenEnabled(LogLevel level, String tag, String message) {
        if (isUnitTest()) {
            if (isLoggable(level)) {
                System.out.println(message);
            }
            return;
        }

        // Outside tests, nothing is written until SdkContext has been marked enabled.
        if (SdkContext.getInstance().isEnabled()) {
            write(level, tag, message, null);
        }
    }

    public static void logWhenEnabled(LogLevel level, String tag, String message, Throwable throwable) {
        if (isUnitTest()) {
            if (isLoggable(level)) {
                System.out.println(message);
            }
            return;
        }

        if (SdkContext.getInstance().isEnabled()) {
            write(level, tag, message, throwable);
        }
    }

    private static void write(LogLevel level, String tag, String message, Throwable throwable){
        // The test branches skip both padding and sanitizing; only this path applies them.
        tag = padTag(tag);
        message = Util.sanitize(message);

        if (throwable != null) {
            // Both branches map DEBUG, INFO, WARN and ERROR to Log.d, Log.i, Log.w and Log.e, and
            // the throwable variant adds its stack trace to the entry.
            if (level == LogLevel.DEBUG) {
                Log.d(tag, message, throwable);
            } else if (level == LogLevel.INFO) {
                Log.i(tag, message, throwable);
            } else if (level == LogLevel.WARN) {
                Log.w(tag, message, throwable);
            } else if (level == LogLevel.ERROR) {
                Log.e(tag, message, throwable);
            }
        } else {
            if (level == LogLevel.DEBUG) {
                Log.d(tag, message);
            } else if (level == LogLevel.INFO) {
                Log.i(tag, message);
            } else if (level == LogLevel.WARN) {
                Log.w(tag, message);
            } else if (level == LogLevel.ERROR) {
                Log.e(tag, message);
            }
        }
    }

    private static boolean isUnitTest() {
        // Only honor isUnitTest() when this is NOT a release build
        if (!Environment.getAsBoolean(EnvironmentKey.FORESEE_SDK_IS_RELEASE_BUILD)) {

            try {
                // Class.forName throws when the class is absent, and the catch turns that into
                // false. The presence of this test class is what marks a unit-test run.
                Class.forName("com.mitetia.sdk.cxMeasure.tracker.trackerTests.When_hitting_significant_event_threshold");
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    public static String getCallerTag() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Frame 3 is the method that called the caller of getCallerTag()
        StackTraceElement caller = stackTraceElements[3];
        // For a caller frame of class "com.foo.Bar" in method "run", this yields "Bar::run".
        String callerTag = String.format("%s::%s", simpleName(caller.getClassName()), caller.getMethodName());
        return callerTag;
    }
}
