/*
 * Implements a translation gizmo made of three arrows and three half-unit quads, coloured red,
 * green and blue by axis. They are grouped under one parent mesh scaled to 0.2, inside a model
 * instance that is kept at the target's centre. When the pointer moves with no drag active, the
 * depth under it is unprojected to world space and then into the instance's space, and the part
 * whose bounding box holds that point becomes hovered. A press on a hovered part starts a drag and
 * records one axis for an arrow or two for a quad. Each drag step turns the pixel delta into
 * distances along those axes and moves the target, and drawing ignores depth so the gizmo always
 * shows.
 */
package api.graphics;

import api.backend.ApplicationContext;
import api.graphics.geometry.MeshBuilder;
import api.utils.ScreenUtils;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.joml.Matrix4f;
import org.joml.Vector2i;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL45;

public class ObjectPositioner implements  IObjectController {
	private ModelInstance target;
	private Camera camera;
    private ModelInstance renderable;
	private PbrMaterial highlightMtl;

	/**
	 * The part under the pointer after the last move without a drag, or null. It picks the drag
	 * axes and the highlighted part.
	 */
	private Mesh hovered;

	private Mesh xArrow;
	private Mesh yArrow;
	private Mesh zArrow;

	private Mesh xyQuad;
	private Mesh yzQuad;
	private Mesh zxQuad;


	/**
	 * Axes of the current drag. Slot 0 is set once a drag starts; slot 1 is null for an arrow and
	 * set for a quad.
	 */
	private final Vector3f[] movementAxes = new Vector3f[2];
	private boolean onDrag;
	/**
	 * Window pixel position of the press or of the last drag step; each drag step measures its
	 * delta from here.
	 */
	private Vector2i offset = new Vector2i();
	public ObjectPositioner(Camera camera) {
		this.camera = camera;
		createRenderable();
	}

	@Override
	public boolean handle(Event event) {
		// With no target, every event is declined here with false.
		if(target == null){
			return false;
		}

		return IObjectController.super.handle(event);
	}

	private void createRenderable(){
		PbrMaterial xMaterial = new PbrMaterial();
		xMaterial.setAlbedo(new Vector3f(1, 0, 0));
		xMaterial.setOpacity(0.5F);
		PbrMaterial yMaterial = new PbrMaterial();
		yMaterial.setAlbedo(new Vector3f(0, 1, 0));
		yMaterial.setOpacity(0.5F);

		PbrMaterial zMaterial = new PbrMaterial();
		zMaterial.setAlbedo(new Vector3f(0, 0, 1));
		zMaterial.setOpacity(0.5F);



		float radians90 = (float) Math.toRadians(90);

		 // Taking the unrotated arrow as the y arrow, a -90° turn about z points an arrow along
		 // +x, and a +90° turn about x points it along +z.
		 xArrow = MeshBuilder.createArrow(xMaterial, new Matrix4f().rotate(-radians90, new Vector3f(0, 0, 1)));
		 yArrow = MeshBuilder.createArrow(yMaterial, new Matrix4f());
		 zArrow = MeshBuilder.createArrow(zMaterial, new Matrix4f().rotate(radians90, new Vector3f(1, 0, 0)));


		 Vector3f v0 = new Vector3f();
		 Vector3f v1 = new Vector3f(1, 0, 0);
		 Vector3f v2 = new Vector3f(1,1,0);
		 Vector3f v3 = new Vector3f(0,1,0);

		 Vector3f[] corners = {v0,v1,v2,v3};
		// The unit square in xy, scaled to 0.5. A -90° turn about y lays it in yz (x goes to +z),
		// and +90° about x lays it in zx (y goes to +z). Each quad takes the colour of the axis it
		// is normal to.
		xyQuad = MeshBuilder.createQuad(corners,VertexAttributes.POSITION, zMaterial, new Matrix4f().scale(0.5F));
		yzQuad = MeshBuilder.createQuad(corners,VertexAttributes.POSITION, xMaterial, new Matrix4f().rotate(-radians90, new Vector3f(0, 1, 0)).scale(0.5F));
		zxQuad =MeshBuilder.createQuad(corners,VertexAttributes.POSITION, yMaterial, new Matrix4f().rotate(radians90, new Vector3f(1, 0, 0)).scale(0.5F));

        Mesh parent = new Mesh(xArrow, yArrow, zArrow, xyQuad, yzQuad, zxQuad);
		parent.setLocalTransform(new Matrix4f().scale(0.2F));

        Model model = new Model(parent);
        renderable = new ModelInstance(model);

		highlightMtl = new PbrMaterial();
		highlightMtl.setAlbedo(new Vector3f(1, 1, 0));
		highlightMtl.setMetalness(0.04f);
		highlightMtl.setRoughness(1);

	}



	@Override
	public void attachTo(ModelInstance target) {
		this.setTarget(target);
			// Centres the gizmo on the target, so target must not be null.
			Vector3f translation = target.getCenter();
			renderable.getTransform().setTranslation(translation.x, translation.y,translation.z);

	}

	@Override
	public boolean mouseDown(MouseEvent e) {
		if(hovered!=null){
			onDrag = true;
			offset.set(e.x, e.y);
			if(hovered==xArrow){
				movementAxes[0] = new Vector3f(1,0,0);
				movementAxes[1] = null;
			}else if(hovered==yArrow){
				movementAxes[0] = new Vector3f(0,1,0);
				movementAxes[1] = null;
			}else if(hovered==zArrow){
				movementAxes[0] = new Vector3f(0,0,-1);
				movementAxes[1] = null;
			}else if(hovered == xyQuad){
				movementAxes[0] = new Vector3f(1,0,0);
				movementAxes[1] = new Vector3f(0,1,0);
			}else if(hovered == yzQuad){
				movementAxes[0] = new Vector3f(0,1,0);
				movementAxes[1] = new Vector3f(0,0,1);
			}else if(hovered == zxQuad){
				movementAxes[0] = new Vector3f(0,0,1);
				movementAxes[1] = new Vector3f(1,0,0);
			}
			return true;
		}
		return false;

	}

	@Override
	public boolean mouseUp(MouseEvent e) {
		// Ends any drag but returns false, so the release still reaches other handlers.
		onDrag= false;
		return false;
	}

	@Override
	public boolean mouseMove(MouseEvent e) {
		if(onDrag)
			return mouseDragged(e);


		float z = ScreenUtils.readDepth(e.x, e.y);
		// Window y counts down from the top, so it is flipped to count up from the bottom before
		// unprojecting.
		float y = ApplicationContext.getHeight()-e.y;
		Vector3f worldPoint = camera.unproject(new Vector3f(e.x, y, z), ApplicationContext.getViewport());
	    Vector4f modelPoint = new Vector4f(worldPoint, 1).mul(renderable.getInverseTransform());
		hovered = null;

		for(Mesh mesh : renderable){
			// Only meshes that are parts of the instance's first mesh, the gizmo parent, are
			// hit-tested.
			if(!renderable.getMeshes().get(0).getParts().contains(mesh))
				continue;
			mesh.selectFace(new Vector3f(modelPoint.x, modelPoint.y, modelPoint.z));
			// A later match overwrites an earlier one, so where boxes overlap the last part tested
			// wins. The 0.1 is the tolerance passed to the box test.
			if(mesh.getBoundingBox().contains(new Vector3f(modelPoint.x, modelPoint.y, modelPoint.z), 0.1f)){
				hovered = mesh;
			}

		}

		return false;
	}

	@Override
	public boolean mouseDoubleClick(MouseEvent e) {
		return false;
	}


	@Override
	public boolean mouseDragged(MouseEvent e) {
		if(hovered==null)
			return false;
		// Pixel move since the last step, with y flipped so that up is positive. For example,
		// going from (100,100) to (110,90) gives (10,10).
		Vector2i delta = new Vector2i(e.x, e.y).sub(offset).mul(1,-1);
		offset.set(e.x, e.y);
		glideOnPlane(target, delta, movementAxes, camera);
		return true;
	}

	/**
	 * Finds the distances along the drag axes whose projected screen vectors add up to the pixel
	 * delta, then moves the target and the gizmo with it.
	 */
	private void glideOnPlane(ModelInstance target, Vector2i delta, Vector3f[] movementAxes, Camera viewCamera) {
		Vector3f a1 = screenVector(target.getCenter(), movementAxes[0]);
		Vector3f a2 = new Vector3f();
		if(movementAxes[1] != null){
			a2 = screenVector(target.getCenter(), movementAxes[1]);
		}

		// the steps along the axes whose screen vectors add up to the pointer's move
		float x, y = 0;
		if(movementAxes[1] == null) {
			// Projects delta onto the single axis. For example, a1=(50,0) and delta=(10,5) give
			// 500/2500 = 0.2 units. The 1e-6 avoids dividing by zero when the axis is seen end-on.
			x = new Vector3f(delta,0).dot(a1)/(a1.lengthSquared()+1e-6f);
		} else {
			// Cramer's rule for x·a1 + y·a2 = delta. For example, a1=(50,0), a2=(0,25) and
			// delta=(10,5) give det 1250, x = 250/1250 = 0.2 and y = 250/1250 = 0.2.
			float det = a1.x * a2.y - a1.y * a2.x + 1e-6f;
			x = (delta.x * a2.y - delta.y * a2.x) / det;
			y = (a1.x * delta.y - a1.y * delta.x) / det;
		}

		// normalize(x) scales the unit axis to length x, and a negative x reverses it. The second
		// axis is already unit length, so mul(y) matches.
		Vector3f translation = new Vector3f(movementAxes[0]).normalize(x);
		if(movementAxes[1]!=null) {
			translation.add(new Vector3f(movementAxes[1])
					.mul(y));
		}
		target.translate(translation);
		Vector3f centroid = target.getCenter();
		// Keeps the gizmo on the moved target's centre.
		renderable.getTransform().setTranslation(centroid.x, centroid.y, centroid.z);


	}

	// the screen vector, in pixels per unit, of a move along the axis from the point
	private Vector3f screenVector(Vector3f point, Vector3f axis) {
		Vector3f from = camera.project(point, ApplicationContext.getViewport());
		Vector3f to = camera.project(new Vector3f(axis).mul(0.01f).add(point), ApplicationContext.getViewport());
		// Projecting a 0.01 step and multiplying by 100 estimates a one-unit step while staying
		// close to the point. Zeroing z keeps the vector in the screen plane.
		return to.sub(from).mul(100, 100, 0);
	}

	@Override
	public void draw(Shader shader, Camera camera) {
		if(target==null)
			return;

		// draw the gizmo on top of everything
		GL45.glDepthFunc(GL45.GL_ALWAYS);
		Material original = null;
		if(hovered!=null){
			// The highlight is swapped in for this draw only, and the part's own material is put
			// back right after.
			original = hovered.getMtl();
			hovered.setMtl(highlightMtl);
		}

			renderable.draw(shader, camera);

		if(original!=null)hovered.setMtl(original);


		// Puts back the less-than depth test for anything drawn later.
		GL45.glDepthFunc(GL45.GL_LESS);
	}


	@Override
	public boolean mouseScrolled(MouseEvent e) {
		return false;
	}

	@Override
	public ModelInstance getRenderable() {
		return renderable;
	}

	@Override
	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	@Override
	public void drawVertices(Camera camera) {

	}

	@Override
	public void drawSilhouette(Camera camera) {

	}

	@Override
	public ModelInstance getTarget() {
		return target;
	}

	@Override
	public void setTarget(ModelInstance instance) {
		target = instance;
	}
}
