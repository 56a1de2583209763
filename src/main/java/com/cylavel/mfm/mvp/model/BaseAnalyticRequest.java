package com.cylavel.mfm.mvp.model;

// SKELETON
public class BaseAnalyticRequest {
}
