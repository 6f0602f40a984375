/*
 * Keeps a fixed roster of seven riders, built once in a static block, where each entry stores a
 * name plus order and change bytes.
 */
package unnamed;

/**
 * Data holder for a rider entry.
 */
public final class Rider {

    public String name = null;
    public byte order = 0;
    public byte change = 0;

    public static final Rider[] riders = new Rider[7];
    static {
        riders[0] = new Rider("Billy Fox", "USA", 1, 0);
        riders[1] = new Rider("Pepe Grenau", "Spain", 2, 1);
        riders[2] = new Rider("Dick Mayden", "USA", 3, 2);
        riders[3] = new Rider("Angel Pedrosa", "Spain", 4, 3);
        riders[4] = new Rider("Boris Carossi", "Italy", 5, 4);
        riders[5] = new Rider("Sammy Cloner", "Australia", 6, 5);
        // The last rider has order 0 and change -1, the only negative change, and the byte cast
        // keeps the -1 intact.
        riders[6] = new Rider("Florentino Gossi", "Italy", 0, -1);
    }

    private Rider(String name, String country, int order, int change) {
        this.name = name;
        this.order = (byte) order;
        this.change = (byte) change;
    }
}
