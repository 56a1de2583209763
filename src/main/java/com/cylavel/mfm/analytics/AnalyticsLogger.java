package com.cylavel.mfm.analytics;

// SKELETON
public class AnalyticsLogger {
}
