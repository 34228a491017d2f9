/*
 * Text helpers. They strip tags and trailing notes from a string and test for non-empty strings.
 * They also turn regex matches in a body into clickable spans on a TextView, and each span reports
 * which pattern was tapped.
 */
package com.renvanix.libwniutil;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilText {


	synchronized public static String removeUnnecessaryComment(String source) {
		String ret = null;
		if ((source != null) && (!source.equals(""))) {
			// "<.*?>" removes each tag lazily. "※.*" then drops everything from the first ※ to the
			// end of that line, since . does not match a newline. For example, "<b>Hi</b>※note"
			// gives "Hi". Null or empty input returns null.
			ret = source.replaceAll("<.*?>", "").replaceAll("※.*", "");
		}
		return ret;
	}


	synchronized public static boolean isString(String str) {
		return (str != null && str.length() > 0);
	}

	synchronized public static boolean isEmpty(String str) {
		return !isString(str);
	}


	public interface OnTextLinkListener {
		public void onClicked(String target);
	}

	synchronized public static void setTextLink(TextView textView, String body, OnTextLinkListener listener, String... args) {

		final OnTextLinkListener onTextLinkListener = listener;

		final SpannableString spannable = new SpannableString(body);
		for (int i=0; i<args.length; ++i) {

			final String target = args[i];
			// Each arg is compiled as a regular expression, so metacharacters act as syntax. The
			// listener receives the pattern string, not the matched text.
			Pattern pattern = Pattern.compile(target);
			Matcher matcher = pattern.matcher(body);
			while (matcher.find()) {

				final ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(onTextLinkListener != null) {
							onTextLinkListener.onClicked(target);
						}
					}


				};

				spannable.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// Black is applied across the whole text, covering the linked ranges too.
		spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(spannable);
		// LinkMovementMethod is what lets the ClickableSpans receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}



}
