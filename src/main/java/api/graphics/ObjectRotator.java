package api.graphics;

import api.graphics.geometry.MeshBuilder;

import org.eclipse.swt.events.MouseEvent;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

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

        xRing = MeshBuilder.createRing(0.04F, 1, 128, 16, xMaterial, new Matrix4f().rotate(-radians90, new Vector3f(0, 0, 1)).scale(0.75F));
        yRing = MeshBuilder.createRing(0.04F, 1, 128, 16, yMaterial, new Matrix4f().scale(0.75F));
        zRing = MeshBuilder.createRing(0.04F, 1, 128, 16, zMaterial, new Matrix4f().rotate((float) radians90, new Vector3f(1, 0, 0)).scale(0.75F));

        Mesh parent = new Mesh(xRing, yRing, zRing);
        parent.setLocalTransform(new Matrix4f().scale(0.2F));

        Model model = new Model(parent);
        renderable = new ModelInstance(model);

        highlightMtl = new PbrMaterial();
        highlightMtl.setAlbedo(new Vector3f(1, 1, 0));
        highlightMtl.setMetalness(0.04f);
        highlightMtl.setRoughness(1);
    }


    public void rottate(Vector2f delta){

    }



    @Override
    public boolean mouseDoubleClick(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseDown(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseUp(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseMove(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseScrolled(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseDragged(MouseEvent e) {
        return false;
    }

    @Override
    public void draw(Shader shader, Camera camera) {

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
