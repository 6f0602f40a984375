/*
 * Provides signed fixed-point arithmetic on ints with 12 fraction bits, so 4096 stands for 1.0. It
 * also converts to and from ints and decimal text, and offers a Newton square root, a polynomial
 * arcsine and degree-based sine and cosine read from a quarter-wave table. The field initialisers
 * run before the static block, so shift is already 12 when ONE is computed there. mulFixed and
 * divFixed drop low bits from both operands when they grow large, trading precision for range, and
 * sqrtFixed, asinFixed and atanFixed build on them.
 */
package unnamed;

public abstract class FixedMath {
    private static int shift = 12;
    private static int scaleDigits = 4;
    private static int fixedOne;
    private static int fracMask;
    private static int decimalBase;
    private static int trigShift = 0;
    private static int piValue;
    private static int[] series;
    public static int PI;
    public static final int ONE;
    public static int[] sinTable;

    /**
     * Rounds half away from zero before truncating: 1.5 (6144) becomes 6144 + 2048 = 8192, giving
     * 2, and -6144 gives -2; the sign is split off because shifting a negative int rounds toward
     * minus infinity.
     */
    public static int toInt(int value) {
        if (value < 0) {
            value = roundTo(-value, 0);
            return -(value >> FixedMath.shift);
        } else {
            value = roundTo(value, 0);
            return value >> FixedMath.shift;
        }
    }

    /**
     * Drops the fraction of a plain float (not fixed point), e.g. 26.5 gives 26 and -2.5 gives -2.
     */
    public static int toInt(float value) {
        return (int) value;
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int fromInt(int value) {
        return value << FixedMath.shift;
    }

    /**
     * Parses text such as "2.5": the fraction is padded or cut to four digits, so "5000", then
     * (5001 << 12) / 10000 = 2048 is added to 2 << 12, giving 10240. The sign is applied at the
     * end; without a point the fraction "-1" plus 1 contributes zero.
     */
    public static int parseFixed(String text) {
        int negative = 0;
        if (text.charAt(0) == '-') {
            negative = 1;
        }

        int dot = text.indexOf('.');
        String fraction = "-1";
        if (dot >= 0) {
            fraction = text.substring(dot + 1, text.length());

            for (; fraction.length() < FixedMath.scaleDigits; fraction = fraction + "0") {
                ;
            }

            if (fraction.length() > FixedMath.scaleDigits) {
                fraction = fraction.substring(0, FixedMath.scaleDigits);
            }
        } else {
            dot = text.length();
        }

        int whole = 0;
        // Skips the integer part when nothing stands between the sign and the point, as in ".5" or
        // "-.5".
        if (negative != dot) {
            whole = Integer.parseInt(text.substring(negative, dot));
        }

        int fractionValue = Integer.parseInt(fraction) + 1;
        int result = (whole << FixedMath.shift) + (fractionValue << FixedMath.shift) / FixedMath.decimalBase;
        if (negative == 1) {
            result = -result;
        }

        return result;
    }

    /**
     * Scales the fraction bits to base 10000 and pads to four digits: 10240 gives whole 2 and 2048
     * * 10000 >> 12 = 5000, so "2.5000".
     */
    public static String toFixedString(int value) {
        int negative = 0;
        if (value < 0) {
            negative = 1;
            value = -value;
        }

        int whole = value >> FixedMath.shift;
        value = value & FixedMath.fracMask;
        value = FixedMath.decimalBase * value;
        String digits = Integer.toString(value >> FixedMath.shift);

        for (; digits.length() < FixedMath.scaleDigits; digits = "0" + digits) {
            ;
        }

        return new StringBuffer().append(negative != 0 ? "-" : "").append(Integer.toString(whole)).append(".").append(digits).toString();
    }

    public static int max(int first, int second) {
        return first >= second ? first : second;
    }

    /**
     * Adds 5 / 10^(digits + 1) in fixed point with the sign of value, so digits 0 adds 0.5 (2048)
     * and digits 1 about 0.05 (204); callers then truncate.
     */
    public static int roundTo(int value, int digits) {
        int scale = 10;

        for (int i = 0; i < digits; ++i) {
            scale *= 10;
        }

        int half = divFixed(fromInt(5), fromInt(scale));
        if (value < 0) {
            half = -half;
        }

        return value + half;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * When either operand has no fraction bits, the product is a single int multiply: 2.0 (8192)
     * times 1.5 (6144) gives 2 * 6144 = 12288, which is 3.0.
     */
    public static int mulFixed(int first, int second) {
        int negative = 0;
        int bits = FixedMath.shift;
        int mask = FixedMath.fracMask;
        if ((first & mask) == 0) {
            return (first >> bits) * second;
        } else if ((second & mask) == 0) {
            return first * (second >> bits);
        } else {
            if (first < 0 && second > 0 || first > 0 && second < 0) {
                negative = 1;
            }

            if (first < 0) {
                first = -first;
            }

            if (second < 0) {
                second = -second;
            }

            // drop precision until the operands cannot overflow
            for (; max(first, second) >= 1 << 31 - bits; --bits) {
                first >>= 1;
                second >>= 1;
                mask >>= 1;
            }

            // Sums the four partial products of integer and fraction parts; for 1.5 * 1.5 that is
            // 4096 + 1024 + 2048 + 2048 = 9216, which is 2.25.
            int whole = (first >> bits) * (second >> bits) << bits;
            int low = (first & mask) * (second & mask) >> bits;
            int mid1 = (first & ~mask) * (second & mask) >> bits;
            int mid2 = (first & mask) * (second & ~mask) >> bits;
            // The shift restores the 12-bit scale after bits were dropped; a negative sum means
            // the magnitudes overflowed, so it throws.
            int result = whole + low + mid1 + mid2 << FixedMath.shift - bits;
            if (result < 0) {
                throw new ArithmeticException("Overflow");
            } else {
                if (negative != 0) {
                    result = -result;
                }

                return result;
            }
        }
    }

    /**
     * A divisor of 1.0 returns dividend unchanged, and one with no fraction bits uses plain int
     * division, which throws ArithmeticException for zero. Otherwise, for 3.0 / 1.5 the quotient
     * is (12288 << 12) / 6144 = 8192, which is 2.0.
     */
    public static int divFixed(int dividend, int divisor) {
        int negative = 0;
        int bits = FixedMath.shift;
        if (divisor == FixedMath.fixedOne) {
            return dividend;
        } else if ((divisor & FixedMath.fracMask) == 0) {
            return dividend / (divisor >> bits);
        } else {
            if (dividend < 0 && divisor > 0 || dividend > 0 && divisor < 0) {
                negative = 1;
            }

            if (dividend < 0) {
                dividend = -dividend;
            }

            if (divisor < 0) {
                divisor = -divisor;
            }

            while (max(dividend, divisor) >= 1 << 31 - bits) {
                dividend >>= 1;
                divisor >>= 1;
                --bits;
            }

            int result = (dividend << bits) / divisor;
            result = result << FixedMath.shift - bits;
            if (negative != 0) {
                result = -result;
            }

            return result;
        }
    }

    public static int sqrt(int value) {
        return sqrtFixed(value, 16);
    }

    /**
     * Runs a fixed number of Newton steps from (value + 1.0) / 2; for 4.0 (16384) the guesses go
     * 10240, 8396, 8194, 8192.
     */
    public static int sqrtFixed(int value, int iterations) {
        if (value < 0) {
            throw new ArithmeticException("Bad Input");
        } else if (value == 0) {
            return 0;
        } else {
            int guess = value + FixedMath.fixedOne >> 1;

            for (int i = 0; i < iterations; ++i) {
                guess = guess + divFixed(value, guess) >> 1;
            }

            if (guess < 0) {
                throw new ArithmeticException("Overflow");
            } else {
                return guess;
            }
        }
    }

    /**
     * Computes pi/2 - sqrt(1 - |x|) * poly(|x|) and restores the sign; at 0 the result is 6434 -
     * 4096 * 6434 / 4096 = 0, and at 1.0 it is pi/2.
     */
    public static int asinFixed(int value) {
        if (abs(value) > FixedMath.fixedOne) {
            throw new ArithmeticException("asin bad input: " + value);
        } else {
            int negative = value < 0 ? 1 : 0;
            if (value < 0) {
                value = -value;
            }

            // polynomial approximation evaluated in Horner form
            int poly = mulFixed(mulFixed(mulFixed(mulFixed(35 >> trigShift, value) - (146 >> trigShift), value) + (347 >> trigShift), value) - (877 >> trigShift), value) + (6434 >> trigShift);
            int result = FixedMath.PI / 2 - mulFixed(sqrt(FixedMath.fixedOne - value), poly);
            if (negative != 0) {
                result = -result;
            }

            return result;
        }
    }

    /** The arc tangent, as asin(x / sqrt(1 + x*x)). */
    public static int atanFixed(int value) {
        return asinFixed(divFixed(value, sqrt(FixedMath.fixedOne + mulFixed(value, value))));
    }

    /**
     * Maps every quadrant onto the 91-entry table for 0 to 90 degrees, applying a negative angle's
     * sign last; 210 returns -sinTable[30].
     */
    public static int sinDeg(int degrees) {
        int sign = 1;
        if (degrees < 0) {
            degrees *= -1;
            sign = -1;
        }

        if (degrees > 360) {
            degrees %= 360;
        }

        if (degrees <= 90) {
            return sinTable[degrees] * sign;
        } else if (degrees > 90 && degrees <= 180) {
            return sinTable[90 - (degrees - 90)] * sign;
        } else if (degrees > 180 && degrees <= 270) {
            return -sinTable[degrees - 180] * sign;
        } else {
            return -sinTable[360 - degrees] * sign;
        }
    }

    /**
     * Uses the absolute angle and maps each quadrant to sinDeg; 300 calls -sinDeg(330), which is
     * -(-sinTable[30]), a positive value.
     */
    public static int cosDeg(int degrees) {
        int angle;
        if ((angle = Math.abs(degrees)) >= 360) {
            angle %= 360;
        }

        if (angle <= 90) {
            return sinDeg(90 - angle);
        } else if (angle > 90 && angle <= 180) {
            return -sinDeg(angle - 90);
        } else {
            return angle > 180 && angle <= 270 ? sinDeg(270 - (angle - 180)) : -sinDeg(360 - (angle - 270));
        }
    }

    static {
        FixedMath.fixedOne = 4096;
        FixedMath.fracMask = FixedMath.fixedOne - 1;
        FixedMath.decimalBase = 10000;
        FixedMath.piValue = 12868;
        FixedMath.series = new int[]{FixedMath.fixedOne, 11134, 30266, 82270, 223636};
        // PI holds pi in fixed point (12868 / 4096 is about 3.1416).
        FixedMath.PI = FixedMath.piValue;
        ONE = FixedMath.fromInt(1);
        FixedMath.sinTable = new int[]{0, 71, 143, 214, 286, 357, 428, 499, 570, 641, 711, 782, 852, 921, 991, 1060, 1129, 1198, 1266, 1334, 1401, 1468, 1534, 1600, 1666, 1731, 1796, 1860, 1923, 1986, 2048, 2110, 2171, 2231, 2290, 2349, 2408, 2465, 2522, 2578, 2633, 2687, 2741, 2793, 2845, 2896, 2946, 2996, 3044, 3091, 3138, 3183, 3228, 3271, 3314, 3355, 3396, 3435, 3474, 3511, 3547, 3582, 3617, 3650, 3681, 3712, 3742, 3770, 3798, 3824, 3849, 3873, 3896, 3917, 3937, 3956, 3974, 3991, 4006, 4021, 4034, 4046, 4056, 4065, 4074, 4080, 4086, 4090, 4094, 4095, 4096};
        parseFixed("0.0174533");
    }
}
