/*
 * Builds each MeshBuilder shape and checks it through its vertices, faces, sub-meshes and bounding
 * boxes. The shapes are quads, a rectangle, a box, an arrow, a circle, a ring and the camera box.
 * Most calls pass an identity matrix, so the positions are checked as built.
 */
package api.graphics.geometry;

import static org.junit.jupiter.api.Assertions.*;

import api.TestCanvas;
import api.graphics.Mesh;
import api.graphics.MeshIterator;
import api.graphics.Model;
import api.graphics.PbrMaterial;
import api.graphics.Vertex;
import api.graphics.VertexAttributes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class MeshBuilderTest {

	PbrMaterial mtl = new PbrMaterial();

	MeshBuilderTest() {
		// Touching the canvas loads and initialises TestCanvas before any mesh is built.
		TestCanvas.canvas.getSize();
	}

	@Test
	void aQuadHasItsNormalAndTextureCoordinates() {
		// The corners of each quad wind so that the right-hand cross product gives +z, +y or +x.
		// For example, for the second quad (0,0,1) × (1,0,1) = (0,1,0).
		Vector3f[][] quads = {
				{ new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(1, 1, 0), new Vector3f(0, 1, 0) },
				{ new Vector3f(0, 0, 0), new Vector3f(0, 0, 1), new Vector3f(1, 0, 1), new Vector3f(1, 0, 0) },
				{ new Vector3f(0, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 1, 1), new Vector3f(0, 0, 1) } };
		Vector3f[] normals = { new Vector3f(0, 0, 1), new Vector3f(0, 1, 0), new Vector3f(1, 0, 0) };
		for (int q = 0; q < quads.length; q++) {
			Mesh quad = MeshBuilder.createQuad(quads[q], VertexAttributes.POSITION | VertexAttributes.NORMAL | VertexAttributes.TEXCOORDS, mtl, new Matrix4f());

			Set<Vector2f> uvs = new HashSet<>();
			for (Vertex vertex : quad.getVertices()) {
				assertEquals(0, vertex.getNormal().distance(normals[q]), 1e-6);
				Vector2f uv = vertex.getTextCoords();
				// Each coordinate must lie within 1e-5 of a whole number, so it sits on a corner
				// of the unit square. Rounding before the set is filled stops float noise from
				// making extra entries, and the set also drops vertices repeated between
				// triangles.
				assertEquals(0, uv.distance(new Vector2f(uv).round()), 1e-5);
				uvs.add(new Vector2f(uv).round());
			}
			assertEquals(Set.of(new Vector2f(0, 0), new Vector2f(1, 0), new Vector2f(1, 1), new Vector2f(0, 1)), uvs, "the corners of [0,1]² facing " + normals[q]);
			assertEquals(2, quad.getFaces().size());
		}

		Mesh rectangle = MeshBuilder.createRectangle(VertexAttributes.POSITION | VertexAttributes.NORMAL | VertexAttributes.TEXCOORDS, mtl, new Matrix4f());
		// A size of (1, 1, 0) means the rectangle is a flat unit square with no depth in z.
		assertEquals(new Vector3f(1, 1, 0), rectangle.calculateBoundingBox().getSize());
	}

	@Test
	void shapesAndModelsOfMeshes() {
		Model box = new Model(MeshBuilder.createBox(VertexAttributes.POSITION | VertexAttributes.NORMAL, mtl, new Matrix4f()));
		int meshes = 0;
		for (MeshIterator iterator = new MeshIterator(box); iterator.hasNext(); iterator.next())
			meshes++;
		// The iterator visits the root box and then each of its six face sub-meshes.
		assertEquals(7, meshes, "the box and its six faces");
		assertEquals(new Vector3f(1, 1, 1), box.calculateBoundingBox().getSize());
		Mesh scaledBox = MeshBuilder.createBox(VertexAttributes.POSITION, mtl, new Matrix4f().scale(2));
		// The wrapping mesh is dropped. The check is that scaledBox still carries its scale of 2
		// after being placed in a parent.
		new Mesh(scaledBox);
		assertEquals(new Matrix4f().scale(2), scaledBox.getModelTransform(), "a box placed in a parent mesh takes its transform");

		Mesh arrow = MeshBuilder.createArrow(mtl, new Matrix4f());
		assertEquals(2, arrow.getParts().size(), "head and stem");
		// A tolerance of 0 makes these checks exact, so the top of the bounds lies between 1.05
		// and 1.15 on y.
		assertTrue(arrow.calculateBoundingBox().contains(new Vector3f(0, 1.05f, 0), 0), "the tip stands at 1.1");
		assertFalse(arrow.calculateBoundingBox().contains(new Vector3f(0, 1.15f, 0), 0));

		assertEquals(12, MeshBuilder.createCircle(12, mtl, new Matrix4f()).getVertices().length);
		for (Vertex vertex : MeshBuilder.createCircle(12, mtl, new Matrix4f()).getVertices())
			assertEquals(1, vertex.getPosition().length(), 1e-5);

		Mesh ring = MeshBuilder.createRing(0.2f, 1, 32, 8, mtl, new Matrix4f());
		assertEquals(32 * 8, ring.getVertices().length);
		// The width 2.2 is 2 × (1 + 0.2): a tube of radius 0.2 circling at radius 1, which also
		// fits 32 steps round the ring and 8 round each circle.
		assertEquals(2.2f, ring.calculateBoundingBox().getSize().x, 1e-2);
		// vertex c stands at step c / 8 round the ring and c % 8 round its circle: a triangle joins only neighbours on both
		List<Vector3f> grid = Arrays.stream(ring.getVertices()).map(Vertex::getPosition).toList();
		for (Triangle face : ring.getFaces())
			for (Vector3f[] edge : new Vector3f[][] { { face.getV0(), face.getV1() }, { face.getV1(), face.getV2() }, { face.getV2(), face.getV0() } }) {
				int a = grid.indexOf(edge[0]), b = grid.indexOf(edge[1]);
				// floorMod(... + 1, n) <= 2 allows a step difference of -1, 0 or +1 with
				// wrap-around. For example, a = 9 (step 1, circle 1) and b = 16 (step 2, circle 0)
				// give floorMod(0, 32) = 0 and floorMod(2, 8) = 2, so they pass.
				assertTrue(Math.floorMod(a / 8 - b / 8 + 1, 32) <= 2 && Math.floorMod(a % 8 - b % 8 + 1, 8) <= 2, a + " and " + b + " are not neighbours");
			}

		Mesh cameraBox = MeshBuilder.createCameraBox();
		assertEquals(6, cameraBox.getParts().size());
		for (Mesh face : cameraBox.getParts())
			assertNotEquals(0, face.getMtl().getAlbedoMap().getHandle(), "its icon is loaded");
	}
}
