/*
 * Lists generated attribute id arrays for styled attribute lookup, plus index constants that name
 * positions in the RecyclerView array.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    /**
     * Each array is passed whole to obtainStyledAttributes, and the TypedArray that comes back
     * keeps the same order, so entries are read by position rather than by id.
     */
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968620, 2130969145};
    public static final int[] FontFamily = {2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969024, 2130969034, 2130969035, 2130969036, 2130969669};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969157, 2130969447, 2130969497, 2130969503};
    /**
     * Each constant is a position in the RecyclerView array: orientation = 0 reads its first entry
     * and spanCount = 10 its eleventh. Reordering the array without changing these indices would
     * read the wrong attribute.
     */
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
}
