package api.backend;

/*
 * Application wide state shared by the viewport and its tools.
 */
public class ApplicationContext {

	// x, y, width, height of the canvas, as Camera.project and unproject take it
	private static final float[] viewport = new float[4];

	public static void setViewport(int x, int y, int width, int height) {
		viewport[0] = x;
		viewport[1] = y;
		viewport[2] = width;
		viewport[3] = height;
	}

	public static float[] getViewport() {
		return viewport;
	}

	public static float getHeight() {
		return viewport[3];
	}
}
