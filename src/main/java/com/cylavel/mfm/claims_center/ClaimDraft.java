/*
 * Holds the mutable state of a claim draft: the chosen reason, transactions, card, contact and
 * delivery choices, plus a list of selected ids that tracks its own changes. addId and removeId
 * edit that list, and only when it really changes do they set the changed flag and call
 * ActivityContext.scheduleFlush(). Package code reads isChanged() and calls clearChanged() once
 * the change has been dealt with. selectedIds starts out null, so reset() or setSelectedIds() must
 * run before any of the id methods are used.
 */
package com.cylavel.mfm.claims_center;

import android.location.Location;

import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.CodeNamePair;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.CardDeliveryOption;
import com.cylavel.mfm.claims_center.json.CardOption;
import com.cylavel.mfm.claims_center.json.ClaimCard;
import com.cylavel.mfm.claims_center.json.ClaimContact;
import com.cylavel.mfm.claims_center.json.ClaimDraftTransaction;
import com.cylavel.mfm.claims_center.json.ClaimReason;
import com.cylavel.mfm.claims_center.json.ClaimUserInfo;
import com.cylavel.mfm.claims_center.json.ContactMethodType;
import com.cylavel.mfm.claims_center.json.TransactionStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

@MemberScoped
public class ClaimDraft {
    String draftClaimId;
    public String claimId;

    public ClaimReason selectedReason;
    public List<ClaimReason> reasons;
    public List<ClaimDraftTransaction> draftTransactions;
    public Map<String, TransactionStatement> statements;
    public String selectedCardId;
    public ClaimContact contact;

    public Map<String, CardOption> cardOptions;
    public List<CodeNamePair<String>> deliveryOptionLabels;
    public List<CardDeliveryOption> deliveryOptions;
    public Location location;
    public ClaimUserInfo userInfo;
    public List<ClaimUserInfo> userInfos;
    public List<ClaimCard> cards;
    public String pendingInput;
    public boolean isReady;
    public List<CodeNamePair<ContactMethodType>> contactMethods;


    /**
     * Set only by addId and removeId when the list really changes; cleared by clearChanged and
     * reset.
     */
    private boolean changed;

    private List<String> selectedIds;

    /**
     * Returns a Guava immutable copy, so callers cannot edit the draft's list through it; Guava's
     * copyOf throws if the list holds a null id.
     */
    public List<String> getSelectedIds() {
        return com.google.common.collect.ImmutableList.copyOf(selectedIds);
    }

    public boolean hasSelectedIds() {
        return CollectionUtils2.isNotEmpty(selectedIds);
    }

    public boolean containsId(String id) {
        return selectedIds.contains(id);
    }

    /**
     * Duplicates are ignored, so each id appears at most once; adding an id that is already
     * present leaves the flag and the flush untouched.
     */
    public void addId(String id) {
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
            changed = true;
            ActivityContext.scheduleFlush();
        }
    }

    /**
     * Stores the caller's list itself, not a copy, so later addId and removeId edit it in place
     * and it must be mutable; this does not set the changed flag.
     */
    void setSelectedIds(@Nonnull List<String> ids) {
        selectedIds = ids;
    }

    public void removeId(String id) {
        // Only an actual removal marks the draft changed and schedules a flush.
        if (selectedIds.remove(id)) {
            changed = true;
            ActivityContext.scheduleFlush();
        }
    }

    boolean isChanged() {
        return changed;
    }

    void clearChanged() {
        changed = false;
    }

    /**
     * Returns the draft to its empty state: most fields become null, while selectedIds,
     * cardOptions and contactMethods get fresh empty collections so callers can use them at once;
     * deliveryOptionLabels and deliveryOptions keep their values.
     */
    public void reset() {
        draftClaimId = null;
        claimId = null;
        reasons = null;
        selectedReason = null;
        selectedCardId = null;
        draftTransactions = null;
        contact = null;
        statements = null;
        // A fresh list lets the id methods work straight after reset.
        selectedIds = new ArrayList<>();
        location = null;
        userInfo = null;
        userInfos = null;
        cards = null;
        cardOptions = new HashMap<>();
        pendingInput = null;
        isReady = false;
        // Cleared last, so the reset itself is not reported as a pending change.
        changed = false;
        contactMethods = new ArrayList<>();
    }
}
