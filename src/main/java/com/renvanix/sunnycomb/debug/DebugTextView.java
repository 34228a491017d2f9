/*
 * A semi-transparent text overlay whose message can be replaced or appended to, and which can be
 * dragged with one finger. init must be called after construction; it sets the colours and
 * attaches a listener that stores the start touch and margins on touch-down and offsets from them
 * on each move.
 */
package com.renvanix.sunnycomb.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * テキスト表示用デバッグ情報View.<br>
 * ドラッグでViewの位置移動が可能、かつ文字列を置換もしくは追加が可能<br>
 */
public class DebugTextView extends TextView {
	/** ドラッグ開始時の位置X. */
	private float downX;
	
	/** ドラッグ開始時の位置Y. */
	private float downY;
	
	/** ドラッグ開始時のViewのLeftマージン. */
	private int downLeftMargin;
	
	/** ドラッグ開始時のViewのTopマージン. */
	private int downTopMargin;

	/**
	 * コンストラクタ.
	 * 
	 * @param context Activity
	 */
	public DebugTextView(Context context) {
		super(context);
	}
	
	/**
	 * コンストラクタ.
	 * 
	 * @param context Activity
	 * @param attrs 属性
	 */
	public DebugTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * デバッグ文字列をセット.
	 * 
	 * @param str デバッグ文字列
	 */
	public void setDebugMsg(String str) {
		this.setText(str);
	}
	
	/**
	 * デバッグ文字列を改行して追加.
	 * 
	 * @param str デバッグ文字列
	 */
	public void addDebugMsg(String str) {
		String old = this.getText().toString();
		// Appending to empty text still adds a newline, so the first added line appears below a
		// blank one.
		this.setText( old + "\n" + str);
	}

	/**
	 * このViewの初期化.<br>
	 * このViewのコンストラクタ生成後に呼び出す必要がある.
	 */
	@SuppressLint("ClickableViewAccessibility") // currently handled. if needed, need providing Accessibility
	public void init() {
		this.setBackgroundColor(0x77000000);
		this.setTextColor(0xFFFFFFFF);

		// ドラッグでのレイアウト変更対応
		OnTouchListener tl = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				// The parent must give this view MarginLayoutParams, or the cast throws.
				ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

				if ( event.getAction() == MotionEvent.ACTION_DOWN ) { // 押した
					// Raw screen coordinates are used because view-relative ones would shift as
					// the view itself moves.
					downX = event.getRawX();
			    	downY = event.getRawY();

			    	// Margins are first synced to where the view actually sits, so the drag starts
			    	// from its visible position.
			    	margin.leftMargin = v.getLeft();
			    	margin.topMargin = v.getTop();

			    	// 押した時の記法上書き
			    	downLeftMargin = margin.leftMargin;
			    	downTopMargin = margin.topMargin;

					ret = true;
				} else if ( event.getAction() == MotionEvent.ACTION_MOVE ) { // 移動
			    	// Offsets from the start: a start margin of 40 with raw X moving from 100 to
			    	// 160 gives a left margin of 100.
			    	margin.leftMargin = downLeftMargin + (int) (event.getRawX() - downX);
			    	margin.topMargin = downTopMargin + (int) (event.getRawY() - downY);
					
					// ここでViewの実際の位置が変わる
					int right = margin.leftMargin + v.getWidth();
					int bottom = margin.topMargin + v.getHeight();
					
					// layout() moves the view at once and keeps its current size.
					v.layout(margin.leftMargin, margin.topMargin, right, bottom);

					ret = true;
				} else {
					// 何もしない
				}

				// Only down and move are consumed; other actions return false.
				return ret;
			}
		};

		this.setOnTouchListener(tl);
	}
}
