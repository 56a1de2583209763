package com.cylavel.mfm.auth;

import com.cylavel.common.lang.http.RequestInterceptor;

/** Marker interface for authentication request interceptors */
public interface AuthHttpInterceptor extends RequestInterceptor {}
