/*
 * Checks BoundingBox against a box placed by a transform, and against the boxes of a built mesh
 * and of a loaded, transformed cube.
 */
package api.graphics;

import static org.junit.jupiter.api.Assertions.*;

import api.TestCanvas;
import api.graphics.geometry.MeshBuilder;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class BoundingBoxTest {

	@Test
	void aPlacedBoxAnswersWhereItStandsAndExtends() {
		// Local corners (-1,0,0) and (1,2,1) moved 5 along x span x 4 to 6, so the centre is
		// (5,1,0.5) and 6.04 lies 0.04 past the face, inside a 0.1 extension.
		BoundingBox box = new BoundingBox(new Vector3f(-1, 0, 0), new Vector3f(1, 2, 1), new Matrix4f().translate(5, 0, 0));
		assertEquals(new Vector3f(5, 1, 0.5f), box.getCenter());
		assertEquals(new Vector3f(2, 2, 1), box.getSize());
		assertTrue(box.contains(new Vector3f(5.5f, 1, 0.5f), 0));
		assertFalse(box.contains(new Vector3f(0.5f, 1, 0.5f), 0));
		assertTrue(box.contains(new Vector3f(6.04f, 1, 0.5f), 0.1f), "within the extension");
		assertEquals(new Vector3f(-1, 0, 0), box.getCorner(0), "corners are the box's own");

		box.extend(new BoundingBox(new Vector3f(0, 0, 0), new Vector3f(1, 1, 1), new Matrix4f().translate(-5, 0, 0)));
		// The second box covers x -5 to -4, so together x runs -5 to 6: size 11 and centre 0.5.
		assertEquals(new Vector3f(11, 2, 1), box.getSize());
		assertTrue(box.contains(new Vector3f(-4.5f, 0.5f, 0.5f), 0));
		assertEquals(new Vector3f(0.5f, 1, 0.5f), box.getCenter());
	}

	@Test
	void meshesModelsAndInstancesHaveTheirBoxes() {
		TestCanvas.canvas.getSize();
		Mesh mesh = MeshBuilder.createBox(VertexAttributes.POSITION, new PbrMaterial(), new Matrix4f());
		assertEquals(new Vector3f(1, 1, 1), BoundingBox.calculateBoundingBox(mesh).getSize());

		ModelInstance cube = new ModelInstance(new Model("src/test/resources/sample/cube.obj"));
		cube.transform(new Matrix4f().translate(2, 0, 0).scale(2, 1, 1));
		// The box of the instance keeps the model's own size; the instance's getSize and getCenter
		// apply the scale and the translation.
		assertEquals(new Vector3f(1, 1, 1), BoundingBox.calculateBoundingBox(cube).getSize());
		assertEquals(new Vector3f(2, 1, 1), cube.getSize());
		assertEquals(new Vector3f(2, 0, 0), cube.getCenter());
	}
}
