/*
 * Implements a rotation gizmo of three rings, red, green and blue. Each ring has the same turn as
 * the positioner's matching arrow and is scaled to 0.75, inside a parent scaled to 0.2. A pointer
 * move with no drag active unprojects the depth under the pointer into the instance's space and
 * marks the ring whose bounding box holds it as hovered. A press on a hovered ring starts a drag.
 * Each drag step measures the angle the pointer swept around the target's projected centre and
 * rotates the target by that angle about the ring's axis. Drawing ignores depth and shows the
 * hovered ring in yellow.
 */
package api.graphics;

import api.backend.ApplicationContext;
import api.graphics.geometry.MeshBuilder;
import api.utils.ScreenUtils;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL45;

public class ObjectRotator implements IObjectController {
    private ModelInstance target;
    private Camera camera;
    private ModelInstance renderable;
    private PbrMaterial highlightMtl;

    private Mesh hovered;

    private Mesh xRing;
    private Mesh yRing;
    private Mesh zRing;

    private boolean onDrag;
    /**
     * Window pixel position of the press or of the last drag step.
     */
    private Vector2f offset = new Vector2f();

    public ObjectRotator(Camera camera) {
        this.camera = camera;
        createRenderable();
    }

    private void createRenderable() {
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

        // Uses the same per-axis turns as the positioner's arrows, then a 0.75 scale so the rings
        // sit inside the gizmo.
        xRing = MeshBuilder.createRing(0.04F, 1, 128, 16, xMaterial, new Matrix4f().rotate(-radians90, new Vector3f(0, 0, 1)).scale(0.75F));
        yRing = MeshBuilder.createRing(0.04F, 1, 128, 16, yMaterial, new Matrix4f().scale(0.75F));
        zRing = MeshBuilder.createRing(0.04F, 1, 128, 16, zMaterial, new Matrix4f().rotate(radians90, new Vector3f(1, 0, 0)).scale(0.75F));

        Mesh parent = new Mesh(xRing, yRing, zRing);
        parent.setLocalTransform(new Matrix4f().scale(0.2F));

        Model model = new Model(parent);
        renderable = new ModelInstance(model);

        highlightMtl = new PbrMaterial();
        highlightMtl.setAlbedo(new Vector3f(1, 1, 0));
        highlightMtl.setMetalness(0.04f);
        highlightMtl.setRoughness(1);
    }


    // turns the target about the dragged ring's axis by the angle the pointer turned around its centre on screen
    public void rotate(Vector2f delta){
        // Any hovered mesh other than the x or y ring falls through to the z axis. mouseDragged
        // only calls this with hovered set.
        Vector3f axis = hovered == xRing ? new Vector3f(1, 0, 0) : hovered == yRing ? new Vector3f(0, 1, 0) : new Vector3f(0, 0, 1);
        Vector3f center = target.getCenter();
        Vector3f screenCenter = camera.project(center, ApplicationContext.getViewport());

        // screen y runs up here, the pointer's down
        Vector2f from = new Vector2f(offset.x - screenCenter.x, ApplicationContext.getHeight() - offset.y - screenCenter.y);
        // Signed angle from the centre-to-last-pointer vector to the same vector moved by delta.
        // For example, from=(50,0) and a pointer moving 50 pixels up (delta (0,-50)) give
        // to=(50,50), which is a turn of π/4.
        float angle = from.angle(new Vector2f(from).add(delta.x, -delta.y));

        // seen from behind the axis, a turn on screen is the other way round it
        if(axis.dot(new Vector3f(camera.getPosition()).sub(center)) < 0)
            angle = -angle;
        target.rotate(angle, axis);
    }

    @Override
    public boolean handle(Event event) {
        // With no target, every event is declined here with false.
        if(target == null){
            return false;
        }

        return IObjectController.super.handle(event);
    }

    @Override
    public boolean mouseDoubleClick(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseDown(MouseEvent e) {
        // A press away from the rings is left to other handlers.
        if(hovered == null)
            return false;
        onDrag = true;
        offset.set(e.x, e.y);
        return true;
    }

    @Override
    public boolean mouseUp(MouseEvent e) {
        // Ends any drag but returns false, so the release still reaches other handlers.
        onDrag = false;
        return false;
    }

    @Override
    public boolean mouseMove(MouseEvent e) {
        if(onDrag)
            return mouseDragged(e);

        // the point under the pointer, in the rings' space
        float z = ScreenUtils.readDepth(e.x, e.y);
        Vector3f worldPoint = camera.unproject(new Vector3f(e.x, ApplicationContext.getHeight() - e.y, z), ApplicationContext.getViewport());
        Vector4f point = new Vector4f(worldPoint, 1).mul(renderable.getInverseTransform());

        hovered = null;
        // Later rings overwrite earlier matches, so where boxes overlap, z wins over y and y over
        // x.
        for(Mesh ring : new Mesh[] {xRing, yRing, zRing}) {
            if(ring.getBoundingBox().contains(new Vector3f(point.x, point.y, point.z), 0.1f))
                hovered = ring;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseDragged(MouseEvent e) {
        if(hovered == null)
            return false;
        rotate(new Vector2f(e.x, e.y).sub(offset));
        // Moves the reference point after rotating, so the next step measures only its own move.
        offset.set(e.x, e.y);
        return true;
    }

    @Override
    public void draw(Shader shader, Camera camera) {
        if(target == null)
            return;

        // the rings over everything, the hovered one highlighted
        GL45.glDepthFunc(GL45.GL_ALWAYS);
        // The original material is kept so the highlight lasts for this draw only.
        Material original = hovered == null ? null : hovered.getMtl();
        if(hovered != null)
            hovered.setMtl(highlightMtl);
        renderable.draw(shader, camera);
        if(original != null)
            hovered.setMtl(original);
        // Puts back the less-than depth test for anything drawn later.
        GL45.glDepthFunc(GL45.GL_LESS);
    }

    @Override
    public ModelInstance getRenderable() {
        return renderable;
    }

    public Camera getCamera() {
        return camera;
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
