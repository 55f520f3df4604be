/*
 * Renders a Scene into an SWT GLCanvas in three passes: the scene is drawn into a 4-sample
 * framebuffer, a blit shader resolves it into a single-sample framebuffer, and that texture is
 * drawn on a full-screen quad to the default framebuffer before the swap. Paint events come from
 * the canvas and from a timer task that reschedules itself on the display thread. Resize events
 * rebuild both framebuffers at the canvas size. The framebuffer pair is state shared by run,
 * resize and saveTextureToFile, which reads back the resolved color texture; canvas input events
 * go to the InputMultiplexer singleton.
 */
package api.backend;

import static org.lwjgl.opengl.GL45.*;
import static org.lwjgl.stb.STBImageWrite.stbi_write_png;

import api.graphics.BlitFrameBuffer;
import api.graphics.MultiSampledFrameBuffer;
import api.graphics.Scene;
import api.graphics.Shader;
import api.graphics.geometry.ScreenQuad;
import api.input.InputMultiplexer;
import api.utils.ScreenUtils;

import java.nio.ByteBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL45;

public class SWTGLApplication {
	private final GLCanvas canvas;
	private final Scene scene;
	/**
	 * Both framebuffers stay null until the canvas is larger than 1x1 at construction or a Resize
	 * event arrives, and run dereferences them without a check.
	 */
	private MultiSampledFrameBuffer msFrameBuffer;
	private BlitFrameBuffer blitFrameBuffer;
	private Shader screenShader, blitShader;
	private ScreenQuad quad;

	private Vector3f bgColor = new Vector3f(1, 1, 1);
	/**
	 * Milliseconds of the last finished frame; run hands the difference to scene.render, so the
	 * first delta is measured from construction.
	 */
	private long lastFrame = System.currentTimeMillis();

	public SWTGLApplication(GLCanvas canvas, Scene scene) {
		this.canvas = canvas;
		this.scene = scene;


		createGlObjects();
	}
	/**
	 * Creates the quad and both shader programs, hooks the paint, resize and input listeners,
	 * builds the framebuffers only when the canvas already has a real size, and starts the repaint
	 * timer.
	 */
	public void createGlObjects() {
		quad = new ScreenQuad();
		blitShader = new Shader("shaders/blit shaders/vertex.glsl","shaders/blit shaders/frag.glsl");
		screenShader = new Shader("shaders/texture shader/vertex.glsl","shaders/texture shader/frag.glsl");

		canvas.addListener(SWT.Paint, event -> run());
		canvas.addListener(SWT.Resize, event -> resize(canvas.getSize().x, canvas.getSize().y));
		registerInputListener();

		Point canvasSize = canvas.getSize();
		// A canvas not yet laid out may report a size of 0 or 1, so buffer creation is left to the
		// Resize listener in that case.
		if (canvasSize.x > 1 && canvasSize.y > 1) {
			msFrameBuffer = new MultiSampledFrameBuffer(canvas.getSize().x, canvas.getSize().y, 4);
			blitFrameBuffer = new BlitFrameBuffer(canvas.getSize().x, canvas.getSize().y);
		}

		// Repaint the canvas about 24 times per second
		Runnable periodicTask = new Runnable() {
			@Override
			public void run() {
				// Once the canvas is disposed the task stops rescheduling itself, which ends the
				// loop.
				if (!canvas.isDisposed() ) {
					Event paintEvent = new Event();
					paintEvent.type = SWT.Paint;
					canvas.notifyListeners(SWT.Paint, paintEvent);
					// 1000 / 24 is integer division, giving 41 ms, so the real rate is about 24.4
					// frames per second.
					canvas.getDisplay().timerExec(1000 / 24, this);
				}
			}
		};
		// asyncExec runs the first tick on the display thread, and each tick then queues the next
		// one with timerExec.
		canvas.getDisplay().asyncExec(periodicTask);

	}

	private void registerInputListener() {
		canvas.addListener(SWT.MouseWheel, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.MouseDoubleClick, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.MouseDown, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.MouseUp, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.MouseMove, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.KeyDown, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.KeyUp, event -> InputMultiplexer.getInstance().handle(event));
	}

	public void run() {
		long currentFrame = System.currentTimeMillis();
		long delta = currentFrame - lastFrame;

		glEnable(GL_MULTISAMPLE);

		// The scene draws into the multisampled buffer with depth testing and alpha blending
		// enabled, cleared to bgColor.
		msFrameBuffer.bind();
		glEnable(GL_DEPTH_TEST);
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);


		Point size = canvas.getSize();
		glViewport(0, 0, size.x, size.y);


		glClearColor(bgColor.x, bgColor.y, bgColor.z, 1.0f);
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);


		scene.render(delta);

		// ---- Blit the multi-sampled buffer into the regular buffer ----

		blitFrameBuffer.bind();
		// From here on the single-sample buffer is the target; ScreenUtils is told about it before
		// the resolve pass.
		ScreenUtils.setFrameBuffer(blitFrameBuffer);
		glDisable(GL_DEPTH_TEST);
		blitShader.use();
		glClearColor(bgColor.x, bgColor.y, bgColor.z, 1.0f);
		glClear(GL_COLOR_BUFFER_BIT);

		// Both multisample attachments go on texture units 0 and 1, and the sample count is passed
		// so the shader knows how many samples to read per pixel.
		blitShader.setSampler2D(GL_TEXTURE_2D_MULTISAMPLE, "colorAttachment", msFrameBuffer.getColorAttachment(), 0);
		blitShader.setSampler2D(GL_TEXTURE_2D_MULTISAMPLE, "depthAttachment", msFrameBuffer.getDepthAttachment(), 1);
		blitShader.setInt("samples", msFrameBuffer.getSamples());

		quad.draw(blitShader, null);

		// Framebuffer 0 is the canvas; it is cleared to white whatever bgColor holds, then covered
		// by the resolved texture.
		glBindFramebuffer(GL_FRAMEBUFFER, 0);
		glDisable(GL_DEPTH_TEST);
		glClearColor(1f, 1f, 1f, 1f);
		glClear(GL_COLOR_BUFFER_BIT);
		screenShader.use();
		screenShader.setSampler2D(GL_TEXTURE_2D, "screenTexture", blitFrameBuffer.getColorSampler(), 0);


		quad.draw(screenShader, null);

		canvas.swapBuffers();
		// lastFrame advances only after the swap, so the time spent in this frame counts toward
		// the next delta.
		lastFrame = currentFrame;
	}

	/**
	 * The viewport, ApplicationContext and scene receive the arguments, while the new framebuffers
	 * take their size from canvas.getSize().
	 */
	public void resize(int width, int height) {

		glViewport(0, 0, width, height);
		ApplicationContext.setViewport(0, 0, width, height);
		// On the first resize after a start that was too small there are no buffers to free yet.
		if(msFrameBuffer!=null) {
			msFrameBuffer.cleanUp();
			blitFrameBuffer.cleanUp();

		}

		msFrameBuffer = new MultiSampledFrameBuffer(canvas.getSize().x, canvas.getSize().y, 4);
		blitFrameBuffer = new BlitFrameBuffer(canvas.getSize().x, canvas.getSize().y);
		scene.resize(width, height);

	}

	public Scene getScene() {
		return scene;
	}

	public BlitFrameBuffer getBlitFrameBuffer() {
		return blitFrameBuffer;
	}


	public void setBlitFrameBuffer(BlitFrameBuffer blitFrameBuffer) {
		this.blitFrameBuffer = blitFrameBuffer;

	}

	/**
	 * width and height must match the resolved texture, since the readback buffer holds exactly
	 * width*height*4 RGBA bytes; a cancelled dialog returns without reading anything.
	 */
	public void saveTextureToFile(int width, int height) {
		FileDialog fileDialog = new FileDialog(canvas.getShell());
		String path=fileDialog.open();

		if(path==null){
			return;
		}

		int textureId=blitFrameBuffer.getColorSampler().getHandle();
		ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);
		GL45.glGetTextureImage(textureId, 0, GL_RGBA, GL_UNSIGNED_BYTE, buffer);

		ByteBuffer flippedBuffer = BufferUtils.createByteBuffer(buffer.capacity());

		// Flip the texture vertically
		for (int y = 0; y < height; y++) {
			// OpenGL stores the bottom row first while PNG expects the top row first; with height
			// 3, output row 0 takes source row 2 and row 2 takes source row 0.
			int srcPos = (height - 1 - y) * width * 4;
			int dstPos = y * width * 4;
			for (int x = 0; x < width * 4; x++) {
				flippedBuffer.put(dstPos + x, buffer.get(srcPos + x));
			}
		}
		// The stride is width*4 bytes per row; a failed write is only logged.
		if (!stbi_write_png(path, width, height, 4, flippedBuffer, width * 4)) {
			System.err.println("Failed to save texture to file: " + path);
		}

	}
}
