/*
 * Holds the current InternalFeature in a RequestScope. setFeature resets the scope before storing
 * the feature, and clear empties the scope and drops the feature, so getFeature then returns null.
 */
package com.cylavel.mfm;

import com.cylavel.common.system.RequestScope;

public class FeatureHolder extends RequestScope
{
    private InternalFeature feature;

    @Override
    public void clear()
    {
        super.clear();
        feature = null;
    }

    public void setFeature(InternalFeature feature)
    {
        super.reset();
        this.feature = feature;
    }

    public InternalFeature getFeature()
    {
        return feature;
    }
}
