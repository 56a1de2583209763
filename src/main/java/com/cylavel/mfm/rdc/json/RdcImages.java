/*
 * Holds the check images read from the "Images" key and picks out the Base64 data for one side.
 */
package com.cylavel.mfm.rdc.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RdcImages
{
    @JsonProperty("Images")
    public List<RdcImageItem> images;

    /**
     * Scans in list order and returns the first FRONT item's base64, so with two FRONT items only
     * the earlier counts; returns null when the list is null or has no FRONT item.
     */
    public String getFrontImage()
    {
        if (images != null) {
            for (RdcImageItem ii : images) {
                if (ii.type == RdcImageType.FRONT) {
                    return ii.base64;
                }
            }
        }

        return null;
    }

    /**
     * Mirror of getFrontImage for the first BACK item.
     */
    public String getBackImage()
    {
        if (images != null) {
            for (RdcImageItem ii : images) {
                if (ii.type == RdcImageType.BACK) {
                    return ii.base64;
                }
            }
        }

        return null;
    }
}
