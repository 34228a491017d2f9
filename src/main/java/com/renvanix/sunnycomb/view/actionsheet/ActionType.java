/*
 * Lists the action sheet's possible rows. Each constant carries an int that picks its title string
 * from titleResIdList, and the enum also sets its text colour. ActionSheetButton reads the type
 * checks to lay out and style the terms, privacy and license rows.
 */
package com.renvanix.sunnycomb.view.actionsheet;

import com.renvanix.sunnycomb.R;

public enum ActionType {

    CANCEL(0),
    DELETE(1),
    EDIT(2),
    MUTE(3),
    UNMUTE(4),
    TERMS_OF_USE(5),
    PRIVACY_POLICY(6),
    LICENSE(7),
    LOGOUT(8),
    ;

    private int value = 0;

    /**
     * Entries are in the same order as the constants' values, 0 to 8, and getTitleResId indexes
     * this array by value.
     */
    private static final int[] titleResIdList = new int[]{
            R.string.cancel,
            R.string.delete,
            R.string.edit,
            R.string.mute,
            R.string.unmute,
            R.string.about_title4,
            R.string.about_title5,
            R.string.license,
            R.string.logout,
    };

    ActionType(int value) {
        setValue(value);
    }

    public boolean isCancel() {
        return (CANCEL == this);
    }

    public boolean isDelete() {
        return (DELETE == this);
    }

    public boolean isEdit() {
        return (EDIT == this);
    }

    public boolean isMute() {
        return (MUTE == this);
    }

    public boolean isUnmute() {
        return (UNMUTE == this);
    }

    public boolean isTermsOfUse() {
        return (TERMS_OF_USE == this);
    }

    public boolean isPrivacyPolicy() {
        return (PRIVACY_POLICY == this);
    }

    public boolean isLicense() {
        return (LICENSE == this);
    }

    public boolean isLogout() { return (LOGOUT == this); }

    public int getValue() {
        return value;
    }

    /**
     * Because the setter is public, changing value changes which title getTitleResId returns.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public int getTitleResId() {
        // A value at or past the array length falls back to the default_string_short string. Every
        // value set in this enum is between 0 and 8, within the array.
        return titleResIdList.length <= value ? R.string.default_string_short : titleResIdList[value];
    }

    public int getTextColor() {
        // DELETE, MUTE and LOGOUT are drawn in red, 0xffff0000, and every other type in blue,
        // 0xff0000ff.
        return ((!isDelete() && !isMute()) && !isLogout()) ? 0xff0000ff : 0xffff0000;
    }
}
