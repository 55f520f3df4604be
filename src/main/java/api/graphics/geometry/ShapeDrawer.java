package api.graphics.geometry;

import static org.lwjgl.opengl.GL45.*;

import api.graphics.Camera;
import api.graphics.Shader;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws points and lines by rewriting one shared VBO on every call. prepare() must run once before
 * any begin().
 */
public class ShapeDrawer {

	// this class is responsible for rendering any form of edge or line

	private int VAO;
	private int VBO;

	/**
	 * 1,200,000 bytes is 100,000 vertices at 12 bytes each.
	 */
	private int maxVertexBufferSize = 1200 * 1000; // size of the vertex buffer in bytes, grown for more vertices
	private Shader shader;

	public void prepare() {

		shader = new Shader("shaders/shape shader/vertx.glsl",
				"shaders/shape shader/frag.glsl");

		this.VAO = glGenVertexArrays();
		glBindVertexArray(VAO);

		this.VBO = glGenBuffers();
		glBindBuffer(GL_ARRAY_BUFFER, VBO);
		glBufferData(GL_ARRAY_BUFFER, maxVertexBufferSize, GL_DYNAMIC_DRAW);

		// define the structure of the vertex data
		glEnableVertexAttribArray(0);
		// Attribute 0 holds three tightly packed floats per vertex.
		glVertexAttribPointer(0, 3, GL_FLOAT, false, 3 * Float.BYTES, 0L);

		glBindVertexArray(0);

	}

	public void begin(Camera camera) {

		// lines and points drawn over faces pass at the faces' depth
		glDepthFunc(GL_LEQUAL);
		shader.use();
		shader.setMat4("vp", new Matrix4f(camera.GetProjectionMatrix()).mul(camera.GetViewMatrix()));
		setOpacity(1.0f);

	}

	/**
	 * Unlike the camera overload, this leaves the depth function unchanged.
	 */
	public void begin(Matrix4f vp) {

		shader.use();
		shader.setMat4("vp", vp);
		setOpacity(1.0f);
	}

	public void drawPoints(Vector3f[] points, float pointSize, Vector3f color, Matrix4f transform) {

		float[] vertices = new float[3 * points.length];

		// put all the vertices in
		int c = 0;
		for (int i = 0; i < points.length; i++) {
			vertices[c++] = points[i].x;
			vertices[c++] = points[i].y;
			vertices[c++] = points[i].z;
		}

		// update the vertices in the VBO
		glBindBuffer(GL_ARRAY_BUFFER, VBO);
		// The buffer only ever grows. glBufferData discards the old contents, which is harmless
		// because the full array is uploaded right after.
		if (vertices.length * Float.BYTES > maxVertexBufferSize)
			glBufferData(GL_ARRAY_BUFFER, maxVertexBufferSize = vertices.length * Float.BYTES, GL_DYNAMIC_DRAW);
		glBufferSubData(GL_ARRAY_BUFFER, 0L, vertices);
		glBindBuffer(GL_ARRAY_BUFFER, 0);

		// set model matrix
		shader.setMat4("model", transform);
		shader.setVec3("color", color);

		// bin the VAO and render them
		glBindVertexArray(VAO);
		glPointSize(pointSize);
		// The VAO and point size stay set until end() resets them.
		glDrawArrays(GL_POINTS, 0, points.length);

	}

	public void end() {

		// un binds
		glDepthFunc(GL_LESS);
		glPointSize(1);
		glLineWidth(1);
		glBindVertexArray(0);
		glBindBuffer(GL_ARRAY_BUFFER, 0);

	}

	public void drawLines(Vector3f[] points, float lineWidth, Vector3f color, Matrix4f transform) {

		float[] vertices = new float[3 * points.length];

		// put all the vertices in
		int c = 0;
		for (int i = 0; i < points.length; i++) {
			vertices[c++] = points[i].x;
			vertices[c++] = points[i].y;
			vertices[c++] = points[i].z;
		}

		// update the vertices in the VBO
		glBindBuffer(GL_ARRAY_BUFFER, VBO);
		if (vertices.length * Float.BYTES > maxVertexBufferSize)
			glBufferData(GL_ARRAY_BUFFER, maxVertexBufferSize = vertices.length * Float.BYTES, GL_DYNAMIC_DRAW);
		glBufferSubData(GL_ARRAY_BUFFER, 0L, vertices);
		glBindBuffer(GL_ARRAY_BUFFER, 0);

		// set model matrix
		shader.setMat4("model", transform);
		shader.setVec3("color", color);

		// bin the VAO and render them
		glBindVertexArray(VAO);
		glLineWidth(lineWidth);
		// GL_LINES pairs consecutive points; an odd last point draws nothing.
		glDrawArrays(GL_LINES, 0, points.length);

	}

	public void drawTriangle(Vector3f v0, Vector3f v1, Vector3f v2, Matrix4f model, Vector3f color) {

		float[] vertices = new float[] { v0.x, v0.y, v0.z, v1.x, v1.y, v1.z, v2.x, v2.y, v2.z };

		// bin the VAO an upload the updated data to the GPU
		glBindVertexArray(VAO);
		glBindBuffer(GL_ARRAY_BUFFER, VBO);
		// 36 bytes always fit, since the buffer never shrinks below its initial size.
		glBufferSubData(GL_ARRAY_BUFFER, 0L, vertices);

		shader.setMat4("model", model);
		shader.setVec3("color", color);

		// draw the instruction
		glLineWidth(4);
		glDrawArrays(GL_TRIANGLES, 0, 3);

	}

	// used to draw a triangle in the same Cartesian Coordinate system as given
	public void drawTrianglesOutlined(Triangle[] triangles, float lineWidth, Matrix4f model, Vector3f color) {

		// Six endpoints per triangle, one pair per edge, because GL_LINES needs separate pairs.
		Vector3f[] vertices = new Vector3f[3 * triangles.length * 2];
		int c = 0;
		for (Triangle tr : triangles) {
			vertices[c++] = tr.getV0();
			vertices[c++] = tr.getV1();

			vertices[c++] = tr.getV1();
			vertices[c++] = tr.getV2();

			vertices[c++] = tr.getV2();
			vertices[c++] = tr.getV0();

		}

		// draw lines with the said method
		drawLines(vertices, lineWidth, color, model);
	}

	public void setOpacity(float opacity) {
		shader.setFloat("opacity", opacity);
	}

}
