package com.cylavel.mfm.login;

// SKELETON
public class LoginDataLoader {
}
