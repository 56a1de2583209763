package com.cylavel.mfm.mvp.view;

// SKELETON
public class PresentedFragment {
}
