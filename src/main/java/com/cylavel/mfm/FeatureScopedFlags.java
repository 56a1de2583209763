/*
 * Holder annotated @FeatureScoped with one public mutable flag, active.
 */
package com.cylavel.mfm;

@FeatureScoped
public class FeatureScopedFlags
{
    public boolean active;
}
