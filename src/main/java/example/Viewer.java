/*
 * Opens a window with an OpenGL canvas showing the model named by the first argument, with an
 * ObjectController attached. A menu saves the frame, switches the transform operation through the
 * EventBus and changes the rendering mode. main builds the widgets, the constructor sets up GL and
 * the scene, then the SWT loop runs until the shell closes.
 */
package example;

import api.backend.SWTGLApplication;
import api.events.CustomEvent;
import api.events.EventBus;
import api.events.EventType;
import api.graphics.Model;
import api.graphics.ModelInstance;
import api.graphics.ObjectController;
import api.graphics.ObjectController.OPERATION;
import api.graphics.RenderingMode;
import api.graphics.Scene;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.lwjgl.opengl.GL;

/*
 * The smallest program around the viewport: a window with the canvas, the model named on the command line
 * with the move gizmo on it, and a menu.
 */
public class Viewer {

	final GLCanvas canvas;
	final SWTGLApplication application;
	final ModelInstance instance;
	final ObjectController controller;

	Viewer(GLCanvas canvas, String modelPath) {
		this.canvas = canvas;
		// The context must be current and GL capabilities created before any GL call, so this
		// comes before Scene.init and the model load.
		canvas.setCurrent();
		GL.createCapabilities();

		Scene scene = new Scene();
		scene.init();
		application = new SWTGLApplication(canvas, scene);
		Point size = canvas.getSize();
		// The canvas already has its real size because main lays out the shell before building the
		// Viewer.
		application.resize(size.x, size.y);

		instance = new ModelInstance(new Model(modelPath));
		scene.addDrawable(instance);
		controller = new ObjectController(scene.getCamera());
		// The controller is attached to the instance it moves and added to the scene as a drawable
		// of its own.
		controller.attachTo(instance);
		scene.addDrawable(controller);
	}

	void createMenu(Shell shell) {
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		Menu file = submenu(bar, "&File"), transform = submenu(bar, "&Transform"), view = submenu(bar, "&View");

		// The canvas size is read at click time, so a resized window saves at its current size.
		item(file, "&Save image...", () -> application.saveTextureToFile(canvas.getSize().x, canvas.getSize().y));
		item(transform, "&Translate", () -> transform(OPERATION.TRANSLATE));
		item(transform, "&Rotate", () -> transform(OPERATION.ROTATE));
		item(view, "&Facets", () -> instance.setRenderingMode(RenderingMode.FACETS));
		item(view, "&Edges", () -> instance.setRenderingMode(RenderingMode.EDGES));
		item(view, "&Wired facets", () -> instance.setRenderingMode(RenderingMode.WIRED_FACETS));
	}

	void transform(OPERATION operation) {
		// The operation goes under the detail "op" and reaches only handlers subscribed to
		// TRANSFORM_OP; with none, nothing happens.
		EventBus.getInstance().fire(new CustomEvent(EventType.TRANSFORM_OP, Map.of("op", operation)));
	}

	private static Menu submenu(Menu bar, String text) {
		MenuItem header = new MenuItem(bar, SWT.CASCADE);
		header.setText(text);
		// The drop-down belongs to the shell and is shown under the cascade header it is attached
		// to.
		Menu menu = new Menu(bar.getShell(), SWT.DROP_DOWN);
		header.setMenu(menu);
		return menu;
	}

	private static void item(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, event -> action.run());
	}

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		// args[0] is the model path; with no argument this throws before the window opens.
		shell.setText("Viewer - " + args[0]);
		shell.setLayout(new FillLayout());
		shell.setSize(1024, 768);

		GLData data = new GLData();
		data.doubleBuffer = true;
		// GLData is read when the canvas is created, so double buffering and a 24-bit depth buffer
		// are set first.
		data.depthSize = 24;
		GLCanvas canvas = new GLCanvas(shell, SWT.NONE, data);
		shell.layout();

		new Viewer(canvas, args[0]).createMenu(shell);
		shell.open();
		canvas.setFocus();
		// Dispatches pending events and sleeps when none are left, until the shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
