/*
 * Picks a face, a flat region, a mesh and a vertex of a unit cube moved one unit along x, so that
 * its right face lies at x 1.5.
 */
package api.graphics;

import static org.junit.jupiter.api.Assertions.*;

import api.TestCanvas;
import api.graphics.geometry.Triangle;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ModelInstanceTest {

	@Test
	void picksTheFaceTheFlatRegionThePartAndTheVertex() {
		TestCanvas.canvas.getSize();
		ModelInstance cube = new ModelInstance(new Model("src/test/resources/sample/cube.obj"));
		cube.translate(new Vector3f(1, 0, 0));
		Vector3f onRightFace = new Vector3f(1.5f, 0.2f, 0.1f);

		assertEquals(0, cube.selectFace(onRightFace).getNormal().distance(1, 0, 0), 1e-6);
		assertNull(cube.selectFace(new Vector3f(1.5f, 2, 0)));

		List<Triangle> region = cube.selectFaces(onRightFace);
		assertEquals(2, region.size(), "the two triangles of the square face");
		for (Triangle face : region)
			assertEquals(1, face.getNormal().x, 1e-6);

		assertSame(cube.getMeshes().get(0), cube.selectPart(onRightFace));
		assertNull(cube.selectPart(new Vector3f(5, 5, 5)));
		assertTrue(cube.occupies(new Vector3f(1.2f, 0.3f, -0.3f)));
		assertFalse(cube.occupies(new Vector3f(0.2f, 0.3f, -0.3f)));

		Mesh mesh = cube.getMeshes().get(0);
		// The vertex comes back in the mesh's own coordinates, not moved by the instance, and the
		// cube's centre is too far from every corner to pick one.
		assertEquals(new Vector3f(0.5f, 0.5f, 0.5f), mesh.selectVertex(new Vector3f(0.45f, 0.5f, 0.45f)));
		assertNull(mesh.selectVertex(new Vector3f(0, 0, 0)));
	}
}
