/*
 * Checks Triangle on a right triangle in the y = 0 plane: point containment, barycentric
 * coordinates, the normal, edge order and the normal after a model transform. It also checks the
 * lines that the main methods of Triangle and MeshUtils print.
 */
package api.graphics.geometry;

import static org.junit.jupiter.api.Assertions.*;

import api.graphics.MeshUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class TriangleTest {

	/**
	 * The right angle is at v1, and inside the triangle x never exceeds z; the edge v0 v2 is the
	 * line x = z.
	 */
	Vector3f v0 = new Vector3f(), v1 = new Vector3f(0, 0, 1), v2 = new Vector3f(1, 0, 1);
	Triangle triangle = new Triangle(v0, v1, v2);

	@Test
	void containsThePointsOfItsAreaInItsPlane() {
		assertTrue(triangle.contains(new Vector3f(0.3f, 0, 0.6f)));
		assertFalse(triangle.contains(new Vector3f(0.6f, 0, 0.3f)), "outside the edge v0 v2");
		assertFalse(triangle.contains(new Vector3f(0.3f, 0.5f, 0.6f)), "off the plane");
		assertFalse(new Triangle(v0, v1, new Vector3f(0, 0, 2)).contains(new Vector3f(0, 0, 0.5f)), "a line has no area");
		// Collinear corners span no area, so barycentric coordinates cannot be solved and the call
		// must throw.
		assertThrows(IllegalArgumentException.class, () -> new Triangle(v0, v1, new Vector3f(0, 0, 2)).toBarycentricCoords(v1));

		Vector3f point = new Vector3f(v1).mul(0.25f).add(new Vector3f(v2).mul(0.5f));
		// The point is 0.25·v1 + 0.5·v2 = (0.5, 0, 0.75), and the two returned values are the
		// weights of v1 and v2.
		assertEquals(0, triangle.toBarycentricCoords(point).distance(new Vector2f(0.25f, 0.5f)), 1e-5);
	}

	@Test
	void normalsAndEdges() {
		// (v1 − v0) × (v2 − v0) = (0,0,1) × (1,0,1) = (0,1,0), already of unit length.
		assertEquals(new Vector3f(0, 1, 0), triangle.getNormal());
		assertEquals(new Edge(v1, v0), triangle.getEdges()[0]);
		assertEquals(new Edge(v0, v2), triangle.getEdges()[2]);

		Triangle turned = new Triangle(v0, v1, v2, new org.joml.Matrix4f().rotateX((float) Math.PI));
		// Half a turn about x maps y to −y, so the transformed normal points down.
		assertEquals(0, turned.getTransformedNormal().distance(0, -1, 0), 1e-5);
	}

	@Test
	void theTestMainsPrintTheirResults() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			Triangle.main();
			MeshUtils.main();
		} finally {
			// Restoring System.out in finally keeps later output from being captured if a main
			// throws.
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\\R");
		assertEquals("true", lines[0]);
		// Splitting on "Edge \[" gives one more piece than there are matches, so this counts four
		// printed edges on the second line.
		assertEquals(4, lines[1].split("Edge \\[").length - 1, lines[1]);
	}
}
