package com.cylavel.mfm.util;

// SKELETON
public class WebViewUtils {
}
