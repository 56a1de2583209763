package com.cylavel.mfm.startup;

// SKELETON
public class StartupHooks {
}
