package unnamed;

/**
 * Game data constants.
 */
public final class GameConstants {

    /**
     * Non-final switch read on every call, so it can be turned off at run time.
     */
    public static boolean enabled = true;

    // Returns 1 for slots 1, 3, 5 and 7 while enabled, else 0
    public static int isOddSlot(int slotId) {
        // While disabled, every slot reports 0, including 1, 3, 5 and 7.
        if (!enabled) return 0;
        return (slotId == 1 || slotId == 3 || slotId == 5 || slotId == 7) ? 1 : 0;
    }

    /**
     * Holds 15 entries, the same count as delays.
     */
    public static final byte[] pattern = {3, 3, 4, 3, 4, 3, 4, 4, 3, 5, 4, 5, 5, 4, 5};

    public static final int[] delays = {
        1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500
    };

    /**
     * Seven ascending entries, the same count as the ratio and threshold tables.
     */
    public static final int[] offsets = {0, 23, 40, 55, 78, 105, 140};

    public static final int[] steps = {0, 5, 7, 4, 8, 5};

    /**
     * Non-final, so it can be changed at run time.
     */
    public static int maxTime = 59999;

    /**
     * Four rows of 20 entries each.
     */
    public static final byte[][] table = {
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}
    };

    // Fixed-point values
    public static final int slotCountA = FixedPoint.parse("75");
    /**
     * These hold FixedPoint's parsed form, not plain integers; mix them only with other FixedPoint
     * values.
     */
    public static final int slotCountB = FixedPoint.parse("37");

    public static final int divisorD = FixedPoint.parse("2");
    public static final int divisorE = FixedPoint.parse("4");
    public static final int divisorF = FixedPoint.parse("4");
    public static final int divisorG = FixedPoint.parse("12");
    public static final int divisorH = FixedPoint.parse("3");
    public static final int divisorI = FixedPoint.parse("10");

    // Fixed-point ratio tables (indices 0-6)
    public static final int[] ratiosHigh = {
        FixedPoint.parse("0"), FixedPoint.parse("1.23"), FixedPoint.parse("1.15"),
        FixedPoint.parse("1.10"), FixedPoint.parse("1"), FixedPoint.parse("0.95"), FixedPoint.parse("0.90")
    };

    /**
     * In both ratio tables, index 0 is zero and indices 1 to 6 hold the values.
     */
    public static final int[] ratiosLow = {
        FixedPoint.parse("0"), FixedPoint.parse("1.1"), FixedPoint.parse("1.06"),
        FixedPoint.parse("1.03"), FixedPoint.parse("1"), FixedPoint.parse("0.85"), FixedPoint.parse("0.80")
    };

    // Fixed-point threshold tables (indices 0-6)
    public static final int[] thresholdsA = {
        FixedPoint.parse("0"), FixedPoint.parse("16"), FixedPoint.parse("23"),
        FixedPoint.parse("29"), FixedPoint.parse("36"), FixedPoint.parse("43"), FixedPoint.parse("48")
    };

    /**
     * Both threshold tables rise from index 1 to index 6.
     */
    public static final int[] thresholdsB = {
        FixedPoint.parse("0"), FixedPoint.parse("5"), FixedPoint.parse("11"),
        FixedPoint.parse("15"), FixedPoint.parse("20"), FixedPoint.parse("25"), FixedPoint.parse("30")
    };

}
