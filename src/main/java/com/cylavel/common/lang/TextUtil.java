package com.cylavel.common.lang;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class TextUtil {
  private static final String whitespaceRegex = "\\s";
  private static final String[] plainSymbols = { "/", "|" };
  /**
   * Maps regex source to its compiled Pattern for compilePattern; entries are never removed.
   */
  private static final Map<String, Pattern> patternCache = new ConcurrentHashMap<>();
  /**
   * Index-aligned with plainSymbols: "/" becomes "/s" and "|" becomes "/p". "/" is escaped too, so
   * "/0" and "/e" in the output can only be markers.
   */
  private static final String[] escapedSymbols = { "/s", "/p" };
  private static final Pattern whitespacePattern = Pattern.compile(whitespaceRegex);
  private static final Pattern nonNumericPattern = Pattern.compile("[^\\d.]");
  private static final Pattern positiveIntPattern = Pattern.compile("^[1-9]\\d*$");
  private static final Pattern phonePattern = Pattern.compile(
    "^\\d{3}-\\d{3}-\\d{4}$" +
    "|^1-\\d{3}-\\d{3}-\\d{4}$" +
    "|^\\d{10}$" +
    "|^1\\d{10}$");

  private TextUtil() {
  }

  public static String leftPad(String str, int size) {
    return StringUtils.leftPad(str, size, '0');
  }

  public static String leftPadNumber(int number, int length) {
    return leftPad(Integer.toString(number), length);
  }

  /**
   * Replaces every occurrence of {@code from} in {@code s} with {@code to}.
   */
  public static String replaceAll2(String s, String from, String to) {
    // Each match is replaced and the search resumes after it, so text inserted by "to" is never
    // scanned again.
    return StringUtils.replace(s, from, to);
  }

  /**
   * Calls toString if non-null or return "".
   *
   * @return Never null
   */
  public static String toStringOrEmpty(Object obj) {
    if (obj == null) {
      return "";
    }
    String s = obj.toString();
    return s != null ? s : "";
  }

  public static boolean isEmail(String dest) {
    int atPos = dest.lastIndexOf('@');
    return atPos >= 0 && dest.substring(0, atPos).length() >= 1 &&
      dest.substring(atPos + 1).length() >= 1;
  }

  public static boolean isPhoneNumber(String phoneNo) {
    return phonePattern.matcher(phoneNo).matches();
  }

  public static String toUpperOrNull(String s) {
    return s == null ? null : s.toUpperCase();
  }

  /**
   * Keeps the last leaveLast characters and masks the rest, e.g. ("123456789", '*', 4) gives
   * "*****6789". If leaveLast is at least the length, s is returned unmasked.
   */
  public static String maskAllButLast(String s, char mask, int leaveLast) {
    if (leaveLast == 0 || s == null) {
      return s;
    }
    String delimiter = repeat(mask, s.length() - leaveLast);
    return delimiter + StringUtils.right(s, leaveLast);
  }

  public static String repeat(char c, int times) {
    if (times <= 0) {
      return "";
    }
    char[] buffer = new char[times];
    for (int i = 0; i < times; i++) {
      buffer[i] = c;
    }
    return new String(buffer);
  }

  public static boolean isZipCode(CharSequence value) {
    return compilePattern("^\\d{5}\\s?\\p{Punct}?\\s?(?:\\d{4})?$").matcher(value).matches();
  }

  /**
   * Two threads may both miss and compile the same regex; the later put replaces an equal Pattern,
   * so callers still get a working result.
   */
  public static Pattern compilePattern(String regex) {
    Pattern ret = patternCache.get(regex);
    if (ret == null) {
      ret = Pattern.compile(regex);
      patternCache.put(regex, ret);
    }
    return ret;
  }

  // Luhn checksum: every second digit from the right is doubled
  public static boolean isValidLuhn(final String number) {
    // Every character must be a digit, or parseInt throws NumberFormatException. For example,
    // "79927398713" sums to 70 and is valid.
    final int L = number.length();
    boolean odd = false;
    int sum = 0;
    for (int i = L - 1; i >= 0; i--) {
      int digit = Integer.parseInt(number.substring(i, i + 1));
      // odd is flipped before it is tested, so the rightmost digit is not doubled and the second
      // from the right is.
      if (!(odd = !odd)) {
        digit *= 2;
        if (digit > 9) {
          // Equals the sum of the doubled value's digits, e.g. 8*2=16 gives 6+1=7.
          digit = (digit % 10) + 1;
        }
      }
      sum += digit;
    }
    return sum % 10 == 0;
  }

  public static boolean containsListItem(CharSequence list, String item) {
    if (list == null || item == null) {
      return false;
    }
    // The item must be non-empty and free of commas.
    com.google.common.base.Preconditions.checkArgument(!item.isEmpty() && !item.contains(","));
    int i = -1;
    // Matches ignore case and are only accepted as whole comma-separated entries. Spaces around an
    // entry are skipped, so "a, b ,c" contains "b" but not "a, b".
    for (int n = 0; (i = StringUtils.indexOfIgnoreCase(list, item, n)) != -1; n = i + 1) {
      int j = i - 1;
      for (; j >= 0; j--) {
        char c = list.charAt(j);
        // Stops at the first character that is not a space; only a comma there, or the string
        // edge, counts as a boundary.
        if (c == ',' || c != ' ') {
          break;
        }
      }
      if (j >= 0 && list.charAt(j) != ',') {
        continue;
      }
      j = i + item.length();
      for (; j < list.length(); j++) {
        char c = list.charAt(j);
        if (c == ',' || c != ' ') {
          break;
        }
      }
      if (j < list.length() && list.charAt(j) != ',') {
        continue;
      }
      return true;
    }
    return false;
  }

  public static String formatAmount(String amountStr) {
    com.google.common.base.Preconditions.checkNotNull(amountStr);

    // Only plain unsigned decimals pass: no sign, exponent, grouping or leading dot.
    if (!compilePattern("\\d+(\\.\\d+)?").matcher(amountStr).matches()) {
      throw new NumberFormatException();
    }
    BigDecimal amount = new BigDecimal(amountStr);
    // Values above 1e15 are rejected. Rounding is half-up to two places, e.g. "12.345" gives
    // "12.35" and "7" gives "7.00".
    if (amount.doubleValue() > 1e15) {
      throw new NumberFormatException();
    }
    return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
  }

  public static <T extends CharSequence> T firstNonBlank(T str1, T str2) {
    return StringUtils.isNotBlank(str1) ? str1 : str2;
  }

  public static <T extends CharSequence> T firstNonBlank(T str1, T str2, T str3) {
    return StringUtils.isNotBlank(str1) ? str1 : firstNonBlank(str2, str3);
  }

  public static boolean allEmpty(CharSequence... css) {
    for (CharSequence cs : css) {
      if (!StringUtils.isEmpty(cs)) {
        return false;
      }
    }
    return true;
  }

  public static boolean isPositiveInteger(CharSequence cs) {
    return positiveIntPattern.matcher(cs).matches();
  }

  public static String removeWhitespace(CharSequence str) {
    return whitespacePattern.matcher(str).replaceAll("");
  }

  public static String parenthesize(String s) {
    return "(" + s + ")";
  }

  public static String joinPath(String s0, String... s) {
    // Separators are normalised to one slash and blank parts are skipped, e.g. ("a/", "/b/", "",
    // "c") gives "a/b/c".
    StringBuilder path = new StringBuilder(StringUtils.removeEnd(s0, "/"));
    for (String part : s) {
      if (!StringUtils.isBlank(part)) {
        String rest = StringUtils.removeEnd(StringUtils.removeStart(part, "/"), "/");
        path.append("/").append(rest);
      }
    }
    return path.toString();
  }

  public static String highlightMatches(CharSequence str, String pattern) {
    // The pattern is compiled on every call without the cache, and each match is wrapped in the
    // markup.
    Pattern r = Pattern.compile(pattern);
    Matcher m = r.matcher(str);
    return m.replaceAll("<sup><small>$0</small></sup>");
  }

  public static boolean matchesWordPrefix(String source, CharSequence prefix) {
    if (StringUtils.startsWithIgnoreCase(source, StringUtils.trimToEmpty(prefix.toString()))) {
      return true;
    }
    String[] words = StringUtils.split(source);
    for (String word : words) {
      if (StringUtils.startsWithIgnoreCase(word, StringUtils.trimToEmpty(prefix.toString()))) {
        return true;
      }
    }
    return false;
  }

  public static int countOccurrences(String s, String phrase) {
    if (StringUtils.isEmpty(s) || StringUtils.isEmpty(phrase)) {
      return 0;
    }
    int count = 0;
    // Matches do not overlap: ("aaaa", "aa") counts 2.
    for (int n = 0; ; n += phrase.length(), count++) {
      n = s.indexOf(phrase, n);
      if (n == -1) {
        break;
      }
    }
    return count;
  }

  public static String capitalize(String s) {
    if (!StringUtils.isEmpty(s)) {
      s = s.substring(0, 1).toUpperCase().concat(s.substring(1));
    }
    return s;
  }

  public static String uncapitalize(String s) {
    if (!StringUtils.isEmpty(s)) {
      s = s.substring(0, 1).toLowerCase().concat(s.substring(1));
    }
    return s;
  }

  public static String toConstantName(String identifier) {
    return identifier == null ? null : trim(identifier).toUpperCase()
      .replace(' ', '_').replace("'", "");
  }

  public static String[] toConstantNames(String[] names) {
    String[] constants = new String[names.length];
    for (int i = 0; i < names.length; i++) {
      constants[i] = toConstantName(names[i]);
    }
    return constants;
  }

  public static String trim(String s) {
    return (String) trimSequence(s);
  }

  /**
   * Removes any non-numeric characters but preservers any periods;
   *
   * @param text Input
   * @return Text given without non-numeric characters
   */
  @Nullable
  public static String stripNonNumeric(@Nullable CharSequence text) {
    if (text == null) return null;
    String ret = nonNumericPattern.matcher(text).replaceAll("");
    return ret;
  }

  /**
   * Trims whitespaces from the given string. If the string has no leading or
   * trailing whitespace it is returned as is to avoid the creation of a new
   * string.
   *
   * @param string the string to trim
   * @return the trimmed string or the same string if there is no leading or
   * trailing whitespace, <code>null</code> if <code>string</code> was
   * <code>null</code>
   */
  public static CharSequence trimSequence(CharSequence string) {
    if (string == null) {
      return null;
    }
    int start = 0;
    int end = string.length() - 1;
    while (start < string.length() && Character.isWhitespace(string.charAt(start))) {
      start++;
    }
    // An all-whitespace input leaves start at the length, so subSequence returns an empty
    // sequence.
    while (end > start && Character.isWhitespace(string.charAt(end))) {
      end--;
    }
    if (start != 0 || end != string.length() - 1) {
      string = string.subSequence(start, end + 1);
    }
    return string;
  }

  /**
   * This method converts the dashes of a given value into underscores.
   *
   * @param value Any value
   * @return The given value with dashes converted to underscores or {@code null} in case value is {@code
   * null}.
   */
  public static String dashesToUnderscores(String value) {
    if (value == null) {
      return null;
    }
    return value.replace('-', '_');
  }

  @Nonnull
  public static String joinNonBlank(@Nullable String separator, CharSequence... strings) {
    if (strings == null || strings.length == 0) {
      return "";
    }
    if (separator == null) {
      separator = "";
    }
    StringBuilder builder = new StringBuilder();
    for (CharSequence string : strings) {
      if (StringUtils.isNotBlank(string)) {
        if (builder.length() > 0) {
          builder.append(separator);
        }
        builder.append(string);
      }
    }
    return builder.toString();
  }

  /**
   * Encodes a string array into a single string.
   * <p/>
   * Elements in the passed in array can be decoded back to the original array using the
   * {@link #decodeArray(String)} method.
   *
   * @param array the array to encode, can have null elements
   * @return the encoded array
   * @see #decodeArray(String)
   */
  public static String encodeArray(String[] array) {
    if (array == null) {
      return null;
    }
    // "/e" marks an empty array so it can be told apart from an array holding one element.
    if (array.length == 0) {
      return "/e";
    }
    StringBuilder sb = new StringBuilder();
    for (String s : array) {
      sb.append('|');
      if (s == null) {
        // "/0" stands for a null element; a real "/" in a string is escaped to "/s", so a string
        // "/0" never produces this marker.
        sb.append("/0");
      } else {
        sb.append(StringUtils.replaceEach(s, plainSymbols, escapedSymbols));
      }
    }
    return sb.substring(1);
  }

  /**
   * Decodes a single string array into an array.
   * <p/>
   * This is the opposite of the {@link #encodeArray(String[])} method. Refer to this method for more
   * docs.
   *
   * @param array the array to decode
   * @return a decoded array
   * @see #encodeArray(String[])
   */
  public static String[] decodeArray(String array) {
    if (array == null) {
      return null;
    }
    if (array.equals("/e")) {
      return ArrayUtils.EMPTY_STRING_ARRAY;
    }
    // The split keeps empty tokens so empty-string elements survive, e.g. "a/sb|/0" gives {"a/b",
    // null}.
    String[] split = array.isEmpty() ? new String[] { "" } : StringUtils.splitPreserveAllTokens(array,
      '|');
    String[] result = new String[split.length];
    for (int i = 0; i < split.length; i++) {
      result[i] = split[i].equals("/0") ? null : StringUtils.replaceEach(split[i], escapedSymbols,
        plainSymbols);
    }
    return result;
  }

  static Map<String, String> parseQuery(String query) {
    Map<String, String> m = new HashMap<>();
    if (StringUtils.isEmpty(query)) return m;
    // Pairs without exactly one non-empty key and value around '=' are dropped; a repeated key
    // keeps its last value.
    for (String kvpair : StringUtils.split(query, '&')) {
      final String[] kv = StringUtils.split(kvpair, '=');
      if (kv.length == 2) {
        m.put(StringUtils.trim(kv[0]), StringUtils.trim(kv[1]));
      }
    }
    return m;
  }

  public static String[] splitWords(String s) {
    List<String> result = new ArrayList<>();
    for (String candidate : s.split(whitespaceRegex)) {
      if (StringUtils.isNotBlank(candidate)) {
        result.add(candidate);
      }
    }
    return result.toArray(new String[0]);
  }

  public static String digitsOnly(@Nullable CharSequence text) {
    return stripNonNumeric(text);
  }

  public static String replaceAll(String s, String from, String to) {
    return replaceAll2(s, from, to);
  }
}
