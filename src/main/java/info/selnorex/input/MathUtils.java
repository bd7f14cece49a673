/*
 * Integer distance between two points, truncated toward zero.
 */
package info.selnorex.input;

public class MathUtils {

	public static int getLength(int x1, int y1, int x2, int y2) {
		return (int) Math.hypot(x2 - x1, y2 - y1);
	}
}
