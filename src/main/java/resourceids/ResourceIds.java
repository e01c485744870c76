/*
 * Holds four fixed integer constants; being abstract, the class cannot be instantiated.
 */
package resourceids;

public abstract class ResourceIds {
	public static final int firstResId = 2131820550;
	public static final int secondResId = 2131820949;
	public static final int thirdResId = 2131820961;
	public static final int fourthResId = 2131820962;
}
