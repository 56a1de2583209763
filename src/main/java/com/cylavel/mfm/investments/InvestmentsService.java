/*
 * Member-scoped client for investment endpoints: it posts payments and owns two loaders that fill
 * in-memory caches of accounts and transfer settings. Each loader fetches and parses in onLoadBody
 * and copies the result into the backing lists in onLoadAsyncBody, so the read-only views change
 * only in that second step. The query methods filter those views, and they see empty data until
 * the matching loader has run. addPayment starts transferGuard with the request, and the execute
 * override confirms any action the guard holds before a request proceeds.
 */
package com.cylavel.mfm.investments;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.accounts.RequestScope;
import com.cylavel.mfm.accounts.json.TransferRequest2;
import com.cylavel.mfm.accounts.json.TransferResponse;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.investments.json.InvestmentAccount;
import com.cylavel.mfm.investments.json.InvestmentAccountsResponse;
import com.cylavel.mfm.investments.json.InvestmentTransferRequest;
import com.cylavel.mfm.investments.json.IraContributionType;
import com.cylavel.mfm.investments.json.IraDistributionType;
import com.cylavel.mfm.investments.json.PossibleTransfer;
import com.cylavel.mfm.investments.json.TransferOption;
import com.cylavel.mfm.investments.json.TransferSettingsReponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.ListUtils;

@MemberScoped
public class InvestmentsService extends MfmBaseRequest {
    /**
     * Holds the transfer being submitted; started in addPayment and checked in execute.
     */
    @Inject
    private RequestScope<TransferRequest2> transferGuard;

    private final List<InvestmentAccount> accounts = new ArrayList<>();
    /**
     * The views wrap the backing lists, so later loader refreshes show through them without
     * reassignment while callers cannot modify them.
     */
    private final List<InvestmentAccount> accountsView = Collections.unmodifiableList(accounts);

    private final List<PossibleTransfer> possibleTransfers = new ArrayList<>();
    /**
     * Public but read-only; the contents are replaced by settingsLoader.
     */
    public final List<PossibleTransfer> possibleTransfersView = Collections.unmodifiableList(possibleTransfers);

    private final List<IraContributionType> iraContributionTypes = new ArrayList<>();
    public final List<IraContributionType> iraContributionTypesView = Collections.unmodifiableList(iraContributionTypes);

    private final List<IraDistributionType> iraDistributionTypes = new ArrayList<>();
    public final List<IraDistributionType> iraDistributionTypesView = Collections.unmodifiableList(iraDistributionTypes);

    @Inject
    private InvestmentsService() {
        super("InvestmentsService");
    }

    /**
     * The guard is started with this request before posting, so it already holds the request when
     * execute checks for an action.
     */
    public TransferResponse addPayment(InvestmentTransferRequest request) {
        transferGuard.start(request);
        return fromJsonNode(postJson(null, "AddPayment", toJsonObject(request)), TransferResponse.class);
    }

    private final ResourceLoader accountsLoader = new ResourceLoader() {
        private List<InvestmentAccount> loadedAccounts;

        @Override
        protected void onLoadBody() {
            // Sends a NoCache flag set to true as the request body and parses the reply into
            // InvestmentAccountsResponse.
            InvestmentAccountsResponse investmentAccountsResponse = MwApiClient.parseJson(
                    InvestmentsService.this.postJson(null, "Accounts",
                            toJsonObject(ImmutableMap.of("NoCache", Boolean.valueOf(true)))),
                    InvestmentAccountsResponse.class);
            // Kept in a field rather than written to accounts directly, so the shared list is only
            // changed in onLoadAsyncBody.
            loadedAccounts = investmentAccountsResponse.accounts;
        }

        @Override
        protected void onLoadAsyncBody() {
            // Clear then addAll replaces the contents in place, so accountsView stays valid;
            // addAll throws if the response carried a null list.
            accounts.clear();
            accounts.addAll(loadedAccounts);
        }
    };

    private final ResourceLoader settingsLoader = new ResourceLoader() {
        private TransferSettingsReponse loadedSettings;

        @Override
        protected void onLoadBody() {
            // Parsed response kept until onLoadAsyncBody copies its three lists.
            loadedSettings = MwApiClient.parseJson(InvestmentsService.this.getString(null, "TransferSettings"), TransferSettingsReponse.class);
        }

        @Override
        protected void onLoadAsyncBody() {
            // Each of the three lists is cleared and refilled, so a refresh replaces the previous
            // settings instead of appending to them.
            possibleTransfers.clear();
            possibleTransfers.addAll(loadedSettings.transferSettings.possibleTransfers);

            iraContributionTypes.clear();
            iraContributionTypes.addAll(loadedSettings.transferSettings.iraContributionType);

            iraDistributionTypes.clear();
            iraDistributionTypes.addAll(loadedSettings.transferSettings.iraDistributionType);
        }
    };

    /**
     * Exposes the loader so callers can start it and observe its state.
     */
    public ResourceLoader getAccountsLoader() {
        return accountsLoader;
    }

    public ResourceLoader getSettingsLoader() {
        return settingsLoader;
    }

    public List<InvestmentAccount> getAccounts() {
        return accountsView;
    }

    private static boolean isTransferSource(InvestmentAccount acc) {
        return acc.isTransferSourceAllowed;
    }

    public List<InvestmentAccount> getTransferSourceAccounts() {
        // ListUtils.select builds a new list on each call with the accounts whose
        // isTransferSourceAllowed flag is set; it is a snapshot, not a live view.
        return ListUtils.select(accountsView, InvestmentsService::isTransferSource);
    }

    private static boolean isTransferDestination(InvestmentAccount acc) {
        return acc.isTransferDestinationAllowed;
    }

    public List<InvestmentAccount> getTransferDestinationAccounts() {
        return ListUtils.select(accountsView, InvestmentsService::isTransferDestination);
    }

    private static boolean isAccountWithId(String id, InvestmentAccount acc) {
        // A null account id throws here; a null argument simply never matches.
        return acc.id.equals(id);
    }

    public InvestmentAccount findAccount(String id) {
        // First account with this id, or null if none matches or accounts have not been loaded.
        return IterableUtils.find(accountsView, (input) -> isAccountWithId(id, input));
    }

    private static boolean matchesSourceTransfer(String accountId, PossibleTransfer on) {
        return Objects.equal(accountId, on.accountId);
    }

    /**
     * Returns the sources of the first PossibleTransfer for this accountId; null means no entry,
     * unlike an entry whose sources list is empty.
     */
    @Nullable
    public List<TransferOption> getSourceOptions(String accountId) {
        PossibleTransfer matchedTransfer = IterableUtils.find(possibleTransfersView, (on) -> matchesSourceTransfer(accountId, on));

        return matchedTransfer != null ? matchedTransfer.sources : null;
    }

    private static boolean matchesDestinationTransfer(String accountId, PossibleTransfer p) {
        return Objects.equal(accountId, p.accountId);
    }

    @Nullable
    public List<TransferOption> getDestinationOptions(String accountId) {
        // Same match as getSourceOptions on the same list; only the returned field differs.
        PossibleTransfer matchedTransfer = IterableUtils.find(possibleTransfersView, (p) -> matchesDestinationTransfer(accountId, p));

        return matchedTransfer != null ? matchedTransfer.destinations : null;
    }

    /**
     * Each call first confirms the guard's pending action, if any, before the base class runs the
     * request.
     */
    @Override
    protected HttpResponse execute(Object target, RequestBuilder requestBuilder) {
        if (transferGuard.getAction() != null) {
            transferGuard.getAction().confirm();
        }

        return super.execute(target, requestBuilder);
    }
}
