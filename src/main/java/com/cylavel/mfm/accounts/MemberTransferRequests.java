/*
 * Holds one pending transfer-request action per thread, for the member scope. start wraps the
 * request and both injected services in a ScopeAction stored thread-locally. getAction returns it
 * on that same thread, and clear removes it. Confirming adds the transfer and cancelling removes
 * it, and each then refreshes the other injected service.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.accounts.json.TransferRequest2;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MemberAccountSettings;

import javax.inject.Inject;

@MemberScoped
public class MemberTransferRequests implements RequestScope<TransferRequest2> {

    @Inject private MemberAccountSettings transferService;
    @Inject private EltenixManager accountsService;

    /**
     * Thread-local, so each thread sees only the action it started. getAction returns null on a
     * thread that never called start, or after clear.
     */
    private final ThreadLocal<ScopeAction> requestThreadLocal = new ThreadLocal<>();

    @Override
    public void start(final TransferRequest2 requestObj) {
        try {
            requestThreadLocal.set(new MemberRequestActions(requestObj, transferService, accountsService));
        } catch (Exception e) {
            // Any failure while building the action is rethrown unchecked, with the request's text
            // in the message.
            throw new RuntimeException("requestObj: " + requestObj.toString(), e);
        }
    }

    @Override
    public ScopeAction getAction() {
        return requestThreadLocal.get();
    }

    @Override
    public void clear() {
        requestThreadLocal.remove();
    }

    private static class MemberRequestActions implements ScopeAction {
        private final TransferRequest2 request;
        private final MemberAccountSettings transferService;
        private final EltenixManager accountsService;

        private MemberRequestActions(final TransferRequest2 request, final MemberAccountSettings transferService, final EltenixManager accountsService) {
            this.request = request;
            this.transferService = transferService;
            this.accountsService = accountsService;
        }

        @Override
        public void confirm() {
            transferService.addTransfer(request);
            accountsService.refresh();
        }

        @Override
        public void cancel() {
            transferService.removeTransfer(request);
            accountsService.refresh();
        }
    }
}
