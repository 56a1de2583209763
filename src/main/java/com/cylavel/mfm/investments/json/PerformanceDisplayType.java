/*
 * Chooses whether today's performance is read as an amount or percent.
 */
package com.cylavel.mfm.investments.json;

public enum PerformanceDisplayType {
    AMOUNT,
    PERCENT
}
