package com.cylavel.mfm;

// SKELETON
public class UserProfile {
}
