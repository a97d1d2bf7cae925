// Stand-in for the social sign-in SDK's graph requests: "me" gives the signed-in user, "my friends" the put-in friends.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
	private final Session session;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback friendsCallback;

	private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback friendsCallback) {
		this.session = session;
		this.userCallback = userCallback;
		this.friendsCallback = friendsCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	// The stand-in's users carry every field that can be asked for.
	public void setParameters(Bundle parameters) {}

	// Answers on the main thread; a session that is not open gets no data.
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean open = session != null && session.isOpened();
				if (userCallback != null) {
					userCallback.onCompleted(open ? Session.user : null, new Response());
				} else {
					friendsCallback.onCompleted(open ? Session.friends : null, new Response());
				}
			}
		});
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}
}
