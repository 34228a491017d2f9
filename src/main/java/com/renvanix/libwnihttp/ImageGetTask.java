/*
 * Downloads a bitmap from a URL in the background with retries, and puts it into an ImageView only
 * if that view still carries the URL as its tag. The constructor stamps the view's tag with the
 * URL. A later task built for the same view overwrites the tag, so a stale result is dropped, and
 * cancellation clears the image only for the current owner. Start and finish notifications go
 * through a Handler made in the constructor. Finish reports RES_OK, RES_ERROR for a null bitmap,
 * or RES_CANCEL.
 */
package com.renvanix.libwnihttp;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

public class ImageGetTask extends AsyncTask<Void, Integer, Bitmap> {

	private HttpListener.OnImageGetTaskListener onImageGetTaskListener = null;
	private String url = null;
	private ImageView image = null;
	private Handler handler = null;
	private String tag = null;

	public ImageGetTask(String url, ImageView image, HttpListener.OnImageGetTaskListener onImageGetTaskListener) {
		// A null URL is rejected at construction rather than at fetch time.
		if (url == null) {
			throw new IllegalArgumentException();
		}
		this.url = url;
		this.image = image;
		this.onImageGetTaskListener = onImageGetTaskListener;

		handler = new Handler();
		// URLをタグにして、ImageViewが別の画像に使い回されていないか判定する
		tag = url;
		if (this.image != null) {
			this.image.setTag(url);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (onImageGetTaskListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onImageGetTaskListener.onStart();
				}
			});
		}
	}

	@Override
	protected synchronized Bitmap doInBackground(Void... params) {
		Bitmap ret = null;
		// Up to three attempts, stopping as soon as getBitmap returns a non-null bitmap.
		int retryCount = 3;
		while (retryCount > 0) {
			try {
				ret = HttpClientUtil.getBitmap(url);

			} catch (Exception e) {
				e.printStackTrace();
				ret = null;

			} finally {
				// This check sits in finally, so both a null return and an exception count as a
				// failed attempt.
				if (ret != null) {
					break;

				} else {
					retryCount--;
					// After the first failure retryCount is 2 and the wait is 2500 ms. After the
					// second it is 1 and the wait is 3500 ms. After the third it is 0, so there is
					// no wait and null is returned.
					sleep(retryCount);
				}
			}
		}
		return ret;
	}

	private void sleep(int retryCount) {
		// Indexed by remaining retries; index 0 is never used for a wait, and an interrupt just
		// ends the wait early.
		final int time[] = {0, 3500, 2500};
		try {
			if (retryCount != 0) {
				Thread.sleep(time[retryCount]);
			}
		} catch (InterruptedException e) {}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		// The tag comparison skips a view that has since been reassigned to another URL; a null
		// result leaves the view untouched.
		if ((image != null) && (tag != null) && (tag.equals(image.getTag())) && (result != null)) {
			image.setImageBitmap(result);
		}

		if (onImageGetTaskListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					final HttpListener.HttpResult ret = (result != null) ? HttpListener.HttpResult.RES_OK : HttpListener.HttpResult.RES_ERROR;
					onImageGetTaskListener.onFinish(ret, result);
				}
			});
		}
	}

	@Override
	protected void onCancelled() {
		// Only the view still owned by this URL is cleared.
		if ((image != null) && (tag != null) && (tag.equals(image.getTag()))) {
			image.setImageBitmap(null);
		}

		if (onImageGetTaskListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onImageGetTaskListener.onFinish(HttpListener.HttpResult.RES_CANCEL, null);
				}
			});
		}
	}

	public void start() {
		execute();
	}

}
