/*
 * Renders a sample cube through the test canvas and checks pixels around points of the model to
 * confirm rendering modes, debug overlays, hiding and reset. The constructor wires an application
 * to an anonymous Scene whose render calls the afterRender hook once the base render is done. Each
 * test swaps that hook to add a debug pass, then calls application.run to draw a frame. It then
 * asks TestCanvas.anyAround whether pixels near a projected point match a colour predicate over
 * the red, green and blue values.
 */
package api.graphics;

import static org.junit.jupiter.api.Assertions.*;

import api.TestCanvas;
import api.backend.SWTGLApplication;
import api.graphics.geometry.MeshBuilder;

import java.util.function.Predicate;

import org.eclipse.swt.graphics.Point;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class SceneTest {

	// a black line, which may half cover a pixel, over the red faces
	static final Predicate<int[]> DARK = c -> c[0] < 100;
	/**
	 * A sum above 750 needs every channel near 255, so only the bare background passes and any
	 * shading fails.
	 */
	static final Predicate<int[]> WHITE = c -> c[0] + c[1] + c[2] > 750;
	static final Predicate<int[]> RED = c -> c[0] > 150 && c[1] < 100 && c[2] < 100;
	static final Predicate<int[]> YELLOW = c -> c[0] > 150 && c[1] > 150 && c[2] < 100;

	// the vertical edge in front, the centre of the +x face (on either diagonal) and a corner of the sample cube
	static final Vector3f EDGE = new Vector3f(0.5f, 0, 0.5f), FACE = new Vector3f(0.5f, 0, 0), CORNER = new Vector3f(0.5f, -0.5f, 0.5f);

	/**
	 * The lambda in render reads this field on each call, so reassigning it changes the very next
	 * frame.
	 */
	Runnable afterRender = () -> {};
	Scene scene = new Scene() {
		@Override
		public void render(long delta) {
			super.render(delta);
			afterRender.run();
		}
	};
	SWTGLApplication application;
	ModelInstance cube;

	/**
	 * The application is sized to the canvas before drawing, so the points that are checked
	 * project onto the pixels read back.
	 */
	SceneTest() {
		application = new SWTGLApplication(TestCanvas.canvas, scene);
		scene.init();
		Point size = TestCanvas.canvas.getSize();
		application.resize(size.x, size.y);
		cube = new ModelInstance(new Model("src/test/resources/sample/cube.obj"));
		scene.addDrawable(cube);
	}

	@Test
	void edgesDrawTheOutlineOfABoxAndNoDiagonal() {
		cube.setRenderingMode(RenderingMode.EDGES);
		application.run();
		// In edge mode both front edges darken pixels while the face centre stays fully white:
		// faces are not filled, and no triangulation diagonal is drawn through the centre.
		assertTrue(TestCanvas.anyAround(application, EDGE, WHITE.negate()));
		assertTrue(TestCanvas.anyAround(application, new Vector3f(0, 0.5f, 0.5f), WHITE.negate()));
		assertFalse(TestCanvas.anyAround(application, FACE, WHITE.negate()));

		cube.setRenderingMode(RenderingMode.WIRED_FACETS);
		application.run();
		assertTrue(TestCanvas.anyAround(application, EDGE, DARK));
		// The face centre is neither dark nor white, so the face is filled and no diagonal is
		// drawn even though wires are.
		assertFalse(TestCanvas.anyAround(application, FACE, DARK.or(WHITE)));
	}

	@Test
	void theDebugCallsDrawWhatTheyName() {
		// The baseline frame shows no edge line and no yellow vertex marker, so the later checks
		// prove the debug calls drew them.
		application.run();
		assertFalse(TestCanvas.anyAround(application, EDGE, DARK));
		assertFalse(TestCanvas.anyAround(application, CORNER, YELLOW));

		afterRender = scene::renderEdges;
		application.run();
		assertTrue(TestCanvas.anyAround(application, EDGE, DARK));

		afterRender = scene::renderVertices;
		application.run();
		assertTrue(TestCanvas.anyAround(application, CORNER, YELLOW));
		// 8 corners times 3 is 24: the cube has 8 corners and 3 faces meet at each one, so every
		// face keeps its own copy of a shared corner.
		assertEquals(8 * 3, cube.getVertices().size(), "a vertex per corner of each face");
	}

	@Test
	void aModelMadeOfMeshesShowsItsVerticesAndHides() {
		PbrMaterial blue = new PbrMaterial();
		blue.setAlbedo(new Vector3f(0, 0, 1));
		ModelInstance box = new ModelInstance(new Model(MeshBuilder.createBox(VertexAttributes.POSITION | VertexAttributes.NORMAL, blue, new Matrix4f())));
		Vector3f place = new Vector3f(-1.5f, 0, 1.5f);
		box.translate(place);
		scene.addDrawable(box);

		afterRender = scene::renderVertices;
		application.run();
		assertTrue(TestCanvas.anyAround(application, new Vector3f(0.5f, -0.5f, 0.5f).add(place), YELLOW));
		// No vertex sits at the front face centre, so the box's blue albedo shows there: strong
		// blue and little red.
		assertTrue(TestCanvas.anyAround(application, new Vector3f(0, 0, 0.5f).add(place), c -> c[2] > 100 && c[0] < 60));

		// the front face's diagonal runs through its centre
		afterRender = scene::renderFaces;
		application.run();
		assertTrue(TestCanvas.anyAround(application, new Vector3f(0, 0, 0.5f).add(place), RED));

		box.setHidden(true);
		afterRender = () -> {};
		application.run();
		// Once the box is hidden, the background shows where its front face was.
		assertTrue(TestCanvas.anyAround(application, new Vector3f(0, 0, 0.5f).add(place), WHITE));

		scene.reset();
		application.run();
		// The sample cube was added in the constructor, so white at its face centre shows that
		// reset removed it as well.
		assertTrue(TestCanvas.anyAround(application, FACE, WHITE), "reset leaves an empty scene");
	}
}
