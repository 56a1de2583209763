/*
 * Adapts an slf4j Logger to the Logger2 interface by forwarding each level's calls to the wrapped
 * logger. Calls that take only a message or only a format pass straight through. Logger2's
 * Throwable-first overloads are reordered, because slf4j takes the exception after the message.
 * Their format arguments are merged into the text first with MessageFormatter, and the result goes
 * to slf4j's (String, Throwable) method. Trace, debug, info, warn and error all follow the same
 * mapping.
 */
package com.cylavel.common.lang;

import org.slf4j.Logger;
import org.slf4j.helpers.MessageFormatter;

/**
 * Helper for implementing my Logger wrapper with slf4j
 */
public class Slf4jLogger implements Logger2 {
  private final Logger l;

  public Slf4jLogger(Logger l) {
    this.l = l;
  }

  @Override
  public String getName() {
    return l.getName();
  }

  @Override
  public boolean isTraceEnabled() {
    return l.isTraceEnabled();
  }

  /**
   * String.valueOf turns a null msg into the text "null", so slf4j never receives a null message.
   */
  @Override
  public void trace(Object msg) {
    l.trace(String.valueOf(msg));
  }

  @Override
  public void trace(String s, Object o) {
    l.trace(s, o);
  }

  @Override
  public void trace(String s, Object o, Object o1) {
    l.trace(s, o, o1);
  }

  /**
   * The array goes to slf4j unchanged, so slf4j's own handling of a trailing Throwable among the
   * arguments applies.
   */
  @Override
  public void trace(String s, Object... objects) {
    l.trace(s, objects);
  }

  @Override
  public void trace(Throwable throwable) {
    // The exception's own message becomes the log text, and that message may be null.
    l.trace(throwable.getMessage(), throwable);
  }

  @Override
  public void trace(Throwable throwable, Object msg) {
    l.trace(String.valueOf(msg), throwable);
  }

  @Override
  public void trace(Throwable throwable, String s, Object o) {
    // The message is built before the call, so slf4j's two-argument form treats the throwable as
    // the exception rather than a placeholder value; for example, format("id {}", 5) yields "id
    // 5".
    l.trace(MessageFormatter.format(s, o).getMessage(), throwable);
  }

  @Override
  public void trace(Throwable throwable, String s, Object o, Object o1) {
    l.trace(MessageFormatter.format(s, o, o1).getMessage(), throwable);
  }

  @Override
  public void trace(Throwable throwable, String s, Object... objects) {
    // arrayFormat fills placeholders in order from the array, and any placeholder without a
    // matching argument stays as literal "{}".
    l.trace(MessageFormatter.arrayFormat(s, objects).getMessage(), throwable);
  }

  /**
   * Debug methods repeat the trace mapping one for one.
   */
  @Override
  public boolean isDebugEnabled() {
    return l.isDebugEnabled();
  }

  @Override
  public void debug(Object msg) {
    l.debug(String.valueOf(msg));
  }

  @Override
  public void debug(String s, Object o) {
    l.debug(s, o);
  }

  @Override
  public void debug(String s, Object o, Object o1) {
    l.debug(s, o, o1);
  }

  @Override
  public void debug(String s, Object... objects) {
    l.debug(s, objects);
  }

  @Override
  public void debug(Throwable throwable) {
    l.debug(throwable.getMessage(), throwable);
  }

  @Override
  public void debug(Throwable throwable, Object msg) {
    l.debug(String.valueOf(msg), throwable);
  }

  @Override
  public void debug(Throwable throwable, String s, Object o) {
    l.debug(MessageFormatter.format(s, o).getMessage(), throwable);
  }

  @Override
  public void debug(Throwable throwable, String s, Object o, Object o1) {
    l.debug(MessageFormatter.format(s, o, o1).getMessage(), throwable);
  }

  @Override
  public void debug(Throwable throwable, String s, Object... objects) {
    l.debug(MessageFormatter.arrayFormat(s, objects).getMessage(), throwable);
  }

  /**
   * Info methods repeat the trace mapping one for one.
   */
  @Override
  public boolean isInfoEnabled() {
    return l.isInfoEnabled();
  }

  @Override
  public void info(Object msg) {
    l.info(String.valueOf(msg));
  }

  @Override
  public void info(String s, Object o) {
    l.info(s, o);
  }

  @Override
  public void info(String s, Object o, Object o1) {
    l.info(s, o, o1);
  }

  @Override
  public void info(String s, Object... objects) {
    l.info(s, objects);
  }

  @Override
  public void info(Throwable throwable) {
    l.info(throwable.getMessage(), throwable);
  }

  @Override
  public void info(Throwable throwable, Object msg) {
    l.info(String.valueOf(msg), throwable);
  }

  @Override
  public void info(Throwable throwable, String s, Object o) {
    l.info(MessageFormatter.format(s, o).getMessage(), throwable);
  }

  @Override
  public void info(Throwable throwable, String s, Object o, Object o1) {
    l.info(MessageFormatter.format(s, o, o1).getMessage(), throwable);
  }

  @Override
  public void info(Throwable throwable, String s, Object... objects) {
    l.info(MessageFormatter.arrayFormat(s, objects).getMessage(), throwable);
  }

  /**
   * Warn methods repeat the trace mapping one for one.
   */
  @Override
  public boolean isWarnEnabled() {
    return l.isWarnEnabled();
  }

  @Override
  public void warn(Object msg) {
    l.warn(String.valueOf(msg));
  }

  @Override
  public void warn(String s, Object o) {
    l.warn(s, o);
  }

  @Override
  public void warn(String s, Object o, Object o1) {
    l.warn(s, o, o1);
  }

  @Override
  public void warn(String s, Object... objects) {
    l.warn(s, objects);
  }

  @Override
  public void warn(Throwable throwable) {
    l.warn(throwable.getMessage(), throwable);
  }

  @Override
  public void warn(Throwable throwable, Object msg) {
    l.warn(String.valueOf(msg), throwable);
  }

  @Override
  public void warn(Throwable throwable, String s, Object o) {
    l.warn(MessageFormatter.format(s, o).getMessage(), throwable);
  }

  @Override
  public void warn(Throwable throwable, String s, Object o, Object o1) {
    l.warn(MessageFormatter.format(s, o, o1).getMessage(), throwable);
  }

  @Override
  public void warn(Throwable throwable, String s, Object... objects) {
    l.warn(MessageFormatter.arrayFormat(s, objects).getMessage(), throwable);
  }

  /**
   * Error methods repeat the trace mapping one for one, including the pre-formatting of
   * Throwable-first calls below.
   */
  @Override
  public boolean isErrorEnabled() {
    return l.isErrorEnabled();
  }

  @Override
  public void error(Object msg) {
    l.error(String.valueOf(msg));
  }

  @Override
  public void error(String s, Object o) {
    l.error(s, o);
  }

  @Override
  public void error(String s, Object o, Object o1) {
    l.error(s, o, o1);
  }

  @Override
  public void error(String s, Object... objects) {
    l.error(s, objects);
  }

  @Override
  public void error(Throwable throwable) {
    l.error(throwable.getMessage(), throwable);
  }

  @Override
  public void error(Throwable throwable, Object msg) {
    l.error(String.valueOf(msg), throwable);
  }

  @Override
  public void error(Throwable throwable, String s, Object o) {
    l.error(MessageFormatter.format(s, o).getMessage(), throwable);
  }

  @Override
  public void error(Throwable throwable, String s, Object o, Object o1) {
    l.error(MessageFormatter.format(s, o, o1).getMessage(), throwable);
  }

  @Override
  public void error(Throwable throwable, String s, Object... objects) {
    l.error(MessageFormatter.arrayFormat(s, objects).getMessage(), throwable);
  }
}
