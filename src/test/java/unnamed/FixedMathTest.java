/*
 * Checks FixedMath against hand-worked values in which one whole unit is 4096, so scale, rounding
 * and sign are all pinned down.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The 12-bit fixed-point rules that the whole physics rests on. */
class FixedMathTest {

	@Test
	void parsesDecimalTextIntoTwelveBitFixedPoint() {
		// 1.5 × 4096 = 6144: the fraction is scaled into the low 12 bits.
		assertEquals(6144, FixedMath.parseFixed("1.5"));
		assertEquals(-9216, FixedMath.parseFixed("-2.25"));
		assertEquals(FixedMath.fromInt(75), FixedMath.parseFixed("75"));
	}

	@Test
	void multipliesAndDividesWholeAndFractionalOperands() {
		assertEquals(FixedMath.fromInt(3), FixedMath.mulFixed(6144, FixedMath.fromInt(2)));
		// 1.5 × 1.5 = 2.25, or 9216, which only holds if the raw product is shifted back by 12
		// bits.
		assertEquals(9216, FixedMath.mulFixed(6144, 6144));
		assertEquals(-9216, FixedMath.mulFixed(-6144, 6144));
		assertEquals(FixedMath.fromInt(2), FixedMath.divFixed(FixedMath.fromInt(3), 6144));
		// -3 / 6 = -0.5, or -2048, so the sign survives division.
		assertEquals(-2048, FixedMath.divFixed(FixedMath.fromInt(-3), FixedMath.fromInt(6)));
	}

	@Test
	void squareRootConvergesAndRejectsNegatives() {
		// The root may be off by two units, about 0.0005.
		assertEquals(FixedMath.fromInt(4), FixedMath.sqrt(FixedMath.fromInt(16)), 2);
		assertEquals(0, FixedMath.sqrt(0));
		assertThrows(ArithmeticException.class, () -> FixedMath.sqrt(-1));
	}

	@Test
	void sineAndCosineMirrorTheQuarterTable() {
		// sin 30° = 0.5, or 2048; the angles below land in every other quadrant and must mirror
		// it.
		assertEquals(2048, FixedMath.sinDeg(30));
		assertEquals(-2048, FixedMath.sinDeg(-30));
		assertEquals(2048, FixedMath.sinDeg(150));
		assertEquals(-2048, FixedMath.sinDeg(210));
		assertEquals(-2048, FixedMath.sinDeg(330));
		assertEquals(2048, FixedMath.cosDeg(60));
		assertEquals(-FixedMath.ONE, FixedMath.cosDeg(180));
	}
}
