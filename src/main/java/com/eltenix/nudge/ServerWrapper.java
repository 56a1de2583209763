/*
 * Sends JSON requests to the library's backend services through a Volley queue and attaches bearer
 * tokens to them. A service name is resolved to a base URL through the string resource of the same
 * name, and the route is appended. Each request carries the cached access token for its service
 * and an API version header. On a first 401 or 403, the wrapper asks the token service for a new
 * token using client credentials, caches it for that service, and sends the original request once
 * more. The context, queue, token parameters and token cache are static, so all instances share
 * them, and all instances use the context and queue of the last one constructed.
 */
package com.eltenix.nudge;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ServerWrapper {

    /*
     *  Constants
     */
    private final String logTag = "ServerWrapper";
    /**
     * The route on the token service that fetchAccessToken posts to.
     */
    private final String tokenRoute = "token";
    private final String tokenKey = "token";
    private final String accessTokenKey = "access_token";
    private final String authorizationHeader = "Authorization";
    private final String bearerPrefix = "Bearer";
    private final String tokendealerService = "NudgeTokendealer";
    /**
     * Status codes that trigger one token fetch and one retry.
     */
    public static final List<Integer> unauthorizedStatusCodes = Arrays.asList(401, 403);

    /*
     *  Members
     */
    public static HashMap<String, String> accessTokensByService = new HashMap<String, String>();
    /**
     * Form sent to the token service. The constructor adds the client secret, and fetchAccessToken
     * sets the audience for each fetch.
     */
    private static HashMap<String, String> tokenParams = new HashMap<String, String>();
    /**
     * Maps a service name to the audience sent when fetching its token. Only NudgeCore has an
     * entry.
     */
    private static final HashMap<String, String> audienceByService = new HashMap<String, String>();
    private static Context appContext = null;
    private static RequestQueue requestQueue = null;



    static {
        tokenParams.put("client_id", "android");
        tokenParams.put("grant_type", "client_credentials");

        audienceByService.put("NudgeCore", "CORE");
    }

    private NudgePreferences nudgePreferences;

    public ServerWrapper(Context applicationContext) {
        appContext = applicationContext;
        // The client secret is read from resources here, so a token fetch needs an instance to
        // have been constructed first.
        String tokendealerSecret = applicationContext.getString(R.string.tokendealer_secret);
        tokenParams.put("client_secret", tokendealerSecret);
        nudgePreferences = new NudgePreferences(applicationContext);
        // Replaces the shared queue; requests already added to an older queue stay on that queue.
        requestQueue = Volley.newRequestQueue(appContext);
    }

    public void sendRequest(String service, String route, int method, HashMap<String, String> params, ResponseCallback callback) {
        // First attempts are never retries, so a 401 or 403 can still trigger one token refresh.
        sendRequestWithRetry(service, route, method, params, callback, false);
    }

    // On 401/403 a new access token is fetched and the request is sent once more.
    public void sendRequestWithRetry(final String service, final String route, final int method, final HashMap<String, String> params, final ResponseCallback callback, final boolean isRetry) {
        // A null params map sends an empty JSON object as the body.
        JSONObject paramsJSON = params != null ? new JSONObject(params) : new JSONObject();

        // The route is appended directly with no separator. For service NudgeCore and route
        // initialize-nudge, the URL is the NudgeCore resource value followed by initialize-nudge.
        final String url = getStringResource(appContext, service) + route;

        JsonObjectRequest request = new JsonObjectRequest(method, url, paramsJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors without a network response, such as timeouts, reach the callback with code 0.
                if (error != null) {
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        // Only first attempts refresh the token. A 401 or 403 on a retry, which
                        // includes every token request, falls to the else branch and reaches the
                        // caller.
                        if (unauthorizedStatusCodes.contains(statusCode) && !isRetry) {
                            String errorMessage = error.getMessage();
                            Log.d(logTag, "ErrorResponse: " + service + " " + url + " Message: " + errorMessage);
                            // Example: a 403 from NudgeCore triggers a token fetch with audience
                            // CORE. The new token is stored, and the request is resent with
                            // isRetry true; getHeaders then adds the new bearer token.
                            fetchAccessToken(service, new ResponseCallback() {
                                @Override
                                public void onError(String error, int errorCode) {
                                    callback.onError(error, errorCode);
                                }

                                @Override
                                public void onResponse(JSONObject response) {
                                    // A retried request that fails again goes to onError without
                                    // another token fetch.
                                    if (!isRetry) {
                                        sendRequestWithRetry(service, route, method, params, callback, true);
                                    }
                                }
                            });
                        } else {
                            try {
                                // The error body is decoded as UTF-8 and passed on with its status
                                // code.
                                if (error.networkResponse.data != null) {
                                    String data = new String(error.networkResponse.data, "UTF-8");
                                    callback.onError(data, statusCode);
                                }
                            } catch (UnsupportedEncodingException exception) {
                                callback.onError(exception.getMessage(), statusCode);
                            }
                        }
                    } else {
                        callback.onError(error.toString(), 0);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Read each time Volley asks for headers, so a retry picks up the token stored
                // after the fetch.
                String token = accessTokensByService.get(service);
                if (token != null) {
                    // The header value is Bearer, a space, then the token.
                    headers.put(authorizationHeader, bearerPrefix + " " + token);
                }
                headers.put("Nudge-Api-Version", "3.0.10");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Declares a JSON body to match the JSONObject payload.
                return "application/json";
            }
        };

        // Volley runs the request off the main thread and calls both listeners on the main thread.
        requestQueue.add(request);
    }

    private void fetchAccessToken(final String service, final ResponseCallback callback) {
        // Sets the audience for this service. A service with no entry in audienceByService gets a
        // null audience.
        tokenParams.put("audience", audienceByService.get(service));

        for (String key : tokenParams.keySet()) {
            final String value = tokenParams.get(key);
        }

        // Sent as a retry, so a 401 or 403 from the token service goes to onError without another
        // fetch.
        sendRequestWithRetry(tokendealerService, tokenRoute, Request.Method.POST, tokenParams, new ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                Log.e(logTag, "Could not authenticate token: " + error);
                // A failed fetch drops any cached token for the service, so later requests go out
                // without an Authorization header until a fetch succeeds.
                accessTokensByService.remove(service);
                tokenParams.remove("audience");
                callback.onError(error, errorCode);
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing access_token key throws JSONException.
                    String accessToken = (String) response.get("access_token");
                    accessTokensByService.put(service, accessToken);
                    tokenParams.remove("audience");
                }
                catch(JSONException ex){
                    // A response without access_token is only logged. The caller still gets
                    // onResponse and retries with the old token or none, and the audience stays in
                    // tokenParams until the next fetch overwrites it.
                    Log.d(logTag,"tokendealer response did not have access_token");
                }
                callback.onResponse(response);

            }
        }, true);
    }

    private static String getStringResource(Context context, String name) {
        // getIdentifier returns 0 when no string resource has this name, and getString then throws
        // Resources.NotFoundException.
        int resource = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getResources().getString(resource);
    }
}
