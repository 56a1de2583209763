package com.mitetia.sdk.cxMeasure.tracker.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.utils.Util;
import com.mitetia.sdk.common.constants.LogTags;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class HttpAsyncTask<T> extends AsyncTask<String, Void, T> {
  public static final int CONNECT_TIMEOUT = 5 * 1000;
  private static final int SOCKET_TIMEOUT = 5 * 1000;
  private final String userAgent;
  private AsyncCallback<T> callback;
  private RequestMethod requestMethod;
  private Throwable thrown;

  /**
   * Constructor.
   *
   * @param requestMethod the type of request that will be used (i.e. GET or
   *                      POST)
   * @param userAgent     the 'User-Agent' header
   */
  protected HttpAsyncTask(RequestMethod requestMethod, String userAgent) {
    this.userAgent = userAgent;
    this.requestMethod = requestMethod;
  }

  /**
   * Setups up the GET connection defined in the URL
   *
   * @param url the URL to send the request to
   * @return a connection to the server
   */
  private HttpURLConnection connectionForGetRequest(String url) throws IOException {
    // The encoded parameters are appended directly, so the caller's URL must already end in "?" or
    // "&" for them to form a query string; with no parameters the URL is used unchanged.
    url = url + getDataString();
    // Create connection
    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
    urlConnection.setRequestMethod("GET");
    setCommonRequestProperties(urlConnection);
    return urlConnection;
  }

  /**
   * Setups up the POST connection defined in the URL
   *
   * @param url the URL to send the request to
   * @return a connection to the server
   */
  private HttpURLConnection connectionForPostRequest(String url) throws IOException {
    String urlParameters = getDataString();
    // Counts chars, not UTF-8 bytes; this matches the written body because URLEncoder output is
    // pure ASCII.
    int postDataLength = urlParameters.length();
    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());

    // Sets timeouts and User-Agent before getOutputStream(), which opens the connection;
    // properties set after that point would throw IllegalStateException.
    setCommonRequestProperties(urlConnection);
    urlConnection.setDoOutput(true);
    urlConnection.setInstanceFollowRedirects(false);
    urlConnection.setRequestMethod("POST");
    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    urlConnection.setRequestProperty("charset", "utf-8");
    urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));

    // Writing the body here means the request is already sent before doRequest calls connect(),
    // which is then a no-op for POST.
    OutputStream os = urlConnection.getOutputStream();
    BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
    wr.write(urlParameters);
    wr.flush();
    wr.close();
    os.close();

    return urlConnection;
  }

  /**
   * Performs the request to the URL and processes the response
   *
   * @param urlString the URL to perform the request
   * @return the processed response, or null if the request failed
   */
  private T doRequest(String urlString) {
    HttpURLConnection urlConnection = null;
    T result = null;
    try {

      // A null requestMethod throws NullPointerException from the switch, which neither catch
      // block handles.
      switch (requestMethod) {
        case POST: {
          urlConnection = connectionForPostRequest(urlString);
          break;
        }
        case GET: {
          urlConnection = connectionForGetRequest(urlString);
          break;
        }
      }

      urlConnection.connect();

      // For HTTP error statuses getInputStream() throws IOException, so processResponse only ever
      // sees successful responses; the failure path reports through thrown instead.
      InputStream inputStream = urlConnection.getInputStream();
      SdkLogger.logWhenEnabled(SdkLogger.LogLevel.INFO, LogTags.TRIGGER_CODE, String.format(Locale.CANADA, "HTTP GET to %s returned code: %d", urlString, urlConnection.getResponseCode()));
      result = processResponse(inputStream, urlConnection.getResponseCode());

    } catch (SocketTimeoutException e) {
      SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.TRIGGER_CODE, String.format(Locale.CANADA, "Attempted HTTP GET to: %s socket timed out", urlString));
      SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.TRIGGER_CODE, e.getMessage(), e);
      // Kept so onPostExecute can pass the cause to onFailure when the result is null.
      thrown = e;
    } catch (IOException e) {
      e.printStackTrace();
      SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.TRIGGER_CODE, String.format(Locale.CANADA, "Attempted HTTP GET to: %s", urlString));
      SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.TRIGGER_CODE, e.getMessage(), e);
      thrown = e;
    } finally {
      // Null only if opening the connection itself failed.
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return result;
  }

  /**
   * Constructs the structured params into a URL encoded query string
   *
   * @return the URL encoded query string
   */
  private String getDataString() throws UnsupportedEncodingException {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    // Parameters are emitted in insertion order; duplicate keys are sent repeatedly, e.g. a=1&a=2.
    for (Pair<String, String> param : params) {
      if (first) {
        first = false;
      } else {
        result.append("&");
      }
      result.append(URLEncoder.encode(param.first, "UTF-8"));
      result.append("=");
      result.append(URLEncoder.encode(param.second, "UTF-8"));
    }

    return result.toString();
  }

  /**
   * Processes the server response and returns the result
   * Classes extending the HttpAsyncTask superclass must implement
   * this function.
   *
   * @param inputStream  the server's response to the request.
   * @param responseCode the HTTP response code of the request
   * @return the processed result, or null on failure
   */
  protected abstract T processResponse(InputStream inputStream, int responseCode);

  /**
   * Applies common settings for requests. Currently applies:
   *
   * <ul>
   * <li>Connect timeout: as defined by the constant {@link HttpAsyncTask#CONNECT_TIMEOUT}</li>
   * <li>Read timeout: as defined by the constant {@link HttpAsyncTask#SOCKET_TIMEOUT}</li>
   * <li>'User-Agent' request header with the {@link HttpAsyncTask#userAgent} value</li>
   * </ul>
   *
   * @param connection the connection to apply the settings to
   */
  private void setCommonRequestProperties(HttpURLConnection connection) {
    connection.setConnectTimeout(CONNECT_TIMEOUT);
    connection.setReadTimeout(SOCKET_TIMEOUT);
    connection.setRequestProperty("User-Agent", userAgent);
  }

  /**
   * Shared by GET and POST; the list is never cleared, so adding parameters after execution has no
   * effect on the request already built.
   */
  List<Pair<String, String>> params = new ArrayList<>();

  /**
   * Add a parameter to the querystring for the call
   *
   * @param key   - the name of the querystring to set
   * @param value - the value to set the querystring to
   */
  public void addParameter(String key, String value) {
    params.add(new Pair<>(key, value));
  }

  /**
   * Override from {@link AsyncTask#doInBackground(Object[])}
   *
   * @param urls collection of URLs. No more than one is expected, and only the first will
   *             be used
   */
  @Override
  protected T doInBackground(String... urls) {
    // Names the thread after the class and the last 30 characters of the URL, e.g. a 50-char URL
    // keeps chars 20..49; shorter URLs are kept whole. Throws if urls is empty.
    Thread.currentThread().setName(getClass().getSimpleName() + ":" + urls[0].substring(Math.max(0, urls[0].length() - 30), urls[0].length()));
    Util.setGlobalThreadStatsTag();
    return doRequest(urls[0]);
  }

  /**
   * Gets the current callback, which will be used in the
   * {@link AsyncTask#onPostExecute(Object)} function.
   *
   * @return the callback
   */
  public AsyncCallback<T> getCallback() {
    return callback;
  }

  /**
   * Gets the request method
   * @return the request method
   */
  public RequestMethod getRequestMethod() {
    return requestMethod;
  }

  /**
   * Override form {@link AsyncTask#onPostExecute(Object)}
   *
   * @param result - the result of the request
   */
  @Override
  protected void onPostExecute(T result) {
    super.onPostExecute(result);
    // A null result means failure, so a processResponse that legitimately returns null is reported
    // through onFailure, with thrown possibly null when no exception occurred.
    if (callback != null) {
      if (result != null) {
        callback.onComplete(result);
      } else {
        callback.onFailure(thrown);
      }
    }
  }

  /**
   * Sets the callback, to be used within the {@link AsyncTask#onPostExecute(Object)}
   * function.
   *
   * @param callback the callback to set
   */
  public void setCallback(AsyncCallback<T> callback) {
    this.callback = callback;
  }

  /**
   * The callback notified with the outcome of the request.
   *
   * @param <T> the type of response that is returned from the server
   */
  public interface AsyncCallback<T> {
    /**
     * Called when the response is received from the server
     *
     * @param result - the result returned from the server
     */
    void onComplete(T result);

    /**
     * Called when a failure occurs
     *
     * @param throwable the throwable associated with the failure
     */
    void onFailure(Throwable throwable);
  }

  /**
   * Sets the request method
   *
   * @param requestMethod the request method to set
   */
  public void setRequestMethod(RequestMethod requestMethod) {
    this.requestMethod = requestMethod;
  }

  /**
   * The type of request to make, values correspond to the underlying
   * Strings.
   */
  public enum RequestMethod {
    /**
     * Perform the API request using POST
     */
    POST("POST"),
    /**
     * Perform the API request using GET
     */
    GET("GET");
    String method;

    RequestMethod(String method) {
      this.method = method;
    }
  }
}
