// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.profile;

import java.util.ArrayList;
import java.util.List;

public class DCEvent {
    public enum Type {
        VISITOR_ATTRIBUTE, EVENT
    }

    public enum Action {
        APPEND, REPLACE, REMOVE
    }

    public enum UniqueID {
        YES, NO
    }

    private DCEvent() {
    }

    public static AttributeBuilder builder() {
        return new AttributeBuilder();
    }

    public static class AttributeBuilder {
        String name;
        String value;
        Type type;
        Action action;
        UniqueID uniqueId;
        final List<CustomVariable.Builder> customVariables = new ArrayList<>();

        public AttributeBuilder addName(String name) {
            this.name = name;
            return this;
        }

        public AttributeBuilder addValue(String value) {
            this.value = value;
            return this;
        }

        public AttributeBuilder addType(Type type) {
            this.type = type;
            return this;
        }

        public AttributeBuilder addAction(Action action) {
            this.action = action;
            return this;
        }

        public AttributeBuilder isUniqueCustomerID(UniqueID uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public AttributeBuilder addCustomVariable(CustomVariable.Builder customVariable) {
            customVariables.add(customVariable);
            return this;
        }
    }
}
