package com.cylavel.mfm.ui;

// SKELETON
public class ExpandedListView {
}
