/*
 * Holds arrays of attribute ids for styled-attribute lookups; SwipeRefreshLayout has a single
 * entry, read through the index constant below.
 */
package androidx.swiperefreshlayout;

public final class R$styleable {
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    public static final int[] SwipeRefreshLayout;
    public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor;
    
    static {
        // Index 0 selects the only element of SwipeRefreshLayout, 2130903731. It is assigned in
        // the static block, so it is not a compile-time constant.
        SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;
        ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130903085, 2130903434 };
        FontFamily = new int[] { 2130903362, 2130903363, 2130903364, 2130903365, 2130903366, 2130903367, 2130903368 };
        FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903360, 2130903369, 2130903370, 2130903371, 2130903822 };
        GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        GradientColorItem = new int[] { 16843173, 16844052 };
        // Because this array has one element, a styled-attribute lookup with it yields one value,
        // at index 0.
        SwipeRefreshLayout = new int[] { 2130903731 };
    }
}
