/*
 * Declares the integer attribute resource id recyclerViewStyle for the RecyclerView package.
 */
package androidx.recyclerview;

public final class R$attr {
    public static final int recyclerViewStyle = 2130903654;
}
