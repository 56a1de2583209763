package com.cylavel.mfm.styling;

// SKELETON
public class HierarchyStep {
}
