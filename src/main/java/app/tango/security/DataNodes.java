/*
 * Turns model objects into DataNode trees: convertAll hands the array and DataNodeMapping.mapper
 * to a helper whose result becomes one node's children, and convert builds one node from four
 * fields of a single model. Both methods read and rewrite the shared static counters below.
 */
package app.tango.security;

import com.welrorel.protection.functional.createDefaultErrorHandlerMap;
import com.welrorel.protection.model.access$000;

final class DataNodes {
    // Guard counters advanced on every call; some parities end in a thrown exception.
    private static int secondaryState = 0;
    private static int primaryState = 1;

    static DataNode convertAll(access$000[] models) {
        // The sum's remainder by 128 becomes primaryState for the next call.
        int next = secondaryState + 25;
        primaryState = next % 128;
        int parity = next % 2;
        DataNode node = DataNodeBuilder.create().withChildren(createDefaultErrorHandlerMap.Protection(DataNodeMapping.mapper, models)).build();
        int after = primaryState + 103;
        secondaryState = after % 128;
        if (after % 2 != 0) {
            Object nothing = null;
            nothing.hashCode();
        }
        return node;
    }

    static DataNode convert(access$000 model) {
        int next = secondaryState + 53;
        primaryState = next % 128;
        DataNode node;
        // Both branches build the same node; the parity only decides what follows the build.
        if (next % 2 == 0) {
            node = DataNodeBuilder.create().withValue(model.BuildConfig).withValue(model.protection).withNumber(Integer.valueOf(model.Protection)).withValue(model.ErrorHandler).build();
            Object nothing = null;
            nothing.hashCode();
        } else {
            // Field order is fixed: BuildConfig, protection, Protection boxed as an Integer, then
            // ErrorHandler.
            node = DataNodeBuilder.create().withValue(model.BuildConfig).withValue(model.protection).withNumber(Integer.valueOf(model.Protection)).withValue(model.ErrorHandler).build();
        }
        int after = secondaryState + 59;
        primaryState = after % 128;
        if (after % 2 == 0) {
            int quotient = 95 / 0;
        }
        return node;
    }
}
