/*
 * Outcome of a remote deposit, from success through pending to failed or fatal.
 */
package com.cylavel.mfm.rdc.json;

public enum RdcDepositStatus
{
    SUCCESS, PENDING, FAILED, FATAL
}
