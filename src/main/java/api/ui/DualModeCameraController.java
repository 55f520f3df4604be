package api.ui;

import api.graphics.Camera;
import api.graphics.Camera.CAMERA_MODE;
import api.graphics.Camera.Camera_Movement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.joml.Vector3f;

/*
 * ORBIT turns the camera around the point it looks at while the mouse is dragged;
 * FLY turns it in place while dragged and moves it with W/A/S/D. The wheel zooms in both; F switches the mode.
 */
public class DualModeCameraController implements CameraController {

	private static final float ORBIT_SENSITIVITY = 0.5f; // degrees per pixel
	private static final float KEY_STEP = 0.1f; // seconds of movement per key press

	private final Camera camera;
	private CAMERA_MODE mode = CAMERA_MODE.ORBIT;
	private final float distance; // from the camera to the point it orbits
	private boolean onDrag;
	private int lastX, lastY;

	public DualModeCameraController(Camera camera) {
		this.camera = camera;
		// the scene points the camera at the origin
		distance = camera.getPosition().length();
	}

	@Override
	public boolean handle(Event event) {
		if (event.type == SWT.KeyDown)
			return keyDown(Character.toLowerCase(event.character));
		return CameraController.super.handle(event);
	}

	private boolean keyDown(char key) {
		if (key == 'f') {
			mode = mode == CAMERA_MODE.ORBIT ? CAMERA_MODE.FLY : CAMERA_MODE.ORBIT;
			return true;
		}
		if (mode != CAMERA_MODE.FLY)
			return false;
		switch (key) {
			case 'w' -> camera.move(Camera_Movement.FORWARD, KEY_STEP);
			case 's' -> camera.move(Camera_Movement.BACKWARD, KEY_STEP);
			case 'a' -> camera.move(Camera_Movement.LEFT, KEY_STEP);
			case 'd' -> camera.move(Camera_Movement.RIGHT, KEY_STEP);
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean mouseDown(MouseEvent e) {
		onDrag = true;
		lastX = e.x;
		lastY = e.y;
		return true;
	}

	@Override
	public boolean mouseUp(MouseEvent e) {
		onDrag = false;
		return false;
	}

	@Override
	public boolean mouseMove(MouseEvent e) {
		return onDrag && mouseDragged(e);
	}

	@Override
	public boolean mouseDoubleClick(MouseEvent e) {
		return false;
	}

	@Override
	public boolean mouseScrolled(MouseEvent e) {
		camera.setZoom(camera.getZoom() - e.count);
		return true;
	}

	@Override
	public boolean mouseDragged(MouseEvent e) {
		float sensitivity = mode == CAMERA_MODE.FLY ? camera.getMouseSensitivity() : ORBIT_SENSITIVITY;
		Vector3f pivot = new Vector3f(camera.getPosition()).add(camera.getFront().mul(distance));

		camera.setYaw(camera.getYaw() + (e.x - lastX) * sensitivity);
		camera.setPitch(camera.getPitch() - (e.y - lastY) * sensitivity);
		camera.updateCameraVectors();
		lastX = e.x;
		lastY = e.y;

		if (mode == CAMERA_MODE.ORBIT)
			camera.setPosition(pivot.sub(camera.getFront().mul(distance)));
		return true;
	}
}
