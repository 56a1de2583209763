/*
 * Lazily created, process-wide holder of replay settings. Base URL and protocol are read from
 * Environment once, when the instance is built, and can then be overridden by the setters; the
 * other getters read Environment on every call. The version is parsed at construction, and
 * tearDown drops the instance so the next getInstance reloads everything.
 */
package com.mitetia.sdk.common.utils;

import com.mitetia.sdk.common.environment.Environment;
import com.mitetia.sdk.common.environment.BaseEnvironment.EnvironmentKey;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplayConfig
{
  private static ReplayConfig instance;
  protected String baseUrl;
  protected String protocol;
  private String version;

  private ReplayConfig() {
    loadSettings();
  }

  public static ReplayConfig getInstance()
  {
    if (instance == null)
    {
      instance = new ReplayConfig();
    }
    return instance;
  }

  private void loadSettings() {
    baseUrl = Environment.getAsString(EnvironmentKey.FORESEE_SDK_REPLAY_BASE_URL);
    protocol = Environment.getAsString(EnvironmentKey.FORESEE_SDK_REPLAY_SERVICE_PROTOCOL);
    String sdkVersion = Environment.getAsString(EnvironmentKey.FORESEE_SDK_VERSION);

    parseVersion(sdkVersion);
  }

  public void parseVersion(String sdkVersion) {
    // Alternatives are tried in order at each position, so the three-part form wins:
    // "sdk-6.2.1-beta" yields "6.2.1". If nothing matches, version keeps its earlier value.
    Pattern pattern = Pattern.compile ("[0-9]+.[0-9]+.[0-9]+|[0-9]+.[0-9]+|[0-9]+");
    Matcher matcher = pattern.matcher(sdkVersion);
    if (matcher.find()) {
      // keep only the numeric version part
      this.version = matcher.group();
    }
  }
  
  public void setBaseUrl( String baseUrl ) {
    this.baseUrl = baseUrl;
  }
  
  public void setProtocol( String protocol ) {
    this.protocol = protocol;
  }

  public String getEnvironment() {
    return Environment.getAsString(EnvironmentKey.FORESEE_SDK_ENV);
  }

  public String getReplayUrl(){
    // Built from the current field, so a value set by setBaseUrl takes effect here immediately.
    return baseUrl + "/rec/rest";
  }

  public String getBaseUrl(){
    return baseUrl;
  }

  public String getSdkVersion(){
    return Environment.getAsString(EnvironmentKey.FORESEE_SDK_VERSION);
  }

  public int getJsonVersion(){
    return Environment.getAsInt(EnvironmentKey.FORESEE_SDK_REPLAY_JSON_VERSION);
  }

  public float getStorageLimit(){
    return Environment.getAsFloat(EnvironmentKey.FORESEE_SDK_REPLAY_STORAGE_LIMIT);
  }

  public float getFreeSpaceLimit(){
    return Environment.getAsFloat(EnvironmentKey.FORESEE_SDK_REPLAY_FREE_SPACE_LIMIT);
  }

  public String getEventContentType(){
    return Environment.getAsString(EnvironmentKey.FORESEE_SDK_REPLAY_EVENT_CONTENT_TYPE);
  }

  public String getProtocol() {
    return protocol;
  }

  /**
   * Holds only the parsed numeric part; getSdkVersion returns the full environment string.
   */
  public String getVersion() {
    return version;
  }

  public void tearDown() {
    instance = null;
  }

}
