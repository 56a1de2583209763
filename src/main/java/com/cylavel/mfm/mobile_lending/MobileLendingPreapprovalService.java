/*
 * Member-scoped middleware request that records whether the member subscribes, and from which
 * source, by posting a JSON body with IsSubscribe and Source to /UpdateSubscription. The enum maps
 * each source to the string sent as Source.
 */
package com.cylavel.mfm.mobile_lending;

import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.MemberScoped;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

@MemberScoped
@SuppressWarnings("UnusedDeclaration")
public class MobileLendingPreapprovalService extends MfmBaseRequest {
    @Inject private MobileLendingPreapprovalService() {
        super("MobileLendingPreapprovalService");
    }

    public enum SubscriptionSource {
        MAIN_MENU("MainMenu"),
        WEBAPP("Application");

        private final String id;

        SubscriptionSource(String id) {
            this.id = id;
        }
    }

    public void updateSubscription(SubscriptionSource source, boolean subscribe) {
        JsonBuilder request = new JsonBuilder();
        request.putBoolean("IsSubscribe", subscribe);
        request.putString("Source", source.id);
        MwResponse response = fromJsonNode(postJson(null, "/UpdateSubscription", request), MwResponse.class);
        // Any severity other than Info, including a null severity, fails the call; the exception
        // text is the message, with the details on a new line when they are not blank.
        if (!"Info".equals(response.messageSeverity)) {
            throw new RuntimeException(response.message +
                (StringUtils.isNotBlank(response.details) ? '\n' + response.details : ""));
        }
    }
}
