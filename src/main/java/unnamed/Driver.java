package unnamed;

public final class Driver {
    public String name;
    public byte rank;
    public byte appearanceIndex;
    /**
     * Rank and appearance index are stored as bytes; the last entry has rank 0 and index -1, and its
     * country is not kept.
     */
    public static final Driver[] DRIVERS = {new Driver("Billy Fox", "USA", 1, 0), new Driver("Pepe Grenau", "Spain", 2, 1), new Driver("Dick Mayden", "USA", 3, 2), new Driver("Angel Pedrosa", "Spain", 4, 3), new Driver("Boris Carossi", "Italy", 5, 4), new Driver("Sammy Cloner", "Australia", 6, 5), new Driver("Florentino Gossi", "Italy", 0, -1)};

    private Driver(final String name, final String country, final int rank, final int appearanceIndex) {
        this.name = name;
        this.rank = (byte) rank;
        this.appearanceIndex = (byte) appearanceIndex;
    }
}
