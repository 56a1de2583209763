package com.cylavel.mfm;

/**
 * Transfer status converted from the EFT service's
 * {@link com.cylavel.mfm.eft.wsdl2java.TransferStatus}; statuses without a match become {@link #UNKNOWN}.
 */
public enum TransferStatus
{
	SCHEDULED,
	CANCELED,
	SENT,
	REJECTED,

	UNKNOWN;


	/**
	 * A null status maps to null, not UNKNOWN; SENT_FOR_PROCESSING maps to SENT.
	 */
	public static TransferStatus convertWsdlTransferStatus( com.cylavel.mfm.eft.wsdl2java.TransferStatus ts )
	{
		return ts == null ? null
				: ts == com.cylavel.mfm.eft.wsdl2java.TransferStatus.SCHEDULED ? SCHEDULED
				: ts == com.cylavel.mfm.eft.wsdl2java.TransferStatus.CANCELED ? CANCELED
				: ts == com.cylavel.mfm.eft.wsdl2java.TransferStatus.SENT_FOR_PROCESSING ? SENT
				: ts == com.cylavel.mfm.eft.wsdl2java.TransferStatus.REJECTED ? REJECTED
				: UNKNOWN;
	}
}
