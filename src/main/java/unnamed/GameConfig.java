package unnamed;

public final class GameConfig {
    public static int maxTime;
    public static boolean debugMode;
    /**
     * Fifteen lanes, each with speed 3 and a delay of 1500.
     */
    public static final byte[] laneSpeeds = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    public static final int[] laneDelays = {1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500};
    public static final int[] stepTable = {0, 23, 40, 55, 78, 105, 140};
    public static final int[] bonusTable = {0, 5, 7, 4, 8, 5};
    public static final byte[][] layouts = {{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}};
    public static final int paramB;
    public static final int paramC;
    public static final int paramD;
    public static final int paramE;
    public static final int paramF;
    public static final int paramG;
    public static final int paramH;
    public static final int paramI;
    public static final int[] multipliers;
    public static final int[] altMultipliers;
    public static final int[] thresholds;
    public static final int[] offsets;

    static {
        GameConfig.maxTime = 59999;
        GameConfig.debugMode = false;
        // These values are stored in FixedMath's fixed-point form, not as plain ints, and must be
        // combined only with other fixed-point values.
        paramB = FixedMath.parseFixed("75");
        paramC = FixedMath.parseFixed("37");
        paramD = FixedMath.parseFixed("2");
        paramE = FixedMath.parseFixed("4");
        paramF = FixedMath.parseFixed("4");
        paramG = FixedMath.parseFixed("12");
        paramH = FixedMath.parseFixed("3");
        paramI = FixedMath.parseFixed("10");
        // Index 0 of each table is zero; indices 1 to 6 line up across the multiplier, threshold
        // and offset tables.
        multipliers = new int[]{FixedMath.parseFixed("0"), FixedMath.parseFixed("1.23"), FixedMath.parseFixed("1.15"), FixedMath.parseFixed("1.10"), FixedMath.parseFixed("1"), FixedMath.parseFixed("0.95"), FixedMath.parseFixed("0.90")};
        altMultipliers = new int[]{FixedMath.parseFixed("0"), FixedMath.parseFixed("1.1"), FixedMath.parseFixed("1.06"), FixedMath.parseFixed("1.03"), FixedMath.parseFixed("1"), FixedMath.parseFixed("0.85"), FixedMath.parseFixed("0.80")};
        thresholds = new int[]{FixedMath.parseFixed("0"), FixedMath.parseFixed("16"), FixedMath.parseFixed("23"), FixedMath.parseFixed("29"), FixedMath.parseFixed("36"), FixedMath.parseFixed("43"), FixedMath.parseFixed("48")};
        offsets = new int[]{FixedMath.parseFixed("0"), FixedMath.parseFixed("5"), FixedMath.parseFixed("11"), FixedMath.parseFixed("15"), FixedMath.parseFixed("20"), FixedMath.parseFixed("25"), FixedMath.parseFixed("30")};
    }

    // Returns 1 for indices 1, 3, 5 and 7 in debug mode, otherwise 0
    public static int isAllowedIndex(final int index) {
        return GameConfig.debugMode && (index == 1 || index == 3 || index == 5 || index == 7) ? 1 : 0;
    }
}
