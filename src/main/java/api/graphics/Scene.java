/*
 * Holds the drawables, a PBR shader, a debug shader, the camera and a dual-mode camera controller.
 * init creates all of them, so it must run before any other method. init places the camera at
 * (5,2,5) looking at the origin and pushes the controller onto the input multiplexer. render
 * starts the PBR shader with the camera before each drawable draws, while the vertex, face and
 * edge passes only visit ModelInstance drawables.
 */
package api.graphics;

import api.input.InputMultiplexer;
import api.ui.CameraController;
import api.ui.DualModeCameraController;

import java.util.ArrayList;

import org.joml.Vector3f;

public class Scene implements IScene{


   protected Camera camera;
	protected Shader shader;
	protected Shader debugShader;
	protected ArrayList<IDrawable> drawables;
	protected DualModeCameraController cameraController;




	public Scene(){


	}


	@Override
	public void init(){
		shader = new Shader("shaders/pbr/vertex.glsl", "shaders/pbr/frag.glsl");
		debugShader = new Shader("shaders/shape shader/vertx.glsl", "shaders/shape shader/frag.glsl");
		drawables = new ArrayList<>();
		camera = new Camera(new Vector3f(5, 2, 5), new Vector3f(0, 1, 0), 1,  -90, 0);


		camera.lookAt(new Vector3f());
		cameraController = new DualModeCameraController(camera);
		InputMultiplexer.getInstance().pushEventHandler(cameraController);
	}

	@Override
	public void render(long delta) {
		for(IDrawable drawable : drawables){
			shader.begin(camera);
			drawable.draw(shader, camera);

		}
	}

	public void renderVertices(){
		for(IDrawable drawable : drawables){
			if(drawable instanceof ModelInstance){
				drawable.drawVertices(camera);
			}
		}
	}

	public void renderFaces(){
		for(IDrawable drawable : drawables){
			if(drawable instanceof ModelInstance){
				((ModelInstance) drawable).drawFaces(camera);
			}
		}
	}

	public void renderEdges(){
		for(IDrawable drawable : drawables){
			if(drawable instanceof ModelInstance){
				drawable.drawSilhouette(camera);
			}
		}
	}

	public void addDrawable(IDrawable drawable){
		drawables.add(drawable);
	}



	@Override
	public void resize(int width, int height) {
		// The float cast avoids integer division; for example, 1920×1080 gives about 1.78.
		float aspectRatio = (float) width/height;
		camera.setAspectRatio(aspectRatio);

	}

	@Override
	public void dispose() {
		// Drawables are dropped from the list without being disposed; only the two shaders are
		// disposed.
		drawables.clear();
		shader.dispose();
		debugShader.dispose();
	}

	@Override
	public long getLastFrame() {
		return 0;
	}

	@Override
	public CameraController getCameraController() {
		return cameraController;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	public void reset(){
		drawables.clear();
		camera.setPosition(new Vector3f(5, 2, 5));
		camera.lookAt(new Vector3f());
		// Aspect stays at 1 until the next resize sets it from the window size.
		camera.aspectRatio = 1;
		camera.Zoom = 45;
	}
}
