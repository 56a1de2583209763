/*
 * Source and destination transfer point lists plus shared settings. isFinalSet is boxed and may be
 * null.
 */
package com.cylavel.mfm.accounts.json;

import java.util.List;

public class TransferPointsResponse {
	public List<TransferPoint> sourceTransferPoints;
	public List<TransferPoint> destinationTransferPoints;
	public TransferPointsSettings settings;
	public Boolean isFinalSet;
}
