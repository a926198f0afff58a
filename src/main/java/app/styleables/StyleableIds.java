/*
 * Public static int arrays, one per styleable name, holding attribute resource ids in a fixed
 * order; code reads an attribute by its position in the array, so reordering any entry shifts
 * every later index.
 */
package app.styleables;

public abstract class StyleableIds {
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968619, 2130968757};
    public static final int[] FontFamily = {2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968722, 2130968732, 2130968733, 2130968734, 2130968925};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
}
