/*
 * Camera with a position and an orientation given as yaw and pitch in degrees; updateCameraVectors
 * turns these into Front, Right and Up, which the view matrix and move use. The projection is
 * perspective or orthographic and is sized from Zoom. setYaw and setPitch do not recompute the
 * vectors, so updateCameraVectors must follow them; lookAt calls it itself. project and unproject
 * convert between world and window coordinates using a viewport array of x, y, width and height.
 */
package api.graphics;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class Camera {
	public enum PROJECTION_MODE {
		ORTHOGRAPHIC, PERSPECTIVE
	}

	public enum Camera_Movement {
		FORWARD, BACKWARD, LEFT, RIGHT
	}

	public enum CAMERA_MODE {
		FLY, ORBIT
	}

	private Vector3f Position = new Vector3f();
	Vector3f Front = new Vector3f(0,0,-1);
	Vector3f Up= new Vector3f(0, 1, 0);
	Vector3f Right;
	Vector3f WorldUp;
	float far;
	float near;
	float aspectRatio = 1.0f;
	/**
	 * Yaw -90 with pitch 0 gives the front vector (0,0,-1).
	 */
	float Yaw = -90.0f;
	float Pitch = 0.0f;
	float MovementSpeed = 2.5f;
	float MouseSensitivity = 0.1f;
	/**
	 * In degrees; the perspective matrix receives half of it as its vertical field of view, so 90
	 * yields 45 degrees.
	 */
	float Zoom = 90.0f;
	private Matrix4f perspectiveProjection = new Matrix4f(), orthoProjection = new Matrix4f();
	boolean orthographic;
	/**
	 * Scales the half-width of the orthographic volume.
	 */
	float viewportWidth=6;
	public Camera(Vector3f position, Vector3f up, float ratio, float yaw, float pitch) {
		Position = position;
		WorldUp = up;
		Yaw = yaw;
		Pitch = pitch;
		near = 0.5f;
		far = 20.0f;
		aspectRatio = ratio;
		updateCameraVectors();
	}

	public Matrix4f GetViewMatrix() {
		Vector3f target = new Vector3f(Position).add(Front);
		return new Matrix4f().lookAt(Position, target, Up);

	}

	/**
	 * Orthographic half-width is viewportWidth*sin(Zoom/2) and half-height divides that by aspect;
	 * Zoom 90 and width 6 give about 4.24, and aspect 2 gives 2.12. The same matrix instance is
	 * returned on each call and overwritten by the next.
	 */
	public Matrix4f GetProjectionMatrix() {
		if (orthographic) {
			float w=(float) (viewportWidth*Math.sin(Math.toRadians(Zoom/2)));
			float h=w/aspectRatio;
			orthoProjection.identity().ortho(-w,w,-h,h, 0, far);
			return orthoProjection;
		}
		perspectiveProjection.identity().perspective((float)Math.toRadians(Zoom/2), aspectRatio, near, far);
		return perspectiveProjection;

	}

	/**
	 * Distance equals MovementSpeed times deltaTime along Front or Right; Right is set only by
	 * updateCameraVectors, which the constructor runs.
	 */
	public void move(Camera_Movement direction, float deltaTime) {

		float velocity = MovementSpeed * deltaTime;

		System.out.println("velocity: "+velocity);
		if (direction == Camera_Movement.FORWARD)
			Position.add(new Vector3f(Front).mul(velocity));
		if (direction == Camera_Movement.BACKWARD)
			Position.add(new Vector3f(Front).mul(-velocity));
		if (direction == Camera_Movement.LEFT)
			Position.add(new Vector3f(Right).mul(-velocity));
		if (direction == Camera_Movement.RIGHT)
			Position.add(new Vector3f(Right).mul(velocity));

	}

	/**
	 * Spherical to Cartesian: yaw 0 and pitch 0 give Front (1,0,0), and with WorldUp (0,1,0) Right
	 * becomes (0,0,1) and Up (0,1,0).
	 */
	public void updateCameraVectors() {
		Vector3f front = new Vector3f();

		front.x = (float) (Math.cos(Math.toRadians(Yaw)) * Math.cos(Math.toRadians(Pitch)));
		front.y = (float) (Math.sin(Math.toRadians(Pitch)));
		front.z = (float) (Math.sin(Math.toRadians(Yaw)) * Math.cos(Math.toRadians(Pitch)));
		Front = front.normalize();
		Right =  new Vector3f(Front).cross(WorldUp).normalize();
		Up = new Vector3f(Right).cross(Front).normalize();
	}

	public Vector3f getPosition() {
		return Position;
	}

	public void setPosition(Vector3f position) {
		Position = position;
	}

	/**
	 * JOML's Vector4f.mul(Matrix4f) applies the matrix to the vector, so the point goes through
	 * view and then projection. NDC in -1..1 becomes 0..1, so NDC x 0 in a viewport of 0,0,800,600
	 * maps to 400, and y counts upward from the viewport bottom.
	 */
	public Vector3f project(Vector3f worldPoint, float[] viewport) {
		// Compute the view-projection matrix
		Matrix4f vp = new Matrix4f().set(GetProjectionMatrix()).mul(GetViewMatrix());

		// Transform the world-space point to clip space
		Vector4f clipSpacePoint = new Vector4f(worldPoint, 1.0f).mul(vp);

		// Perform perspective division to get normalized device coordinates
		clipSpacePoint.div(clipSpacePoint.w);

		// Transform normalized device coordinates to window coordinates
		clipSpacePoint.add(1.0f, 1.0f, 1.0f, 0.0f).mul(0.5f, 0.5f, 0.5f, 1.0f);
		float screenX = clipSpacePoint.x * viewport[2] + viewport[0];
		float screenY = clipSpacePoint.y * viewport[3] + viewport[1];

		// Return the computed window coordinates
		return new Vector3f(screenX, screenY, clipSpacePoint.z);
	}

	/**
	 * Inverts project; the 1e-6 added to w keeps the final division finite when w is 0.
	 */
	public Vector3f unproject(Vector3f screenPoint, float[] viewport) {
		// Translate the window coordinates to range [-1, 1]
		float x = (2.0f * (screenPoint.x - viewport[0]) / viewport[2]) - 1.0f;
		float y = (2.0f * (screenPoint.y - viewport[1]) / viewport[3]) - 1.0f;
		float z = 2.0f * screenPoint.z - 1.0f;

		// Construct the clip space point
		Vector4f clipSpacePoint = new Vector4f(x, y, z, 1.0f);

		// Compute the inverse of the view-projection matrix
		Matrix4f inverseProjection = new Matrix4f();
		new Matrix4f(GetProjectionMatrix()).mul(GetViewMatrix()).invert(inverseProjection);

		// Transform the clip space point to world space
		clipSpacePoint.mul(inverseProjection);

		// Perform perspective division to get the final world position
		Vector3f worldCoords = new Vector3f(clipSpacePoint.x, clipSpacePoint.y, clipSpacePoint.z).mul(1 / (clipSpacePoint.w + 1e-6f));

		return worldCoords; // Return the world coordinates
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public float getZoom() {
		return Zoom;
	}

	public void setZoom(float zoom) {
		// Clamped to 1 to 179 degrees.
		Zoom = Math.max(1.0f, Math.min(179.0f, zoom));
		System.out.println(Zoom);
	}

	public float getMovementSpeed() {
		return MovementSpeed;
	}

	public void setMovementSpeed(float movementSpeed) {
		MovementSpeed = movementSpeed;
	}

	public float getMouseSensitivity() {
		return MouseSensitivity;
	}

	public void setMouseSensitivity(float mouseSensitivity) {
		MouseSensitivity = mouseSensitivity;
	}

	public float getYaw() {
		return Yaw;
	}

	public void setYaw(float yaw) {
		Yaw = yaw;
	}

	public float getPitch() {
		return Pitch;
	}

	public void setPitch(float pitch) {
		// Clamped to plus or minus 89 degrees.
		Pitch = Math.min(89, Math.max(pitch, -89f));
	}

	/**
	 * Pitch comes from asin of the height of the view direction and yaw from atan2(z, x), matching
	 * updateCameraVectors; a target straight down -z gives yaw -90 and pitch 0.
	 */
	public void lookAt(Vector3f target) {
		Vector3f viewDir = new Vector3f(target).sub(Position).normalize();
		setPitch((float) Math.toDegrees(Math.asin(viewDir.y)));
		Yaw = (float) Math.toDegrees(Math.atan2(viewDir.z, viewDir.x));

		updateCameraVectors();
	}

	public boolean isOrthographic() {
		return orthographic;
	}

	public void setOrthographic(boolean orthographic) {
		this.orthographic = orthographic;
	}

	/**
	 * getPosition returns the field itself, so changes through it move the camera, while these
	 * three getters return copies.
	 */
	public Vector3f getFront() {
		return new Vector3f(Front);
	}

	public Vector3f getRight() {
		return new Vector3f(Right);
	}

	public Vector3f getUp() {
		return new Vector3f(Up);
	}

	/**
	 * tan(Zoom/2) times near: Zoom 90 and near 0.5 give 0.5; the width multiplies this by the
	 * aspect ratio.
	 */
	public float getNearQuadHeight(){
		return (float) Math.tan(Math.toRadians(Zoom/2))*near;
	}
	public float getNearQuadWidth(){
		return getNearQuadHeight()*aspectRatio;
	}
}
