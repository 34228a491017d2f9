/*
 * Stand-in for the Facebook SDK 3's Request (com.facebook), which is part of a sign-in service no
 * registry here serves. Only the "me" request is there: it answers, on the main looper, the user
 * that the session's access token names (see Session): the id is the token without its "fb-"
 * prefix (the whole token when it has none) and the name is "Facebook user " and the id's first
 * eight characters. A session that is not open answers no user (null). Nothing reaches a server.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		public void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Runs each request and hands its answer to its callback on the main looper.
	 */
	public static void executeBatchAsync(Request... requests) {
		// Unlike the SDK, whose executeBatchAsync sends the requests as one batch and returns the
		// RequestAsyncTask it starts, this one returns nothing and posts each request as its own
		// task.
		for (final Request request : requests) {
			Session.post(new Runnable() {
				@Override
				public void run() {
					request.execute();
				}
			});
		}
	}

	private void execute() {
		GraphUser user = null;
		if (session != null && session.isOpened() && session.getAccessToken() != null) {
			user = new MeUser(session.getAccessToken());
		}
		if (callback != null) {
			callback.onCompleted(user, new Response());
		}
	}

	private static final class MeUser implements GraphUser {
		private final String id;

		MeUser(String accessToken) {
			id = accessToken.startsWith(Session.TOKEN_PREFIX)
					? accessToken.substring(Session.TOKEN_PREFIX.length()) : accessToken;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return "Facebook user " + id.substring(0, Math.min(8, id.length()));
		}
	}
}
