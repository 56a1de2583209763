/*
 * Declares one method, getToken, through which implementers supply a token as a String.
 */
package app.tango.protection;

public interface TokenSource
{
    String getToken();
}
