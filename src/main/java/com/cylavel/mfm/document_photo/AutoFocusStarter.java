package com.cylavel.mfm.document_photo;

// SKELETON
public class AutoFocusStarter {
}
