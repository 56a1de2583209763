/*
 * Turns each input into a ProtectionApi.request call with a fixed error handler and URL, so one
 * instance sends every request to the same endpoint.
 */
package app.tango.o;

import java.net.URL;

final class RequestMapper implements com.welrorel.protection.functional.access$100 {
  private final com.welrorel.protection.functional.ErrorHandler handler;
  private final URL url;

  public RequestMapper(com.welrorel.protection.functional.ErrorHandler handler, URL url) {
    this.handler = handler;
    this.url = url;
  }

  @Override
  public Object protection(Object o) {
    // The input must be an addErrorHandler, or the cast throws.
    return ProtectionApi.request(
        this.handler, this.url, (com.welrorel.protection.model.addErrorHandler) o);
  }
}
