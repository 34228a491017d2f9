/*
 * Receives an adjective and the 1-to-5 feeling chosen for it.
 */
package com.renvanix.sunnycomb.camera.adjective;

public interface FeelingListener {
    public void onClickFeeling(String adjective, int feeling);
}
