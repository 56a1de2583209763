/*
 * Sends transfer and transfer-point requests for the signed-in user, building on MfmBaseRequest
 * with a user token interceptor. The three submit methods differ only in endpoint path and share
 * postTransfer, which passes the request to transferRequester.start before posting it as JSON. The
 * execute override confirms transferRequester's current action, when there is one, before handing
 * the request to the base class. The remaining methods post or get JSON and parse the reply into
 * point or payment-option classes.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.accounts.json.PaymentOption3;
import com.cylavel.mfm.accounts.json.PaymentOptionsRequest;
import com.cylavel.mfm.accounts.json.PaymentOptionsResponse;
import com.cylavel.mfm.accounts.json.PointsRequest;
import com.cylavel.mfm.accounts.json.TransferPoint;
import com.cylavel.mfm.accounts.json.TransferPointsResponse;
import com.cylavel.mfm.accounts.json.TransferRequest3;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.auth.UserTokenInterceptor;

import java.util.List;

import javax.inject.Inject;

@UserScoped
class TransferService extends MfmBaseRequest {

    @Inject
    private RequestScope<TransferRequest3> transferRequester;

    @Inject
    private TransferService(UserTokenInterceptor tokenInterceptor) {
        super("TransferService", tokenInterceptor);
    }

    void submitBankTransfer(TransferRequest3 request) {
        TransferService.this.postTransfer(request, "Payments/BankAccount");
    }

    void submitMemberTransfer(TransferRequest3 request) {
        TransferService.this.postTransfer(request, "Payments/MemberToMember");
    }

    void submitExternalTransfer(TransferRequest3 request) {
        TransferService.this.postTransfer(request, "Payments/ExternalAccount");
    }

    private void postTransfer(TransferRequest3 request, String url) {
        final JsonBuilder tr = toJsonObject(request);
        transferRequester.start(request);
        postJson(null, url, tr);
    }

    @Override
    protected HttpResponse execute(final Object requestObject, RequestBuilder requestBuilder) {
        // This check runs on every call to execute, transfer or not; when there is no action, the
        // request goes straight to the base class.
        if (transferRequester.getAction() != null) {
            transferRequester.getAction().confirm();
        }
        return super.execute(requestObject, requestBuilder);
    }

    List<PaymentOption3> getPaymentOptions(String destAcctId, String amt) {
        String res = postJson(null, "Points/GetPaymentOptions", toJsonObject(
            new PaymentOptionsRequest(destAcctId, amt)));
        // The amount is sent as the string given and is not parsed or checked here.
        return parseJson(res, PaymentOptionsResponse.class).paymentOptions;
    }

    //Post / Points /GetSource

    List<TransferPoint> getSourcePoints(String destTpId) {
        // The destination id fills the first PointsRequest slot and the second stays null;
        // getDestinationPoints fills the slots the other way round.
        return fetchPoints(new PointsRequest(destTpId, null), "Points/GetSource")
            .sourceTransferPoints;
    }

    //Points / GetDestination

    List<TransferPoint> getDestinationPoints(String srcTpId) {
        return fetchPoints(new PointsRequest(null, srcTpId), "Points/GetDestination")
            .destinationTransferPoints;
    }

    TransferPointsResponse getTransferPoints() {
        // A plain GET of "Points" with no request object; the whole reply is mapped onto
        // TransferPointsResponse.
        String res =
            getString((Object) null,
                "Points");
        return parseJson(res, TransferPointsResponse.class);
    }

    private TransferPointsResponse fetchPoints(PointsRequest req, String url) {
        String res = postJson(null, url, toJsonObject(req));
        return parseJson(res, TransferPointsResponse.class);
    }
}
