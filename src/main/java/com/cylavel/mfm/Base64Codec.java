package com.cylavel.mfm;

// SKELETON
public class Base64Codec {
}
