/*
 * Reads JSON text one character at a time from a Reader and turns it into values. nextValue skips
 * whitespace through nextChar, reads quoted strings with readString (and readHex for four-digit
 * hex escapes), pushes an opening bracket or brace back before handing this tokener to the
 * JsonArray or JsonObject constructor, and passes any other bare text to JsonObject.stringToValue.
 * readChar, unreadChar, rewindChar and trackChar share the per-instance position, line, column and
 * pushback flags, so every read has to go through readChar for the location in error messages to
 * stay right. Error messages are built at run time by decodeText and decodeSegment from static
 * tables and key fields, and newError appends the location that toString reports. The static
 * counters and key fields are shared by every instance and are updated on each call without
 * synchronization.
 */
package app.tango.util;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;

public final class JsonTokener {
   // Parity counters; the branches below switch on whether they are odd or even.
   private static int rotationHigh;
   private static int rotationLow = 1;
   private static int cursorHigh;
   private static int cursorLow = 1;
   /**
    * Character table that decodeText first maps entry by entry through a reflective call and then
    * indexes into. It starts empty.
    */
   private static char[] encodedChars = {};
   /**
    * Chooses the chars input form in decodeText. It is only consulted when useForwardMode is
    * false.
    */
   private static boolean useReversedMode = true;
   /**
    * Checked first in decodeText, so while it is true the byte input form is used whatever
    * useReversedMode holds.
    */
   private static boolean useForwardMode = true;
   /**
    * decodeText passes this through a reflective call, and the int it returns is subtracted from
    * each looked-up table entry.
    */
   private static int xorKey = 446087600;
   /**
    * This and the next two key fields are each XORed with the same 64-bit constant and folded into
    * every character that decodeSegment produces.
    */
   private static char keyCharPart = '\ub027';
   private static int keyIntPart = -662261721;
   private static long keyLongPart = -7810332159163395556L;
   /**
    * Every character is read from here. Nothing else reads it, so position, line and column
    * describe this stream alone.
    */
   private final Reader source;
   /**
    * Set by readChar when a read yields end of stream or a NUL character. unreadChar clears it.
    * While unread is false, hasPending reports it as the end of input.
    */
   private boolean pending;
   /**
    * One-character pushback flag. While it is set, the next readChar returns lastChar instead of
    * reading from source.
    */
   private boolean unread;
   /**
    * The last character returned by readChar. It is what a pushback replays, and trackChar uses it
    * to spot a carriage return followed by a newline.
    */
   private char lastChar;
   /**
    * Count of characters consumed. rewindChar lowers it and a replayed read raises it again.
    * unreadChar refuses to push back while it is zero.
    */
   private long position;
   /**
    * One-based column of the last character on its line. A line break resets it to zero, so the
    * next character lands on column 1.
    */
   private long column;
   /**
    * Column saved when a line break is counted, so that rewindChar can restore it when it steps
    * back over that break.
    */
   private long previousColumn;
   /**
    * One-based line number. It is raised by trackChar and lowered again by rewindChar.
    */
   private long line;

   private JsonTokener(Reader reader) {
      // A reader without mark support is wrapped in a BufferedReader. Any other reader, such as
      // the StringReader made by the public constructor, is used as it is.
      source = !reader.markSupported() ? new BufferedReader(reader) : reader;
      pending = false;
      unread = false;
      lastChar = '\0';
      position = 0L;
      // Column starts at 1, while position starts at 0. After the first character, position is 1
      // and column is 2.
      column = 1L;
      previousColumn = 0L;
      line = 1L;
   }

   public JsonTokener(String text) {
      // StringReader supports mark, so the private constructor keeps it without wrapping it.
      this(new StringReader(text));
   }

   /**
    * Allows only one level of pushback. The character can be replayed only if nothing is pushed
    * back yet and at least one character has been read. Any other case throws a JsonException with
    * a decoded message.
    */
   public final void unreadChar() {
      int step = cursorHigh + 17;
      cursorLow = step % 128;
      check: {
         if (step % 2 == 0) {
            boolean wasUnread = unread;
            int trap = 51 / 0;
            if (wasUnread) {
               break check;
            }
         } else if (unread) {
            break check;
         }
         // With nothing read yet there is no character to replay, so control falls through to the
         // throw below.
         if (position > 0L) {
            // The location is stepped back here, and the replayed read in readChar counts the
            // character forward again, so the two stay balanced.
            rewindChar();
            unread = true;
            // The end-of-input flag is cleared so that hasPending stops reporting the end while
            // the pushed-back character is still waiting.
            pending = false;
            step = cursorHigh + 105;
            cursorLow = step % 128;
            return;
         }
      }
      // Any path that leaves the labeled block without returning ends here: a second pushback, or
      // a pushback at position zero.
      int offset = 127 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
      Object[] result = new Object[1];
      decodeText(null, null, offset, "", result);
      String message = ((String) result[0]).intern();
      throw new JsonException(message);
   }

   private void rewindChar() {
      position -= 1L;
      if (lastChar != '\r') {
         int step = cursorHigh + 53;
         cursorLow = step % 128;
         if (lastChar != '\n') {
            // The guard keeps column from going negative when a rewind follows a line break.
            if (column > 0L) {
               column -= 1L;
            }
            step = cursorHigh + 81;
            cursorLow = step % 128;
            if (step % 2 == 0) {
               ((Object) null).hashCode();
            }
            return;
         }
      }
      // For a carriage return or a newline, the line that trackChar counted is removed and the
      // saved column comes back.
      line -= 1L;
      column = previousColumn;
      int step = cursorHigh + 61;
      cursorLow = step % 128;
      if (step % 2 == 0) {
         int trap = 71 / 0;
      }
   }

   /**
    * True only when the last read hit end of input and no pushed-back character is waiting.
    * readHex uses this to notice that an escape was cut short.
    */
   private boolean hasPending() {
      int step = cursorLow + 89;
      cursorHigh = step % 128;
      if (pending && !unread) {
         step = cursorLow + 37;
         cursorHigh = step % 128;
         return true;
      }
      return false;
   }

   /**
    * Returns the next character and updates the location. A pushed-back character is replayed
    * without touching source. End of stream (-1) or a NUL character yields the NUL character, and
    * position and lastChar are then left unchanged.
    */
   private char readChar() {
      int read;
      if (!unread) {
         try {
            read = source.read();
         } catch (IOException e) {
            // The checked IOException is wrapped, so callers only ever see JsonException.
            throw new JsonException(e);
         }
      } else {
         int step = cursorHigh + 87;
         cursorLow = step % 128;
         unread = false;
         // lastChar is always a real character here, because unreadChar demands position above
         // zero, so the branch below re-counts it through trackChar.
         read = lastChar;
      }
      // Only positive results are counted and stored. A result of -1 (end of stream) or 0 takes
      // the end-of-input path below.
      if (read > 0) {
         trackChar(read);
         return lastChar = (char) read;
      }
      int step = cursorHigh + 51;
      cursorLow = step % 128;
      if (step % 2 == 0) {
         pending = false;
      } else {
         pending = true;
      }
      step = cursorLow + 93;
      cursorHigh = step % 128;
      return '\0';
   }

   /**
    * Moves the location forward by one character. A carriage return starts a new line. A newline
    * also starts one, unless the check below finds the carriage return that came just before it.
    */
   private void trackChar(int read) {
      if (read > 0) {
         int step = cursorHigh + 87;
         cursorLow = step % 128;
         position += 1L;
         // 13 is carriage return. The column it ends on is saved before being reset, so that
         // rewindChar can restore it.
         if (read == 13) {
            line += 1L;
            previousColumn = column;
            column = 0L;
            return;
         }
         // 10 is newline. Every other character just moves the column on by one.
         if (read != 10) {
            column += 1L;
         } else {
            step = cursorHigh + 99;
            cursorLow = step % 128;
            // On the odd-parity branch, a newline directly after a carriage return does not raise
            // line a second time, so the pair counts as one break. In either case column is reset.
            if (step % 2 == 0 ? lastChar != '8' : lastChar != '\r') {
               line += 1L;
               previousColumn = column;
            }
            column = 0L;
         }
      }
   }

   /**
    * Reads the four characters after a backslash u escape and returns them as a String, which
    * readString parses as base 16. If input ends before four characters arrive, it throws an error
    * built from a decoded message and the current location.
    */
   private String readHex() {
      int step = cursorLow + 43;
      cursorHigh = step % 128;
      char[] digits;
      int index;
      if (step % 2 != 0) {
         digits = new char[5];
         index = 1;
      } else {
         digits = new char[4];
         index = 0;
      }
      while (index < 4) {
         int round = cursorHigh + 23;
         cursorLow = round % 128;
         if (round % 2 != 0) {
            digits[index] = readChar();
            // hasPending turns true once readChar has hit end of input. In that case the loop
            // leaves the index unchanged and falls through to the throw below.
            if (!hasPending()) {
               index++;
               continue;
            }
         } else {
            digits[index] = readChar();
            boolean ended = hasPending();
            int trap = 82 / 0;
            if (!ended) {
               index++;
               continue;
            }
         }
         // The decode arguments are computed from platform calls. The decoded text is interned and
         // passed to newError, which appends the location.
         int offset = -1 - TextUtils.lastIndexOf("", '0', 0, 0);
         float zero = PointF.length(0.0F, 0.0F);
         char key = (char) (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1);
         Object[] result = new Object[1];
         decodeSegment(offset, "", "", key, "", result);
         throw newError(((String) result[0]).intern());
      }
      // Example: for backslash u followed by 0041, this returns the text 0041, which readString
      // parses to 65, the letter A.
      return new String(digits);
   }

   /**
    * Skips every character up to and including the space, which covers control characters as well
    * as blanks. It returns the first character above the space, or the NUL character, which marks
    * end of input and is never skipped.
    */
   public final char nextChar() {
      while (true) {
         char current = readChar();
         // The NUL character bypasses the skip test, so end of input ends the loop instead of
         // spinning on it.
         if (current != '\0') {
            int step = cursorHigh + 75;
            cursorLow = step % 128;
            if (current <= ' ') {
               continue;
            }
         }
         int step = cursorHigh + 117;
         cursorLow = step % 128;
         if (step % 2 == 0) {
            int trap = 49 / 0;
         }
         return current;
      }
   }

   /**
    * Reads up to the matching quote; the opening quote has already been consumed by nextValue. It
    * returns the text with escapes resolved. A raw newline, a carriage return or end of input
    * before the closing quote throws an error that carries the location.
    */
   private String readString(char quote) {
      StringBuilder builder = new StringBuilder();
      int step = cursorLow + 91;
      cursorHigh = step % 128;
      while (true) {
         char current = readChar();
         if (current != '\0' && current != '\n' && current != '\r') {
            // A character that is neither a backslash nor the closing quote is copied as it is. A
            // quote of the other kind is copied too, so a string opened with a single quote may
            // contain double quotes.
            if (current != '\\') {
               if (current != quote) {
                  builder.append(current);
                  continue;
               }
               int round = cursorHigh + 7;
               cursorLow = round % 128;
               if (round % 2 == 0) {
                  String text = builder.toString();
                  ((Object) null).hashCode();
                  return text;
               }
               return builder.toString();
            }
            char escaped = readChar();
            // Double quote, single quote, slash and backslash after a backslash stand for
            // themselves. The letters b, f, n, r and t become the matching control characters, and
            // u starts a four-digit hex code. Any other character, including the NUL character at
            // end of input, reaches the error below.
            if (escaped != '"' && escaped != '\'' && escaped != '/' && escaped != '\\') {
               if (escaped != 'b') {
                  if (escaped != 'f') {
                     if (escaped != 'n') {
                        if (escaped != 'r') {
                           if (escaped != 't') {
                              if (escaped == 'u') {
                                 try {
                                    // readHex throws first if the input runs out. A non-hex digit
                                    // makes parseInt throw, which is caught just below and kept as
                                    // the cause of the error.
                                    builder.append((char) Integer.parseInt(readHex(), 16));
                                    continue;
                                 } catch (NumberFormatException e) {
                                    int offset = View.combineMeasuredStates(0, 0) + 1676495028;
                                    char key = (char) (Color.red(0) + 24765);
                                    Object[] result = new Object[1];
                                    decodeSegment(offset, "", "", key, "", result);
                                    throw newError(((String) result[0]).intern(), e);
                                 }
                              }
                              int offset = (ViewConfiguration.getEdgeSlop() >> 16) + 1676495028;
                              char key = (char) (24765 - View.MeasureSpec.getMode(0));
                              Object[] result = new Object[1];
                              decodeSegment(offset, "", "", key, "", result);
                              throw newError(((String) result[0]).intern());
                           }
                           builder.append('\t');
                           continue;
                        }
                        builder.append('\r');
                        continue;
                     }
                     builder.append('\n');
                     continue;
                  }
                  builder.append('\f');
                  continue;
               }
               builder.append('\b');
               continue;
            }
            builder.append(escaped);
            continue;
         }
         // Reached for end of input, a raw newline or a carriage return inside the string. All
         // three are reported with the same decoded message.
         int offset = -2093794409 - TextUtils.getOffsetAfter("", 0);
         long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
         char key = (char) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 2620);
         Object[] result = new Object[1];
         decodeSegment(offset, "", "", key, "", result);
         throw newError(((String) result[0]).intern());
      }
   }

   /**
    * Reads one value. Quoted text becomes a String. A bracket or a brace is pushed back and parsed
    * by JsonArray or JsonObject through this tokener. Anything else is collected as bare text and
    * converted by JsonObject.stringToValue.
    */
   public final Object nextValue() {
      int step = cursorLow + 93;
      cursorHigh = step % 128;
      char token = nextChar();
      if (step % 2 != 0) {
         int trap = 4 / 0;
      }
      if (token == '"' || token == '\'') {
         return readString(token);
      }
      if (token == '[') {
         // Pushing the bracket back means the JsonArray constructor reads it again as its first
         // character.
         unreadChar();
         return new JsonArray(this);
      }
      if (token == '{') {
         unreadChar();
         return new JsonObject(this);
      }
      // Collects bare text until a control character, end of input, or a character found in the
      // decoded delimiter string. The delimiter string is decoded again on every character.
      StringBuilder builder = new StringBuilder();
      for (; token >= ' '; token = readChar()) {
         int round = cursorLow + 79;
         cursorHigh = round % 128;
         int offset = 126 - (byte) KeyEvent.getModifierMetaStateMask();
         Object[] result = new Object[1];
         decodeText(null, null, offset, "", result);
         if (((String) result[0]).intern().indexOf(token) >= 0) {
            break;
         }
         builder.append(token);
      }
      // Unless end of input was reached, the character that stopped the loop is pushed back so the
      // caller reads it next, for example a separator after a number.
      if (!pending) {
         unreadChar();
      }
      // Surrounding blanks are trimmed before conversion. Bare text such as true is passed as the
      // string true to stringToValue.
      String text = builder.toString().trim();
      if (!"".equals(text)) {
         return JsonObject.stringToValue(text);
      }
      // Empty bare text means no value started here, for example when input ends or a delimiter
      // comes first. That case throws.
      int offset = TextUtils.lastIndexOf("", '0', 0) - 1649116474;
      char key = (char) (51853 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
      Object[] result = new Object[1];
      decodeSegment(offset, "", "", key, "", result);
      throw newError(((String) result[0]).intern());
   }

   /**
    * Returns the exception without throwing it, so callers write throw newError(...). Its message
    * is the given text followed directly by the location from toString.
    */
   public final JsonException newError(String message) {
      JsonException error = new JsonException(new StringBuilder().append(message)
            .append(toString()).toString());
      int step = cursorLow + 3;
      cursorHigh = step % 128;
      return error;
   }

   /**
    * Same message as the public form, but keeps the underlying exception as the cause. readString
    * uses it for a bad hex escape.
    */
   private JsonException newError(String message, Throwable cause) {
      JsonException error = new JsonException(new StringBuilder().append(message)
            .append(toString()).toString(), cause);
      int step = cursorLow + 23;
      cursorHigh = step % 128;
      return error;
   }

   @Override
   public final String toString() {
      // Builds the location in four parts: a decoded label and position, a decoded label and
      // column, a decoded label and line, then a decoded suffix.
      StringBuilder builder = new StringBuilder();
      int offset = ViewConfiguration.getLongPressTimeout() >> 16;
      long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
      char key = (char) ((actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1) + 49490);
      Object[] result = new Object[1];
      decodeSegment(offset, "", "", key, "", result);
      builder.append(((String) result[0]).intern()).append(position);
      offset = 127 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
      result = new Object[1];
      decodeText(null, null, offset, "", result);
      builder.append(((String) result[0]).intern()).append(column);
      offset = Color.blue(0);
      long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
      key = (char) ((packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1) + 1611);
      result = new Object[1];
      decodeSegment(offset, "", "", key, "", result);
      builder.append(((String) result[0]).intern()).append(line);
      offset = 127 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
      result = new Object[1];
      decodeText(null, null, offset, "", result);
      String text = builder.append(((String) result[0]).intern()).toString();
      int step = cursorHigh + 79;
      cursorLow = step % 128;
      if (step % 2 == 0) {
         int length = ((Object[]) null).length;
      }
      return text;
   }

   // Decodes an obfuscated string and stores it in result[0].
   private static void decodeText(String charsText, int[] codes, int offset, String bytesText, Object[] result) {
      // Every throwable, including checked reflection exceptions, is caught at the end and
      // rethrown unchecked through sneakyThrow, so this method declares no exceptions.
      try {
         byte[] bytes = null;
         if (bytesText != null) {
            int step = rotationHigh + 53;
            rotationLow = step % 128;
            bytes = bytesText.getBytes("");
         }
         char[] chars = null;
         if (charsText != null) {
            int step = rotationHigh + 47;
            rotationLow = step % 128;
            chars = charsText.toCharArray();
         }
         DecodeState state = new DecodeState();
         // Each entry of the table is passed through a reflective call, and its char result is
         // stored in a fresh array that replaces the table for this call only. The static field is
         // not changed.
         char[] table = encodedChars;
         if (table != null) {
            int step = rotationHigh + 37;
            rotationLow = step % 128;
            int length = table.length;
            char[] mapped = new char[length];
            step = rotationHigh + 55;
            rotationLow = step % 128;
            int index = 0;
            while (index < length) {
               int round = rotationLow + 21;
               rotationHigh = round % 128;
               char value;
               if (round % 2 == 0) {
                  try {
                     Object[] args = {(int) table[index]};
                     // The reflective Method is looked up once and stored in
                     // ReflectionCache.methodCache under a fixed int key. Later calls find it in
                     // the cache and skip resolveClass and getMethod.
                     Object method = ReflectionCache.methodCache.get(-1476249362);
                     if (method == null) {
                        int classIndex = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 20;
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        long uptimeMillis = SystemClock.uptimeMillis();
                        method = ((Class) ReflectionCache.resolveClass(classIndex,
                              1847 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                              (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 13607)))
                              .getMethod("", int.class);
                        ReflectionCache.methodCache.put(-1476249362, method);
                     }
                     value = (Character) ((Method) method).invoke(null, args);
                  } catch (Throwable e) {
                     // Method.invoke wraps exceptions from the target. The cause is rethrown when
                     // there is one, so the original exception reaches the caller. This pattern
                     // repeats after each reflective call below.
                     Throwable cause = e.getCause();
                     if (cause != null) {
                        throw cause;
                     }
                     throw e;
                  }
                  mapped[index] = value;
                  index++;
               } else {
                  try {
                     Object[] args = {(int) table[index]};
                     Object method = ReflectionCache.methodCache.get(-1476249362);
                     if (method == null) {
                        method = ((Class) ReflectionCache.resolveClass(20
                              - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                              1846 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                              (char) ((android.os.Process.myPid() >> 22) + 13608))).getMethod("", int.class);
                        ReflectionCache.methodCache.put(-1476249362, method);
                     }
                     value = (Character) ((Method) method).invoke(null, args);
                  } catch (Throwable e) {
                     Throwable cause = e.getCause();
                     if (cause != null) {
                        throw cause;
                     }
                     throw e;
                  }
                  mapped[index] = value;
                  index >>= 1;
               }
            }
            table = mapped;
         }
         // The mask comes from passing xorKey to a reflective call. It is computed once per decode
         // and then applied to every output character.
         int key = xorKey;
         int mask;
         try {
            Object[] args = {key};
            Object method = ReflectionCache.methodCache.get(-1927004317);
            if (method == null) {
               method = ((Class) ReflectionCache.resolveClass(34 - View.getDefaultSize(0, 0),
                     (ViewConfiguration.getEdgeSlop() >> 16) + 1927, (char) View.combineMeasuredStates(0, 0)))
                     .getMethod("", int.class);
               ReflectionCache.methodCache.put(-1927004317, method);
            }
            mask = (Integer) ((Method) method).invoke(null, args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         // useForwardMode is tested before useReversedMode, and the codes array is used only when
         // both are false. Each form writes its result into result[0] and returns.
         if (useForwardMode) {
            state.length = bytes.length;
            char[] decoded = new char[state.length];
            state.index = 0;
            int step = rotationLow + 89;
            rotationHigh = step % 128;
            while (state.index < state.length) {
               int round = rotationLow + 19;
               rotationHigh = round % 128;
               if (round % 2 == 0) {
                  // On this branch the input is read from its last element backwards, the offset
                  // is added to it to pick a table entry, and the mask is subtracted from that
                  // entry.
                  decoded[state.index] = (char) (table[bytes[state.length - 1 - state.index] + offset] - mask);
                  try {
                     Object[] args = new Object[2];
                     args[1] = state;
                     args[0] = state;
                     // The reflective call receives the same DecodeState twice, and the loop
                     // relies on it to move state.index forward, since nothing else here changes
                     // it.
                     Object method = ReflectionCache.methodCache.get(1659753193);
                     if (method == null) {
                        int classIndex = View.MeasureSpec.makeMeasureSpec(0, 0) + 36;
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        method = ((Class) ReflectionCache.resolveClass(classIndex,
                              2230 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                              (char) View.MeasureSpec.makeMeasureSpec(0, 0)))
                              .getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(1659753193, method);
                     }
                     ((Method) method).invoke(null, args);
                  } catch (Throwable e) {
                     Throwable cause = e.getCause();
                     if (cause != null) {
                        throw cause;
                     }
                     throw e;
                  }
               } else {
                  decoded[state.index] = (char) (table[bytes[state.length * 1 % state.index] * offset] >> mask);
                  try {
                     Object[] args = new Object[2];
                     args[1] = state;
                     args[0] = state;
                     Object method = ReflectionCache.methodCache.get(1659753193);
                     if (method == null) {
                        method = ((Class) ReflectionCache.resolveClass(TextUtils.lastIndexOf("", '0', 0) + 37,
                              2230 - TextUtils.lastIndexOf("", '0'), (char) TextUtils.getCapsMode("", 0, 0)))
                              .getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(1659753193, method);
                     }
                     ((Method) method).invoke(null, args);
                  } catch (Throwable e) {
                     Throwable cause = e.getCause();
                     if (cause != null) {
                        throw cause;
                     }
                     throw e;
                  }
               }
            }
            result[0] = new String(decoded);
            return;
         }
         if (useReversedMode) {
            state.length = chars.length;
            char[] decoded = new char[state.length];
            state.index = 0;
            while (state.index < state.length) {
               int round = rotationLow + 61;
               rotationHigh = round % 128;
               if (round % 2 == 0) {
                  // Same reverse reading as the byte form, but here the offset is subtracted from
                  // each input char before it is used as a table index.
                  decoded[state.index] = (char) (table[chars[state.length - 1 - state.index] - offset] - mask);
                  try {
                     Object[] args = new Object[2];
                     args[1] = state;
                     args[0] = state;
                     Object method = ReflectionCache.methodCache.get(1659753193);
                     if (method == null) {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        method = ((Class) ReflectionCache.resolveClass((zoomControlsTimeout < 0L ? -1
                              : zoomControlsTimeout == 0L ? 0 : 1) + 35,
                              (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 2231,
                              (char) View.MeasureSpec.makeMeasureSpec(0, 0)))
                              .getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(1659753193, method);
                     }
                     ((Method) method).invoke(null, args);
                  } catch (Throwable e) {
                     Throwable cause = e.getCause();
                     if (cause != null) {
                        throw cause;
                     }
                     throw e;
                  }
               } else {
                  decoded[state.index] = (char) (table[chars[state.length % 1 / state.index] << offset] - mask);
                  try {
                     Object[] args = new Object[2];
                     args[1] = state;
                     args[0] = state;
                     Object method = ReflectionCache.methodCache.get(1659753193);
                     if (method == null) {
                        int classIndex = TextUtils.indexOf("", '0', 0) + 37;
                        float zero = PointF.length(0.0F, 0.0F);
                        method = ((Class) ReflectionCache.resolveClass(classIndex,
                              (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1) + 2231,
                              (char) View.resolveSizeAndState(0, 0, 0)))
                              .getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(1659753193, method);
                     }
                     ((Method) method).invoke(null, args);
                  } catch (Throwable e) {
                     Throwable cause = e.getCause();
                     if (cause != null) {
                        throw cause;
                     }
                     throw e;
                  }
               }
            }
            String text = new String(decoded);
            int step = rotationHigh + 91;
            rotationLow = step % 128;
            result[0] = text;
            return;
         }
         // Only this last form moves the index forward directly in the for loop. It applies the
         // same reverse, offset and mask rule.
         state.length = codes.length;
         char[] decoded = new char[state.length];
         for (state.index = 0; state.index < state.length; state.index++) {
            decoded[state.index] = (char) (table[codes[state.length - 1 - state.index] - offset] - mask);
         }
         result[0] = new String(decoded);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Decodes an obfuscated string and stores it in result[0].
   private static void decodeSegment(int shift, String seedText, String keyText, char seedKey, String cipherText,
         Object[] result) {
      // Works on copies of the seed and key text, so the input strings are left alone. The copies
      // need at least four seed characters (seed[level % 4]) and at least three key characters
      // (keys[2]).
      try {
         int step = rotationHigh + 15;
         rotationLow = step % 128;
         char[] cipher = null;
         if (cipherText != null) {
            cipher = cipherText.toCharArray();
            step = rotationHigh + 91;
            rotationLow = step % 128;
         }
         char[] keyChars = keyText != null ? keyText.toCharArray() : null;
         char[] seedChars = null;
         if (seedText != null) {
            step = rotationLow + 63;
            rotationHigh = step % 128;
            seedChars = seedText.toCharArray();
         }
         CipherState state = new CipherState();
         int seedLength = seedChars.length;
         char[] seed = new char[seedLength];
         int keyLength = keyChars.length;
         char[] keys = new char[keyLength];
         System.arraycopy(seedChars, 0, seed, 0, seedLength);
         System.arraycopy(keyChars, 0, keys, 0, keyLength);
         // The two adjustments are made once, before the loop. seedKey is XORed into the first
         // seed char, and shift is added to the third key char.
         seed[0] ^= seedKey;
         keys[2] += (char) shift;
         int cipherLength = cipher.length;
         char[] plain = new char[cipherLength];
         state.level = 0;
         // Each pass produces one output char. Two reflective calls on state give the indices
         // first and second, and a third updates state from a seed product and keys[first].
         while (state.level < cipherLength) {
            int first;
            try {
               Object[] args = {state};
               Object method = ReflectionCache.methodCache.get(-291663198);
               if (method == null) {
                  int classIndex = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 50;
                  float complex = TypedValue.complexToFloat(0);
                  method = ((Class) ReflectionCache.resolveClass(classIndex,
                        (complex > 0.0F ? 1 : complex == 0.0F ? 0 : -1) + 956,
                        (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 18012)))
                        .getMethod("", Object.class);
                  ReflectionCache.methodCache.put(-291663198, method);
               }
               // first is used to index keys, and second to index both seed and keys. The
               // reflective method has to return values inside those copies.
               first = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
            int second;
            try {
               Object[] args = {state};
               Object method = ReflectionCache.methodCache.get(-55994286);
               if (method == null) {
                  method = ((Class) ReflectionCache.resolveClass(Gravity.getAbsoluteGravity(0, 0) + 19,
                        (ViewConfiguration.getFadingEdgeLength() >> 16) + 1788,
                        (char) (30806 - (ViewConfiguration.getKeyRepeatTimeout() >> 16))))
                        .getMethod("", Object.class);
                  ReflectionCache.methodCache.put(-55994286, method);
               }
               second = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
            int product = seed[state.level % 4] * 32718;
            char keyChar = keys[first];
            try {
               Object[] args = new Object[3];
               args[2] = (int) keyChar;
               args[1] = product;
               args[0] = state;
               Object method = ReflectionCache.methodCache.get(-1869320953);
               if (method == null) {
                  method = ((Class) ReflectionCache.resolveClass(Color.blue(0) + 33,
                        (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 1204,
                        (char) (ImageFormat.getBitsPerPixel(0) + 23945)))
                        .getMethod("", Object.class, int.class, int.class);
                  ReflectionCache.methodCache.put(-1869320953, method);
               }
               ((Method) method).invoke(null, args);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
            int nextProduct = seed[second] * 32718;
            char nextKey = keys[first];
            char mixed;
            try {
               Object[] args = new Object[2];
               args[1] = (int) nextKey;
               args[0] = nextProduct;
               Object method = ReflectionCache.methodCache.get(-1607158231);
               if (method == null) {
                  method = ((Class) ReflectionCache.resolveClass(28 - TextUtils.getCapsMode("", 0, 0),
                        311 - (android.os.Process.myPid() >> 22), (char) Color.argb(0, 0, 0, 0)))
                        .getMethod("", int.class, int.class);
                  ReflectionCache.methodCache.put(-1607158231, method);
               }
               // The mixed char is written back into keys[second], and state.letter into
               // seed[second], so every pass changes the arrays that later passes read.
               mixed = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
            keys[second] = mixed;
            seed[second] = state.letter;
            int at = state.level;
            char cipherChar = cipher[state.level];
            // The output char is the updated seed[second] XORed with the cipher char and with the
            // three static key fields, each first XORed with the same 64-bit constant. The int
            // result is then narrowed to a char.
            plain[at] = (char) (int) (seed[second] ^ cipherChar ^ (keyLongPart ^ 0xcb43f566d886b027L)
                  ^ (int) (keyIntPart ^ 0xcb43f566d886b027L) ^ (char) (int) (keyCharPart ^ 0xcb43f566d886b027L));
            state.level++;
         }
         result[0] = new String(plain);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Type erasure makes this cast unchecked, so a checked throwable leaves without being
      // declared. The RuntimeException return type lets callers write throw sneakyThrow(...),
      // which the compiler treats as ending that path.
      throw (T) thrown;
   }
}
