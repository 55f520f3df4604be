package api.graphics.geometry;

import static org.junit.jupiter.api.Assertions.*;

import api.TestCanvas;
import api.graphics.Mesh;
import api.graphics.MeshIterator;
import api.graphics.Model;
import api.graphics.PbrMaterial;
import api.graphics.Vertex;
import api.graphics.VertexAttributes;

import java.util.HashSet;
import java.util.Set;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class MeshBuilderTest {

	PbrMaterial mtl = new PbrMaterial();

	MeshBuilderTest() {
		TestCanvas.canvas.getSize();
	}

	@Test
	void aQuadHasItsNormalAndTextureCoordinates() {
		Vector3f[] corners = { new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(1, 1, 0), new Vector3f(0, 1, 0) };
		Mesh quad = MeshBuilder.createQuad(corners, VertexAttributes.POSITION | VertexAttributes.NORMAL | VertexAttributes.TEXCOORDS, mtl, new Matrix4f());

		Set<Vector2f> uvs = new HashSet<>();
		for (Vertex vertex : quad.getVertices()) {
			assertEquals(0, vertex.getNormal().distance(0, 0, 1), 1e-6);
			Vector2f uv = vertex.getTextCoords();
			assertEquals(0, uv.distance(new Vector2f(uv).round()), 1e-5);
			uvs.add(new Vector2f(uv).round());
		}
		assertEquals(Set.of(new Vector2f(0, 0), new Vector2f(1, 0), new Vector2f(1, 1), new Vector2f(0, 1)), uvs);
		assertEquals(2, quad.getFaces().size());

		Mesh rectangle = MeshBuilder.createRectangle(VertexAttributes.POSITION | VertexAttributes.NORMAL | VertexAttributes.TEXCOORDS, mtl, new Matrix4f());
		assertEquals(new Vector3f(1, 1, 0), rectangle.calculateBoundingBox().getSize());
	}

	@Test
	void shapesAndModelsOfMeshes() {
		Model box = new Model(MeshBuilder.createBox(VertexAttributes.POSITION | VertexAttributes.NORMAL, mtl, new Matrix4f()));
		int meshes = 0;
		for (MeshIterator iterator = new MeshIterator(box); iterator.hasNext(); iterator.next())
			meshes++;
		assertEquals(7, meshes, "the box and its six faces");
		assertEquals(new Vector3f(1, 1, 1), box.calculateBoundingBox().getSize());

		Mesh arrow = MeshBuilder.createArrow(mtl, new Matrix4f());
		assertEquals(2, arrow.getParts().size(), "head and stem");
		assertTrue(arrow.calculateBoundingBox().contains(new Vector3f(0, 1.05f, 0), 0), "the tip stands at 1.1");
		assertFalse(arrow.calculateBoundingBox().contains(new Vector3f(0, 1.15f, 0), 0));

		assertEquals(12, MeshBuilder.createCircle(12, mtl, new Matrix4f()).getVertices().length);
		for (Vertex vertex : MeshBuilder.createCircle(12, mtl, new Matrix4f()).getVertices())
			assertEquals(1, vertex.getPosition().length(), 1e-5);

		Mesh ring = MeshBuilder.createRing(0.2f, 1, 32, 8, mtl, new Matrix4f());
		assertEquals(32 * 8, ring.getVertices().length);
		assertEquals(2.2f, ring.calculateBoundingBox().getSize().x, 1e-2);

		Mesh cameraBox = MeshBuilder.createCameraBox();
		assertEquals(6, cameraBox.getParts().size());
		for (Mesh face : cameraBox.getParts())
			assertNotEquals(0, face.getMtl().getAlbedoMap().getHandle(), "its icon is loaded");
	}
}
