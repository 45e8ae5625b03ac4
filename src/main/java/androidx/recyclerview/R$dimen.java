/*
 * Holds generated int resource ids for the three fast-scroll dimension values used by
 * RecyclerView.
 */
package androidx.recyclerview;

public abstract class R$dimen {
    public static final int fastscroll_default_thickness = 2131165380;
    public static final int fastscroll_margin = 2131165381;
    public static final int fastscroll_minimum_range = 2131165382;
}
