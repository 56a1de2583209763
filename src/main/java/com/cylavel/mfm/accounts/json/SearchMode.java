/*
 * Ways transaction search can run: disabled, local or remote.
 */
package com.cylavel.mfm.accounts.json;

public enum SearchMode
{
    DISABLED,
    LOCAL,
    REMOTE
}
