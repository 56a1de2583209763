package com.cylavel.mfm.styling.dimension;

// SKELETON
public class PaddingTopStyle {
}
