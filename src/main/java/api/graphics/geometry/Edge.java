/*
 * Holds two points as an undirected segment, equal to another edge with the same ends in either
 * order.
 */
package api.graphics.geometry;

import org.joml.Vector3f;

/*
 * A segment between two points; the same edge whichever way it runs.
 */
public class Edge {

	private Vector3f v0;
	private Vector3f v1;

	public Edge(Vector3f v0, Vector3f v1) {
		this.v0 = v0;
		this.v1 = v1;
	}

	public Vector3f getV0() {
		return v0;
	}

	public Vector3f getV1() {
		return v1;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Edge))
			return false;
		Edge other = (Edge) obj;
		return (v0.equals(other.v0) && v1.equals(other.v1)) || (v0.equals(other.v1) && v1.equals(other.v0));
	}

	@Override
	public int hashCode() {
		// Adding the two hashes gives the same value in either order, as equals needs.
		return v0.hashCode() + v1.hashCode();
	}

	@Override
	public String toString() {
		return "Edge [v0=" + v0 + ", v1=" + v1 + "]";
	}
}
