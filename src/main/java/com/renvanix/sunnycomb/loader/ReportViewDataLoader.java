/*
 * Runs one-off report actions: sending a comment, deleting a report or comment, and translating a
 * report or comment. Each call checks its arguments, cancels any request still running through the
 * single shared httpGetTask, builds a timestamped GET URL and reports through a listener.
 * sendComment uses OnSendCommentListener; the delete and translate calls share
 * OnReportViewDataLoaderListener. A call with empty arguments returns without any callback.
 */
package com.renvanix.sunnycomb.loader;

import com.renvanix.libwnihttp.HttpGetTask;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwniutil.UtilUrl;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportViewDataLoader {

	private static final String BASE_URL_DELETE_REPORT = "http://g.app.example/app/api_repo_del.cgi";
	private static final String BASE_URL_DELETE_COMMENT = "http://g.app.example/app/api_comment_del.cgi";
	private static final String BASE_URL_TRANS_REPO = "http://g.app.example/grpt/app/api_repo_translator.cgi";
	private static final String BASE_URL_TRANS_COMMENT = "http://g.app.example/grpt/app/api_comment_translator.cgi";
	private static final String BASE_URL_SEND_COMMENT = "http://g.app.example/app/api_comment_submit.cgi";

	/**
	 * Replaced by every delete or translate call; callbacks read this field when they fire, so
	 * they reach whichever listener was set last.
	 */
	private OnReportViewDataLoaderListener onReportViewDataLoaderListener = null;
	private OnSendCommentListener onSendCommentListener = null;

	/**
	 * Only one request runs at a time: starting any action cancels the one before it, whatever its
	 * kind.
	 */
	private HttpGetTask httpGetTask = null;

	public interface OnReportViewDataLoaderListener {
		public void onStart();
		/**
		 * For translations the second argument carries the translated text; for deletions it is
		 * always null.
		 */
		public void onFinish(boolean result, String nickname);
	}

	public interface OnSendCommentListener {
		public void onStart();
		public void onFinish(boolean result, String comid, String comment);
	}

	/**
	 * Picks the endpoint, the id parameter name and the reply key that holds the text.
	 */
	public enum TranslateType
	{
		REPORT,
		COMMENT
	}

	public void sendComment(String akey, String repoid, String comment, OnSendCommentListener l) {
		// An empty akey, report id or comment returns at once, without calling onStart or
		// onFinish.
		if(isEmpty(akey) || isEmpty(repoid) || isEmpty(comment))
			return;

		this.onSendCommentListener = l;

		stopTask();
		httpGetTask = new HttpGetTask(new HttpListener.OnHttpTaskListener() {

			@Override
			public void onStart() {
				if(onSendCommentListener != null)
				{
					onSendCommentListener.onStart();
				}
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, String html) {
				// Only an RES_OK result with a non-empty body is parsed; anything else reports
				// failure with null values.
				if((resultCode == HttpListener.HttpResult.RES_OK) && !isEmpty(html))
				{
					boolean result = false;
					String comid = null;
					String nickname = null;

					try {
						JSONObject root = new JSONObject(html);
						JSONObject status = root.getJSONObject("status");

						String auth = status.getString("auth");

						// result turns true only after comid and the comment text are both read; a
						// JSONException on a missing key leaves it false.
						if (isOK(auth)) {
							JSONObject commentObj = root.getJSONObject("comment");

							comid = status.getString("comid");

							nickname = commentObj.getString("comment");
							result = true;
						}
					} catch (JSONException e) {
					}
					notifySendCommentFinish(result, comid, nickname);
				}
				else
				{
					notifySendCommentFinish(false, null, null);
				}
			}
		});
		UtilUrl utilUrl = new UtilUrl(BASE_URL_SEND_COMMENT);
		utilUrl.add("akey", akey);
		utilUrl.add("repoid", repoid);
		// Device defaults are sent, for example a zone ID like "Europe/London" and a locale string
		// like "en_GB".
		utilUrl.add("tz", TimeZone.getDefault().getID());
		utilUrl.add("locale", Locale.getDefault().toString());
		utilUrl.add("comment", comment);
		utilUrl.addTimestamp();

		httpGetTask.start(utilUrl.getUrl());
	}

	public void deleteReport(String akey, String reportid, OnReportViewDataLoaderListener l) {
		if(isEmpty(akey) || isEmpty(reportid))
			return;

		this.onReportViewDataLoaderListener = l;

		stopTask();
		httpGetTask = new HttpGetTask(new HttpListener.OnHttpTaskListener() {

			@Override
			public void onStart() {
				notifyStart();
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, String html) {
				if((resultCode == HttpListener.HttpResult.RES_OK) && !isEmpty(html))
				{
					// Success means the reply's status.auth is exactly "OK"; no text is passed on.
					boolean ret = parseDeleteJSON(html);
					notifyFinish(ret, null);
				}
				else
				{
					notifyFinish(false, null);
				}
			}
		});
		UtilUrl utilUrl = new UtilUrl(BASE_URL_DELETE_REPORT);
		utilUrl.add("akey", akey);
		utilUrl.add("repoid", reportid);
		// As in the other requests, addTimestamp is applied after all parameters have been added.
		utilUrl.addTimestamp();

		httpGetTask.start(utilUrl.getUrl());
	}

	public void deleteComment(String akey, String commentid, OnReportViewDataLoaderListener l) {
		if(isEmpty(akey) || isEmpty(commentid))
			return;

		this.onReportViewDataLoaderListener = l;

		stopTask();
		httpGetTask = new HttpGetTask(new HttpListener.OnHttpTaskListener() {

			@Override
			public void onStart() {
				notifyStart();
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, String html) {
				if((resultCode == HttpListener.HttpResult.RES_OK) && !isEmpty(html))
				{
					boolean ret = parseDeleteJSON(html);
					notifyFinish(ret, null);
				}
				else
				{
					notifyFinish(false, null);
				}
			}
		});
		UtilUrl utilUrl = new UtilUrl(BASE_URL_DELETE_COMMENT);
		utilUrl.add("akey", akey);
		// The comment id is sent under the name "comid".
		utilUrl.add("comid", commentid);
		utilUrl.addTimestamp();

		httpGetTask.start(utilUrl.getUrl());
	}

	public void translate(final TranslateType type, String akey, String id, OnReportViewDataLoaderListener l) {
		if(isEmpty(akey) || isEmpty(id))
			return;

		this.onReportViewDataLoaderListener = l;

		// Also captured as final so the anonymous callback can use the type.
		final boolean isTransReport = type == TranslateType.REPORT ? true : false;

		stopTask();
		httpGetTask = new HttpGetTask(new HttpListener.OnHttpTaskListener() {

			@Override
			public void onStart() {
				notifyStart();
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, String html) {
				if((resultCode == HttpListener.HttpResult.RES_OK) && !isEmpty(html))
				{
					String transResult = parseTranslateJSON(type, html);
					// Success is defined as getting non-null text back; the text goes out in the
					// listener's second argument.
					notifyFinish(transResult != null, transResult);
				}
				else
				{
					notifyFinish(false, null);
				}
			}
		});
		UtilUrl utilUrl = new UtilUrl(isTransReport ? BASE_URL_TRANS_REPO : BASE_URL_TRANS_COMMENT);
		utilUrl.add("akey", akey);
		utilUrl.add("locale", Locale.getDefault().toString());
		// For example REPORT sends repoid=id to the report translator, while COMMENT sends
		// comid=id to the comment translator.
		utilUrl.add(isTransReport ? "repoid" : "comid", id);
		utilUrl.addTimestamp();

		httpGetTask.start(utilUrl.getUrl());
	}

	private void notifyStart() {
		if(onReportViewDataLoaderListener != null)
		{
			onReportViewDataLoaderListener.onStart();
		}
	}

	private void notifySendCommentFinish(boolean result, String comid, String comment) {
		if(onSendCommentListener != null)
		{
			onSendCommentListener.onFinish(result, comid, comment);
		}
	}

	private void notifyFinish(boolean result, String nickname) {
		if(onReportViewDataLoaderListener != null)
		{
			onReportViewDataLoaderListener.onFinish(result, nickname);
		}
	}

	/**
	 * Returns the "skytag" text for reports or the "comment" text for comments, or null for a
	 * non-OK auth, a missing key or malformed JSON.
	 */
	private String parseTranslateJSON(TranslateType type, String json) {
		String ret = null;
		if(json != null)
		{
			try {
				JSONObject root = new JSONObject(json);
				JSONObject status = root.getJSONObject("status");
				String auth = status.getString("auth");
				if(isOK(auth))
				{
					ret = root.getString((type == TranslateType.REPORT) ? "skytag" : "comment");
				}
			} catch (JSONException e) {
			}
		}
		return ret;
	}

	/**
	 * Any parse failure or missing key counts as a failed deletion.
	 */
	private boolean parseDeleteJSON(String json) {
		boolean ret = false;
		if(json != null)
		{
			try {
				JSONObject root = new JSONObject(json);
				JSONObject status = root.getJSONObject("status");
				String auth = status.getString("auth");
				ret = isOK(auth);
			} catch (JSONException e) {
			}
		}
		return ret;
	}

	/**
	 * Exact and case-sensitive: "ok" or " OK" counts as failure.
	 */
	private boolean isOK(String str) {
		if(str == null)
			return false;
		return str.equals("OK");
	}

	private boolean isEmpty(String text) {
		return (text == null) || (text.length() == 0);
	}

	/**
	 * Public so a screen can abandon the pending request; with no task held it does nothing.
	 */
	public void stopTask() {
		if(httpGetTask != null)
		{
			httpGetTask.cancel(true);
			httpGetTask = null;
		}
	}
}
