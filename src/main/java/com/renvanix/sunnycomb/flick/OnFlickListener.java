package com.renvanix.sunnycomb.flick;

/** FlickDetectorの変更用インターフェイス */
public interface OnFlickListener {
	/**
	 * フリック検出イベント.
	 * @param isUp 縦 true:上 false:下
	 */
	public void onFlick(boolean isUp);
}
