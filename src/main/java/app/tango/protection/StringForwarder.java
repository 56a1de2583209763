/*
 * Forwards each accepted value, cast to String, to CertificateFunctions.access$4900 together with
 * the StringCollector fixed at construction.
 */
package app.tango.protection;

import com.welrorel.protection.functional.Receiver;

final class StringForwarder implements Receiver
{
    private final StringCollector target;
    
    public StringForwarder(final StringCollector target) {
        this.target = target;
    }
    
    @Override
    public final void accept(final Object o) {
        CertificateFunctions.access$4900(this.target, (String)o);
    }
}
