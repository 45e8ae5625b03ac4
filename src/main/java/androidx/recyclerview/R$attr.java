/*
 * Holds the generated int resource id of the recyclerViewStyle theme attribute.
 */
package androidx.recyclerview;

public abstract class R$attr {
    public static final int recyclerViewStyle = 2130969442;
}
