package com.cylavel.mfm.iws;

// SKELETON
public class ViewConfig {
}
