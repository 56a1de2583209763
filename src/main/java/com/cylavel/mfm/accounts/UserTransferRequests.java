/*
 * Holds one pending transfer-request action per thread, for the user scope. start stores an action
 * wrapping the request and both injected services. getAction reads it back on the same thread, and
 * clear drops it. The action's confirm adds the transfer and cancel removes it, each then
 * refreshing the other injected service.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.accounts.json.TransferRequest3;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MemberAccountSettings;

import javax.inject.Inject;

@UserScoped
public class UserTransferRequests implements RequestScope<TransferRequest3> {

    @Inject private MemberAccountSettings transferService;
    @Inject private EltenixManager accountsService;

    /**
     * Per-thread storage: getAction is null before start or after clear on that thread, and
     * calling start again replaces the earlier action.
     */
    private final ThreadLocal<ScopeAction> requestThreadLocal = new ThreadLocal<>();

    @Override
    public void start(final TransferRequest3 requestObj) {
        requestThreadLocal.set(new UserRequestActions(transferService, accountsService, requestObj));
    }

    @Override
    public void clear() {
        requestThreadLocal.remove();
    }

    @Override
    public ScopeAction getAction() {
        return requestThreadLocal.get();
    }

    private static class UserRequestActions implements ScopeAction {
        final TransferRequest3 request;
        protected final MemberAccountSettings transferService;
        private final EltenixManager accountsService;

        private UserRequestActions(final MemberAccountSettings transferService, final EltenixManager accountsService, final TransferRequest3 request) {
            this.transferService = transferService;
            this.accountsService = accountsService;
            this.request = request;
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
