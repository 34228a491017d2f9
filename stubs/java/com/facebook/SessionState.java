/*
 * Stand-in for the Facebook SDK 3's SessionState (com.facebook), which is part of a sign-in
 * service no registry here serves: the states a stand-in Session goes through. The stand-in
 * sign-in never fails, so CLOSED_LOGIN_FAILED is never reached; it exists because the app tests
 * for it.
 */
package com.facebook;

public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
