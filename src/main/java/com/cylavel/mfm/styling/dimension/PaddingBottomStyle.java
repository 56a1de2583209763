package com.cylavel.mfm.styling.dimension;

// SKELETON
public class PaddingBottomStyle {
}
