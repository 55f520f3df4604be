package api.graphics.geometry;

import api.graphics.Mesh;
import api.graphics.PbrMaterial;
import api.graphics.Shader;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/*
 * A Finite Quadrilateral with four corners and a centroid.
 */
public class Quad extends Mesh {

	// corners data
	private Vector3f[] corners = new Vector3f[4];

	private Vector3f normal;
	private Matrix4f relativeCS;

	private Mesh mesh;

	// creates a quad given its corners
	public Quad(Vector3f... vertices) {

		super();

		// generation
		corners[0] = vertices[0];
		corners[1] = vertices[1];
		corners[2] = vertices[2];
		corners[3] = vertices[3];

		Vector3f T = new Vector3f(corners[1]).sub(corners[0]).normalize();
		Vector3f B = new Vector3f(corners[2]).sub(corners[0]).normalize();

		// Normal is (c1 - c0) x (c2 - c0), so the corner winding decides its direction.
		this.normal = new Vector3f(T).cross(new Vector3f(B)).normalize();

		// recalculated so that it is orthogonal to T and the normal
		B = new Vector3f(normal).cross(T);

		/*
		 * 
		 * Matrix for Transforming a local point within the Quad to the Quad's Relative
		 * Coordinate System
		 * 
		 * Translate the Quad's Zero to -Quad's Local Zero then apply rotation such that
		 * the x-axis align with the uv vctor
		 * 
		 */

		Vector3f translation = new Vector3f(corners[0]).mul(-1f);

		// Columns are T, B, the normal, and the negated first corner.
		this.relativeCS = new Matrix4f(new Vector4f(T, 0), new Vector4f(B, 0), new Vector4f(normal, 0),
				new Vector4f(translation, 1));

	}

	/**
	 * mtl must be a PbrMaterial or the cast throws. The normal matrix is the inverse transpose of
	 * transform.
	 */
	public void draw(Shader shader) {

		// set the relevant matrices
		shader.setMat4("model", transform);
		shader.setMat3("normal", new Matrix4f(transform).normal().get3x3(new Matrix3f()));

		shader.bindMaterial((PbrMaterial) mtl);

		// draw
		GL30.glBindVertexArray(VAO);
		GL11.glDrawElements(GL11.GL_TRIANGLES, indices.length, GL11.GL_UNSIGNED_INT, 0L);

		GL30.glBindVertexArray(0);

	}

	// get the center of the Quad from the given corners
	public Vector3f getCenter() {

		Vector3f center = new Vector3f(corners[0]).add(corners[1]).add(corners[2]).add(corners[3]);
		return center.div(4);

	}

}
