package com.cylavel.mfm.mvp.presentation;

// SKELETON
public class Resource {
}
