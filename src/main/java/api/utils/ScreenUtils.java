package api.utils;

import static org.lwjgl.opengl.GL45.*;

import api.graphics.BlitFrameBuffer;

public class ScreenUtils {

	// the frame buffer of the shown frame, whose depth sampler holds the resolved depth
	private static BlitFrameBuffer frameBuffer;

	public static void setFrameBuffer(BlitFrameBuffer frameBuffer) {
		ScreenUtils.frameBuffer = frameBuffer;
	}

	// the depth (0 to 1) of the shown frame at a canvas pixel; canvas y runs down
	public static float readDepth(int x, int y) {
		float[] depth = new float[1];
		int row = frameBuffer.getHeight() - 1 - y;
		glGetTextureSubImage(frameBuffer.getDepthSampler().getHandle(), 0, x, row, 0, 1, 1, 1, GL_RED, GL_FLOAT, depth);
		return depth[0];
	}
}
