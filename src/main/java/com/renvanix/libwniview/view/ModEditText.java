/*
 * Edit text that reports how the keyboard was left and forwards text changes as plain strings.
 * Enter released in the view and Back released before the input method handles it both go through
 * notify, which posts a call to the KeyboardListener with the key code. showKeyboard makes the
 * view focusable, focuses it and toggles the soft input, while hideKeyboard closes it by window
 * token. The text listener is reached through a TextWatcher added when it is set.
 */
package com.renvanix.libwniview.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ModEditText extends EditText {
	
	public ModEditText(Context context) {
		super(context);
		init(context);
	}

	public ModEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**********************************************************************/
	/* KeyboardListener */
	
	private KeyboardListener keyboardListener = null;
	
	public interface KeyboardListener {
		public void onClose(int code);
	}

	public void setKeyboardListener(KeyboardListener l) {
		keyboardListener = l;
	}

	private InputMethodManager imm = null;

	/**
	 * The key listener consumes only the release of Enter; the press and every other key return
	 * false and keep their default handling.
	 */
	private void init(Context context) {
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

		setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_UP) &&
					(keyCode == KeyEvent.KEYCODE_ENTER)) {
					ModEditText.this.notify(KeyEvent.KEYCODE_ENTER);
					return true;
				}
				return false;
			}
		});
	}
	
	/**********************************************************************/
	/* TextChangedListener */
	
	private TextChangedListener textChangedListener = null;
	
	public interface TextChangedListener {
		public void afterTextChanged(String str);
	}
	
	/**
	 * Each call adds another watcher, and every watcher calls whichever listener is current, so
	 * setting a listener twice delivers each change twice. Setting null silences the watchers
	 * without removing them.
	 */
	public void setTextChangedListener(TextChangedListener l) {
		textChangedListener = l;
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (textChangedListener != null) {
					textChangedListener.afterTextChanged(s.toString());
				}
		    }
		});
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Unlike Enter, Back is not consumed: the super call still lets the input method close.
		if ((event.getAction() == KeyEvent.ACTION_UP) &&
			(keyCode == KeyEvent.KEYCODE_BACK)) {
			notify(KeyEvent.KEYCODE_BACK);
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * A Handler bound to the calling thread's looper defers the callback until the current key
	 * handling returns. The listener is read when the runnable runs, not when it is posted.
	 */
	private void notify(final int keyCode) {
		(new Handler()).post(new Runnable() {
			public void run() {
				if (keyboardListener != null) {
					keyboardListener.onClose(keyCode);
				}
			}
		});
	}

	public void hideKeyboard() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	public void showKeyboard() {
		if (imm != null) {
			setFocus(true);
			// Because this is a toggle, it shows a hidden keyboard but may hide one that is
			// already shown.
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}
	
	/**
	 * Passing false only clears both focusable flags; only true requests focus.
	 */
	public void setFocus(boolean cansel) {
		setFocusable(cansel);
		setFocusableInTouchMode(cansel);
		if (cansel == true) {
			requestFocus();
		}
	}
	
}
