/*
 * Holds the tap state of a hex: pressed, neighbor pressed, idle or loading, each carrying an int
 * equal to its declaration position.
 */
package com.renvanix.sunnycomb.hex;

public class HexStatus {

	/**
	 * 押下状態を管理するENUM
	 *
	 */
	public enum TapStatus {
		DOWN(0),// 押下中
		DOWN_AROUND(1), // 周辺押下中
		NEUTRAL(2),// 何もしていない
		LOADING(3); // ローディング中

		private int value = 0;

		TapStatus(int value) {
			setValue(value);
		}

		public boolean isDown() {
			return DOWN == this;
		}

		public boolean isDownAround() {
			return DOWN_AROUND == this;
		}

		public boolean isNeutral() {
			return NEUTRAL == this;
		}

		public boolean isLoading() {
			return LOADING == this;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Changes the value on the single shared constant, seen by every user.
		 */
		public void setValue(int value) {
			this.value = value;
		
		}
	}

}
