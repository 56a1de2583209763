/*
 * Holds three integer limits for replay storage and cellular transmission, filled by Gson from
 * JSON under either a current key or an alternate one. Every limit starts at USE_DEFAULT, and
 * equality, hashing and toString all cover exactly these three fields.
 */
package com.mitetia.sdk.common.configuration;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An instance of this class holds the configuration of the user's storage and network limits
 */
public class ReplayStorageConfiguration implements Serializable {

    public static final int DISABLED = -1;
    public static final int USE_DEFAULT = Integer.MAX_VALUE;
    private static final long serialVersionUID = 1L;
    /**
     * When reading, Gson accepts either name; if both appear in the same JSON object, the value
     * processed last wins. When writing, only the first name is used.
     */
    @SerializedName(value = "replayStorageLimitMegabytes", alternate = "cxReplayStorageLimitMegabytes")
    private int replayStorageLimitMegabytes;
    @SerializedName(value = "replayStorageLimitAsPercentageOfTotalSpace", alternate = "cxReplayStorageLimitAsPercentageOfTotalSpace")
    private int replayStorageLimitAsPercentageOfTotalSpace;
    @SerializedName(value = "replayCellularTransmissionLimitMegabytes", alternate = "cxReplayCellularTransmissionLimitMegabytes")
    private int replayCellularTransmissionLimitMegabytes;

    /**
     * Gson calls this no-argument constructor, so any limit that is absent from the JSON stays
     * USE_DEFAULT rather than becoming 0.
     */
    public ReplayStorageConfiguration() {
        this.replayStorageLimitMegabytes = USE_DEFAULT;
        this.replayStorageLimitAsPercentageOfTotalSpace = USE_DEFAULT;
        this.replayCellularTransmissionLimitMegabytes = USE_DEFAULT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReplayStorageConfiguration that = (ReplayStorageConfiguration) o;

        if (replayStorageLimitMegabytes != that.replayStorageLimitMegabytes) return false;
        if (replayStorageLimitAsPercentageOfTotalSpace != that.replayStorageLimitAsPercentageOfTotalSpace)
            return false;
        return replayCellularTransmissionLimitMegabytes == that.replayCellularTransmissionLimitMegabytes;
    }


    public int getReplayCellularTransmissionLimitMegabytes() {
        return replayCellularTransmissionLimitMegabytes;
    }


    public int getReplayStorageLimitAsPercentageOfTotalSpace() {
        return replayStorageLimitAsPercentageOfTotalSpace;
    }


    public int getReplayStorageLimitMegabytes() {
        return replayStorageLimitMegabytes;
    }

    @Override
    public int hashCode() {
        // This uses the usual multiply-by-31 hash over the same fields that equals compares, so
        // equal objects always hash alike.
        int result = replayStorageLimitMegabytes;
        result = 31 * result + replayStorageLimitAsPercentageOfTotalSpace;
        result = 31 * result + replayCellularTransmissionLimitMegabytes;
        return result;
    }

    @Override
    public String toString() {
        // The platform line separator is used, so the text differs between systems, for example
        // "\n" versus "\r\n".
        String newLine = System.getProperty("line.separator");
        String replayStorageConfigurationToString = this.getClass().getName() + " Object {" + newLine;
        replayStorageConfigurationToString += " replayStorageLimitMegabytes: " + this.replayStorageLimitMegabytes + newLine;
        replayStorageConfigurationToString += " replayStorageLimitAsPercentageOfTotalSpace: " + this.replayStorageLimitAsPercentageOfTotalSpace + newLine;
        replayStorageConfigurationToString += " replayCellularTransmissionLimitMegabytes: " + this.replayCellularTransmissionLimitMegabytes + newLine;
        replayStorageConfigurationToString += "}";
        return replayStorageConfigurationToString;
    }
}
