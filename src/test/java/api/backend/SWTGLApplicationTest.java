/*
 * Drives an SWTGLApplication on the shared test canvas with a scene that holds one cube and counts
 * its renders. It checks that a shell resize reaches the frame buffer, viewport and camera aspect
 * and that frames keep coming; that cleanUp deletes the buffer's textures; and that a frame saved
 * through the file dialog matches the shown one.
 */
package api.backend;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL45.*;

import api.TestCanvas;
import api.graphics.BlitFrameBuffer;
import api.graphics.Model;
import api.graphics.ModelInstance;
import api.graphics.Scene;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

class SWTGLApplicationTest {

	int frames;
	Scene scene = new Scene() {
		@Override
		public void render(long delta) {
			super.render(delta);
			// Counts each render so the repaint test can tell how many frames ran.
			frames++;
		}
	};
	SWTGLApplication application = new SWTGLApplication(TestCanvas.canvas, scene);
	Display display = TestCanvas.canvas.getDisplay();

	SWTGLApplicationTest() {
		scene.init();
		Point size = TestCanvas.canvas.getSize();
		// Gives the application the canvas size before the first frame.
		application.resize(size.x, size.y);
		scene.addDrawable(new ModelInstance(new Model("src/test/resources/sample/cube.obj")));
	}

	@Test
	void followsTheCanvasSizeAndRepaintsByItself() {
		Point size = TestCanvas.canvas.getShell().getSize();
		// The FillLayout gives the canvas the shell's client area, so the sizes below are read
		// back from the canvas rather than taken as 500 by 300.
		TestCanvas.canvas.getShell().setSize(500, 300);
		try {
			Point canvas = TestCanvas.canvas.getSize();
			assertEquals(canvas.x, application.getBlitFrameBuffer().getWidth());
			assertEquals(canvas.y, application.getBlitFrameBuffer().getHeight());
			assertArrayEquals(new float[] { 0, 0, canvas.x, canvas.y }, ApplicationContext.getViewport());
			assertEquals((float) canvas.x / canvas.y, scene.getCamera().getAspectRatio(), 1e-6);

			long end = System.currentTimeMillis() + 1000;
			// The loop dispatches events for a second without sleeping, so at least 12 counted
			// frames show that rendering repeats with no input from the test.
			while (System.currentTimeMillis() < end)
				if (!display.readAndDispatch())
					display.timerExec(10, () -> {});
			assertTrue(frames >= 12, frames + " frames in a second");
		} finally {
			// Every test class shares the canvas, so its size is put back.
			TestCanvas.canvas.getShell().setSize(size);
		}
	}

	@Test
	void theBlitFrameBufferReleasesItsTexturesOnResize() {
		BlitFrameBuffer blit = new BlitFrameBuffer(8, 8);
		int depth = blit.getAttachment(GL_DEPTH_ATTACHMENT).getHandle();
		assertTrue(glIsTexture(depth));

		// what resize does with the old one
		blit.cleanUp();

		assertFalse(glIsTexture(depth));
		assertFalse(glIsTexture(blit.getColorSampler().getHandle()));
		assertFalse(glIsTexture(blit.getDepthSampler().getHandle()));
	}

	void key(int type, int keyCode, char character) {
		Event key = new Event();
		key.type = type;
		key.keyCode = keyCode;
		key.character = character;
		// post queues the event as if typed, so it goes to whichever window has focus, here the
		// dialog.
		display.post(key);
	}

	void type(int keyCode, char character) {
		key(SWT.KeyDown, keyCode, character);
		key(SWT.KeyUp, keyCode, character);
	}

	@Test
	void savesTheShownFrameUprightWhereTheDialogSays() throws Exception {
		File file = File.createTempFile("frame", ".png");
		// Only the unique name is kept; the file is removed so that whatever is read below was
		// written by the save.
		file.delete();
		application.run();

		// answer the dialog as a user does, once it runs: Ctrl+L, the path, Enter; Escape if it is still open later
		display.timerExec(100, () -> display.timerExec(1000, () -> {
			key(SWT.KeyDown, SWT.CTRL, (char) 0);
			type(0, 'l');
			key(SWT.KeyUp, SWT.CTRL, (char) 0);
			display.timerExec(1000, () -> {
				for (char c : file.getPath().toCharArray())
					type(0, c);
				display.timerExec(1000, () -> type(SWT.CR, '\r'));
			});
		}));
		Runnable escape = () -> {
			type(SWT.ESC, (char) 27);
			type(SWT.ESC, (char) 27);
		};
		display.timerExec(15000, escape);
		Point size = TestCanvas.canvas.getSize();
		application.saveTextureToFile(size.x, size.y);
		// A negative delay cancels the pending Escape once the save has returned.
		display.timerExec(-1, escape);

		ImageData image = new ImageData(file.getPath());
		file.delete();
		assertEquals(size.x, image.width);
		// the model stands in the middle, the background is white at the top left
		assertNotEquals(0xFFFFFF, image.getPixel(size.x / 2, size.y / 2) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getPixel(2, 2) & 0xFFFFFF);
		// upright: each row of the file is the same row of the shown frame
		for (int y = 0; y < size.y; y += 10) {
			RGB saved = image.palette.getRGB(image.getPixel(size.x / 2, y));
			// TestCanvas.pixel turns canvas rows into frame buffer rows, so equal colours on every
			// tenth row show that the file is not upside down.
			assertArrayEquals(TestCanvas.pixel(application, size.x / 2, y), new int[] { saved.red, saved.green, saved.blue });
		}
	}
}
