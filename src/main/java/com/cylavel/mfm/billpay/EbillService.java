/*
 * A member-scoped client for the eBill endpoints. Two ResourceLoaders fetch the settings and the
 * unpaid bills: each parses the response in onLoadBody, then copies the result into this service's
 * fields in onLoadAsyncBody. markAsPaid and payEbill post to the service and then restart
 * unpaidLoader in a finally block, so the ebills list is reloaded whether the call succeeds or
 * throws.
 */
package com.cylavel.mfm.billpay;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.JsonUtil;
import com.cylavel.common.lang.RuntimeJsonException;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.billpay.json.Ebill;
import com.cylavel.mfm.billpay.json.EbillSettings;
import com.cylavel.mfm.billpay.json.EbillSettingsResponse;
import com.cylavel.mfm.billpay.json.PayEbillResponse;
import com.cylavel.mfm.billpay.json.Reason;
import com.cylavel.mfm.billpay.json.UnpaidEBillsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.json.JSONException;

@MemberScoped
public class EbillService extends MfmBaseRequest {

    public boolean ebillServiceDown;
    public EbillSettings settings;
    private final List<Ebill> unpaidEbills = new ArrayList<>();
    /**
     * A read-only view over unpaidEbills, so callers see each reload without being able to change
     * the list.
     */
    public final List<Ebill> ebills = Collections.unmodifiableList(unpaidEbills);

    public final ResourceLoader settingsLoader = new ResourceLoader() {
        EbillSettingsResponse response;

        @Override
        protected void onLoadBody() {
            response = MwApiClient.parseJson(getString(null, "Settings"), EbillSettingsResponse.class);
        }

        @Override
        protected void onLoadAsyncBody() {
            // Copied from the parsed response in the loader's second step; isEbillAvailable reads
            // both fields.
            ebillServiceDown = response.isEBillServiceDown;
            settings = response.settings;
        }
    };
    public final ResourceLoader unpaidLoader = new ResourceLoader() {

        UnpaidEBillsResponse response;

        @Override
        protected void onLoadBody() {
            response = MwApiClient.parseJson(getString(null, "EBills/Unpaid"), UnpaidEBillsResponse.class);
        }

        @Override
        protected void onLoadAsyncBody() {
            // Replaced wholesale, not merged, so bills no longer unpaid drop out.
            unpaidEbills.clear();
            unpaidEbills.addAll(response.unpaidEBills);
        }
    };

    @Inject
    protected EbillService() {
        super("EBillService");
    }

    /**
     * BillId is always sent, and Reason only when one is given. Returns the response's Message
     * field; a JSONException is rethrown unchecked as RuntimeJsonException.
     */
    String markAsPaid(Ebill ebill, @Nullable Reason reason) {
        JsonBuilder parms = new JsonBuilder();
        parms.putString("BillId", ebill.billId);
        if (reason != null) {
            parms.putString("Reason", reason.value);
        }

        try {
            return JsonUtil.parse(postJson(null, "MarkAsPaid", parms)).getString("Message");
        } catch (JSONException ex) {
            throw new RuntimeJsonException(ex);
        } finally {
            unpaidLoader.getOrLoad();
        }
    }

    PayEbillResponse payEbill(JsonBuilder parms) {
        try {
            PayEbillResponse resp = parseJson(postJson(null, "PayEBill", parms), PayEbillResponse.class);
            // Any severity other than exactly "Info", including null, becomes a
            // ClientMessageException carrying the response details.
            if (!"Info".equals(resp.messageSeverity)) {
                throw new ClientMessageException(resp.details);
            }

            return resp;
        } finally {
            unpaidLoader.getOrLoad();
        }
    }


    /**
     * False until the settings load has finished, and also when the settings are missing, eBills
     * are disabled, or the service reported itself down.
     */
    public boolean isEbillAvailable() {
        return settingsLoader.isFinished()
                && settings != null
                && settings.isEBillEnabled
                && !ebillServiceDown;
    }

    /**
     * Returns a new list of bills whose payeeListId equals id; it is empty when none match.
     */
    List<Ebill> getEbillsForPayee(String id) {
        List<Ebill> eBills = new ArrayList<>();

        for (Ebill bill : ebills) {
            if (bill.payeeListId.equals(id)) {
                eBills.add(bill);
            }

        }
        return eBills;
    }
}
