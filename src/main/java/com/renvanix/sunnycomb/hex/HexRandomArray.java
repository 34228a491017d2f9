/*
 * Assigns each hex index a randomized draw-delay rank, shuffling the first hexNum ids apart from
 * the rest so that group always takes the earliest ranks.
 */
package com.renvanix.sunnycomb.hex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HexRandomArray {

    private List<Integer> randomList;

    private int maxHexNum;

    public HexRandomArray(int maxHexNum, int hexNum) {

        this.maxHexNum = maxHexNum;

        List<Integer> list1 = new ArrayList<>();
        List<Integer> list2 = new ArrayList<>();

        randomList = new ArrayList<>();

        for (int id = 0; id < hexNum; id++) {
            list1.add(id);
        }

        for (int id = hexNum; id < maxHexNum; id++) {
            list2.add(id);
        }

        // 最終的にランダムで対応リストを生成 indexに対して遅延IDが入る
        Collections.shuffle(list1);
        Collections.shuffle(list2);

        randomList.addAll(list1);
        randomList.addAll(list2);
    }

    /**
     * ローカリゼーション読み込み状態を加味して描画順を制御する
     */
    public int getDelayOrder(int topIndex, boolean showCenterLocale) {
        int delayTimes = -1;
        if (topIndex >= 0) {
            if (topIndex == 0) {
                if (showCenterLocale) {
                    // The center hex waits past every other rank; without showCenterLocale it gets
                    // -1, as do negative or out-of-range indices.
                    delayTimes = maxHexNum + 5;
                }
            } else {
                if (randomList.size() > topIndex - 1) {
                    // Index k maps to entry k-1 plus one, so with hexNum 3 indices 1–3 receive
                    // ranks 1–3 in random order.
                    delayTimes = randomList.get(topIndex - 1);
                    delayTimes += 1;
                }
            }
        }
        return delayTimes;
    }

}
