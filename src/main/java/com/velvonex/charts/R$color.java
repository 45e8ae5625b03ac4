/*
 * Holds fixed int identifiers for chart colors as public static constants; nothing is computed and
 * no methods exist.
 */
package com.velvonex.charts;

public abstract class R$color {

    public static final int bar_title_color = 2131099684;
    public static final int empty = 2131099795;
    public static final int pin_background = 2131099917;
    public static final int pin_text = 2131099918;
    public static final int progress = 2131099939;
    public static final int progress_click = 2131099940;
}
