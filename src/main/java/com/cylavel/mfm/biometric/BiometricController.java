package com.cylavel.mfm.biometric;

// SKELETON
public class BiometricController {
}
