package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The bike screen: a colour recolours the bike and rider; an upgrade bought with points goes into the next race. */
class BikeTest {

	private static byte[] pixels(AppearanceRef appearance) {
		return ((FileImage) appearance.imageData).texture.getImage().getPixels();
	}

	@Test
	void theColourRecoloursTheBikeAndAnUpgradeChangesThePlayersBikeInTheNextRace() throws Exception {
		GameState game = HeadlessGame.start();
		GameAssets data = GameAssets.getInstance();
		GameProgress progress = data.progress;
		int points = progress.getBikeProperty(4);
		int power = progress.getBikeProperty(0);

		for (int i = 0; i < 3; i++) {
			HeadlessGame.press(HeadlessGame.DOWN);
		}
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(12, GameState.gameState);

		byte[] bike = pixels(data.handleMesh);
		byte[] rider = pixels(data.wheelMesh);
		HeadlessGame.press(HeadlessGame.RIGHT);
		assertFalse(Arrays.equals(bike, pixels(data.handleMesh)));
		assertFalse(Arrays.equals(rider, pixels(data.wheelMesh)));

		// The first property costs the layout value of its level.
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(power + 1, progress.getBikeProperty(0));
		assertEquals(points - GameProgress.getUpgradeCost(0, power), progress.getBikeProperty(4));

		// Back, race, down to the start entry.
		HeadlessGame.press(HeadlessGame.RIGHT_SOFT);
		HeadlessGame.press(HeadlessGame.FIRE);
		for (int i = 0; i < 5; i++) {
			HeadlessGame.press(HeadlessGame.DOWN);
		}
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.waitFor(501);

		// The same bike one level lower is slower.
		RacerAi player = game.physics.player;
		int upgraded = player.painter.maxSpeed;
		player.applyTuning(progress.getBikeProperty(1), power, progress.getBikeProperty(2),
				progress.getBikeProperty(3));
		assertTrue(upgraded > player.painter.maxSpeed);
	}
}
