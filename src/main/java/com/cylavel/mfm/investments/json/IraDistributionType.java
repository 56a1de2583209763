/*
 * IRA distribution kinds, each mapped to a label by getIraTypeLabel.
 */
package com.cylavel.mfm.investments.json;

public enum IraDistributionType {
    PREMATURE, QUALIFIED, RMD
}
