/*
 * Declares three dimension resource id constants for RecyclerView fast scrolling: default
 * thickness, margin and minimum range.
 */
package androidx.recyclerview;

public final class R$dimen {
    public static final int fastscroll_default_thickness = 2131099809;
    public static final int fastscroll_margin = 2131099810;
    public static final int fastscroll_minimum_range = 2131099811;
}
