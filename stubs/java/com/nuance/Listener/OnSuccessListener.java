// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.Listener;

public interface OnSuccessListener<T> {
    void onResponse(T response);
}
