/*
 * Extends Mesh, reusing its vertex data preparation unchanged.
 */
package api.graphics.geometry;

import api.graphics.Camera;
import api.graphics.Mesh;
import api.graphics.Shader;

public class Sphere extends Mesh {

	private int vSegment;
	private int hSegment;
	
	public Sphere() {
		super();
	}
	
	@Override
	protected float[] prepareVerticesData() {
		return super.prepareVerticesData();
	}
	
	/**
	 * Empty body: drawing a Sphere with a camera issues no GL calls.
	 */
	@Override
	public void draw(Shader shader, Camera camera) {
		
	}

}
