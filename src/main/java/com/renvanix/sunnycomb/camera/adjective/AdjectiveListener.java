/*
 * Adds row-tap and shutter-tap callbacks to the feeling-tap callback.
 */
package com.renvanix.sunnycomb.camera.adjective;

public interface AdjectiveListener extends FeelingListener {

	/**
	 * 形容詞ボタンがクリックされた時。
	 *
	 * @param v クリックされたボタン
	 */
	public void onClick(AdjectiveButtonView v);
	public void onClickShutter();

}
