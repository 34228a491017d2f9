/*
 * init has to run after the layout is inflated, since it finds the hint and close views by id
 * among the overlay's children. It sets the overlay's own size, a backdrop when none is set, and
 * the font, size and colour of each text. All texts share one size from
 * R.dimen.tutorial_text_size. The hints use the regular face in white, and the close text uses the
 * medium face in its own colour.
 */
package com.renvanix.sunnycomb.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;

/**
 * The main screen's tutorial overlay. Despite its name it is a view: the root of
 * R.layout.tutorial_hex. HexActivity inflates it once, calls init with the size of its root and
 * hands it to addTutorial, which closes it on a tap. Its hints (hex_hint, photo_hint) and
 * tap_to_close are styled here like the other screens style their tutorials; the layout places
 * them. Each of them may be left out of the layout.
 */
public class TutorialHexActivity extends RelativeLayout {

	/** Dim backdrop used when the layout gives none. */
	private static final int BG_COLOR = 0xB3000000;

	public TutorialHexActivity(Context context) {
		super(context);
	}

	public TutorialHexActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TutorialHexActivity(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sizes the overlay to cover the root (a size of 0, before layout, means match the parent)
	 * and styles its texts.
	 */
	public void init(int rootWidth, int rootHeight) {
		// For example, a root of 1080 x 1920 gives exactly that size, while 0 x 0 gives
		// MATCH_PARENT both ways.
		setLayoutParams(new ViewGroup.LayoutParams(
				rootWidth > 0 ? rootWidth : ViewGroup.LayoutParams.MATCH_PARENT,
				rootHeight > 0 ? rootHeight : ViewGroup.LayoutParams.MATCH_PARENT));
		// A background set in the layout is kept; only a missing one gets BG_COLOR.
		if (getBackground() == null) {
			setBackgroundColor(BG_COLOR);
		}

		SCFontStyle fontStyle = SCFontStyle.getInstance();
		// getDimensionPixelSize has already turned the size into pixels, so the texts below take
		// it in COMPLEX_UNIT_PX and are not scaled a second time.
		float textSize = getResources().getDimensionPixelSize(R.dimen.tutorial_text_size);

		TextView[] hints = {
				(TextView) findViewById(R.id.hex_hint),
				(TextView) findViewById(R.id.photo_hint) };
		// Missing views are skipped, so the layout may hold either hint alone.
		for (TextView hint : hints) {
			if (hint != null) {
				hint.setTypeface(fontStyle.getRegular());
				hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				hint.setTextColor(Color.WHITE);
			}
		}

		TextView tapToClose = (TextView) findViewById(R.id.tap_to_close);
		if (tapToClose != null) {
			tapToClose.setTypeface(fontStyle.getMedium());
			tapToClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tapToClose.setTextColor(getResources().getColor(R.color.tap_to_close));
		}
	}
}
