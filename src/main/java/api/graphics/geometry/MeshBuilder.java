package api.graphics.geometry;

import api.graphics.Material;
import api.graphics.Mesh;
import api.graphics.PbrMaterial;
import api.graphics.Texture;
import api.graphics.Vertex;
import api.graphics.VertexAttributes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Static factories for meshes. Each shape is built around the origin and placed by the transform
 * it is given.
 */
public class MeshBuilder {

	/**
	 * Arrow of unit length along +Y. It is a line stem from the origin plus a small square pyramid
	 * head, joined into one composite mesh.
	 */
	public static Mesh createArrow(Material material, Matrix4f transform) {

		// Vertices
		Vertex v0 = new Vertex(0, 1, 0);

		// Base square of the head at y = 0. Only the four side triangles are indexed, so the
		// pyramid has no base cap.
		Vertex v1 = new Vertex(-0.5f, 0, -0.5f);
		Vertex v2 = new Vertex(0.5f, 0, -0.5f);
		Vertex v3 = new Vertex(0.5f, 0, 0.5f);
		Vertex v4 = new Vertex(-0.5f, 0, 0.5f);

		Vertex[] vertices = { v0, v1, v2, v3, v4 };

		// index data
		int[] indices = {

				0, 2, 1, // z-
				0, 3, 2, // x+
				0, 4, 3, // z+
				0, 1, 4 // x-

		};

		// attributes
		int attr = VertexAttributes.POSITION;

		// Moves the head to the stem tip. The base sits at y = 0.9 and is 0.1 wide, and the apex
		// lands at 0.9 + 0.2 = 1.1, so the head overlaps the stem's top.
		Matrix4f mat = new Matrix4f().translate(0, 0.9f, 0).scale(0.1f, 0.2f, 0.1f);
		Mesh headPart = new Mesh(vertices, indices, GL11.GL_TRIANGLES, attr, material, mat);

		// construct the stem
		Vertex l0 = new Vertex(0, 0, 0);
		Vertex l1 = new Vertex(0, 1, 0);

		int[] indicesL = { 0, 1 };
		// Identity matrix, so the stem spans exactly 0..1 in the arrow's own space.
		Mesh linePart = new Mesh(new Vertex[] { l0, l1 }, indicesL, GL11.GL_LINES, attr, material, new Matrix4f());

		Mesh mesh = new Mesh(headPart, linePart);
		mesh.setMtl(material);
		// The caller's transform goes on the composite, not on either part.
		mesh.setLocalTransform(transform);

		return mesh;

	}

	/**
	 * Unit cube with corners at ±0.5. It is built from six separate quads so no vertex is shared
	 * between faces and each face keeps its own normal and UVs.
	 */
	public static Mesh createBox(int attrs, Material mtl, Matrix4f transform) {

		// corners
		Vector3f pointer = new Vector3f(0.5f);

		// vertex 0
		Vector3f v000 = new Vector3f(pointer).mul(-1, -1, -1);

		// vertex 1
		Vector3f v001 = new Vector3f(pointer).mul(-1, -1, 1);

		// vertex 2
		Vector3f v010 = new Vector3f(pointer).mul(-1, 1, -1);

		// vertex 3
		Vector3f v011 = new Vector3f(pointer).mul(-1, 1, 1);

		// vertex 4
		Vector3f v100 = new Vector3f(pointer).mul(1, -1, -1);

		// vertex 5
		Vector3f v101 = new Vector3f(pointer).mul(1, -1, 1);

		// vertex 6
		Vector3f v110 = new Vector3f(pointer).mul(1, 1, -1);

		// vertex 7
		Vector3f v111 = new Vector3f(pointer);

		// compose the faces now

		// face at z = +0.5 (front)
		Vector3f[] frontVertices = { v011, v001, v101, v111 };

		// face at z = -0.5 (back)
		Vector3f[] backVertices = { v010, v110, v100, v000 };

		// face at x = -0.5 (left)
		Vector3f[] leftVertices = { v010, v000, v001, v011 };

		// face at x = +0.5 (right)
		Vector3f[] rightVertices = { v110, v111, v101, v100 };

		// face at y = +0.5 (top)
		Vector3f[] topVertices = { v010, v011, v111, v110 };

		// face at y = -0.5 (bottom)
		Vector3f[] bottomVertices = { v000, v100, v101, v001 };

		// compose faces now
		Mesh q0 = createQuad(frontVertices, attrs, mtl, new Matrix4f());
		// Corner order decides facing. createQuad uses (c1 - c0) x (c2 - c0). For the front face
		// that is (0,-1,0) x (1,-1,0) = (0,0,1), pointing outward.
		Mesh q1 = createQuad(backVertices, attrs, mtl, new Matrix4f());
		Mesh q2 = createQuad(leftVertices, attrs, mtl, new Matrix4f());
		Mesh q3 = createQuad(rightVertices, attrs, mtl, new Matrix4f());
		Mesh q4 = createQuad(topVertices, attrs, mtl, new Matrix4f());
		Mesh q5 = createQuad(bottomVertices, attrs, mtl, new Matrix4f());

		Mesh box = new Mesh(q0, q1, q2, q3, q4, q5);
		box.setLocalTransform(transform);

		return box;

	}

	/**
	 * Closed polyline of radius 1 in the XZ plane. segments = 4 gives a step of pi/2 and points
	 * (1,0,0), (0,0,-1), (-1,0,0), (0,0,1). Zero segments yields empty arrays, and a negative
	 * count throws NegativeArraySizeException.
	 */
	public static Mesh createCircle(int segments, Material mtl, Matrix4f transform) {

		Vector3f pointer = new Vector3f(1.0f, 0.0f, 0.0f);
		float angularStep = (float) (Math.PI * 2 / segments);

		// we need the vertices
		Vertex[] vertices = new Vertex[segments];
		int[] indices = new int[segments];

		for (int i = 0; i < segments; i++) {
			Vector3f position = new Vector3f(pointer).rotateAxis(i * angularStep, 0, 1, 0);

			vertices[i] = new Vertex(position.x, position.y, position.z);
			indices[i] = i;

		}

		// LINE_LOOP joins the last vertex back to the first, so no closing vertex is stored.
		return new Mesh(vertices, indices, GL11.GL_LINE_LOOP, VertexAttributes.POSITION, mtl, transform);

	}

	/**
	 * Reads corners[0..3], which should go around the quad in order. It draws triangles 0,1,2 and
	 * 2,3,0, with the normal taken from the first three corners.
	 */
	public static Mesh createQuad(Vector3f[] corners, int attrs, Material mtl, Matrix4f transform) {
		Vertex[] verticesData = new Vertex[4];
		for (int i = 0; i < 4; i++) {
			verticesData[i] = new Vertex();
			verticesData[i].setPosition(corners[i]);
		}

		// The frame is only computed when normals or texture coordinates are requested.
		if ((attrs & (VertexAttributes.NORMAL | VertexAttributes.TEXCOORDS)) > 0) {
			// now the normal calculation
			Vector3f T = new Vector3f().set(corners[1]).sub(corners[0]).normalize();
			Vector3f B = new Vector3f().set(corners[2]).sub(corners[0]).normalize();

			Vector3f N = new Vector3f();
			T.cross(B, N);
			N.normalize();
			// if supplied, set it as a normal in the setNormal method
			if ((attrs & VertexAttributes.NORMAL) > 0) {
				for (int i = 0; i < 4; i++)
					verticesData[i].setNormal(N);
			}

			// if supplied, set the texture coordinates,
			if ((attrs & VertexAttributes.TEXCOORDS) > 0) {
				// calculate the texture coordinates using T,B also
				N.cross(T, B);

				// we also need the local space center point
				Vector3f center = new Vector3f(corners[0]).add(corners[1]).add(corners[2]).add(corners[3]).div(4);

				// create the TBN matrix
				Matrix3f TBN = new Matrix3f(T, B, N);

				// compute the texture coordinates now
				for (int i = 0; i < 4; i++) {
					// TBN is orthonormal, so its transpose projects the offset from the center
					// onto T and B. Adding 0.5 maps a unit-sized quad onto 0..1, while larger
					// quads go past that range. For the cube's front face, corner (-0.5,0.5,0.5)
					// gets u = -0.5 and v = -0.5, which becomes (0,0).
					Vector3f uvw = new Vector3f(corners[i]).sub(center).mulTranspose(TBN);
					verticesData[i].setTextCoords(new Vector2f(uvw.x, uvw.y).add(0.5f, 0.5f));
				}

			}

		}
		int[] indices = { 0, 1, 2, 2, 3, 0 };

		return new Mesh(verticesData, indices, GL11.GL_TRIANGLES, attrs, mtl, transform);
	}

	// use this to create a OGL rectangle
	public static Mesh createRectangle(int attrs, Material mtl, Matrix4f transform) {

		// Unit square in the XY plane facing +Z. Normal and UVs are always filled; attrs only goes
		// to Mesh.
		Vector3f[] positions = { new Vector3f(-0.5f, 0.5f, 0), new Vector3f(-0.5f, -0.5f, 0),
				new Vector3f(0.5f, -0.5f, 0), new Vector3f(0.5f, 0.5f, 0) };

		/*
		 * Quad:
		 * 
		 * -0.5 , 0.5 , 0 *------------------------*0.5 , 0.5 ,0 | | | | | | | |
		 * -0.5 , -0.5 , 0 *------------------------*0.5 , -0.5 , 0
		 * 
		 * 
		 */

		// all the normals face +ve z
		Vector3f normal = new Vector3f(0, 0, 1);

		// all the static texture coordinates
		Vector2f[] uvs = { new Vector2f(0, 1), new Vector2f(0, 0), new Vector2f(1, 0), new Vector2f(1, 1) };

		Vertex[] verticesData = new Vertex[4];
		for (int i = 0; i < 4; i++) {
			verticesData[i] = new Vertex();
			verticesData[i].setPosition(positions[i]);
			verticesData[i].setNormal(normal);
			verticesData[i].setTextCoords(uvs[i]);
		}

		int[] indices = { 0, 1, 2, 2, 3, 0 };

		return new Mesh(verticesData, indices, GL11.GL_TRIANGLES, attrs, mtl, transform);

	}

	/**
	 * Torus around the Y axis: a tube of radius thickness/2 swept at distance radius. ringStep
	 * reduces to 2*pi/ringSeg.
	 */
	public static Mesh createRing(float thickness, float radius, int circleSegments, int ringSeg, Material mtl,
			Matrix4f transform) {

		Vector3f xzPointer = new Vector3f(radius, 0, 0);
		Vector3f xyPointer = new Vector3f(thickness / 2, 0, 0);

		Vector3f[][] vertices = new Vector3f[circleSegments][ringSeg];

		float circleStep = (float) (Math.PI * 2 / circleSegments);
		float ringStep = (circleStep * circleSegments) / ringSeg;

		Vertex[] verticesData = new Vertex[circleSegments * ringSeg];

		// we need to build indices of triangles
		int c = 0;
		ArrayList<Integer> indicesList = new ArrayList<Integer>(); // since we wont know how many triangles we can have
		int verticesCount = circleSegments * ringSeg; // this is our vertices bound
		for (int i = 0; i < circleSegments; i++) {
			for (int j = 0; j < ringSeg; j++) {

				// build the vertices table
				Vector3f position = new Vector3f(xzPointer).add(new Vector3f(xyPointer).rotateZ(j * ringStep))
						.rotateY(circleStep * i);
				vertices[i][j] = position;

				// build our triangles
				Integer i0 = (c) % verticesCount; // center of quad | bottom-left
				// Vertex c = i*ringSeg + j. (j+1) % ringSeg wraps within one tube circle, +
				// ringSeg moves to the next circle, and % verticesCount joins the last circle to
				// the first. With 4x3 segments and c = 11, this gives i1 = 9, i2 = 0, i3 = 2.
				Integer i1 = (c - j + (j + 1) % ringSeg) % verticesCount; // right | bottom right
				Integer i2 = (c - j + (j + 1) % ringSeg + ringSeg) % verticesCount; // up then right | top right
				Integer i3 = (c + ringSeg) % verticesCount; // up | top left

				Integer[] quadIndices = { i0, i1, i2, i0, i2, i3 };

				indicesList.addAll(Arrays.asList(quadIndices));

				verticesData[c++] = new Vertex(position.x, position.y, position.z);

			}
		}

		// Unboxes the list into the int[] Mesh takes.
		int[] indices = new int[indicesList.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = indicesList.get(i);

		return new Mesh(verticesData, indices, GL11.GL_TRIANGLES, VertexAttributes.POSITION, mtl, transform);

	}

	/**
	 * Cube whose six faces each carry their own texture and material. An IOException from loading
	 * is rethrown unchecked.
	 */
	public static Mesh createCameraBox() {

		// attributes
		int attrs = VertexAttributes.POSITION | VertexAttributes.NORMAL | VertexAttributes.TEXCOORDS;

		// define texture
		Texture topText = new Texture("ressources/icons/camerabox/top.png");
		Texture bottomText = new Texture("ressources/icons/camerabox/bottom.png");
		Texture leftText = new Texture("ressources/icons/camerabox/left.png");
		Texture rightText = new Texture("ressources/icons/camerabox/right.png");
		Texture frontText = new Texture("ressources/icons/camerabox/front.png");
		Texture backText = new Texture("ressources/icons/camerabox/back.png");
		try {
			topText.load();
			bottomText.load();
			leftText.load();
			rightText.load();
			frontText.load();
			backText.load();
		} catch (IOException e) {

			throw new UncheckedIOException(e);
		}

		// define the materials for each face
		PbrMaterial topMtl = new PbrMaterial("top", new Vector3f(0.2f), topText, null, 0.04f, 0.8f, null, null);
		PbrMaterial bottomMtl = new PbrMaterial("bottom", new Vector3f(0.2f), bottomText, null, 0.04f, 0.8f, null, null);
		PbrMaterial leftMtl = new PbrMaterial("left", new Vector3f(0.2f), leftText, null, 0.04f, 0.8f, null, null);
		PbrMaterial rightMtl = new PbrMaterial("right", new Vector3f(0.2f), rightText, null, 0.04f, 0.8f, null, null);
		PbrMaterial frontMtl = new PbrMaterial("front", new Vector3f(0.2f), frontText, null, 0.04f, 0.8f, null, null);
		PbrMaterial backMtl = new PbrMaterial("back", new Vector3f(0.2f), backText, null, 0.04f, 0.8f, null, null);

		// build each face of the box NOW
		float PI = (float) Math.PI;

		// front
		Mesh q0 = createRectangle(attrs, frontMtl, new Matrix4f().setTranslation(0, 0, 0.5f));

		// back a z = -0.5f
		Mesh q1 = createRectangle(attrs, backMtl,
				new Matrix4f().translate(0, 0, -0.5f).rotate(PI, new Vector3f(0, 1, 0)));

		// left at x = -0.5
		Mesh q2 = createRectangle(attrs, leftMtl,
				new Matrix4f().translate(-0.5f, 0, 0).rotate(-PI / 2, new Vector3f(0, 1, 0)));

		// right at x = 0.5f
		Mesh q3 = createRectangle(attrs, rightMtl,
				new Matrix4f().translate(0.5f, 0, 0).rotate(PI / 2, new Vector3f(0, 1, 0)));

		// top at y = 0.5f
		Mesh q4 = createRectangle(attrs, topMtl,
				new Matrix4f().translate(0, 0.5f, 0).rotate(-PI / 2, new Vector3f(1, 0, 0)));

		// bottom at y = -0.5
		Mesh q5 = createRectangle(attrs, bottomMtl,
				new Matrix4f().translate(0, -0.5f, 0).rotate(PI / 2, new Vector3f(1, 0, 0)));

		return new Mesh(q0, q1, q2, q3, q4, q5);
	}

}
