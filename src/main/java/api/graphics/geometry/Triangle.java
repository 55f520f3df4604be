package api.graphics.geometry;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/*

 A finite triangle making up a mesh that can be drawn.

 */

public class Triangle {

	private Vector3f v0;
	private Vector3f v1;
	private Vector3f v2;
	private Vector3f normal;
	/**
	 * Both matrices stay identity when the three-argument constructor is used.
	 */
	public Matrix4f transform = new Matrix4f(), inverseTransform = new Matrix4f();

	public Triangle(Vector3f v0, Vector3f v1, Vector3f v2) {
		
		// this constructor neglects the transformation
		this.v0 = v0;
		this.v1 = v1;
		this.v2 = v2;

	}

	public Triangle(Vector3f v0, Vector3f v1, Vector3f v2, Matrix4f transform) {

		this.v0 = v0;
		this.v1 = v1;
		this.v2 = v2;
		
		this.transform.set(transform);
		this.transform.invert(inverseTransform);
		

	}

	// check if a point lies in this triangle
	public boolean contains(Vector3f point) {

		// pre compute the normal for speed
		Vector3f v10 = new Vector3f(v1).sub(v0);
		Vector3f v20 = new Vector3f(v2).sub(v0);
		// Recomputed on every call and overwrites the cached normal.
		normal = new Vector3f(v10).cross(v20).normalize();

		// point falls inside the plane of the triangle
		float tolerance = (float) Math.cos(Math.toRadians(88));
		if (Math.abs(new Vector3f(point).sub(v0).normalize().dot(normal)) > tolerance)
			return false;

		// in Cartesian coordinate system , determine if point is within this Triangle's
		// area
		
		// quadruple the tolerance for the barycentre coordinates
		tolerance *= 4;
		
		Vector2f v = null;
		
		try {
			 v = toBarycentricCoords(point);
			
		}catch(Exception e) {
			// witnessed only when the triangle is a line ( 3 collinear points )
			return false;
		}
		
		// v.x weights v1 and v.y weights v2. Inside means both are at least 0 and their sum is at
		// most 1, within the slack.
		if((v.x < -tolerance)|| (v.y < -tolerance))
			return false;
		
		if((v.x + v.y - tolerance) > 1)
			return false;
		
		
		return true;
		
	}

	public Vector2f toBarycentricCoords(Vector3f point) {

		Vector3f v10 = new Vector3f(v1).sub(v0);
		Vector3f v20 = new Vector3f(v2).sub(v0);
		Vector3f p = new Vector3f(point).sub(v0);

		// check if the triangle is a line, check the area
		float thresh = (float) Math.sin(Math.toRadians(3));
		if ((new Vector3f(v10).cross(v20).length()
				/ (v10.length() * v20.length())) < thresh)
			throw new IllegalArgumentException("The triangle is degenerate (area is zero).");

		// Construct the matrix in column-major order
		Matrix3f base = new Matrix3f(new Vector3f(v10), new Vector3f(v20), getNormal()).invert();

		// solve for barycentric coordinates
		Vector3f localCoords = new Vector3f(p).mul(base);

		// create the resultant barycentre vector coordinates
		return new Vector2f(localCoords.x, localCoords.y);

	}

	// can be called to calculate the Normal of the Triangle in World Coordinates

	public void calculateNormal() {

		Vector3f v10 = new Vector3f(v1).sub(v0);
		Vector3f v20 = new Vector3f(v2).sub(v0);

		normal = new Vector3f(v10).cross(v20).normalize();

	}

	public Vector3f getNormal() {

		// Computed lazily; the vertex setters clear the cache.
		if (normal == null)
			calculateNormal();

		return normal;
	}

	// get the edges of this triangle
	public Edge[] getEdges() {

		return new Edge[] { new Edge(v0, v1), new Edge(v1, v2), new Edge(v2, v0) };
	}

	public Vector3f getV0() {
		return v0;
	}

	public void setV0(Vector3f v0) {
		this.v0 = v0;
		this.normal = null;
	}

	public Vector3f getV1() {
		return v1;
	}

	public void setV1(Vector3f v1) {
		this.v1 = v1;
		this.normal = null;
	}

	public Vector3f getV2() {
		return v2;
	}

	public void setV2(Vector3f v2) {
		this.v2 = v2;
		this.normal = null;
	}

	@Override
	public String toString() {
		return "Triangle [v0=" + v0 + ", v1=" + v1 + ", v2=" + v2 + ", normal=" + normal + "]";
	}

	public static void main(String... args) {

		// test this class
		Vector3f v0 = new Vector3f();
		Vector3f v1 = new Vector3f(0, 0, 1);
		Vector3f v2 = new Vector3f(1, 0, 1);

		Triangle t0 = new Triangle(v0, v1, v2);
		Vector3f point = new Vector3f(0.42f, 0.001f, 0.5f);
		
		boolean in = t0.contains(point);
		System.out.println(in);

	}

	public Vector3f getTransformedNormal() {
		
		// w = 0 drops translation, and normal() applies the inverse transpose of transform.
		Vector4f normal4 = new Vector4f(getNormal(), 0).mul(new Matrix4f(transform).normal());

		return new Vector3f(normal4.x, normal4.y , normal4.z).normalize();
	}

	public Vector3f[] getCorners() {
		
		return new Vector3f[] {v0,v1,v2};
		
	}

}
