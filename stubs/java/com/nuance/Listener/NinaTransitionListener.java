// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.Listener;

import com.nuance.chat.Responses.GetMessageResponse;

public interface NinaTransitionListener {
    void onNinaTransition(String url);

    void onVAMessage(GetMessageResponse response);

    void interceptVAMessage(GetMessageResponse response);
}
