// Stand-in: Firebase App Indexing's FirebaseUserActions (firebase-appindexing is not served); keeps the ended actions it is given.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();

    private final List<Action> ended = new ArrayList<>();

    public static synchronized FirebaseUserActions getInstance() {
        return instance;
    }

    public Task<Void> end(Action action) {
        synchronized (ended) {
            ended.add(action);
        }
        return Tasks.forResult(null);
    }

    public List<Action> getEndedActions() {
        synchronized (ended) {
            return new ArrayList<>(ended);
        }
    }
}
