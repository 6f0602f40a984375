/*
 * Holds static game tables. These are per-index arrays of counts, delays and costs, plus
 * fixed-point speed, ratio and threshold values that FixedMath.parseFixed builds once when the
 * class initializes. Only isOddSlot has logic, and its result depends on the mutable enabled flag.
 */
package unnamed;

/**
 * Game data constants.
 */
public final class GameConstants {

    /**
     * This flag is public and not final. While it is false, isOddSlot returns 0 for every slot.
     */
    public static boolean enabled = true;

    // Returns 1 for slots 1, 3, 5 and 7 while enabled, else 0
    public static int isOddSlot(int slotId) {
        if (!enabled) return 0;
        // For example, slot 3 gives 1 and slot 4 gives 0, and slots outside 0-7, such as 9, also
        // give 0.
        return (slotId == 1 || slotId == 3 || slotId == 5 || slotId == 7) ? 1 : 0;
    }

    /**
     * This table and delays both hold 15 entries, so an index of 15 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final byte[] lapCounts = {3, 3, 4, 3, 4, 3, 4, 4, 3, 5, 4, 5, 5, 4, 5};

    public static final int[] delays = {
        1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500
    };

    /**
     * The seven values ascend from 0 to 140.
     */
    public static final int[] timingMarks = {0, 23, 40, 55, 78, 105, 140};

    public static final int[] steps = {0, 5, 7, 4, 8, 5};

    /**
     * Unlike most tables here, this value is public and not final.
     */
    public static int maxTime = 59999;

    /**
     * Four rows of 20 entries, where column i holds i + 1, so valid indices are rows 0-3 and
     * columns 0-19.
     */
    public static final byte[][] upgradeCosts = {
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}
    };

    // Fixed-point values
    public static final int maxSpeedHigh = FixedMath.parseFixed("75");
    /**
     * These hold FixedMath's parsed form, not plain integers; mix them only with other fixed-point
     * values.
     */
    public static final int maxSpeedLow = FixedMath.parseFixed("37");

    /**
     * Each low variant here parses from a smaller string than its high variant: 2 against 4, 4
     * against 12, and 3 against 10.
     */
    public static final int accelerationLow = FixedMath.parseFixed("2");
    public static final int accelerationHigh = FixedMath.parseFixed("4");
    public static final int decelerationLow = FixedMath.parseFixed("4");
    public static final int decelerationHigh = FixedMath.parseFixed("12");
    public static final int driftBoostLow = FixedMath.parseFixed("3");
    public static final int driftBoostHigh = FixedMath.parseFixed("10");

    // Fixed-point ratio tables (indices 0-6)
    public static final int[] ratiosHigh = {
        FixedMath.parseFixed("0"), FixedMath.parseFixed("1.23"), FixedMath.parseFixed("1.15"),
        FixedMath.parseFixed("1.10"), FixedMath.parseFixed("1"), FixedMath.parseFixed("0.95"), FixedMath.parseFixed("0.90")
    };

    /**
     * As in ratiosHigh, index 0 is zero and the values fall after index 1, but this table spans
     * the narrower range of 0.80 to 1.1.
     */
    public static final int[] ratiosLow = {
        FixedMath.parseFixed("0"), FixedMath.parseFixed("1.1"), FixedMath.parseFixed("1.06"),
        FixedMath.parseFixed("1.03"), FixedMath.parseFixed("1"), FixedMath.parseFixed("0.85"), FixedMath.parseFixed("0.80")
    };

    // Fixed-point threshold tables (indices 0-6)
    public static final int[] thresholdsHigh = {
        FixedMath.parseFixed("0"), FixedMath.parseFixed("16"), FixedMath.parseFixed("23"),
        FixedMath.parseFixed("29"), FixedMath.parseFixed("36"), FixedMath.parseFixed("43"), FixedMath.parseFixed("48")
    };

    /**
     * This table ascends like thresholdsHigh, and each entry parses from a number no larger than
     * the high table's entry at the same index, topping out at 30 against 48.
     */
    public static final int[] thresholdsLow = {
        FixedMath.parseFixed("0"), FixedMath.parseFixed("5"), FixedMath.parseFixed("11"),
        FixedMath.parseFixed("15"), FixedMath.parseFixed("20"), FixedMath.parseFixed("25"), FixedMath.parseFixed("30")
    };

}
