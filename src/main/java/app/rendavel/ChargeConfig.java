package app.rendavel;

/**
 * Vibration timings in ms for the five vibrate choices. The two methods return a fresh array on
 * every call.
 */
public abstract class ChargeConfig {
    public static long[] vibratePattern5() {
        return new long[]{15, 10};
    }

    public static long[] vibratePattern2 = new long[]{150, 100, 100, 100, 50};
    public static long[] vibratePattern1 = new long[]{0, 100, 200, 300, 400};
    public static int longVibrateMillis = 7000;
    public static long[] vibratePattern3() {
        return new long[]{0, 200, 200, 200, 200, 200, 500, 500, 200, 500, 200, 500, 500, 200, 200, 200, 200, 200, 1000};
    }
}
