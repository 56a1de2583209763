/*
 * Checked wrapper around another throwable; its message comes from the cause.
 */
package com.cylavel.mfm;

public class ManuallyReportedException extends Exception
{
	public ManuallyReportedException(Throwable cause)
	{
		super(cause);
	}
}
