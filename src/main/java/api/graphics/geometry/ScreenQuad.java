package api.graphics.geometry;

import static org.lwjgl.opengl.GL45.*;

import api.graphics.Camera;
import api.graphics.Shader;

/*
 * The quad that covers the whole screen, to draw a frame buffer's texture with.
 */
public class ScreenQuad {

	private final int VAO;

	public ScreenQuad() {

		// x, y, u, v of two triangles
		float[] vertices = { -1, -1, 0, 0, 1, -1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, -1, 1, 0, 1, -1, -1, 0, 0 };

		VAO = glGenVertexArrays();
		glBindVertexArray(VAO);
		glBindBuffer(GL_ARRAY_BUFFER, glGenBuffers());
		glBufferData(GL_ARRAY_BUFFER, vertices, GL_STATIC_DRAW);

		glEnableVertexAttribArray(0);
		glVertexAttribPointer(0, 2, GL_FLOAT, false, 4 * Float.BYTES, 0L);
		glEnableVertexAttribArray(1);
		glVertexAttribPointer(1, 2, GL_FLOAT, false, 4 * Float.BYTES, 2L * Float.BYTES);

		glBindVertexArray(0);
	}

	// the shader is in use and its samplers are set
	public void draw(Shader shader, Camera camera) {
		glBindVertexArray(VAO);
		glDrawArrays(GL_TRIANGLES, 0, 6);
		glBindVertexArray(0);
	}
}
