/*
 * Drives an ObjectController attached to a cube through canvas pointer events, rendering a frame
 * after each, and reads the shown frame to see which translate handles are drawn highlighted. It
 * checks hovering on each arrow and plane handle, and that dragging the x arrow moves the cube,
 * the gizmo and picking along x with the pointer.
 */
package api.graphics;

import static org.junit.jupiter.api.Assertions.*;

import api.TestCanvas;
import api.backend.SWTGLApplication;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ObjectPositionerTest {

	/**
	 * A pixel counts as highlighted when red and green are near full and blue is low.
	 */
	static final Predicate<int[]> YELLOW = c -> c[0] > 200 && c[1] > 200 && c[2] < 60;

	// a point on each arrow's head and on each plane, from the gizmo's centre
	static final Vector3f[] HANDLES = { new Vector3f(0.92f, 0, 0), new Vector3f(0, 0.92f, 0), new Vector3f(0, 0, 0.92f),
			new Vector3f(0.25f, 0.25f, 0), new Vector3f(0, 0.25f, 0.25f), new Vector3f(0.25f, 0, 0.25f) };

	Scene scene = new Scene();
	SWTGLApplication application = new SWTGLApplication(TestCanvas.canvas, scene);
	ModelInstance cube;
	ObjectController controller;

	ObjectPositionerTest() {
		scene.init();
		Point size = TestCanvas.canvas.getSize();
		application.resize(size.x, size.y);
		cube = new ModelInstance(new Model("src/test/resources/sample/cube.obj"));
		cube.translate(new Vector3f(-1, 0.5f, 0.5f));
		controller = new ObjectController(scene.getCamera());
		controller.attachTo(cube);
		scene.addDrawable(cube);
		scene.addDrawable(controller);
		// Renders a first frame, so a shown frame exists before any pixel is read.
		application.run();
	}

	void pointer(int type, Point at) {
		controller.handle(TestCanvas.event(type, at.x, at.y));
		// Each event is followed by a frame, so the highlight it causes can be read at once.
		application.run();
	}

	@Test
	void eachHandleAwayFromTheOriginHoversUnderThePointer() {
		for (Vector3f handle : HANDLES) {
			Vector3f onHandle = cube.getCenter().add(handle);
			pointer(SWT.MouseMove, TestCanvas.toCanvas(application, onHandle));
			assertTrue(TestCanvas.anyAround(application, onHandle, YELLOW), "hovered " + handle);
		}
		// A corner of the canvas, away from every handle, must leave none highlighted.
		pointer(SWT.MouseMove, new Point(5, 5));
		for (Vector3f handle : HANDLES) {
			assertFalse(TestCanvas.anyAround(application, cube.getCenter().add(handle), YELLOW), "not hovered " + handle);
		}
	}

	@Test
	void draggingTheXArrowMovesTheModelAlongXWithThePointer() {
		Vector3f before = cube.getCenter();
		Point start = TestCanvas.toCanvas(application, new Vector3f(before).add(HANDLES[0]));
		Point step = TestCanvas.toCanvas(application, new Vector3f(before).add(1, 0, 0));
		Point origin = TestCanvas.toCanvas(application, before);
		// The screen direction of world +x at the cube, so steps along it follow the arrow on
		// screen.
		Vector2f along = new Vector2f(step.x - origin.x, step.y - origin.y).normalize();

		pointer(SWT.MouseMove, start);
		pointer(SWT.MouseDown, start);
		// 40 pixels along the arrow, in steps as the pointer moves
		for (int i = 5; i <= 40; i += 5)
			pointer(SWT.MouseMove, new Point(start.x + Math.round(along.x * i), start.y + Math.round(along.y * i)));
		pointer(SWT.MouseUp, start);

		Vector3f after = cube.getCenter();
		assertTrue(after.x > before.x + 0.5f);
		assertEquals(before.y, after.y, 1e-4);
		assertEquals(before.z, after.z, 1e-4);
		// the model stays under the pointer
		Point moved = TestCanvas.toCanvas(application, after);
		// The centre's image moved 40 pixels, within 2, as the pointer did.
		assertEquals(40, new Vector2f(moved.x - origin.x, moved.y - origin.y).length(), 2);

		// the gizmo followed it, and picking finds the model at its new place
		assertTrue(TestCanvas.anyAround(application, new Vector3f(after).add(HANDLES[0]), YELLOW));
		assertTrue(cube.occupies(after));
		// With a move of over 0.5 along x, the old centre falls outside the unit cube.
		assertFalse(cube.occupies(before));
		assertNotNull(cube.selectFace(new Vector3f(after).add(0.5f, 0.2f, 0.1f)));
		assertNull(cube.selectFace(new Vector3f(before).add(0.5f, 0.2f, 0.1f)));
	}
}
