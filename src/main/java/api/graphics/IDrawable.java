/*
 * Contract for things drawn with a shader and camera, plus debug drawing of vertices and
 * silhouettes.
 */
package api.graphics;

import org.lwjgl.opengl.GL11;

public interface IDrawable {
	public void draw(Shader shader, Camera camera);
	
	/**
	 * Saves both polygon modes, draws everything in the given mode with no camera, then restores
	 * front and back separately.
	 */
	public default void draw(Shader shader, int mode) {
		int[] originalPolyMode = new int[2];
		GL11.glGetIntegerv(GL11.GL_POLYGON_MODE, originalPolyMode);
		GL11.glPolygonMode( GL11.GL_FRONT_AND_BACK, mode );
		draw(shader, null );
		GL11.glPolygonMode(GL11.GL_FRONT, originalPolyMode[0]);
		GL11.glPolygonMode(GL11.GL_BACK, originalPolyMode[1]);
	}
    
    // Debug
	public void drawVertices(Camera camera);
	public void drawSilhouette(Camera camera);
}
