package com.cylavel.mfm.auth;

// SKELETON
public class IwsTokenInterceptor {
}
