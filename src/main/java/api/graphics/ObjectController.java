/*
 * Sends gizmo drawing and pointer input to one of two transform handles: a positioner and a
 * rotator, both built with this camera. The positioner is current at first. setMode switches the
 * current handle, either when called directly or from a TRANSFORM_OP event whose "op" detail holds
 * an OPERATION, and reattaches it to the current target. attachTo stores the target, attaches the
 * current handle and inserts this controller at index 0 of the input multiplexer, where
 * handle(Event) forwards each event to that handle. detach removes it and clears the target, and
 * drawing happens only while a target is set.
 */
package api.graphics;

import api.events.CustomEvent;
import api.events.EventHandler;
import api.events.EventType;
import api.input.IEventHandler;
import api.input.InputMultiplexer;

import org.eclipse.swt.widgets.Event;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ObjectController implements IDrawable, EventHandler, IEventHandler {


	public enum OPERATION{
		TRANSLATE, ROTATE, SCALE
	}
	private ObjectPositioner positioner;
	private ObjectRotator rotator;
	/**
	 * The handle that gets draw and input calls. It is always either positioner or rotator,
	 * because SCALE leaves it unchanged.
	 */
	private IObjectController operator;

	private Camera camera;
	private ModelInstance target;

	private Vector3f operationAxis = new Vector3f();

	public ObjectController(Camera camera) {
		this.camera = camera;
		// create has to run before the subscription, because a mode event calls setMode, which
		// reads positioner and rotator.
		create();
		subscribeToEvents();
	}

	private void subscribeToEvents(){
		subscribe(EventType.TRANSFORM_OP);
	}

	public void create(){
	    rotator = new ObjectRotator(camera);
	    positioner = new ObjectPositioner(camera);
	    operator = positioner;
	}

	@Override
	public void draw(Shader shader, Camera camera) {
		if(target==null)
			return;
		operator.draw(shader, null);

	}

	public void attachTo(ModelInstance target){
		this.target = target;
		operator.attachTo(target);
		InputMultiplexer.getInstance().insertEventHandler(this, 0);
	}



	public void setMode(OPERATION operation){
		switch(operation){
			case TRANSLATE -> operator = positioner;
			case ROTATE -> operator = rotator;
			case SCALE -> {
				// scaling has no operator yet
			}
			default -> {
				throw new IllegalArgumentException("Unexpected value: " + operation);
			}
		}
		// Reattaching gives the newly chosen handle the target and centres its gizmo on it. With
		// no target, the handle stays unattached until attachTo is called.
		if(target != null) operator.attachTo(target);
	}

	public void detach(){
	    InputMultiplexer.getInstance().removeEventHandler(this);
	    target = null;
	}



	public Camera getCamera() {
		return camera;
	}



	public void setCamera(Camera camera) {
		this.camera = camera;
	}



	public void setSurfaceTransform(Matrix4f transform) {

	}


	@Override
	public void drawVertices(Camera camera) {

	}

	@Override
	public void drawSilhouette(Camera camera) {

	}

	@Override
	public void handle(CustomEvent event) {
		EventType type = event.getType();
	switch(type){
		// Only TRANSFORM_OP is subscribed to, so any other type that reaches here throws.
		case TRANSFORM_OP :
			handleModeChangeEvent(event);
		        break;
		default :
			throw new IllegalArgumentException("Unexpected value: " + type);
	}

	}

	private void handleModeChangeEvent(CustomEvent event) {
		try {
			// A wrongly typed detail throws a cast error, and a null op makes the switch throw.
			// Both are caught and printed, and the mode stays as it was.
			OPERATION op = (OPERATION) event.getDetail("op");
			setMode(op);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public ModelInstance getTarget() {
		return target;
	}

	public void setTarget(ModelInstance target) {
		// A null target unregisters the controller and hides the gizmo instead of attaching.
		if(target==null){
			detach();
		}else {
			attachTo(target);
		}
	}

	@Override
	public boolean handle(Event event) {
		return operator.handle(event);
	}
}
