// Stand-in for the social sign-in SDK's session (3.x): it opens only for a user that a test or a run has put in.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public class Session {
	private static volatile Session activeSession;
	static volatile GraphUser user;
	static volatile List<GraphUser> friends;

	private volatile SessionState state;

	private Session() {
		state = user != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	// Puts in the signed-in user and the friends the friends request returns; null takes the user out.
	public static void putUser(GraphUser signedIn, GraphUser... userFriends) {
		user = signedIn;
		friends = signedIn == null ? null : Arrays.asList(userFriends);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public void openForRead(final OpenRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				if (user != null) {
					state = SessionState.OPENED;
				} else {
					state = SessionState.CLOSED_LOGIN_FAILED;
					error = new FacebookException("Log in failed: no user is signed in");
				}
				if (request.callback != null) {
					request.callback.call(Session.this, state, error);
				}
			}
		});
	}

	// No login activity is ever started, so no result belongs to the session.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		// Every permission asked for is granted to a signed-in user.
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}
}
