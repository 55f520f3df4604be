/*
 * Box held as min and max corners in its own local space, with a transform that places it and a
 * cached inverse. Corners come from min and max and are recomputed whenever those change; extend
 * grows the box to enclose another box mapped into this box's space. draw builds a line-list VAO
 * on first use and again after extend has released it. contains maps a point through the inverse
 * transform before testing it.
 */
package api.graphics;

import static org.lwjgl.opengl.GL40.*;

import api.utils.MathUtilities;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class BoundingBox implements IDrawable {
    /**
     * Each corner index encodes its sign per axis, x in bit 2, y in bit 1 and z in bit 0, so
     * corner 0 equals min and corner 7 equals max.
     */
    private Vector3f[] corners = new Vector3f[8];
    private Vector3f min = new Vector3f(Float.MAX_VALUE), max = new Vector3f(Float.MIN_VALUE), center;
    /**
     * A VAO of 0 means no GPU data exists yet and draw must build it.
     */
    private int VAO, VBO, EBO;
    private Vector3f color;
    /**
     * The constructor and setTransform keep inverseTransform matched to transform.
     */
    private Matrix4f transform, inverseTransform;

    public BoundingBox(Vector3f min, Vector3f max, Matrix4f transform) {
        this.min = min;
        this.max = max;
        this.transform = transform;
        this.inverseTransform = new Matrix4f(transform).invert();
        calculateCorners();
    }

    /**
     * Each corner of the other box goes through its own transform and then this box's inverse,
     * landing in this box's local space; the current min and max join the list so the box can only
     * grow.
     */
    public void extend(BoundingBox other) {
        List<Vector3f> localCorners = new ArrayList<>();

        for (int i = 0; i < 8; i++) {
            Vector4f local = new Vector4f(other.getCorner(i), 1).mul(other.getTransform()).mul(inverseTransform);
            localCorners.add(new Vector3f(local.x, local.y, local.z));


        }

        localCorners.add(min);
        localCorners.add(max);

        Vector3f[] newBoundaries = MathUtilities.getBoundaries(localCorners.toArray(new Vector3f[0]));

        // Entries 0 and 1 of the result become the new min and max.
        min = newBoundaries[0];
        max = newBoundaries[1];

        calculateCorners();
        // the vertex data is made again at the next draw
        if (VAO != 0) {
            glDeleteVertexArrays(VAO);
            glDeleteBuffers(new int[] {VBO, EBO});
        }
        VAO = 0;
    }


    public static BoundingBox calculateBoundingBox(Mesh mesh) {

        return mesh.calculateBoundingBox();
    }
    public static BoundingBox calculateBoundingBox(ModelInstance model) {

        return model.calculateBoundingBox();
    }

    public Vector3f getCorner(int index) {
        return corners[index];
    }

    /**
     * Unlike the local center used in calculateCorners, this is mapped through the transform; min
     * (0,0,0), max (2,2,2) and a translation by (1,0,0) give (2,1,1).
     */
    public Vector3f getCenter() {
        Vector3f boxCenter = new Vector3f(min).add(max).mul(0.5f);

        Vector4f center = new Vector4f(boxCenter, 1.0f).mul(transform);
        return new Vector3f(center.x, center.y, center.z);

    }

    public Vector3f getSize() {
        return new Vector3f(max).sub(min);
    }

    public String toString() {
        return "BoundingBox [min=" + min + ", max=" + max + "]";
    }

    @Override
    public void draw(Shader shader, Camera camera) {

        // The shader and camera arguments are not used; whatever program is bound draws the lines.
        if (VAO == 0) {
            createRenderingData();
        }
        glBindVertexArray(VAO);

        // 24 unsigned-short indices make 12 two-point segments, read from offset 0 of the element
        // buffer recorded in the VAO.
        glDrawElements(GL_LINES, 24, GL_UNSIGNED_SHORT, 0);
        glBindVertexArray(0);
    }

    /**
     * Corners are center plus or minus halfSize per axis; with min (0,0,0) and max (2,4,6), the
     * center is (1,2,3), halfSize is (1,2,3) and corner 5 is (2,0,6).
     */
    public void calculateCorners() {
        Vector3f halfSize = getSize().mul(0.5f);
        Vector3f center = new Vector3f(min).add(max).mul(0.5f);

        corners[0] = new Vector3f(center).add(new Vector3f(halfSize).mul(-1, -1, -1));
        corners[1] = new Vector3f(center).add(new Vector3f(halfSize).mul(-1, -1, 1));
        corners[2] = new Vector3f(center).add(new Vector3f(halfSize).mul(-1, 1, -1));
        corners[3] = new Vector3f(center).add(new Vector3f(halfSize).mul(-1, 1, 1));
        corners[4] = new Vector3f(center).add(new Vector3f(halfSize).mul(1, -1, -1));
        corners[5] = new Vector3f(center).add(new Vector3f(halfSize).mul(1, -1, 1));
        corners[6] = new Vector3f(center).add(new Vector3f(halfSize).mul(1, 1, -1));
        corners[7] = new Vector3f(center).add(new Vector3f(halfSize).mul(1, 1, 1));
    }


    private void createRenderingData() {

        if (corners == null)
            calculateCorners();
        float[] verticesData = new float[24];

        int index = 0;
        for (int i = 0; i < 8; i++) {
            verticesData[index++] = corners[i].x;
            verticesData[index++] = corners[i].y;
            verticesData[index++] = corners[i].z;
        }


        // The 12 box edges as line segments; unset entries are corner 0
        short[] indexData = new short[24];
        // The first four segments loop the y = max face through corners 3, 7, 6 and 2.
        indexData[0] = 3;
        indexData[1] = 7;
        indexData[2] = 7;
        indexData[3] = 6;
        indexData[4] = 6;
        indexData[5] = 2;
        indexData[6] = 2;
        indexData[7] = 3;

        // The next four loop the y = min face through corners 1, 5, 4 and 0; entries 13 and 14
        // hold corner 0.
        indexData[8] = 1;
        indexData[9] = 5;
        indexData[10] = 5;
        indexData[11] = 4;
        indexData[12] = 4;
        indexData[15] = 1;
        indexData[16] = 1;
        indexData[17] = 3;

        // The last four join the two faces vertically: 1-3, 5-7, 4-6 and 0-2.
        indexData[18] = 5;
        indexData[19] = 7;
        indexData[20] = 4;
        indexData[21] = 6;

        indexData[23] = 2;

        this.VAO = glGenVertexArrays();
        glBindVertexArray(this.VAO);


        this.VBO = glGenBuffers();

        this.EBO = glGenBuffers();


        glBindBuffer(GL_ARRAY_BUFFER, VBO);
        glBufferData(GL_ARRAY_BUFFER, verticesData, GL_STATIC_DRAW);

        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, EBO);
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, indexData, GL_STATIC_DRAW);

        // Set the vertex attributes pointers
        // Vertex Positions
        int vertexSize = 3 * Float.BYTES;
        // Only attribute 0 is used: three floats per vertex, a 12-byte stride, no offset.
        glEnableVertexAttribArray(0);
        glVertexAttribPointer(0, 3, GL_FLOAT, false, vertexSize, 0);

        // The VAO is unbound before the array buffer; the element buffer binding stays recorded in
        // the VAO.
        glBindVertexArray(0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);


    }

    /**
     * The point is mapped through the inverse transform into box space; extension is added to the
     * full size, so each side moves out by extension/2, turning a 0..2 box with extension 1 into
     * -0.5..2.5. The sphere test is a quick rejection, since every point inside the box lies
     * within the half-diagonal of the center, and the per-axis tests then decide exactly.
     */
    public boolean contains(Vector3f localPoint, float extension) {
        Vector4f boxPoint4 = new Vector4f(localPoint, 1).mul(inverseTransform);
        Vector3f point = new Vector3f(boxPoint4.x, boxPoint4.y, boxPoint4.z);

        Vector3f center = new Vector3f(min).add(max).mul(0.5f);
        Vector3f radius = getSize().add(new Vector3f(extension)).mul(0.5f);

        if (point.distanceSquared(center) > radius.lengthSquared())
            return false;

        Vector3f extendedMin = new Vector3f(center).sub(radius), extendedMax = new Vector3f(center).add(radius);

        if (point.x > extendedMax.x || point.x < extendedMin.x)
            return false;
        if (point.y > extendedMax.y || point.y < extendedMin.y)
            return false;
        if (point.z > extendedMax.z || point.z < extendedMin.z)
            return false;

        return true;
    }

    public boolean wrap(BoundingBox other) {

        return false;
    }

    @Override
    public void drawSilhouette(Camera camera) {

    }

    @Override
    public void drawVertices(Camera camera) {

    }

    public Vector3f[] getCorners() {
        if (corners == null)
            calculateCorners();
        return corners;
    }

    public Vector3f getMin() {
        return min;
    }

    public Vector3f getMax() {
        return max;
    }

    public Matrix4f getTransform() {
        return transform;
    }

    /**
     * Corners and GPU data are in local space, so a new transform only needs a new inverse.
     */
    public void setTransform(Matrix4f transform) {
        this.transform = transform;
        this.inverseTransform = new Matrix4f(transform).invert();

    }

    /**
     * min, max and transform are copied into new objects, and the copy starts with no GPU data.
     */
    public BoundingBox cpy() {
        return new BoundingBox(new Vector3f(min), new Vector3f(max), new Matrix4f(transform));
    }

}
