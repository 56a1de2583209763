// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.profile;

public class CustomVariable {
    public enum Action {
        APPEND, REPLACE, REMOVE
    }

    private CustomVariable() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        String name;
        String value;
        Action action;

        public Builder addName(String name) {
            this.name = name;
            return this;
        }

        public Builder addValue(String value) {
            this.value = value;
            return this;
        }

        public Builder addAction(Action action) {
            this.action = action;
            return this;
        }
    }
}
