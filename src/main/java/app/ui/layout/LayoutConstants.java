package app.ui.layout;

/**
 * The arrays are final, but their elements can still be written, and every user shares the same
 * instance.
 */
public abstract class LayoutConstants {

    /**
     * These fields are not final and stay null until assigned.
     */
    public static String[] keyNames;
    public static String labelB;
    public static String labelM;
    public static String labelQ;
    public static String labelO;
    public static String labelY;

    public static final int[] screenPointA = {9, 84};
    public static final int[] screenPointB = {50, 360};
    public static final int[] clipRectC = {0, 0, 300, 300};
    public static final int[] rectD = {50, 75, 210, 10};
    public static final int[] rectE = {5, 60, 290, 230};
    public static final int[] pointF = {390, 450};
    public static final int[] clipRectG = {0, 0, 490, 100};
    public static final int[] pointH = {1040, 620};
    public static final int[] clipRectI = {0, 0, 100, 115};
    public static final int[] pointJ = {915, 500};
    public static final int[] clipRectK = {0, 0, 350, 100};
    public static final int[] pointL = {915, 360};
    /**
     * Same values as clipRectK. clipRectV and clipRectX likewise repeat clipRectT, and clipRectH
     * repeats clipRectF.
     */
    public static final int[] clipRectM = {0, 0, 350, 100};
    public static final int[] pointN = {1270, 710};
    /**
     * Thirteen entries. keyCodeRow below holds eight, counting down from 15 to 8.
     */
    public static final int[] keyCodeTable = {25, 26, 22, 23, 19, 27, 28, 29, 21, 20, 24, 30, 31};
    public static final int[] offsetTriplet = {0, 0, 70};
    public static final int[] keyCodeRow = {15, 14, 13, 12, 11, 10, 9, 8};
    public static final int[] pointS = {440, 360};
    public static final int[] clipRectT = {0, 0, 400, 150};
    public static final int[] pointU = {170, 520};
    public static final int[] clipRectV = {0, 0, 400, 150};
    public static final int[] pointW = {750, 520};
    public static final int[] clipRectX = {0, 0, 400, 150};
    public static final int[] pointZ = {640, 175};
    public static final int[] pointA2 = {640, 400};
    /**
     * Same values as pointZ, but a separate array.
     */
    public static final int[] pointC = {640, 175};
    public static final int[] pointD = {640, 50};
    public static final int[] pointE = {370, 35};
    public static final int[] clipRectF = {0, 0, 230, 100};
    public static final int[] pointG = {100, 35};
    public static final int[] clipRectH = {0, 0, 230, 100};
    public static final int[] pointI = {440, 190};
    public static final int[] clipRectJ = {0, 0, 100, 100};
    public static final int[][] pointGrid = {{640, 300}, {640, 450}};
    public static final int[] pointN2 = {640, 105};
    public static final int[] pointO = {180, 190};
    public static final int[] clipRectP = {0, 0, 100, 100};
    public static final int[] pointR = {640, 380};
}
