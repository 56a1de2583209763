/*
 * Turns an ErrorHandler into a Record by writing its flags, nested collections, strings, numbers
 * and converted values in a fixed order. The static counters forwardCounter and backwardCounter
 * are shared by all methods and are stepped by plain additions written as bitwise identities.
 * mapItems runs an iterable through the helper getToken with ItemMapper. access$4900 gives other
 * classes access to the private receiver reader.
 */
package app.tango.security;

import java.util.Collections;

public final class RecordEncoder {
    private static int forwardCounter = 1;
    private static int backwardCounter;

    // Writes the handler's state into a record.
    public static Record encode(com.welrorel.protection.model.ErrorHandler handler) {
        int step = forwardCounter + 75;
        backwardCounter = step % 128;
        int parity = step % 2;
        // The mapping with RecordValueMapper is done before the record is built. Its value is only
        // read at the last putValue.
        com.welrorel.protection.functional.isSubclassErrorHandlingOn mapped = handler.lambda$protection$1.Protection(RecordValueMapper.INSTANCE);
        // The put order fixes each field's position in the record, so reordering these calls
        // changes the layout. The first number packs eight handler flags, each under its own
        // power-of-two bit.
        Record token = RecordWriter.create()
                .putNumber(Integer.valueOf(FlagsBuilder.create().set(1, handler.getToken)
                .set(128, handler.BuildConfig).set(2, handler.Protection)
                .set(4, handler.blockingGetToken).set(8, handler.addErrorHandler)
                .set(16, handler.internalFailureToken).set(64, handler.ErrorHandler)
                .set(32, handler.protection).build().value))
                .putValue(RecordWriter.create()
                .putAll((Iterable) handler.createDefaultErrorHandlerMap.Protection(IterableMapper.INSTANCE)
                .protection(Collections.emptySet())).build()).putString(handler.handleToken.ErrorHandler())
                .putNumber(Integer.valueOf(handler.setSubclassErrorHandlingOn))
                .putString(handler.isSubclassErrorHandlingOn.ErrorHandler())
                .putValue(ValueConverter.convert(handler.lambda$createDefaultErrorHandlerMap$6))
                .putNumber(handler.removeErrorHandler.ErrorHandler())
                .putString(handler.lambda$handleToken$5.ErrorHandler())
                .putValue(handler.lambda$protection$0.ErrorHandler())
                .putValue(handler.lambda$protection$3.ErrorHandler())
                .putString(handler.lambda$protection$4.ErrorHandler()).putString(handler.lambda$protection$2.toString())
                .putValue((RecordValue) mapped.ErrorHandler()).build();
        int counter = backwardCounter;
        int mixed = counter ^ 0x3f;
        int carry = -(-((counter & 0x3f) << 1));
        // This equals counter + 63, because mixed + carry is (c ^ 63) + 2 * (c & 63). For example,
        // counter 10 gives 73.
        int sum = (mixed ^ carry) + ((carry & mixed) << 1);
        forwardCounter = sum % 128;
        // An odd sum returns the built record directly.
        if ((sum % 2 == 0 ? 75 : 50) != 75) {
            return token;
        }
        try {
            ((Object) null).hashCode();
            return token;
        } catch (Throwable e) {
            throw e;
        }
    }

    static Iterable mapItems(Iterable iterable) {
        int counter = forwardCounter;
        // This works out to counter + 85, using 2 * (c | 85) - (c ^ 85). For example, counter 1
        // gives 86, so backwardCounter becomes 86.
        int next = ((counter ^ 0x55 | counter & 0x55) << 1) - ~-(~counter & 0x55 | counter & ~0x55) - 1;
        backwardCounter = next % 128;
        Iterable token;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            token = com.welrorel.protection.functional.createDefaultErrorHandlerMap.getToken(ItemMapper.INSTANCE,
                    iterable);
            try {
                int quotient = 16 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            // Both branches make the same call, mapping the iterable through ItemMapper.INSTANCE.
            token = com.welrorel.protection.functional.createDefaultErrorHandlerMap.getToken(ItemMapper.INSTANCE,
                    iterable);
        }
        return token;
    }

    private static String getReceiverValue(com.welrorel.protection.model.Receiver receiver) {
        int counter = backwardCounter;
        int both = counter & 0x5b;
        int either = counter ^ 0x5b | both;
        // Since both is a subset of either, this is (c & 91) + (c | 91), which equals c + 91. For
        // example, counter 5 gives 96.
        int sum = (both & either) + (either | both);
        forwardCounter = sum % 128;
        int parity = sum % 2;
        // Reads the receiver's ErrorHandler field directly, so a null receiver throws
        // NullPointerException.
        String value = receiver.ErrorHandler;
        int current = forwardCounter;
        int shared = current & 0x15;
        int distinct = (current | 0x15) & ~shared;
        int doubled = -(-(shared << 1));
        // This equals distinct + doubled, that is (c ^ 21) + 2 * (c & 21), which is current + 21.
        int next = ((distinct | doubled) << 1) - (distinct ^ doubled);
        backwardCounter = next % 128;
        int nextParity = next % 2;
        return value;
    }

    /**
     * Package-level bridge that lets other classes call the private getReceiverValue.
     */
    static String access$4900(com.welrorel.protection.model.Receiver receiver) {
        return getReceiverValue(receiver);
    }
}
