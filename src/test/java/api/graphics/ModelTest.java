/*
 * Checks that disposing a Model deletes the vertex array and buffers of each part of a mesh built
 * from a box.
 */
package api.graphics;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL45.*;

import api.TestCanvas;
import api.graphics.geometry.MeshBuilder;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class ModelTest {

	@Test
	void disposingReleasesTheMeshesAndTheirParts() {
		// Touching the canvas loads TestCanvas, so a GL context is current before meshes are made.
		TestCanvas.canvas.getSize();
		Mesh box = MeshBuilder.createBox(VertexAttributes.POSITION, new PbrMaterial(), new Matrix4f());
		// a mesh made of parts only has no material of its own
		Model model = new Model(new Mesh(box));

		model.dispose();

		for (Mesh face : box.getParts()) {
			assertFalse(glIsVertexArray(face.VAO));
			assertFalse(glIsBuffer(face.VBO));
			assertFalse(glIsBuffer(face.EBO));
		}
	}
}
