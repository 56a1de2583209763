/*
 * Source and destination options allowed for the account named by accountId.
 */
package com.cylavel.mfm.investments.json;

import java.util.List;

public class PossibleTransfer {
    public List<TransferOption> sources;
    public List<TransferOption> destinations;
    public String accountId;
}
