/*
 * Holds the latest string per user scope and pushes each new value to subscribers. A
 * PublishSubject replays nothing, so observers see only later values and must call getValue for
 * the current one, which starts as an empty string.
 */
package com.cylavel.mfm.datachannel;

import com.cylavel.mfm.auth.UserScoped;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

@UserScoped
public class CurrentValueStore {
    private String value = "";
    private PublishSubject<String> valueSubject = PublishSubject.create();

    public Observable<String> asObservable() {
        return valueSubject;
    }

    public void setValue (String value) {
        this.value = value;
        this.valueSubject.onNext(value);
    }

    public String getValue() {
        return value;
    }
}
