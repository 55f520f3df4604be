/*
 * Scene lifecycle: init, render each frame with elapsed time, optional resize, dispose, and access
 * to its camera controller.
 */
package api.graphics;

import api.ui.CameraController;

public interface IScene {
    public void init();
    public void render(long dt);
    public void dispose();
    public long getLastFrame();
    public default void resize(int width, int height) {}
	CameraController getCameraController();
}
