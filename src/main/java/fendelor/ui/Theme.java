package fendelor.ui;

/**
 * The display colours that map drawing uses: the highlight colour and the shadow colours, as
 * DisplayManager holds them.
 */
public class Theme {
    public static int highlightColor = DisplayManager.highlightColors[0];

    public static int[] shadowColors = DisplayManager.shadowColors;
}
