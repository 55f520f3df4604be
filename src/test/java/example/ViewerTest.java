package example;

import static org.junit.jupiter.api.Assertions.*;

import api.TestCanvas;
import api.backend.ApplicationContext;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ViewerTest {

	static final String SAMPLE = "src/test/resources/sample/cube.obj";

	@Test
	void showsTheSampleModelLitInItsColoursOnTheBackground() {
		Viewer viewer = new Viewer(TestCanvas.canvas, SAMPLE);
		// Renders one frame, so the pixels can be read afterwards.
		viewer.application.run();

		// points on two faces of the red cube, away from the gizmo at its centre
		float[] viewport = ApplicationContext.getViewport();
		// Points on the x = 0.5 face and the y = 0.5 face, kept off the centre.
		Vector3f right = viewer.application.getScene().getCamera().project(new Vector3f(0.5f, -0.35f, -0.35f), viewport);
		Vector3f top = viewer.application.getScene().getCamera().project(new Vector3f(0.4f, 0.5f, -0.4f), viewport);
		// Projected y counts up from the bottom and pixel rows count down from the top, hence
		// viewport[3] minus y.
		int[] rightColour = TestCanvas.pixel(viewer.application, (int) right.x, (int) (viewport[3] - right.y));
		int[] topColour = TestCanvas.pixel(viewer.application, (int) top.x, (int) (viewport[3] - top.y));

		for (int[] colour : new int[][] { rightColour, topColour }) {
			// "Red" means the red channel is above 60 and green and blue are each under half of
			// it.
			assertTrue(colour[0] > 60 && colour[1] < colour[0] / 2 && colour[2] < colour[0] / 2, "red: " + colour[0] + "," + colour[1] + "," + colour[2]);
		}
		// lit: the face turned to the camera is brighter than the top
		assertTrue(rightColour[0] > topColour[0] + 20);
		// A corner pixel shows the white background.
		assertArrayEquals(new int[] { 255, 255, 255 }, TestCanvas.pixel(viewer.application, 2, 2));
	}
}
