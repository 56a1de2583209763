/*
 * Checks single keys of a Gson JsonObject configuration against expected values: each public check
 * reads the key through getJsonElement, converts it with getString or getInteger where needed, and
 * passes its condition to rejectIf. Every check returns true when the configuration must be
 * rejected, and logs its message as an error in that case.
 */
package com.mitetia.sdk.common.utils;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.constants.LogTags;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ConfigValidator
{
  public static boolean rejectIfIntegerEquals(JsonObject o, String key, Integer expect, String rejectMsg)
  {
    Integer value = getInteger(o, key);
    return rejectIf(Util.compareIntegers(value, expect), rejectMsg);
  }

  public static boolean rejectIfKeyMissing(JsonObject o, String key, String rejectMsg)
  {
    JsonElement element = getJsonElement(o, key);
    return rejectIf(element == null, rejectMsg);
  }

  public static boolean rejectIfStringNotEquals(JsonObject o, String key, String expect, String rejectMsg)
  {
    String value = getString(o, key);
    return rejectIf(!Util.compareStrings(value, expect), rejectMsg);
  }

  /**
   * Single exit for all checks: the message is logged only when b is true, and b is returned
   * unchanged, so true always means rejected.
   */
  private static boolean rejectIf(boolean b, String rejectMsg)
  {
    if (b)
    {
      SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.SDK_LIB, rejectMsg);
    }
    return b;
  }

  /**
   * Yields null for a null object, a blank key or an absent key, which the missing, present and
   * null checks all treat as one case.
   */
  private static JsonElement getJsonElement(JsonObject o, String key)
  {
    return o != null && !Util.isBlank(key) ? o.get(key) : null;
  }


  public static boolean rejectIfIntegerNotEquals(JsonObject o, String key, Integer expect, String rejectMsg)
  {
    Integer value = getInteger(o, key);
    return rejectIf(!Util.compareIntegers(value, expect), rejectMsg);
  }

  private static String getString(JsonObject o, String key)
  {
    JsonElement jsonElement = getJsonElement(o, key);
    // A number converts to its text, so 3 becomes "3"; a value that cannot be read as a string is
    // logged and gives null.
    if (jsonElement != null && !Util.isBlank(key))
    {
      try
      {
        return jsonElement.getAsString();
      }
      catch (ClassCastException | IllegalStateException ex)
      {
        SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.SDK_LIB,
                "Caught an exception while parsing Configuration json. ex: " + ex.getMessage());
      }
    }
    return null;
  }

  private static Integer getInteger(JsonObject o, String key)
  {
    JsonElement jsonElement = getJsonElement(o, key);
    if (jsonElement != null && !Util.isBlank(key))
    {
      try
      {
        // Gson also parses string primitives here, so "12" gives 12, while "abc" throws
        // NumberFormatException and ends in null.
        return jsonElement.getAsInt();
      }
      catch (ClassCastException | IllegalStateException | NumberFormatException ex)
      {
        SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.SDK_LIB,
                "Caught an exception while parsing Configuration json. ex: " + ex.getMessage());
      }
    }
    return null;
  }

  public static boolean rejectIfKeyPresents(JsonObject o, String key, String rejectMsg)
  {
    JsonElement element = getJsonElement(o, key);
    return rejectIf(element != null, rejectMsg);

  }


  public static boolean rejectValueIfEquals(JsonObject o, String key, String reject, String rejectMsg)
  {
    String value = getString(o, key);
    return rejectIf(Util.compareStrings(value, reject), rejectMsg);
  }

  public static boolean rejectValueIfNull(JsonObject o, String key, String rejectMsg)
  {
    JsonElement element = getJsonElement(o, key);
    return rejectIf(element == null, rejectMsg);

  }


}
