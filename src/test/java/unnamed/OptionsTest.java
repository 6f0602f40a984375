/*
 * Checks the options screen through the running game: sound and vibration toggles, and the length
 * of the vibration that marks vibration coming back on. The vibration test swaps the device that
 * DeviceFactory returns for a proxy that records every vibrate length, then restores it. A second
 * test builds a SoundManager from a small file table and checks that a player was created.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The options screen: sound and vibration off and on again, a buzz when vibration comes back. */
class OptionsTest {

	@Test
	void soundAndVibrationTurnOffAndOnAndTheBuzzComesWithVibrationOn() throws Exception {
		HeadlessGame.start();
		// The phone's vibrator, as the game reaches it through Display.vibrate.
		final Device phone = DeviceFactory.getDevice();
		final List<Integer> buzzes = new CopyOnWriteArrayList<>();
		// Each call reaches the real device as well, so the game runs as before while buzzes
		// records the lengths.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class<?>[] { Device.class }, (proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						buzzes.add((Integer) args[0]);
					}
					try {
						return method.invoke(phone, args);
					} catch (InvocationTargetException e) {
						// The device's own exception is rethrown rather than its reflection
						// wrapper.
						throw e.getCause();
					}
				}));

		for (int i = 0; i < 4; i++) {
			HeadlessGame.press(HeadlessGame.DOWN);
		}
		HeadlessGame.press(HeadlessGame.FIRE);
		// Four downs then fire lead from the main menu to state 132.
		HeadlessGame.waitFor(132);

		HeadlessGame.press(HeadlessGame.FIRE);
		assertFalse(GameState.isAudioOn());
		HeadlessGame.press(HeadlessGame.FIRE);
		assertTrue(GameState.isAudioOn());

		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertFalse(GameState.isVibrationOn());
		// With vibration off, a 300 buzz must not reach the device.
		GameState.vibrate(300);
		assertTrue(buzzes.isEmpty());
		HeadlessGame.press(HeadlessGame.RIGHT);
		assertTrue(GameState.isVibrationOn());
		// Turning vibration on gives one buzz of exactly 100.
		assertEquals(Arrays.asList(100), buzzes);
		// The device is static, so it is put back before the test leaves.
		DeviceFactory.setDevice(phone);

		// Back to the main menu through the state load.
		HeadlessGame.press(HeadlessGame.RIGHT_SOFT);
		HeadlessGame.waitFor(11);
	}

	@Test
	void aTrackPlaysTheFileItsTableNames() throws Exception {
		HeadlessGame.start();
		SoundManager sounds = new SoundManager(new String[] {"/res/menu.mid", "/res/win.mid"},
				new int[][] {{1, 0, 0}}, new boolean[1], false);
		// players[0] must not be null, so the table row produced a player.
		assertNotNull(sounds.players[0]);
	}
}
