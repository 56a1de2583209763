/*
 * Holds one script source, compiles it lazily with Rhino in interpreted mode, and evaluates it
 * against a fresh standard scope filled with converted variables. Changing the source drops the
 * compiled form. A compile failure is remembered, so later evaluations return null without
 * compiling again until the source changes. Access to the source and evaluation are synchronized
 * on the instance, and each Rhino call runs inside a context that is entered and exited around it.
 */
package com.cylavel.mfm.script;

import com.google.common.base.Throwables;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Functions.Function2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;

import javax.annotation.Nullable;

import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.Context;

public class ScriptRunner {
    private static final Logger2 logger = Logger2.LogFactory.getLogger();
    private String script;
    private Script compiledScript;
    /**
     * Set after a failed compile so the same broken source isn't compiled again; setScript clears
     * it when given a different source.
     */
    private boolean compileFailed;

    public synchronized String getScript() {
        return script;
    }

    public synchronized void setScript(String script) {
        // Setting the same text, compared null-safely, keeps both the compiled script and the
        // failure flag.
        if (!LangUtils.equalsNullSafe(this.script, script)) {
            this.script = script;
            compiledScript = null;
            compileFailed = false;
        }
    }

    private synchronized void compile() {
        // Does nothing when the script is already compiled, when there is no source, or after a
        // failure for this source.
        if (compiledScript != null || script == null || compileFailed) {
            return;
        }
        withContext(new Function2<Context, Void>() {
            @Override
            public Void apply(Context runtime) {
                try {
                    compiledScript = runtime.compileString(script, null, 1, null);
                    return null;
                } catch (Throwable e) {
                    compileFailed = true;
                    // The failure flag is set before rethrowing, so only the first evaluate of a
                    // bad script throws. Later calls return null.
                    throw Throwables.propagate(e);
                }
            }
        });
    }

    /**
     * Compiles ahead of use and logs a failure instead of throwing it.
     */
    public void tryCompile() {
        try {
            compile();
        } catch (Throwable e) {
            logger.error(e);
        }
    }

    @Nullable
    public synchronized Object evaluate(final Map<String, ?> variables) {
        compile();
        // Null means there is no script, or the script failed to compile earlier. Wrapped Java
        // objects in the result are unwrapped.
        return compiledScript == null ? null :
                withContext(new Function2<Context, Object>() {
                    @Override
                    public Object apply(Context runtime) {
                        Object result = runScript(runtime, variables);
                        return result instanceof Wrapper ?
                                ((Wrapper)result).unwrap() : result;
                    }
                });
    }

    // Turns a `...${expr}...` template into a string concatenation expression.
    public static String convertTemplate(String value) {
        if (value == null) {
            return null;
        }
        value = StringUtils.strip(value);
        // Backticks are recognized only around the whole stripped value, and double quotes inside
        // are escaped first. For example, `Hi ${name}!` becomes "Hi "+(name)+"!".
        if (value.startsWith("`") && value.endsWith("`")) {
            value = "\"" +
                    value.substring(1, value.length()-1)
                            .replace("\"","\\\"")
                            .replace("${","\"+(")
                            .replace("}",")+\"") +
                    "\"";
        }
        return value;
    }

    private Object runScript(Context runtime, Map<String, ?> variables) {
        // Each evaluation gets a new standard scope, so variables and globals from one run don't
        // carry into the next.
        ScriptableObject scope = runtime.initStandardObjects();
        if (CollectionUtils2.isNotEmpty(variables)) {
            // One converter serves every variable, but its identity map is cleared after each
            // convert, so an object shared by two variables becomes two separate script values.
            ScriptObjectConverter objectConverter = new ScriptObjectConverter(runtime, scope);
            for (Map.Entry<String,?> variable : variables.entrySet()) {
                ScriptableObject.putProperty(
                        scope,
                        variable.getKey(),
                        objectConverter.convert(variable.getValue()));
            }
        }
        try {
            return compiledScript.exec(runtime, scope);
        } catch (Throwable e) {
            // Script errors are recorded with the reporter before being rethrown as unchecked
            // exceptions.
            ScriptErrorReporter.getInstance().report(e);
            throw Throwables.propagate(e);
        }
    }

    private static <R> R withContext(Function2<Context, R> action) {
        final Context runtime = Context.enter();
        try {
            // Optimization level -1 makes Rhino interpret the script instead of generating
            // bytecode.
            runtime.setOptimizationLevel(-1);
            runtime.setLanguageVersion(200);
            runtime.setErrorReporter(ScriptErrorReporter.getInstance());
            return action.apply(runtime);
        } finally {
            // Exiting in finally keeps each Context.enter matched by an exit, even when the action
            // throws.
            Context.exit();
        }
    }
}
