package com.mitetia.sdk.common.configuration;

import java.io.Serializable;

/**
 * An instance of this class is a wrapper around significant events and tracks them. It currently
 * just serves as a struct with two properties so we don't have to use parallel arrays to indicate the
 * name of an event and how many times it has occurred.
 */
public class SignificantEvent implements Serializable {
    private int count;
    private String name;

    public SignificantEvent() {
    }

    /**
     * Instantiate an instance with a name.
     *
     * @param name the name of the significant event
     */
    public SignificantEvent(String name) {
        this.name = name;
    }

    /**
     * Instantiate an instance.
     *
     * @param name  the name of the significant event
     * @param count the number of times the significant event has occurred
     */
    public SignificantEvent(String name, int count) {
        this.name = name;
        this.count = count;
    }

    /**
     * Two events are equal only if both name and count match, so hashing them into a set breaks
     * when incrementCount runs afterwards.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SignificantEvent that = (SignificantEvent) o;

        if (count != that.count) return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    public int getCount() {
        return count;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + count;
        return result;
    }

    /**
     * Increments the number of times the instance's significant event has occurred.
     */
    public void incrementCount() {
        // Not synchronized; concurrent increments can lose counts, and at Integer.MAX_VALUE the
        // count wraps negative.
        this.count++;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
