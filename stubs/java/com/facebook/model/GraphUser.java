/*
 * Stand-in for the Facebook SDK 3's GraphUser (com.facebook.model), which is part of a sign-in
 * service no registry here serves: the user a stand-in "me" Request answers. The app reads none of
 * its fields (it signs in with the session's token); the id and name say which user it is.
 */
package com.facebook.model;

public interface GraphUser {

	public String getId();

	public String getName();
}
