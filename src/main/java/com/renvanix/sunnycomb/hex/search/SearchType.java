/*
 * Lists the three kinds of search row, each holding an int value (0, 1 or 2) set when the enum
 * loads. The predicates compare identity with one constant. The adapter uses isSearchLocation to
 * choose the font, and SearchListLine switches on the constant to choose an icon.
 */
package com.renvanix.sunnycomb.hex.search;

/**
 * 検索項目のタイプ
 */
public enum SearchType {
    CURRENT_LOCATION(0),
    AROUND_THE_WORLD(1),
    SEARCH_LOCATION(2);

    private int value = 0;

    SearchType(int x) {
        setValue(x);
    }

    /**
     * 現在地を検索するタイプの検索項目か否かを判定する
     * @return 現在地を検索するタイプの検索項目ならtrue
     */
    public boolean isCurrentLocation() {
        return CURRENT_LOCATION == this;
    }

    /**
     * 全世界を対象とするタイプの検索項目か否かを判定する
     * @return 全世界タイプの検索項目ならtrue
     */
    public boolean isAroundTheWorld() {
        return AROUND_THE_WORLD == this;
    }

    /**
     * 地名検索タイプの検索項目か否かを判定する
     * @return 地名検索タイプの検索項目ならtrue
     */
    public boolean isSearchLocation() {
        return SEARCH_LOCATION == this;
    }

    /**
     * 検索項目の内部値を取得する
     * @return 内部値
     */
    public int getValue() {
        return value;
    }

    /**
     * 検索項目の内部値を設定する
     * @param value 内部値
     */
    public void setValue(int value) {
        // The value belongs to the shared enum constant, so a change here is seen by every user of
        // that constant.
        this.value = value;
    }

}
