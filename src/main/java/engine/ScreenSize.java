package engine;

/**
 * The real screen size in pixels and its scales against the background image and the 1280 x 752
 * design size; CoreController fills it on the first draw after a surface change.
 */
public final class ScreenSize {
    /**
     * Every field is 0 until it is first filled.
     */
    public int width;
    public int height;
    public float scaleX;
    public float scaleY;
    public float baseScaleX;
    public float baseScaleY;
    public float unit;
}
