package com.cylavel.mfm;

// SKELETON
public class DeviceTokenManager {
}
