/*
 * Checks KeyInput's static keypad state: press and release record raw key codes, each update()
 * turns them into the bit masks that isJustPressed and isDown read, and matchCombo compares the
 * recent presses with a sequence of masks.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The keypad rules every screen reads: presses seen once, held keys, the combo history. */
class KeyInputTest {
	private static final int FIRE = 1048576;
	private static final int UP = 1;

	/**
	 * KeyInput is static, so each test first clears it and runs one matchCombo call.
	 */
	@BeforeEach
	void clear() {
		KeyInput.reset();
		KeyInput.matchCombo(new int[] { -1 });
	}

	@Test
	void aPressIsSeenOnceWhileTheKeyStaysHeld() {
		// The raw code -5 must come out as the FIRE mask after update().
		KeyInput.press(-5);
		KeyInput.update();
		assertTrue(KeyInput.isJustPressed(FIRE));
		assertTrue(KeyInput.isDown(FIRE));

		KeyInput.update();
		assertFalse(KeyInput.isJustPressed(FIRE));
		assertTrue(KeyInput.isDown(FIRE));

		KeyInput.release(-5);
		KeyInput.update();
		assertFalse(KeyInput.isDown(FIRE));
	}

	@Test
	void aTapReleasedBeforeTheNextTickIsStillSeen() {
		// Press and release land before the same update(), yet the tap still counts once.
		KeyInput.press(-1);
		KeyInput.release(-1);
		KeyInput.update();
		assertTrue(KeyInput.isJustPressed(UP));
		KeyInput.update();
		assertFalse(KeyInput.isDown(UP));
	}

	@Test
	void aComboMatchesTheLastPressesOnceAndAWrongKeyBreaksIt() {
		int[] combo = { 16384, 32768, 32, 32768 };
		for (int key : new int[] { 42, 35, 49, 35 }) {
			KeyInput.press(key);
			KeyInput.release(key);
		}
		assertTrue(KeyInput.matchCombo(combo));
		// A match is reported once; the same presses don't match a second time.
		assertFalse(KeyInput.matchCombo(combo));

		// One wrong key, 51 where 49 stood, breaks the sequence.
		for (int key : new int[] { 42, 35, 51, 35 }) {
			KeyInput.press(key);
		}
		assertFalse(KeyInput.matchCombo(combo));
	}

	@Test
	void aShortComboMatchesWhenAnotherKeyFollowsIt() {
		for (int key : new int[] { 42, 35, 49, 51 }) {
			KeyInput.press(key);
		}
		assertTrue(KeyInput.matchCombo(new int[] { 16384, 32768, 32 }));
	}
}
