/*
 * Counts value down by one on each tick from 48 and resets it to 48 once it drops below 0.
 */
package unnamed;

public final class Countdown {

    private int step = 1;
    private int resetValue = 16;
    public int value;
    public int threshold = 0;

    public Countdown() {
        reset();
    }

    public final void tick() {
        value -= step;
        if (value < threshold) {
            reset();
        }
    }

    public final void reset() {
        value = resetValue + 32;
    }
};
