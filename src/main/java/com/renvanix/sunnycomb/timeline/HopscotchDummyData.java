/*
 * Describes one timeline row by up to three 0-based data indexes, with -1 marking an unused slot:
 * a centre slot, or a left and a right slot. The setters return this so they chain, and the is*
 * checks let a renderer pick the row's layout.
 */
package com.renvanix.sunnycomb.timeline;

public class HopscotchDummyData
{
	private int indexLeft = -1;	// 左側の0始まりのデータのIndex
	private int indexRight = -1;	// 右側の0始まりのデータのIndex
	private int indexCenter = -1;	// 中央の0始まりのデータのIndex

	public int getLeft() 	{	return indexLeft;	}
	public int getRight() 	{	return indexRight;	}
	public int getCenter() 	{	return indexCenter;	}

	public HopscotchDummyData setCenter(int index)
	{
		indexCenter = index;
		return this;
	}

	public HopscotchDummyData setRight(int index)
	{
		indexRight = index;
		return this;
	}

	public HopscotchDummyData setLeft(int index)
	{
		indexLeft = index;
		return this;
	}

	public boolean isCenter()
	{
		return (indexCenter != -1) ? true : false;
	}

	public boolean isLeftRight()
	{
		// True only when both sides are set; a row with just a left index falls through to isLeft.
		return (indexLeft != -1 && indexRight != -1) ? true : false;
	}

	public boolean isLeft()
	{
		return (indexLeft != -1) ? true : false;
	}

	public void printLog()
	{

	}

}
