/*
 * Fetches the bodies of one or more URLs on a background thread and gives a callback a map from
 * each fetched URL to its trimmed body. doInBackground passes the URLs to fetchAll, which calls
 * fetchContent for each one in turn. fetchAll always returns a map, which onPostExecute forwards
 * through deliverResult to the callback set with setCallback. Each failed URL is logged and
 * reported, and an "ERROR" entry appears only when no URL succeeded.
 */
package com.mitetia.sdk.cxMeasure.tracker.tasks;

import android.os.AsyncTask;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.analytics.SdkFacade;
import com.mitetia.sdk.common.payload.TypedEvent;
import com.mitetia.sdk.common.utils.Util;
import com.mitetia.sdk.common.constants.LogTags;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MapFetchTask extends AsyncTask {
  private ResultCallback<Map<String, String>> callback;

  /**
   * Retrieves the url content
   *
   * @param url the URL to fetch
   * @return the remote data from the URL
   */
  private String fetchContent(String url) throws IOException {
    InputStream inputStream = null;
    BufferedReader br = null;
    HttpURLConnection conn = null;
    StringBuilder sb = new StringBuilder();
    try {
      conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
      String line;
      inputStream = new BufferedInputStream(conn.getInputStream());
      br = new BufferedReader(new InputStreamReader(inputStream));
      // readLine strips line terminators, so the lines are joined with nothing between them; a
      // body of "a\nb" becomes "ab".
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }

    } catch (IOException e) {
      SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.TRIGGER_CODE, String.format("Attempted HTTP GET to: %s", url));
      SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.TRIGGER_CODE, e.getMessage(), e);
      // Rethrowing lets fetchAll skip this URL and count it as failed instead of storing a partial
      // body.
      throw new IOException(e);
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
      if (inputStream != null) {
        inputStream.close();
      }
      if (br != null) {
        try {
          br.close();
        } catch (Exception e) {
          SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.TRIGGER_CODE, e.getMessage(), e);
        }
      }
    }
    SdkLogger.logWhenEnabled(SdkLogger.LogLevel.INFO, LogTags.TRIGGER_CODE, String.format(Locale.CANADA, "HTTP GET to %s returned code: %d", url, conn.getResponseCode()));

    return sb.toString();
  }

  protected Map<String, String> fetchAll(String... urls) {
    Thread.currentThread().setName(getClass().getSimpleName());
    Map<String, String> result = new HashMap<>();
    // Stays true only if no URL could be fetched
    boolean error = true;
    String urlForError = null;
    Util.setGlobalThreadStatsTag();
    for (String url : urls) {
      try {
        String content = fetchContent(url);
        if (content != null) {
          result.put(url, content.trim());
        }
        // Any single success clears the flag; for URLs a, b and c where a and b fail and c
        // succeeds, the map holds only c's entry and no "ERROR" key.
        error = false;
      } catch (IOException e) {
        // This is overwritten on each failure, so after the loop it holds the last URL that
        // failed.
        urlForError = url;
        SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.TRIGGER_CODE, String.format("Attempted HTTP GET to: %s", url));
        SdkFacade.reportClientError(new TypedEvent(TypedEvent.SdkEventType.TrackerError).putProperty("fs_reason", (Object) urlForError));
      }
    }

    // With no URLs at all the flag also stays true, so the result is a single "ERROR" entry mapped
    // to null.
    if (error) {
      result.put("ERROR", urlForError);
    }

    return result;
  }

  public void setCallback(ResultCallback<Map<String, String>> callback) {
    this.callback = callback;
  }

  /**
   * Called from onPostExecute, so the callback runs where AsyncTask delivers results; with no
   * callback set, the result is dropped.
   */
  protected void deliverResult(Map<String, String> result) {
    super.onPostExecute(result);
    if (callback != null) {
      callback.onComplete(result);
    }
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // The params array must be a String[] at runtime for this cast to succeed.
    return fetchAll((String[]) params);
  }

  @Override
  protected void onPostExecute(Object o) {
    //Result will be a non null map
    deliverResult((Map<String, String>) o);
  }

  public interface ResultCallback<T> {
    /**
     * Called when the response is received from the server
     *
     * @param result - the result returned from the server
     */
    void onComplete(T result);
  }
}
