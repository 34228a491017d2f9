/*
 * Stand-in for Google+ sharing's PlusShare (com.google.android.gms.plus), which no registry here
 * serves. Its Builder makes a plain ACTION_SEND intent with the type and text it is given, which
 * any app that shares that type can take; the content URL rides along as an extra. It names no
 * particular app and opens no sign-in.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

	private PlusShare() {
	}

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);

		public Builder(Context context) {
		}

		public Builder setType(String mimeType) {
			intent.setType(mimeType);
			return this;
		}

		public Builder setText(String text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			intent.putExtra("content_url", uri == null ? null : uri.toString());
			return this;
		}

		/**
		 * A copy of the share intent built so far; never null.
		 */
		public Intent getIntent() {
			return new Intent(intent);
		}
	}
}
