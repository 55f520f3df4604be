package api.ui;

import api.input.MouseEventHandler;

/*
 * Moves a scene's camera from the user's input.
 */
public interface CameraController extends MouseEventHandler {
}
