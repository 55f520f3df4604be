/*
 * Builds a GL program from a vertex and a fragment shader read through Texture.read, and sets its
 * uniforms by name with glProgramUniform calls. Those calls address the program directly, so
 * setting values does not need it bound; only drawing does, which use and begin arrange. begin
 * also loads the camera's view, projection and position, and bindMaterial loads a PbrMaterial's
 * factors and the maps it has.
 */
package api.graphics;

import static org.lwjgl.opengl.GL45.*;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryStack;

/*
 * A GL program of a vertex and a fragment shader, read from the class path or from files.
 */
public class Shader implements IDisposable {

	private final int program;

	public Shader(String vertexPath, String fragmentPath) {
		int vertex = compile(GL_VERTEX_SHADER, vertexPath);
		int fragment = compile(GL_FRAGMENT_SHADER, fragmentPath);

		program = glCreateProgram();
		glAttachShader(program, vertex);
		glAttachShader(program, fragment);
		// The shader objects can be deleted once linking has run: GL only flags them and frees
		// them with the program, and the link status is already stored in the program.
		glLinkProgram(program);
		glDeleteShader(vertex);
		glDeleteShader(fragment);
		if (glGetProgrami(program, GL_LINK_STATUS) == GL_FALSE)
			throw new RuntimeException("Can't link " + vertexPath + " and " + fragmentPath + ": " + glGetProgramInfoLog(program));
	}

	private static int compile(int type, String path) {
		String source;
		try {
			source = new String(Texture.read(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		int shader = glCreateShader(type);
		glShaderSource(shader, source);
		glCompileShader(shader);
		if (glGetShaderi(shader, GL_COMPILE_STATUS) == GL_FALSE)
			throw new RuntimeException("Can't compile " + path + ": " + glGetShaderInfoLog(shader));
		return shader;
	}

	@Override
	public void dispose() {
		glDeleteProgram(program);
	}

	public void use() {
		glUseProgram(program);
	}

	public void begin(Camera camera) {
		use();
		setMat4("view", camera.GetViewMatrix());
		setMat4("projection", camera.GetProjectionMatrix());
		setVec3("viewPos", camera.getPosition());
	}

	public void setInt(String name, int value) {
		// A name the program lacks, or one the compiler dropped as unused, gives location -1, and
		// GL ignores a set at -1, so bindMaterial may set uniforms that a shader never declares.
		glProgramUniform1i(program, glGetUniformLocation(program, name), value);
	}

	public void setFloat(String name, float value) {
		glProgramUniform1f(program, glGetUniformLocation(program, name), value);
	}

	public void setVec3(String name, Vector3f value) {
		glProgramUniform3f(program, glGetUniformLocation(program, name), value.x, value.y, value.z);
	}

	public void setMat3(String name, Matrix3f value) {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			glProgramUniformMatrix3fv(program, glGetUniformLocation(program, name), false, value.get(stack.mallocFloat(9)));
		}
	}

	public void setMat4(String name, Matrix4f value) {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			// The floats come from the thread's MemoryStack and are freed when the try block ends;
			// JOML writes them column-major, which is why no transpose is asked for.
			glProgramUniformMatrix4fv(program, glGetUniformLocation(program, name), false, value.get(stack.mallocFloat(16)));
		}
	}

	public void setSampler2D(int target, String name, Texture texture, int unit) {
		// This changes the active unit for the whole context, so a bind made later without
		// selecting a unit goes to this one.
		glActiveTexture(GL_TEXTURE0 + unit);
		glBindTexture(target, texture.getHandle());
		setInt(name, unit);
	}

	public void bindMaterial(PbrMaterial material) {
		setVec3("albedo", material.getAlbedo());
		setFloat("opacity", material.getOpacity());
		setFloat("metalness", material.getMetalness());
		setFloat("roughness", material.getRoughness());
		setVec3("emissive", material.getEmissive());

		String[] names = { "albedoMap", "normalMap", "metalnessMap", "roughnessMap", "emissionMap" };
		Texture[] maps = { material.getAlbedoMap(), material.getNormalMap(), material.getMetalnessMap(),
				material.getRoughnessMap(), material.getEmissionMap() };
		// For example albedoMap gives the flag hasAlbedoMap, and a map's unit is its index here,
		// so the normal map uses unit 1 and the emission map unit 4.
		for (int i = 0; i < maps.length; i++) {
			// each map has its unit and a flag that tells the shader whether it is there
			setInt("has" + Character.toUpperCase(names[i].charAt(0)) + names[i].substring(1), maps[i] != null ? 1 : 0);
			if (maps[i] != null)
				setSampler2D(GL_TEXTURE_2D, names[i], maps[i], i);
		}
	}
}
