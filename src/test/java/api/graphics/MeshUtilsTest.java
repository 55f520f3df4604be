package api.graphics;

import static org.junit.jupiter.api.Assertions.*;

import api.graphics.geometry.Edge;
import api.graphics.geometry.Triangle;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class MeshUtilsTest {

	@Test
	void anEdgeSharedInOppositeOrdersIsNotOuter() {
		// A unit square in the plane y = 0, cut along the diagonal v0 to v2.
		Vector3f v0 = new Vector3f(), v1 = new Vector3f(1, 0, 0), v2 = new Vector3f(1, 0, 1), v3 = new Vector3f(0, 0, 1);

		// the diagonal runs v2 -> v0 in the first triangle and v0 -> v2 in the second
		List<Edge> outer = MeshUtils.findOuterEdges(List.of(new Triangle(v0, v1, v2), new Triangle(v3, v0, v2)));

		// Only the four sides remain: the diagonal drops out because Edge equality ignores
		// direction.
		assertEquals(4, outer.size());
		assertFalse(outer.contains(new Edge(v0, v2)));
		assertTrue(outer.contains(new Edge(v1, v0)));
		assertTrue(outer.contains(new Edge(v2, v3)));
	}

	@Test
	void theFlatRegionTakesEachFaceOnce() {
		// a square cut into four triangles round its centre: the last one shares an outer edge with each of two others
		Vector3f o = new Vector3f(), p1 = new Vector3f(1, 0, 0), p2 = new Vector3f(0, 0, -1), p3 = new Vector3f(-1, 0, 0), p4 = new Vector3f(0, 0, 1);
		// The region grows from this face through the others; the last one, (o,p4,p1), touches
		// both the first and (o,p3,p4).
		List<Triangle> faces = new ArrayList<>(List.of(new Triangle(o, p1, p2)));
		List<Triangle> space = new ArrayList<>(List.of(new Triangle(o, p2, p3), new Triangle(o, p3, p4), new Triangle(o, p4, p1)));

		List<Triangle> region = MeshUtils.selectAdjacentFace(faces, space);

		assertEquals(4, region.size());
		// Distinct count equal to size means no face was added twice.
		assertEquals(4, region.stream().distinct().count());
	}
}
