package unnamed;

/**
 * The current race, as GameState.setMode fills it: variant 0 plain, 1 championship, 2 score
 * table only; sub is the race mode (0 to 8); stage the track; lapCount the laps; opponentCount the
 * number of opponents; rain 1 for wet weather.
 */
public final class ModeSettings {
	public byte variant;
	public byte sub;
	public int stage;
	public int lapCount;
	public int opponentCount;
	public byte rain;
}
