/*
 * Stand-in for the Facebook SDK 3's Response (com.facebook), which is part of a sign-in service no
 * registry here serves: the answer that comes with a stand-in Request's result. The app reads
 * nothing from it, so it holds nothing.
 */
package com.facebook;

public class Response {

	Response() {
	}
}
