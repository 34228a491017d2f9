/*
 * Callers set fields with setStringValue and setImageFile, then call execute with the URL. The
 * maps are read on the background thread, so they must be filled before execute. doInBackground
 * builds the text parts and each file's header once, then adds the file sizes to get the exact
 * body length. It then tries the upload up to RETRY_CNT times, writing the whole body again on
 * each attempt. write counts every byte and publishes progress, and onPostExecute turns hpmtResult
 * and the response into the final code.
 */
package com.renvanix.sunnycomb.common;

import com.renvanix.libwnihttp.HttpClientUtil;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.HttpTaskBase;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The photo upload task: POSTs string fields and image files as multipart/form-data to the URL
 * given to execute, http or https as the URL says, with up to 3 attempts like
 * libwnihttp.HttpPostMultipartTask. Besides onStart and onFinish it reports onProgress (0 to 100)
 * while the body is written, and keeps the body size, the bytes sent and the time taken, which
 * the caller reads after onFinish.
 *
 * onFinish gets RES_OK with the response text on HTTP 200, RES_ERR_SEND when the last attempt
 * got another status, RES_ERR_MIMETYPE for a file that is not jpeg, png or gif, RES_ERROR when
 * no attempt got an answer, and RES_CANCEL (with null) after cancel.
 */
public class HttpPostMultipartTask2 extends HttpTaskBase {

	/**
	 * Each part starts with a line of two hyphens plus this boundary, and the body ends with the
	 * boundary between hyphens on both sides. In multipart form data, the boundary must not occur
	 * inside any field value or file.
	 */
	private static final String BOUNDARY = "--12345678901234567890";
	private static final String END = "\r\n";
	private static final String HYPHENS = "--";
	private static final String DQ = "\"";

	/**
	 * This is the chunk size both for reading files and for each write, and so it also sets how
	 * finely progress can move.
	 */
	private static final int BUFFER_SIZE = 1024;

	/** パラメータペア String/Image, sent in the order they were set */
	private final Map<String, String> stringValue = new LinkedHashMap<String, String>();
	private final Map<String, String> imageFiles = new LinkedHashMap<String, String>();

	/**
	 * Kept with its own type so onProgress can be called; the same object is also handed to the
	 * base class as onHttpTaskListener.
	 */
	private final HttpListener.OnHttpMultipartTaskListener listener;

	/**
	 * Stays RES_INITIAL unless a non-200 status or an unsupported file sets it. onPostExecute
	 * reads RES_INITIAL as "decide from the response".
	 */
	private HttpListener.HttpResult hpmtResult = HttpListener.HttpResult.RES_INITIAL;

	/**
	 * These three are written on the background thread and read by the caller on another thread,
	 * hence volatile.
	 */
	private volatile int totalSize = 0;
	private volatile int sentSize = 0;
	private volatile long sentTime = 0;
	/**
	 * Reset to -1 on each attempt, so the first chunk of a retry publishes again even when its
	 * percentage matches the last one sent.
	 */
	private int lastProgress = -1;

	public HttpPostMultipartTask2(HttpListener.OnHttpMultipartTaskListener listener) {
		this.listener = listener;
		onHttpTaskListener = listener;
	}

	/**
	 * Null and empty values are dropped. A repeated key replaces the earlier value.
	 */
	public void setStringValue(String key, String value) {
		if (isValid(value)) {
			stringValue.put(key, value);
		}
	}

	/**
	 * Null and empty paths are dropped. The MIME type comes from the extension when sending.
	 */
	public void setImageFile(String key, String filePath) {
		if (isValid(filePath)) {
			imageFiles.put(key, filePath);
		}
	}

	/** Size of the whole request body in bytes (0 before the body is made). */
	public int getTotalSize() {
		return totalSize;
	}

	/** Bytes of the body written in the last attempt. */
	public int getSentSize() {
		return sentSize;
	}

	/** Milliseconds the last attempt took, from connecting to the response status. */
	public long getSentTime() {
		return sentTime;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		callbackStarted();
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// Without a URL the task returns null with hpmtResult untouched, which onPostExecute
		// reports as RES_ERROR.
		if (params == null || params.length == 0 || params[0] == null) {
			return null;
		}

		byte[] head;
		byte[] tail;
		try {
			head = makeStringParts();
			// This is the closing delimiter: two hyphens, the boundary, two hyphens and a line
			// end, 28 bytes in all.
			tail = (HYPHENS + BOUNDARY + HYPHENS + END).getBytes("UTF-8");
		} catch (IOException e) {
			return null;
		}

		// Each file part is its header, the file and a line end.
		Map<String, byte[]> fileHeads = new LinkedHashMap<String, byte[]>();
		// The total starts from the text parts and the closing line. For example, 200 bytes of
		// fields give 228, and a file with a 150-byte header and 50000 bytes adds 150 + 50000 + 2
		// for its line end.
		long total = head.length + tail.length;
		for (Map.Entry<String, String> entry : imageFiles.entrySet()) {
			// The type is checked before anything is sent, so one unsupported file stops the whole
			// upload.
			String mimeType = getMimeType(entry.getValue());
			File file = new File(entry.getValue());
			if (mimeType == null) {
				// An unsupported extension ends the task at once with no retry.
				hpmtResult = HttpListener.HttpResult.RES_ERR_MIMETYPE;
				return null;
			}
			try {
				byte[] fileHead = (HYPHENS + BOUNDARY + END
						+ "Content-Disposition: form-data; name=" + DQ + entry.getKey() + DQ
						+ "; filename=" + DQ + entry.getValue() + DQ + END
						+ "Content-Type: " + mimeType + END + END).getBytes("UTF-8");
				// Keyed by field key, the same key the send loop uses to find each header again.
				fileHeads.put(entry.getKey(), fileHead);
				// The file's size on disk at this moment goes into the fixed length, so the file
				// has to stay the same until it is sent.
				total += fileHead.length + file.length() + END.length();
			} catch (IOException e) {
				return null;
			}
		}
		// Set once before any attempt, so getTotalSize is valid from the first progress update
		// onward.
		totalSize = (int) total;

		// Counts down the attempts left. A success sets it to 0 to end the loop, and a cancel
		// stops it before the next attempt.
		int cnt = RETRY_CNT;
		while (cnt > 0 && !isCancelled()) {
			HttpURLConnection con = null;
			// A retry resends from the first byte, so the byte count and progress restart at 0.
			sentSize = 0;
			lastProgress = -1;
			long startTime = System.currentTimeMillis();
			try {
				con = HttpClientUtil.openConnection(new URL(params[0]));
				con.setConnectTimeout(TIMEOUT_CONNECTION);
				con.setReadTimeout(TIMEOUT_SOCKET);
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				con.setRequestProperty("Charset", "UTF-8");
				// A known length lets the body go out while it is written, so the progress follows
				// the upload instead of a buffer.
				con.setFixedLengthStreamingMode(totalSize);

				OutputStream os = con.getOutputStream();
				// Writes in the same order the total was summed: the text parts, then each file's
				// header, bytes and line end, then the closing boundary.
				write(os, head, head.length);
				for (Map.Entry<String, String> entry : imageFiles.entrySet()) {
					byte[] fileHead = fileHeads.get(entry.getKey());
					write(os, fileHead, fileHead.length);
					writeFile(os, entry.getValue());
					byte[] end = END.getBytes("UTF-8");
					write(os, end, end.length);
				}
				write(os, tail, tail.length);
				os.flush();
				os.close();

				// Reading the status waits for the server's answer, so sentTime covers the upload
				// and the server's handling.
				int responseCode = con.getResponseCode();
				sentTime = System.currentTimeMillis() - startTime;
				if (responseCode != HttpURLConnection.HTTP_OK) {
					hpmtResult = HttpListener.HttpResult.RES_ERR_SEND;
					result = null;
					con.disconnect();
					cnt--;
					if (cnt > 0) {
						// sleep gets the number of attempts still left. No wait follows the last
						// attempt.
						sleep(cnt);
					}
					// continue skips reading the response, but the finally block below still runs.
					continue;
				}

				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String buf;
				// readLine drops line breaks, so a response of several lines comes back joined
				// into one.
				while ((buf = reader.readLine()) != null) {
					sb.append(buf);
				}
				reader.close();
				result = sb.toString();
				// A later attempt that succeeds replaces the error of an earlier one.
				hpmtResult = HttpListener.HttpResult.RES_INITIAL;
				cnt = 0;
			} catch (IOException e) {
				sentTime = System.currentTimeMillis() - startTime;
				result = null;
				cnt--;
				if (cnt > 0 && !isCancelled()) {
					sleep(cnt);
				}
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// Only the first value is passed on, which is the percentage write publishes.
		if (listener != null && progress != null && progress.length > 0) {
			listener.onProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// An error code set during the run wins. Otherwise a response text means RES_OK and none
		// means RES_ERROR, which also covers a missing URL and a failure to build the parts.
		HttpListener.HttpResult res = (hpmtResult != HttpListener.HttpResult.RES_INITIAL) ? hpmtResult
				: (result != null) ? HttpListener.HttpResult.RES_OK : HttpListener.HttpResult.RES_ERROR;
		callbackFinished(res, result);
	}

	/** キャンセル */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		callbackFinished(HttpListener.HttpResult.RES_CANCEL, null);
	}

	/************************************************************************************
	 * Private Members
	 ************************************************************************************/

	private byte[] makeStringParts() throws IOException {
		// Built once so its length goes into the total and the same bytes are resent on every
		// attempt. Each part is a boundary line, a Content-Disposition header, a blank line, then
		// the value and a line end.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : stringValue.entrySet()) {
			baos.write((HYPHENS + BOUNDARY + END).getBytes("UTF-8"));
			baos.write(("Content-Disposition: form-data; name=" + DQ + entry.getKey() + DQ + END + END).getBytes("UTF-8"));
			baos.write((entry.getValue() + END).getBytes("UTF-8"));
		}
		return baos.toByteArray();
	}

	private void writeFile(OutputStream os, String path) throws IOException {
		// The file is opened inside the attempt, so a file that cannot be read fails that attempt
		// and is tried again.
		FileInputStream fis = new FileInputStream(new File(path));
		try {
			byte[] byteData = new byte[BUFFER_SIZE];
			int wLength;
			while ((wLength = fis.read(byteData)) != -1) {
				write(os, byteData, wLength);
			}
		} finally {
			fis.close();
		}
	}

	/**
	 * Writes in chunks, counting the bytes and publishing the percentage whenever it changes.
	 */
	private void write(OutputStream os, byte[] data, int length) throws IOException {
		int offset = 0;
		while (offset < length) {
			if (isCancelled()) {
				throw new IOException("cancelled");
			}
			// In-memory arrays are also cut into 1024-byte pieces, so cancel and progress are
			// checked between pieces.
			int n = Math.min(BUFFER_SIZE, length - offset);
			os.write(data, offset, n);
			offset += n;
			sentSize += n;
			// For example, 51200 of 102400 bytes gives 50. The long keeps sentSize * 100 from
			// overflowing int for bodies over about 21 MB.
			int progress = (totalSize > 0) ? (int) ((long) sentSize * 100 / totalSize) : 100;
			if (progress != lastProgress) {
				lastProgress = progress;
				publishProgress(progress);
			}
		}
	}

	/**
	 * Matches the extension anywhere after the first character, JPEG first, as
	 * HttpPostMultipartTask does.
	 */
	private String getMimeType(String file) {
		String mimeType = null;
		String lower = file.toLowerCase();
		// indexOf looks anywhere in the path, not only at the end. So "photo.jpg.png" counts as
		// JPEG, while ".png" alone, found at index 0, gives null.
		if (lower.indexOf(".jpg") > 0 || lower.indexOf(".jpeg") > 0) {
			mimeType = "image/jpeg";
		} else if (lower.indexOf(".png") > 0) {
			mimeType = "image/png";
		} else if (lower.indexOf(".gif") > 0) {
			mimeType = "image/gif";
		}
		return mimeType;
	}
}
