/*
 * Drives DualModeCameraController with synthetic SWT events on a camera at (5, 2, 5) that is
 * turned to the origin. It checks orbit dragging, switching to fly mode with 'f', key movement in
 * fly mode and wheel zoom.
 */
package api.ui;

import static org.junit.jupiter.api.Assertions.*;

import api.TestCanvas;
import api.graphics.Camera;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class DualModeCameraControllerTest {

	Camera camera = new Camera(new Vector3f(5, 2, 5), new Vector3f(0, 1, 0), 1, -90, 0);
	DualModeCameraController controller;

	DualModeCameraControllerTest() {
		camera.lookAt(new Vector3f());
		controller = new DualModeCameraController(camera);
	}

	/**
	 * A press, one move and a release make a single drag of (dx, dy) from (100, 100), so the
	 * camera turns once per call.
	 */
	void drag(int dx, int dy) {
		controller.handle(TestCanvas.event(SWT.MouseDown, 100, 100));
		controller.handle(TestCanvas.event(SWT.MouseMove, 100 + dx, 100 + dy));
		controller.handle(TestCanvas.event(SWT.MouseUp, 100 + dx, 100 + dy));
	}

	/**
	 * Returns the controller's answer, which tells whether it consumed the key.
	 */
	boolean key(char character) {
		Event event = TestCanvas.event(SWT.KeyDown, 0, 0);
		event.character = character;
		return controller.handle(event);
	}

	@Test
	void orbitTurnsAroundThePointLookedAt() {
		float distance = camera.getPosition().length();
		float yaw = camera.getYaw();

		drag(40, -20);

		// In orbit mode a 40-pixel sideways drag adds 20 to the yaw while the distance to the
		// origin stays the same.
		assertEquals(yaw + 20, camera.getYaw(), 1e-3);
		assertEquals(distance, camera.getPosition().length(), 1e-3);
		// still looking at the origin, now from lower down: the model turned with the pointer
		assertEquals(0, new Vector3f(camera.getPosition()).normalize().add(camera.getFront()).length(), 1e-3);
		assertTrue(camera.getPosition().y < 2);

		// moving without a button held turns nothing
		controller.handle(TestCanvas.event(SWT.MouseMove, 300, 300));
		assertEquals(yaw + 20, camera.getYaw(), 1e-3);
	}

	@Test
	void flyTurnsInPlaceAndMovesWithTheKeys() {
		Vector3f start = new Vector3f(camera.getPosition());
		assertFalse(key('w'), "W doesn't move the camera in orbit mode");
		assertTrue(key('f'));

		float yaw = camera.getYaw();
		drag(40, 0);
		// In fly mode the yaw changes by the pixel offset times the mouse sensitivity, and the
		// position is unchanged.
		assertEquals(yaw + 40 * camera.getMouseSensitivity(), camera.getYaw(), 1e-3);
		assertEquals(start, camera.getPosition());

		Vector3f front = camera.getFront();
		key('w');
		// One press of 'w' moves the camera 0.25 along its front.
		assertEquals(0, new Vector3f(camera.getPosition()).sub(start).sub(front.mul(0.25f)).length(), 1e-4);
		key('s');
		key('d');
		// 's' undoes the step made by 'w', and 'd' moves 0.25 sideways, so the camera ends 0.25
		// from its start.
		assertEquals(0.25f, new Vector3f(camera.getPosition()).sub(start).length(), 1e-4);
	}

	@Test
	void theWheelZooms() {
		Event wheel = TestCanvas.event(SWT.MouseWheel, 0, 0);
		wheel.count = 3;
		controller.handle(wheel);
		assertEquals(87, camera.getZoom(), 1e-3);
	}
}
