/*
 * Holds one static table of twelve integer attribute identifiers, exposed through the RecyclerView
 * field.
 */
package app.ui.attrs;

public abstract class ThemeAttrs {

    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130968715, 2130968716, 2130968717,
            2130968718, 2130968719, 2130968760, 2130968828, 2130968859, 2130968865};
}
