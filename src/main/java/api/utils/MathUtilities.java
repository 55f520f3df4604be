package api.utils;

import org.joml.Vector3f;

public class MathUtilities {

	// returns {min, max}: the smallest and largest coordinates of the points on each axis
	public static Vector3f[] getBoundaries(Vector3f[] points) {
		Vector3f min = new Vector3f(Float.MAX_VALUE);
		Vector3f max = new Vector3f(-Float.MAX_VALUE);
		for (Vector3f point : points) {
			min.min(point);
			max.max(point);
		}
		return new Vector3f[] { min, max };
	}
}
