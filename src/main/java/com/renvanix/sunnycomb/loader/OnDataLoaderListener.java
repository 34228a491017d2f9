/*
 * Callback pair for the start of a load and its successful or failed end.
 */
package com.renvanix.sunnycomb.loader;

public interface OnDataLoaderListener
{
	void onStart();
	void onFinish(boolean result);
}
