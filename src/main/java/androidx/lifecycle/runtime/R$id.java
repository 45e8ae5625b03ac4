/*
 * Holds one generated Android resource id, view_tree_lifecycle_owner, as an int constant.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static final int view_tree_lifecycle_owner = 2131297394;
}
