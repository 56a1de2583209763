// Stand-in: Firebase App Indexing's Action (firebase-appindexing is not served): a user action with its token and status.
package com.google.firebase.appindexing;

public final class Action {
    private final String type;
    private final String actionToken;
    private final String actionStatus;

    public Action(String type, String actionToken, String actionStatus) {
        this.type = type;
        this.actionToken = actionToken;
        this.actionStatus = actionStatus;
    }

    public String getType() {
        return type;
    }

    public String getActionToken() {
        return actionToken;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    @Override
    public String toString() {
        return type + "(" + actionToken + ", " + actionStatus + ")";
    }
}
