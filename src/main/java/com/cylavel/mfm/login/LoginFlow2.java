package com.cylavel.mfm.login;

// SKELETON
public class LoginFlow2 {
}
