/*
 * Loads six Avant Garde typefaces from the app's fonts asset folder once and hands them out by
 * weight through a singleton. init must be called before the getters return the loaded faces;
 * until then each getter returns a plain serif typeface. Every public getter goes through
 * getFontStyle with an SCFontType whose value is an index into fontNames.
 */
package com.renvanix.sunnycomb.common;

import android.content.Context;
import android.graphics.Typeface;

public class SCFontStyle {

    /**
     * フォント情報
     */
    private Typeface[] fontStyleList = null;

    /**
     * ITC Avant Garde フォント名
     */
    private final String[] fontNames = {
        "ITCAvantGardeStd-XLt.otf", //Ultra Light
        "ITCAvantGardeStd-Bk.otf",  //Light
        "ITCAvantGardeStd-Md.otf",  //Regular
        "ITCAvantGardeStd-Demi.otf",//Medium
        "ITCAvantGardeStd-BoldCn.otf",  //Condensed Bold
        "ITCAvantGardeStd-Bold.otf" //Bold
    };

    /**
     * フォント種別と fontNames のインデックス
     */
    private enum SCFontType {
        /**
         * Each value is the position of its file in fontNames, so the two lists must stay in the
         * same order.
         */
        ULTRA_LIGHT (0),
        LIGHT       (1),
        REGULAR     (2),
        MEDIUM      (3),
        CONDENSED_BOLD  (4),
        BOLD        (5);

        private SCFontType(int value) {
            this.value = value;
        }

        public int getValue (){
            return this.value;
        }

        private int value = 0;
    }

    /**
     * singleton instance
     */
    private static SCFontStyle instance = new SCFontStyle();

    /**
     * プライベートコンストラクタ
     */
    private SCFontStyle () {}

    /**
     *
     * @return
     */
    public static SCFontStyle getInstance () {
        return instance;
    }

    /**
     * フォントの読み込み
     * @param context
     */
    public void init (Context context) {
        // Loads only on the first call; later calls, even with another context, keep the faces
        // already created.
        if (fontStyleList == null) {
            fontStyleList = new Typeface[fontNames.length];
            for (int i = 0; i < fontNames.length; i++) {
                // Each face is read from the path "fonts/" plus its file name.
                fontStyleList[i] = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontNames[i]);
            }
        }
    }

    /**
     *
     * @param type
     * @return
     */
    private Typeface getFontStyle (SCFontType type) {
        int tgtIndex = type.getValue();
        Typeface typeface = null;

        // Before init the list is null, so the serif fallback below is returned.
        if ((fontStyleList != null) && (fontStyleList.length >= tgtIndex)) {
            typeface = fontStyleList[tgtIndex];
        } else {
            typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        }

        return typeface;
    }

    /**
     *
     * @return
     */
    public Typeface getUltraLight () {
        return getFontStyle(SCFontType.ULTRA_LIGHT);
    }

    /**
     *
     * @return
     */
    public Typeface getLight () {
        return getFontStyle(SCFontType.LIGHT);
    }

    /**
     *
     * @return
     */
    public Typeface getRegular () {
        return getFontStyle(SCFontType.REGULAR);
    }

    /**
     *
     * @return
     */
    public Typeface getMedium () {
        return getFontStyle(SCFontType.MEDIUM);
    }

    /**
     *
     * @return
     */
    public Typeface getCondensedBold () {
        return getFontStyle(SCFontType.CONDENSED_BOLD);
    }

    /**
     *
     * @return
     */
    public Typeface getBold () {
        return getFontStyle(SCFontType.BOLD);
    }
}
