package com.cylavel.mfm;

/**
 * Thrown when warning codes on member accounts block the operation.
 */
@SuppressWarnings("serial")
public class BlockedByWarningCodesOnMemberAccountsException
	extends RuntimeException
{
	public BlockedByWarningCodesOnMemberAccountsException(String text)
	{
		// No cause is attached.
		super(text, null);
	}
}
