package app.rendavel;

/**
 * Static timing tables. The two methods return a fresh array on every call.
 */
public abstract class ChargeConfig {
    public static long[] defaultIntervals() {
        return new long[]{15, 10};
    }

    public static long[] levelDurations = new long[]{150, 100, 100, 100, 50};
    public static long[] levelSteps = new long[]{0, 100, 200, 300, 400};
    public static int limit = 7000;
    public static long[] timeTable() {
        return new long[]{0, 200, 200, 200, 200, 200, 500, 500, 200, 500, 200, 500, 500, 200, 200, 200, 200, 200, 1000};
    }
}
