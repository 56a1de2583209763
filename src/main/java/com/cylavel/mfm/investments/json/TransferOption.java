/*
 * An account id with its permitted operations; findOperations looks it up.
 */
package com.cylavel.mfm.investments.json;

import java.util.List;

public class TransferOption {
    public List<TransferOperation> operations;
    public String accountId;
}
