package com.cylavel.mfm;

// SKELETON
public class AppConfig2 {
}
