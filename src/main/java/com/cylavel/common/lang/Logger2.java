/*
 * Declares a logger with the slf4j level methods plus throwable-first overloads and short aliases
 * that forward to them, so an implementation only supplies the level methods. LogFactory builds
 * every logger by wrapping the slf4j logger of a name in Slf4jLogger; the no-argument getters work
 * out that name from the call stack. All its getters are static, so reaching them through the
 * shared instance fields or the Factory and Companion subclasses gives the same result.
 */
package com.cylavel.common.lang;

import org.slf4j.LoggerFactory;

/**
 * The app's logger: slf4j levels, with throwable-first overloads. Loggers come from LogFactory
 * (also reached as Factory, Companion, factory, INSTANCE and FACTORY), named after the calling
 * class unless a name is given.
 */
public interface Logger2 {
    String getName();
    boolean isTraceEnabled();
    void trace(Object msg);
    void trace(String s, Object o);
    void trace(String s, Object o, Object o1);
    void trace(String s, Object... objects);
    void trace(Throwable throwable);
    void trace(Throwable throwable, Object msg);
    void trace(Throwable throwable, String s, Object o);
    void trace(Throwable throwable, String s, Object o, Object o1);
    void trace(Throwable throwable, String s, Object... objects);
    boolean isDebugEnabled();
    void debug(Object msg);
    void debug(String s, Object o);
    void debug(String s, Object o, Object o1);
    void debug(String s, Object... objects);
    void debug(Throwable throwable);
    void debug(Throwable throwable, Object msg);
    void debug(Throwable throwable, String s, Object o);
    void debug(Throwable throwable, String s, Object o, Object o1);
    void debug(Throwable throwable, String s, Object... objects);
    boolean isInfoEnabled();
    void info(Object msg);
    void info(String s, Object o);
    void info(String s, Object o, Object o1);
    void info(String s, Object... objects);
    void info(Throwable throwable);
    void info(Throwable throwable, Object msg);
    void info(Throwable throwable, String s, Object o);
    void info(Throwable throwable, String s, Object o, Object o1);
    void info(Throwable throwable, String s, Object... objects);
    boolean isWarnEnabled();
    void warn(Object msg);
    void warn(String s, Object o);
    void warn(String s, Object o, Object o1);
    void warn(String s, Object... objects);
    void warn(Throwable throwable);
    void warn(Throwable throwable, Object msg);
    void warn(Throwable throwable, String s, Object o);
    void warn(Throwable throwable, String s, Object o, Object o1);
    void warn(Throwable throwable, String s, Object... objects);
    boolean isErrorEnabled();
    void error(Object msg);
    void error(String s, Object o);
    void error(String s, Object o, Object o1);
    void error(String s, Object... objects);
    void error(Throwable throwable);
    void error(Throwable throwable, Object msg);
    void error(Throwable throwable, String s, Object o);
    void error(Throwable throwable, String s, Object o, Object o1);
    void error(Throwable throwable, String s, Object... objects);

    // Short names: d, i, w, e log at debug, info, warn and error.
    default void d(Object msg) { debug(msg); }
    /**
     * Like each short alias, this forwards its arguments unchanged to the matching level method,
     * including the varargs array.
     */
    default void d(Throwable throwable) { debug(throwable); }
    default void d(Throwable throwable, Object msg) { debug(throwable, msg); }
    default void d(String s, Object... objects) { debug(s, objects); }
    default void d(Throwable throwable, String s, Object... objects) { debug(throwable, s, objects); }
    default void i(Object msg) { info(msg); }
    default void i(Throwable throwable) { info(throwable); }
    default void i(Throwable throwable, Object msg) { info(throwable, msg); }
    default void i(String s, Object... objects) { info(s, objects); }
    default void i(Throwable throwable, String s, Object... objects) { info(throwable, s, objects); }
    default void w(Object msg) { warn(msg); }
    default void w(Throwable throwable) { warn(throwable); }
    default void w(Throwable throwable, Object msg) { warn(throwable, msg); }
    default void w(String s, Object... objects) { warn(s, objects); }
    default void w(Throwable throwable, String s, Object... objects) { warn(throwable, s, objects); }
    default void e(Object msg) { error(msg); }
    default void e(Throwable throwable) { error(throwable); }
    default void e(Throwable throwable, Object msg) { error(throwable, msg); }
    default void e(String s, Object... objects) { error(s, objects); }
    default void e(Throwable throwable, String s, Object... objects) { error(throwable, s, objects); }
    /**
     * log, logError and onError all log the throwable at error level.
     */
    default void log(Throwable throwable) { error(throwable); }
    default void logError(Throwable throwable) { error(throwable); }
    default void onError(Throwable throwable) { error(throwable); }

    /**
     * Interface fields are implicitly static and final, so these three names refer to one shared
     * LogFactory instance.
     */
    LogFactory factory = new LogFactory(), INSTANCE = factory, FACTORY = factory;

    /**
     * The constructor is package-private, so outside this package the only instances are the
     * shared fields; the static getters need no instance at all.
     */
    class LogFactory {
        LogFactory() {
        }

        private static String callerName() {
            // Walks the current stack from the innermost frame; frames of Logger2 and its nested
            // classes, such as this method and the getter that called it, are skipped, so the
            // first other class is the caller. A call from LangUtils' static initialiser gives
            // "com.cylavel.common.lang.LangUtils".
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                String c = e.getClassName();
                // The check is a name prefix, so any class whose name begins with Logger2's full
                // name is skipped as well.
                if (!c.startsWith(Logger2.class.getName()))
                    return c;
            }
            // Reached only if every frame matched the prefix, so the logger is named after Logger2
            // itself.
            return Logger2.class.getName();
        }

        public static Logger2 getLogger(String name) {
            // Each call builds a new Slf4jLogger wrapper; nothing here caches it.
            return new Slf4jLogger(LoggerFactory.getLogger(name));
        }

        public static Logger2 getLogger(Class<?> type) {
            return getLogger(type.getName());
        }

        /**
         * Must be called directly from the class that wants the logger, because the name comes
         * from the first frame outside Logger2.
         */
        public static Logger2 getLogger() {
            return getLogger(callerName());
        }

        /**
         * create, getInstance, getLog and get all do the same as getLogger().
         */
        public static Logger2 create() {
            return getLogger(callerName());
        }

        public static Logger2 getInstance() {
            return getLogger(callerName());
        }

        public static Logger2 getLog() {
            return getLogger(callerName());
        }

        public static Logger2 get() {
            return getLogger(callerName());
        }
    }

    /**
     * The private constructor means no instance is ever made; the class only lets the inherited
     * static getters be called as Factory.getLogger().
     */
    final class Factory extends LogFactory {
        private Factory() {
        }
    }

    /**
     * Like Factory, only gives the static getters another name to be called by.
     */
    final class Companion extends LogFactory {
        private Companion() {
        }
    }
}
