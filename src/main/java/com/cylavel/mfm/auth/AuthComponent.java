package com.cylavel.mfm.auth;

import com.cylavel.common.system.RequestScope;

/**
 * Request scope that gates reading the token outside member mode.
 */
public class AuthComponent extends RequestScope {}
