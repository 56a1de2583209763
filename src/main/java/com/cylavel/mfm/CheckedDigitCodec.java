package com.cylavel.mfm;

// SKELETON
public class CheckedDigitCodec {
}
