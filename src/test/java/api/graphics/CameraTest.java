/*
 * Checks that Camera's project and unproject invert each other in both projections, and that
 * looking, moving, zooming and pitching behave and stay within limits.
 */
package api.graphics;

import static org.junit.jupiter.api.Assertions.*;

import api.graphics.Camera.Camera_Movement;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class CameraTest {

	Camera camera = new Camera(new Vector3f(5, 2, 5), new Vector3f(0, 1, 0), 1.5f, -90, 0);
	float[] viewport = { 0, 0, 600, 400 };

	@Test
	void projectAndUnprojectUndoEachOtherInBothProjections() {
		camera.lookAt(new Vector3f());
		for (boolean orthographic : new boolean[] { false, true }) {
			camera.setOrthographic(orthographic);
			Vector3f point = new Vector3f(0.3f, -0.2f, 0.4f);
			Vector3f screen = camera.project(point, viewport);
			assertEquals(0, camera.unproject(screen, viewport).distance(point), 1e-3, "orthographic " + orthographic);
			// the point looked at shows in the middle
			Vector3f middle = camera.project(new Vector3f(), viewport);
			assertEquals(300, middle.x, 1e-3);
			assertEquals(200, middle.y, 1e-3);
		}
		// The camera leaves the loop orthographic, so its projection must differ from that of a
		// camera just built.
		assertNotEquals(camera.GetProjectionMatrix(), new Camera(new Vector3f(), new Vector3f(0, 1, 0), 1.5f, -90, 0).GetProjectionMatrix());
	}

	@Test
	void looksMovesAndZoomsWithinItsLimits() {
		camera.lookAt(new Vector3f(0, 2, 0));
		assertEquals(0, camera.getFront().distance(new Vector3f(-1, 0, -1).normalize()), 1e-5);

		camera.move(Camera_Movement.FORWARD, 1);
		// From (5,2,5) looking at (0,2,0) the front is (-1,0,-1) normalised, and one unit of
		// movement covers 2.5 along it.
		assertEquals(0, camera.getPosition().distance(new Vector3f(-1, 0, -1).normalize(2.5f).add(5, 2, 5)), 1e-5);
		camera.move(Camera_Movement.RIGHT, 1);
		camera.move(Camera_Movement.LEFT, 1);
		camera.move(Camera_Movement.BACKWARD, 1);
		// Right then left, and backward after forward, cancel out.
		assertEquals(0, camera.getPosition().distance(5, 2, 5), 1e-5);

		camera.setZoom(500);
		// Zoom is clamped to 1 to 179 and pitch to at most 89.
		assertEquals(179, camera.getZoom());
		camera.setZoom(-3);
		assertEquals(1, camera.getZoom());
		camera.setPitch(100);
		assertEquals(89, camera.getPitch());
	}
}
