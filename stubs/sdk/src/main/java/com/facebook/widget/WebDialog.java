// Stand-in for the social sign-in SDK's web dialog (app requests / invites): on show it reports what a test set.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	// Set by tests only: the next dialogs complete with resultError, or, when it is null, with resultValues
	// (e.g. "request" -> request id for sent invites, an empty bundle for none sent). Default: the user cancelled.
	public static volatile Bundle resultValues = new Bundle();
	public static volatile FacebookException resultError = new FacebookOperationCanceledException("User canceled the dialog");

	private final OnCompleteListener listener;

	WebDialog(Context context, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		final FacebookException error = resultError;
		final Bundle values = error == null ? new Bundle(resultValues) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(values, error);
				}
			}
		});
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, listener);
		}
	}
}
