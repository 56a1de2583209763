/*
 * Unchecked exception with no message or fields of its own.
 */
package com.cylavel.mfm.auth;

public class MemberNotFoundException extends RuntimeException {
}
