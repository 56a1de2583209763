/*
 * Keeps the user's loaded accounts in one mutable list that is exposed read-only. Callers can tag
 * accounts per feature and ask for the accounts without a tag. Registered listeners are notified
 * whenever the whole list is replaced.
 */
package com.cylavel.mfm;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.auth.json.MemberAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * UserScoped list of the user's accounts currently loaded in memory.
 */
@UserScoped
public class AccountsStore {
    public String selectedAccountNumber;
    public Date lastUpdated;
    public int refreshCount;

    private final List<MemberAccount> accountList = new ArrayList<>();
    /**
     * A read-only view over accountList, so it reflects every later setAccounts call without being
     * reassigned.
     */
    public final List<MemberAccount> accounts = Collections.unmodifiableList(accountList);

    private final Map<InternalFeature,List<MemberAccount>> accountsByFeature = new HashMap<>();

    protected AccountsStore() {
    }

    public void setAccounts(Collection<MemberAccount> accounts) {
        accountList.clear();
        accountList.addAll(accounts);
        // Listeners run only after the list is replaced, so each one sees the new contents.
        LangUtils.runAll(listeners.values());
    }
    public MemberAccount findAccount(String accountNumber) {
        // A linear search by number: the first match wins, an unmatched number yields null, and a
        // null accountNumber throws NullPointerException.
        for(MemberAccount acc:accountList)
            if (accountNumber.equals(acc.number))
                return acc;
        return null;
    }
    public void addFeatureAccount(InternalFeature feature, String accountNumber) {
        List<MemberAccount> accounts = accountsByFeature.get(feature);
        if (accounts==null) {
            accounts = new ArrayList<>();
            accountsByFeature.put(feature,accounts);
        }
        accounts.add(findAccount(accountNumber));
    }
    public List<MemberAccount> getAccountsWithoutFeature(InternalFeature feature) {
        List<MemberAccount> featureAccounts=accountsByFeature.get(feature);
        if (featureAccounts==null) featureAccounts=new ArrayList<>();
        List<MemberAccount> others=new ArrayList<>(accounts);
        // removeAll compares with MemberAccount.equals and drops each account tagged for the
        // feature; with no tags the result holds every loaded account.
        others.removeAll(featureAccounts);
        return Collections.unmodifiableList(others);
    }

    /**
     * Keyed weakly by sender, so a listener disappears once its sender is garbage collected;
     * adding again for the same sender replaces the earlier listener.
     */
    private final WeakHashMap<Object,Runnable> listeners = new WeakHashMap<>();
    public void addListener(Object sender, Runnable listener) {
        listeners.put(sender,listener);
    }
}
