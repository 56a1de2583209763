// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.Listener;

import com.nuance.chat.Responses.Response;

public interface OnFailedListener {
    void onFailure(Response response);
}
