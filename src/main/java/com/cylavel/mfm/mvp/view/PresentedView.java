package com.cylavel.mfm.mvp.view;

// SKELETON
public interface PresentedView {
}
