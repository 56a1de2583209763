/*
 * Maps a transfer status to its display text. Scheduled, canceled, sent and rejected each get
 * their own string resource. Any other value, including null, which the == comparisons tolerate,
 * falls through to the unknown label.
 */
package com.cylavel.mfm.eft;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.TransferStatus;
import com.cylavel.ofxclmobile.R;

public class TransferStatusLabels {
    private TransferStatusLabels() {}

    public static CharSequence getStatusLabel(TransferStatus transferStatus) {
        return ResourceUtils.getText(transferStatus == TransferStatus.SCHEDULED
                ? R.string.eftStatusScheduled
                : transferStatus == TransferStatus.CANCELED
                ? R.string.eftStatusCanceled
                : transferStatus == TransferStatus.SENT
                ? R.string.eftStatusSent
                : transferStatus == TransferStatus.REJECTED
                ? R.string.eftStatusRejected
                : R.string.eftStatusUnknown);
    }
}
