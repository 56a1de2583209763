package com.cylavel.mfm.security.http;

// SKELETON
public class RequestPayload {
}
