/*
 * Places a shared Model in the world through a transform and keeps that transform's inverse for
 * turning world-space points into model space. The constructor loads the model if needed and
 * caches its bounding box, which the picking methods test against in model space. Every draw path
 * writes the instance transform times the mesh's own model transform into each mesh right before
 * drawing it, since the meshes belong to the Model and other instances may set other transforms on
 * them. Of the flags held here, only hidden is read in this class, to skip drawing.
 */
package api.graphics;

import api.graphics.geometry.Triangle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class ModelInstance implements IDrawable, Iterable<Mesh> {

    private Model model;
    private Matrix4f transform;
    /**
     * Always written into in place by setTransform and getInverseTransform, never replaced.
     */
    private Matrix4f inverseTransform;
    private BoundingBox boundingBox;
    private boolean layingSurface;
    private boolean deletable = false;
    private boolean quotable = false;
    private boolean moveable = false;
    private boolean hidden = false;

    private RenderingMode renderingMode = RenderingMode.FACETS;

    public ModelInstance(Model model) {
        this.model = model;
        // A model built from meshes is already marked loaded, so only path-based models import
        // here.
        if(!model.isLoaded()) {
            model.load();
        }
        transform = new Matrix4f();
        inverseTransform = new Matrix4f();
        calculateBoundingBox();
    }

    public boolean occupies(Vector3f point) {
        // w = 1 lets the inverse's translation apply; testing the untransformed box in model space
        // means a rotated instance is tested against its rotated box, not an axis-aligned world
        // box.
        Vector4f modelPoint4 = new Vector4f(point, 1.0f).mul(getInverseTransform());
        Vector3f modelPoint = new Vector3f(modelPoint4.x, modelPoint4.y, modelPoint4.z);

        return getBoundingBox().contains(modelPoint, 0.01f);
    }

    private Vertex selectVertex(Vector3f point) {
        // Input vector must be in model space
        return null;
    }

    public Triangle selectFace(Vector3f point) {
        // Input vector must be in world space;
        // transform source point into model space and use that to intersect tris

        Vector4f modelPoint4 = new Vector4f(point, 1.0f).mul(getInverseTransform());
        Vector3f modelPoint = new Vector3f(modelPoint4.x, modelPoint4.y, modelPoint4.z);
        // The first mesh in the model's list order that reports a hit wins; later meshes are not
        // tested.
        for(Mesh mesh : model.getMeshes()) {
            Triangle selection = mesh.selectFace(modelPoint);
            if(selection != null) {
                return selection;
            }
        }
        return null;
    }

    public List<Triangle> selectFaces(Vector3f point) {
        // Input vector must be in world space;
        // transform source point into model space and use that to intersect tris

        Vector4f modelPoint4 = new Vector4f(point, 1.0f).mul(getInverseTransform());
        Vector3f modelPoint = new Vector3f(modelPoint4.x, modelPoint4.y, modelPoint4.z);
        for(Mesh mesh : model.getMeshes()) {
            List<Triangle> selection = mesh.selectFaces(modelPoint);
            // The first non-null list is returned even when it is empty.
            if(selection != null) {
                return selection;
            }
        }
        return null;
    }

    public Mesh selectPart(Vector3f point) {

        Vector4f modelPoint4 = new Vector4f(point, 1.0f).mul(getInverseTransform());
        Vector3f modelPoint = new Vector3f(modelPoint4.x, modelPoint4.y, modelPoint4.z);

        // Goes through MeshIterator, skips meshes with no index array, and returns the mesh itself
        // rather than the hit triangle.
        for (Mesh mesh : this) {
            if(mesh.indices == null) continue;

            Triangle selection = mesh.selectFace(modelPoint);
            if(selection != null) {
                return mesh;
            }
        }
        return null;
    }

    @Override
    public void draw(Shader shader, Camera camera) {

        if(!hidden) {
            switch (renderingMode) {
                case EDGES:
                    drawSilhouette(camera);
                    break;
                case WIRED_FACETS:
                    drawWired(shader, camera);
                    break;
                case FACETS:
                default:
                    drawFacets(shader);
            }
        }
    }

    public void drawFacets(Shader shader) {
        if(!hidden) {
            for (Mesh mesh : model.getMeshes()) {
                // A new matrix is built so that mul leaves the instance transform unchanged.
                mesh.setTransform(new Matrix4f(transform).mul(mesh.getModelTransform()));
                mesh.draw(shader, null);
            }
        }
    }

    @Override
    public void drawSilhouette(Camera camera) {
        if(!hidden) {
            for (Mesh mesh : model.getMeshes()) {
                mesh.setTransform(new Matrix4f(transform).mul(mesh.getModelTransform()));
                mesh.drawSilhouette(camera);
            }
        }
    }

    public void drawWired(Shader shader, Camera camera) {
        if(!hidden) {
            for (Mesh mesh : model.getMeshes()) {
                // use runs before every mesh, so the given shader is active for each facet pass
                // even after the previous mesh's silhouette pass.
                shader.use();
                mesh.setTransform(new Matrix4f(transform).mul(mesh.getModelTransform()));
                mesh.draw(shader, null);
                mesh.drawSilhouette(camera);
            }
        }
    }

    public void drawFaces(Camera camera) {
        if(!hidden) {
            for (Mesh mesh : model.getMeshes()) {
                mesh.setTransform(new Matrix4f(transform).mul(mesh.getModelTransform()));
                // Faces are drawn in the fixed colour (1, 0, 0).
                mesh.drawFaces(camera, new Vector3f(1.0f, 0.0f, 0.0f));
            }
        }
    }

    public void drawBoundingBox(Shader shader) {
        // The box gets the instance transform composed with its own; the normal matrix is the
        // inverse transpose of the instance transform's upper 3x3, which JOML's normal computes.
        shader.setMat4("model", new Matrix4f(transform).mul(boundingBox.getTransform()));
        shader.setMat3("normal", new Matrix4f(transform).normal().get3x3(new Matrix3f()));
        boundingBox.draw(shader, null);
    }

    public BoundingBox calculateBoundingBox() {
        boundingBox = model.calculateBoundingBox();
        return boundingBox;
    }

    public void translate(Vector3f translation) {
        // translateLocal pre-multiplies, so the move follows world axes whatever the rotation: a
        // transform at (1, 0, 0) moved by (0, 2, 0) ends at (1, 2, 0). The matrix changes in place
        // and goes back through setTransform to refresh the inverse.
        setTransform(transform.translateLocal(translation));
    }

    public void rotate(float radians, Vector3f axis) {
        // about the axis through the instance's centre, in world space
        Vector3f center = getCenter();
        // Builds T(c) R T(-c): with centre (2, 0, 0) a point is shifted by (-2, 0, 0), rotated,
        // then shifted back, so the centre stays fixed. negate runs only after translate has read
        // the centre.
        transform(new Matrix4f().translate(center).rotate(radians, axis).translate(center.negate()));
    }

    public void transform(Matrix4f transform) {
        // mul writes into the argument, so the caller's matrix becomes the stored transform,
        // applied after the current one, in world space.
        setTransform(transform.mul(this.transform));
    }

    public List<Mesh> getMeshes() {
        return model.getMeshes();
    }
    public Vector3f getSize() {
        // w = 0 drops translation so only scale and rotation act on the size; under rotation a
        // component can come out negative.
        Vector4f size4 = new Vector4f(boundingBox.getSize(), 0.0f).mul(transform);
        return new Vector3f(size4.x, size4.y, size4.z);
    }
    public Vector3f getCenter() {
        // w = 1 keeps translation, giving the centre in world space.
        Vector4f center4 = new Vector4f(boundingBox.getCenter(), 1.0f).mul(transform);
        return new Vector3f(center4.x, center4.y, center4.z);
    }

    public Matrix4f getTransform() {
        return transform;
    }

    public void setTransform(Matrix4f transform) {
        // The matrix is stored by reference, so later in-place changes by a caller reach this
        // instance.
        this.transform = transform;
        this.transform.invert(inverseTransform);
    }

    public BoundingBox getBoundingBox() {
        // Rebuilds the cached box on first use if none is held.
        if(boundingBox == null) {
            return calculateBoundingBox();
        }
        return boundingBox;
    }

    public Matrix4f getInverseTransform() {
        // callers change the transform in place: the inverse follows it here
        return transform.invert(inverseTransform);
    }

    public boolean isLayingSurface() {
        return layingSurface;
    }

    public void setLayingSurface(boolean layingSurface) {
        this.layingSurface = layingSurface;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isQuotable() {
        return quotable;
    }

    public void setQuotable(boolean quotable) {
        this.quotable = quotable;
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    @Override
    public Iterator<Mesh> iterator() {
        return new MeshIterator(this);
    }

    /**
     * Collects each mesh's corners, for meshes that have vertices.
     */
    public List<Vector3f> getVertices() {
        List<Vector3f> vertices = new ArrayList<>();
        for (Mesh mesh : this) {
            if (mesh.getVertices() != null)
                vertices.addAll(Arrays.asList(mesh.getCorners()));
        }
        return vertices;
    }

    @Override
    public void drawVertices(Camera camera) {

        // Each mesh gets the composed transform before its vertices are drawn.
        for(Mesh mesh : model.getMeshes()) {
            mesh.setTransform(new Matrix4f(transform).mul(mesh.getModelTransform()));
            mesh.drawVertices(camera);
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public RenderingMode getRenderingMode() {
        return renderingMode;
    }

    public void setRenderingMode(RenderingMode renderingMode) {
        this.renderingMode = renderingMode;
    }
}
