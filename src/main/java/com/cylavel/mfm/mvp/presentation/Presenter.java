package com.cylavel.mfm.mvp.presentation;

// SKELETON
public interface Presenter {
}
