/*
 * Maps a hex index to its centre point in a honeycomb laid out around the middle of a view of the
 * given size. Index 0 is the view centre, 1 to 6 the ring around it, 7 to 12 the rows two steps
 * below and above, and 13 to 24 the outer rows and the far left and right columns. Any other index
 * gets a point far off screen.
 */
package com.renvanix.sunnycomb.hex;

import android.graphics.Point;

public class HexParam {

	public Point getHexCenter(int hexIndex, int viewW, int viewH) {
		// Hex height follows the width of a third of the view: width × 2/√3.
		float hexHeight = (float) (viewW / 3.0F / Math.sqrt(3)) * 2;
		float center_x = (float) viewW / 2;
		float center_y = (float) viewH / 2;

		// Neighbours in a row are one hex width apart, and alternate rows shift by half a width
		// and step down by three quarters of the hex height; for a 1080 by 1920 view dx is 360,
		// dxh 180 and dyh ≈ 311.77, so index 1 lands at (360, 648).
		float dx = (float) viewW / 3;
		float dxh = dx / 2;
		float dyh = 3 * hexHeight / 4;

		Point center;

		if (hexIndex == 0) {
			center = CGPointMake(center_x, center_y);// 中心
		} else if (hexIndex == 1) {
			center = CGPointMake(center_x - dxh, center_y - dyh);// 1
		} else if (hexIndex == 2) {
			center = CGPointMake(center_x + dxh, center_y - dyh);// 2
		} else if (hexIndex == 3) {
			center = CGPointMake(center_x - dx, center_y);// 3
		} else if (hexIndex == 4) {
			center = CGPointMake(center_x + dx, center_y);// 4
		} else if (hexIndex == 5) {
			center = CGPointMake(center_x - dxh, center_y + dyh);// 5
		} else if (hexIndex == 6) {
			center = CGPointMake(center_x + dxh, center_y + dyh);// 6
		} else if (hexIndex == 7) {
			center = CGPointMake(center_x - dx, center_y + 2 * dyh);// 7
		} else if (hexIndex == 8) {
			center = CGPointMake(center_x, center_y + 2 * dyh);// 8
		} else if (hexIndex == 9) {
			center = CGPointMake(center_x + dx, center_y + 2 * dyh);// 9
		} else if (hexIndex == 10) {
			center = CGPointMake(center_x - dx, center_y - 2 * dyh);// 10
		} else if (hexIndex == 11) {
			center = CGPointMake(center_x, center_y - 2 * dyh);// 11
		} else if (hexIndex == 12) {
			center = CGPointMake(center_x + dx, center_y - 2 * dyh);// 12
		} else if (hexIndex == 13) {
			center = CGPointMake(center_x - 3 * dxh, center_y - 3 * dyh);// 13
		} else if (hexIndex == 14) {
			center = CGPointMake(center_x - dxh, center_y - 3 * dyh);// 14
		} else if (hexIndex == 15) {
			center = CGPointMake(center_x + dxh, center_y - 3 * dyh);// 15
		} else if (hexIndex == 16) {
			center = CGPointMake(center_x + 3 * dxh, center_y - 3 * dyh);// 16
		} else if (hexIndex == 17) {
			center = CGPointMake(center_x - 3 * dxh, center_y - dyh);// 17
		} else if (hexIndex == 18) {
			center = CGPointMake(center_x + 3 * dxh, center_y - dyh);// 18
		} else if (hexIndex == 19) {
			center = CGPointMake(center_x - 3 * dxh, center_y + dyh);// 19
		} else if (hexIndex == 20) {
			center = CGPointMake(center_x + 3 * dxh, center_y + dyh);// 20
		} else if (hexIndex == 21) {
			center = CGPointMake(center_x - 3 * dxh, center_y + 3 * dyh);// 21
		} else if (hexIndex == 22) {
			center = CGPointMake(center_x - dxh, center_y + 3 * dyh);// 22
		} else if (hexIndex == 23) {
			center = CGPointMake(center_x + dxh, center_y + 3 * dyh);// 23
		} else if (hexIndex == 24) {
			center = CGPointMake(center_x + 3 * dxh, center_y + 3 * dyh);// 24
		} else {
			center = CGPointMake(-1000, -1000);// 存在しない
		}
		return center;
	}

	private Point CGPointMake(float x, float y) {
		// Coordinates are truncated toward zero, not rounded.
		return new Point((int) x, (int) y);
	}

}
