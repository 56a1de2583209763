/*
 * Loads the member's PayPal settings and exposes the funding accounts, recipients and countries as
 * read-only lists, along with the fee flag and fee description. onLoadBody fetches the settings,
 * and onLoadAsyncBody copies them into the backing lists and fields.
 */
package com.cylavel.mfm.paypal;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.paypal.json.Country2;
import com.cylavel.mfm.paypal.json.FundingAccount;
import com.cylavel.mfm.paypal.json.PaypalSettings;
import com.cylavel.mfm.paypal.json.Recipient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class PaypalSettingsHolder extends ResourceLoader {

    @Inject
    PaypalService service;

    private PaypalSettings settings;
    private final List<Recipient> mutableRecipients = new ArrayList<Recipient>();
    /**
     * The unmodifiable views wrap the backing lists, so callers see each reload through the same
     * references but cannot change the lists.
     */
    final List<Recipient> recipients = Collections.unmodifiableList(mutableRecipients);
    private final List<FundingAccount> mutableAccounts = new ArrayList<FundingAccount>();
    public final List<FundingAccount> accounts = Collections.unmodifiableList(mutableAccounts);
    private final List<Country2> mutableCountries = new ArrayList<Country2>();
    final List<Country2> countries = Collections.unmodifiableList(mutableCountries);
    public boolean feeCharged;
    public String feeDescription;

    @Override
    protected void onLoadBody() {
        settings = service.fetchSettings();
    }

    @Override
    protected void onLoadAsyncBody() {
        // Each list is cleared before refilling, so a reload replaces earlier entries instead of
        // appending duplicates.
        mutableAccounts.clear();
        mutableAccounts.addAll(settings.accounts);
        mutableCountries.clear();
        mutableCountries.addAll(settings.countries);
        mutableRecipients.clear();
        mutableRecipients.addAll(settings.recipients);
        // The fee fields are overwritten on every load, not only when the fee is charged.
        feeCharged = settings.isFeeCharged;
        feeDescription = settings.feeDescription;
    }
}
