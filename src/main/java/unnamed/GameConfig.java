/*
 * Holds game-wide tuning data as static tables and fixed-point values. The fixed-point speed,
 * acceleration, deceleration, drift and gear values are converted from decimal strings by
 * FixedMath.parseFixed once, in the static initializer, so they follow that method's number
 * format. Only maxTime and debugMode are non-final, and isAllowedIndex reads debugMode.
 */
package unnamed;

public final class GameConfig {
    public static int maxTime;
    public static boolean debugMode;
    /**
     * Both lane tables have 15 entries, so valid lane indices run from 0 to 14.
     */
    public static final byte[] laneSpeeds = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    public static final int[] laneDelays = {1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500};
    /**
     * Seven entries rising from 0 to 140, with 0 at index 0.
     */
    public static final int[] stepTable = {0, 23, 40, 55, 78, 105, 140};
    /**
     * Six entries; index 0 holds 0.
     */
    public static final int[] bonusTable = {0, 5, 7, 4, 8, 5};
    /**
     * Four rows of 20 entries each, where entry k holds k + 1; for example, index 0 costs 1 and
     * index 19 costs 20.
     */
    public static final byte[][] upgradeCosts = {{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}};
    public static final int maxSpeedHigh;
    public static final int maxSpeedLow;
    public static final int accelerationLow;
    public static final int accelerationHigh;
    public static final int decelerationLow;
    public static final int decelerationHigh;
    public static final int driftBoostLow;
    public static final int driftBoostHigh;
    public static final int[] gearRatiosHigh;
    public static final int[] gearRatiosLow;
    public static final int[] gearThresholdsHigh;
    public static final int[] gearThresholdsLow;

    static {
        // These two fields are not final, so they can be changed at run time; the fixed-point
        // values below cannot.
        GameConfig.maxTime = 59999;
        GameConfig.debugMode = false;
        // Each parseFixed call turns a decimal string into the fixed-point int used for
        // comparisons against the other fixed-point fields.
        maxSpeedHigh = FixedMath.parseFixed("75");
        maxSpeedLow = FixedMath.parseFixed("37");
        accelerationLow = FixedMath.parseFixed("2");
        accelerationHigh = FixedMath.parseFixed("4");
        decelerationLow = FixedMath.parseFixed("4");
        decelerationHigh = FixedMath.parseFixed("12");
        driftBoostLow = FixedMath.parseFixed("3");
        driftBoostHigh = FixedMath.parseFixed("10");
        // Index 0 of each table is zero; indices 1 to 6 line up across the gear ratio and gear
        // threshold tables.
        gearRatiosHigh = new int[]{FixedMath.parseFixed("0"), FixedMath.parseFixed("1.23"), FixedMath.parseFixed("1.15"), FixedMath.parseFixed("1.10"), FixedMath.parseFixed("1"), FixedMath.parseFixed("0.95"), FixedMath.parseFixed("0.90")};
        gearRatiosLow = new int[]{FixedMath.parseFixed("0"), FixedMath.parseFixed("1.1"), FixedMath.parseFixed("1.06"), FixedMath.parseFixed("1.03"), FixedMath.parseFixed("1"), FixedMath.parseFixed("0.85"), FixedMath.parseFixed("0.80")};
        gearThresholdsHigh = new int[]{FixedMath.parseFixed("0"), FixedMath.parseFixed("16"), FixedMath.parseFixed("23"), FixedMath.parseFixed("29"), FixedMath.parseFixed("36"), FixedMath.parseFixed("43"), FixedMath.parseFixed("48")};
        gearThresholdsLow = new int[]{FixedMath.parseFixed("0"), FixedMath.parseFixed("5"), FixedMath.parseFixed("11"), FixedMath.parseFixed("15"), FixedMath.parseFixed("20"), FixedMath.parseFixed("25"), FixedMath.parseFixed("30")};
    }

    // Returns 1 for indices 1, 3, 5 and 7 in debug mode, otherwise 0
    public static int isAllowedIndex(final int index) {
        // The result is an int of 0 or 1, not a boolean; outside debug mode it is always 0.
        return GameConfig.debugMode && (index == 1 || index == 3 || index == 5 || index == 7) ? 1 : 0;
    }
}
