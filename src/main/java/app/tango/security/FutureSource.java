/*
 * Contract for a holder that exposes a wrapped collection of TaskResult futures and offers a
 * release call.
 */
package app.tango.security;

import java.util.concurrent.Future;

public interface FutureSource {
    com.welrorel.protection.functional.isSubclassErrorHandlingOn<Future<TaskResult>> futures();

    void release();
}
