/*
 * Checks that a ModelInstance turns about its own centre, and that the controller, switched to
 * rotate through the EventBus, turns a cube by dragging its y ring and shows working arrows again
 * once switched back to translate.
 */
package api.graphics;

import static org.junit.jupiter.api.Assertions.*;

import api.TestCanvas;
import api.backend.SWTGLApplication;
import api.events.CustomEvent;
import api.events.EventBus;
import api.events.EventType;
import api.graphics.ObjectController.OPERATION;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ObjectRotatorTest {

	static final String SAMPLE = "src/test/resources/sample/cube.obj";

	Scene scene = new Scene();
	SWTGLApplication application = new SWTGLApplication(TestCanvas.canvas, scene);

	ObjectRotatorTest() {
		scene.init();
		Point size = TestCanvas.canvas.getSize();
		application.resize(size.x, size.y);
	}

	void pointer(ObjectController controller, int type, Point at) {
		controller.handle(TestCanvas.event(type, at.x, at.y));
		application.run();
	}

	@Test
	void rotateTurnsTheBoxAboutItsCentre() {
		// One Model serves all three instances, each turned from the same untransformed start.
		Model model = new Model(SAMPLE);
		Vector3f[] axes = { new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, 1) };
		for (Vector3f axis : axes) {
			ModelInstance box = new ModelInstance(model);
			box.translate(new Vector3f(1, 0.5f, -0.5f));
			box.rotate((float) Math.PI / 2, axis);

			assertEquals(0, box.getCenter().distance(1, 0.5f, -0.5f), 1e-5, "about " + axis);
			Vector3f turned = new Vector3f(1, 1, 1).mul(new Matrix3f().rotation((float) Math.PI / 2, axis));
			// getSize gives the turned size with signs: a quarter turn about x takes (1,1,1) to
			// (1,-1,1), which the matrix here computes the same way.
			assertEquals(0, box.getSize().distance(turned), 1e-5, "about " + axis);
		}
	}

	@Test
	void draggingARingTurnsTheModelAboutItsAxisOnly() {
		ModelInstance cube = new ModelInstance(new Model(SAMPLE));
		cube.translate(new Vector3f(-1, 0.5f, 0.5f));
		ObjectController controller = new ObjectController(scene.getCamera());
		controller.attachTo(cube);
		scene.addDrawable(cube);
		scene.addDrawable(controller);
		// Switches the gizmo to its rotation rings before the first frame is drawn with it.
		EventBus.getInstance().fire(new CustomEvent(EventType.TRANSFORM_OP, Map.of("op", OPERATION.ROTATE)));
		application.run();

		// from a point of the y ring to a point a quarter turn round it
		Vector3f center = cube.getCenter();
		// Both points lie in the plane y = 0 at radius 0.75 from the centre, as 0.53 times the
		// square root of 2 is about 0.75.
		Point start = TestCanvas.toCanvas(application, new Vector3f(0.53f, 0, 0.53f).add(center));
		Point end = TestCanvas.toCanvas(application, new Vector3f(0.75f, 0, 0).add(center));
		pointer(controller, SWT.MouseMove, start);
		assertTrue(TestCanvas.anyAround(application, new Vector3f(0.53f, 0, 0.53f).add(center), ObjectPositionerTest.YELLOW));
		pointer(controller, SWT.MouseDown, start);
		// Integer steps of a quarter of the screen distance end exactly on end.
		for (int i = 1; i <= 4; i++)
			pointer(controller, SWT.MouseMove, new Point(start.x + (end.x - start.x) * i / 4, start.y + (end.y - start.y) * i / 4));
		pointer(controller, SWT.MouseUp, end);

		assertEquals(0, cube.getCenter().distance(center), 1e-5);
		Vector3f y = cube.getTransform().transformDirection(new Vector3f(0, 1, 0));
		Vector3f x = cube.getTransform().transformDirection(new Vector3f(1, 0, 0));
		assertEquals(0, y.distance(0, 1, 0), 1e-5, "turned about y only");
		// The local y axis stays upright and the local x axis stays horizontal, while x.x under
		// 0.95 means it turned by more than about 18 degrees.
		assertEquals(0, x.y, 1e-5);
		assertTrue(x.x < 0.95f, "turned: " + x);

		// Translate brings the arrows back, on the model
		EventBus.getInstance().fire(new CustomEvent(EventType.TRANSFORM_OP, Map.of("op", OPERATION.TRANSLATE)));
		application.run();
		Vector3f arrowHead = new Vector3f(0.92f, 0, 0).add(center);
		pointer(controller, SWT.MouseMove, TestCanvas.toCanvas(application, arrowHead));
		// A highlighted arrow head under the pointer shows that the arrows are drawn and picked
		// again.
		assertTrue(TestCanvas.anyAround(application, arrowHead, ObjectPositionerTest.YELLOW));
	}
}
