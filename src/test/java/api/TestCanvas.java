package api;

import static org.lwjgl.opengl.GL45.*;

import api.backend.ApplicationContext;
import api.backend.SWTGLApplication;

import java.nio.ByteBuffer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;

/*
 * The hidden GLCanvas that the tests share, its context current: every Mesh compiles a shader,
 * and GL objects belong to the context that made them. Needs an X display (xvfb-run).
 */
public class TestCanvas {

	/**
	 * Made once, on first touch of the class; tests call canvas.getSize() only to get here before
	 * any GL call.
	 */
	public static final GLCanvas canvas;

	static {
		// SWT widgets must be used on the thread that made the Display, so the tests must touch
		// the canvas from that thread only.
		Shell shell = new Shell(new Display());
		shell.setLayout(new FillLayout());
		shell.setSize(640, 480);
		GLData data = new GLData();
		data.doubleBuffer = true;
		data.depthSize = 24;
		canvas = new GLCanvas(shell, SWT.NONE, data);
		shell.layout();
		// LWJGL binds GL functions to the context current on this thread, so setCurrent must come
		// first.
		canvas.setCurrent();
		GL.createCapabilities();
	}

	// an SWT event from the canvas
	public static Event event(int type, int x, int y) {
		Event event = new Event();
		event.type = type;
		event.widget = canvas;
		event.x = x;
		event.y = y;
		return event;
	}

	// red, green and blue (0 to 255) of the shown frame at a canvas pixel; canvas y runs down
	public static int[] pixel(SWTGLApplication application, int x, int y) {
		ByteBuffer rgba = BufferUtils.createByteBuffer(4);
		// GL rows start at the bottom: with height 480, canvas y 0 reads row 479.
		int row = application.getBlitFrameBuffer().getHeight() - 1 - y;
		glGetTextureSubImage(application.getBlitFrameBuffer().getColorSampler().getHandle(), 0, x, row, 0, 1, 1, 1,
				GL_RGBA, GL_UNSIGNED_BYTE, rgba);
		// Java bytes are signed; the mask turns -1 back into 255.
		return new int[] { rgba.get(0) & 0xFF, rgba.get(1) & 0xFF, rgba.get(2) & 0xFF };
	}

	// the canvas pixel where a world point shows
	public static Point toCanvas(SWTGLApplication application, Vector3f worldPoint) {
		Vector3f screen = application.getScene().getCamera().project(worldPoint, ApplicationContext.getViewport());
		// The projection's y runs up from the viewport's bottom, so it is flipped to canvas y,
		// then rounded to the nearest pixel.
		return new Point(Math.round(screen.x), Math.round(ApplicationContext.getHeight() - screen.y));
	}

	// whether a pixel of the shown frame within one pixel of where a world point shows matches
	public static boolean anyAround(SWTGLApplication application, Vector3f worldPoint, Predicate<int[]> match) {
		Point point = toCanvas(application, worldPoint);
		// The 3 by 3 neighbourhood absorbs rounding and half-covered pixels.
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				if (match.test(pixel(application, point.x + dx, point.y + dy)))
					return true;
		return false;
	}
}
