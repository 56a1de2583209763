// Stand-in: Firebase App Indexing's AssistActionBuilder (firebase-appindexing is not served).
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public class AssistActionBuilder {
    private String actionToken;
    private String actionStatus;

    public AssistActionBuilder setActionToken(String actionToken) {
        this.actionToken = actionToken;
        return this;
    }

    public AssistActionBuilder setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
        return this;
    }

    public Action build() {
        return new Action("AssistAction", actionToken, actionStatus);
    }
}
