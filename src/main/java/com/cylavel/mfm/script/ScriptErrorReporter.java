/*
 * Collects Rhino script warnings and errors as formatted text in one shared instance, created
 * lazily. The script runner installs it as the context error reporter and also passes it
 * exceptions thrown while a script runs. Each message goes into a synchronized queue that keeps
 * only the 32 newest entries.
 */
package com.cylavel.mfm.script;

import com.google.common.collect.Queues;
import com.google.common.collect.EvictingQueue;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ui.MfmActivity;

import java.util.Collection;
import java.util.Queue;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.RhinoException;

public class ScriptErrorReporter implements ErrorReporter {

    private static ScriptErrorReporter instance;
    /**
     * EvictingQueue drops the oldest message when a 33rd is added. The synchronized wrapper lets
     * several threads add messages at once.
     */
    private final Queue<String> messages = Queues.synchronizedQueue(EvictingQueue.create(32));

    /**
     * Lazy creation with a second check under the class lock, so at most one reporter is built
     * even with concurrent callers.
     */
    public static ScriptErrorReporter getInstance() {
        ScriptErrorReporter v = instance;
        if (v == null) {
            synchronized (ScriptErrorReporter.class) {
                v = instance;
                if (v == null) {
                    v = instance = new ScriptErrorReporter();
                }
            }
        }
        return v;
    }

    /**
     * Returns the live queue, not a copy. Iterating over it needs a lock on the returned
     * collection, as Guava's synchronized wrappers require.
     */
    public static Collection<String> getMessages() {
        return getInstance().messages;
    }

    @Override
    public void warning(String message, String sourceName,
                        int line, String lineSource, int lineOffset) {
        messages.add(formatMessage("WARNING", message, lineSource, lineOffset));
    }

    @Override
    public void error(String message, String sourceName,
                      int line, String lineSource, int lineOffset) {
        messages.add(formatMessage("ERROR", message, lineSource, lineOffset));
    }

    /**
     * Only Rhino exceptions are recorded; any other Throwable is ignored here.
     */
    public void report(Throwable e) {
        if (e instanceof RhinoException) {
            RhinoException realScriptError = (RhinoException)e;
            error(realScriptError.details(),
                    realScriptError.sourceName(),
                    realScriptError.lineNumber(),
                    realScriptError.lineSource(),
                    realScriptError.columnNumber());
        }
    }

    @Override
    public EvaluatorException runtimeError(String message, String sourceName,
                                           int line, String lineSource, int lineOffset) {
        // Records the message and returns the exception rather than throwing it; by the
        // ErrorReporter contract, Rhino throws the returned value itself.
        messages.add(formatMessage("ERROR", message, lineSource, lineOffset));
        return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
    }

    /**
     * Builds a header line with the severity and, when an activity is current, its region title,
     * followed by the message, the source line and a caret line. For example, lineOffset 5 gives
     * four dashes and then a caret under the fifth column.
     */
    private static String formatMessage(String prefix, String message, String lineSource, int lineOffset) {
        MfmActivity activity = MfmApp.getCurrentActivity();
        return String.format(">>>> %s%s%nMessage: %s%n%n%s%n%s",
                prefix, activity == null ? "" : " (" + activity.getRegionTitle() + ") ",
                message, lineSource,
                TextUtil.repeat('-', lineOffset-1) + "^");
    }
}
