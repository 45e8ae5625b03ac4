/*
 * Pairs named chart-bar attributes with positions in the ChartProgressBar id array, and holds two
 * font id arrays; every constant is fixed, with no state or methods. Each ChartProgressBar_ value
 * is only an index into that array, so the names and array order must stay aligned.
 */
package com.velvonex.charts;

public abstract class R$styleable {

    /**
     * Indexes run 0 to 24 without gaps, one per entry of the 25-element ChartProgressBar array;
     * inserting or reordering an entry shifts the meaning of every later index.
     */
    public static final int ChartProgressBar_hdBarCanBeClick = 0;
    public static final int ChartProgressBar_hdBarHeight = 1;
    public static final int ChartProgressBar_hdBarRadius = 2;
    public static final int ChartProgressBar_hdBarTitleColor = 3;
    public static final int ChartProgressBar_hdBarTitleMarginTop = 4;
    public static final int ChartProgressBar_hdBarTitleSelectedColor = 5;
    public static final int ChartProgressBar_hdBarTitleTxtSize = 6;
    public static final int ChartProgressBar_hdBarWidth = 7;
    public static final int ChartProgressBar_hdEmptyColor = 8;
    public static final int ChartProgressBar_hdMaxValue = 9;
    public static final int ChartProgressBar_hdPinBackgroundColor = 10;
    public static final int ChartProgressBar_hdPinDrawable = 11;
    public static final int ChartProgressBar_hdPinMarginBottom = 12;
    public static final int ChartProgressBar_hdPinMarginEnd = 13;
    public static final int ChartProgressBar_hdPinMarginStart = 14;
    public static final int ChartProgressBar_hdPinMarginTop = 15;
    public static final int ChartProgressBar_hdPinPaddingBottom = 16;
    public static final int ChartProgressBar_hdPinPaddingEnd = 17;
    public static final int ChartProgressBar_hdPinPaddingStart = 18;
    public static final int ChartProgressBar_hdPinPaddingTop = 19;
    public static final int ChartProgressBar_hdPinTextColor = 20;
    public static final int ChartProgressBar_hdPinTxtSize = 21;
    public static final int ChartProgressBar_hdProgressClickColor = 22;
    public static final int ChartProgressBar_hdProgressColor = 23;
    public static final int ChartProgressBar_hdProgressDisableColor = 24;
    /**
     * Entries rise by one from first to last, so position i holds the first value plus i; for
     * example index 9, hdMaxValue, pairs with 2130969059.
     */
    public static final int[] ChartProgressBar = new int[]{2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074};
    /**
     * FontFamily and FontFamilyFont have no named index constants in this class, so their 7 and 10
     * entries are reached by counting positions.
     */
    public static final int[] FontFamily = new int[]{2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033};
    /**
     * Its values are not one rising run: five smaller values come first, then larger ones with
     * gaps between them.
     */
    public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969024, 2130969034, 2130969035, 2130969036, 2130969669};
}
