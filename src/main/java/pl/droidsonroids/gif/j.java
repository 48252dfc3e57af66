/*
 * Holds styleable attribute id arrays for two GIF views, with index constants giving each
 * attribute's position in its array.
 */
package pl.droidsonroids.gif;

public final class j {
    /**
     * Each index is used only with the array of the same view prefix.
     */
    public static final int GifTextureView_isOpaque = 0x1;
    public static final int GifView_loopCount = 0x1;
    public static final int GifTextureView_gifSource = 0;
    public static final int GifView_freezesAnimation = 0;

    // attribute ids: gifSource, isOpaque
    public static final int[] GifTextureView = {2130968841, 2130968887};

    // attribute ids: freezesAnimation, loopCount
    public static final int[] GifView = {2130968809, 2130968932};
}
