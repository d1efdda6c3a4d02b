/*
 * Holds arrays of attribute ids for styled-attribute lookups, plus index constants that give each
 * RecyclerView attribute's position in the RecyclerView array. Every field is assigned exactly
 * once in the static block when the class initializes.
 */
package androidx.recyclerview;

public final class R$styleable {
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    /**
     * Each RecyclerView_ constant is an index into this array, so entries and indices must stay
     * aligned: RecyclerView_spanCount is 10, and RecyclerView[10] holds 2130903700.
     */
    public static final int[] RecyclerView;
    /**
     * These finals are assigned in the static block rather than at their declarations, so they are
     * not compile-time constants: other classes read them at run time instead of inlining them,
     * and they cannot be used as switch case labels.
     */
    public static final int RecyclerView_android_clipToPadding;
    public static final int RecyclerView_android_descendantFocusability;
    public static final int RecyclerView_android_orientation;
    public static final int RecyclerView_fastScrollEnabled;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable;
    public static final int RecyclerView_layoutManager;
    public static final int RecyclerView_reverseLayout;
    public static final int RecyclerView_spanCount;
    public static final int RecyclerView_stackFromEnd;
    
    static {
        RecyclerView_android_clipToPadding = 1;
        RecyclerView_android_descendantFocusability = 2;
        RecyclerView_android_orientation = 0;
        RecyclerView_fastScrollEnabled = 3;
        RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        RecyclerView_fastScrollVerticalThumbDrawable = 6;
        RecyclerView_fastScrollVerticalTrackDrawable = 7;
        RecyclerView_layoutManager = 8;
        RecyclerView_reverseLayout = 9;
        RecyclerView_spanCount = 10;
        RecyclerView_stackFromEnd = 11;
        // These five arrays hold the same values as the same-named arrays in the
        // swiperefreshlayout R$styleable, and each class keeps its own copy.
        ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130903085, 2130903434 };
        FontFamily = new int[] { 2130903362, 2130903363, 2130903364, 2130903365, 2130903366, 2130903367, 2130903368 };
        FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903360, 2130903369, 2130903370, 2130903371, 2130903822 };
        GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        GradientColorItem = new int[] { 16843173, 16844052 };
        RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130903353, 2130903354, 2130903355, 2130903356, 2130903357, 2130903442, 2130903657, 2130903700, 2130903707 };
    }
}
