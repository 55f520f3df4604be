package api.graphics;

import static org.junit.jupiter.api.Assertions.*;

import api.graphics.geometry.Edge;
import api.graphics.geometry.Triangle;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class MeshUtilsTest {

	@Test
	void anEdgeSharedInOppositeOrdersIsNotOuter() {
		Vector3f v0 = new Vector3f(), v1 = new Vector3f(1, 0, 0), v2 = new Vector3f(1, 0, 1), v3 = new Vector3f(0, 0, 1);

		// the diagonal runs v2 -> v0 in the first triangle and v0 -> v2 in the second
		List<Edge> outer = MeshUtils.findOuterEdges(List.of(new Triangle(v0, v1, v2), new Triangle(v3, v0, v2)));

		assertEquals(4, outer.size());
		assertFalse(outer.contains(new Edge(v0, v2)));
		assertTrue(outer.contains(new Edge(v1, v0)));
		assertTrue(outer.contains(new Edge(v2, v3)));
	}
}
