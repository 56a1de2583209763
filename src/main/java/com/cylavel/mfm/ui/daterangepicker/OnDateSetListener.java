package com.cylavel.mfm.ui.daterangepicker;

// SKELETON
public interface OnDateSetListener {
}
