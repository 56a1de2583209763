package com.cylavel.mfm.drawer;

// SKELETON
public class DrawerComponentFactory {
}
