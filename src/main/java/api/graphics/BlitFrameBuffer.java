/*
 * Framebuffer with two color textures and a depth texture, all sized width x height when create
 * runs: it allocates them, attaches them, enables drawing to both color outputs, runs check() and
 * unbinds. cleanUp releases the framebuffer through the superclass, then the three textures.
 */
package api.graphics;

import static org.lwjgl.opengl.GL40.*;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;

public class BlitFrameBuffer extends Framebuffer {
	private int width, height;
	/**
	 * colorSampler holds RGBA8 color with linear filtering; depthSampler is a one-channel float
	 * color target on attachment 1 with nearest filtering; depthAttachment is the depth buffer
	 * used for depth testing.
	 */
	private Texture colorSampler, depthSampler, depthAttachment;

	public BlitFrameBuffer(int width, int height) {
		this.width = width;
		this.height = height;
		create();
	}

	public void create() {
		colorSampler = new Texture();
		depthSampler = new Texture();

		depthAttachment = new Texture();

		colorSampler.setHandle(glGenTextures());
		glBindTexture(GL_TEXTURE_2D, colorSampler.getHandle());
		glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, (ByteBuffer) null);

		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

		depthSampler.setHandle(glGenTextures());
		glBindTexture(GL_TEXTURE_2D, depthSampler.getHandle());
		glTexImage2D(GL_TEXTURE_2D, 0, GL_R32F, width, height, 0, GL_RGBA, GL_FLOAT, (FloatBuffer) null);

		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);

		depthAttachment.setHandle(glGenTextures());
		glBindTexture(GL_TEXTURE_2D, depthAttachment.getHandle());
		glTexImage2D(GL_TEXTURE_2D, 0, GL_DEPTH_COMPONENT24, width, height, 0, GL_DEPTH_COMPONENT, GL_FLOAT, (FloatBuffer) null);

		// glFramebufferTexture2D acts on the bound framebuffer, so bind has to come before the
		// attachments.
		bind();
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorSampler.getHandle(), 0);
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT1, GL_TEXTURE_2D, depthSampler.getHandle(), 0);
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D, depthAttachment.getHandle(), 0);

		// Without glDrawBuffers only attachment 0 would receive fragment output; this routes
		// outputs 0 and 1 to both color textures, and flip sets the limit to the two entries
		// written.
		IntBuffer drawBuffers = BufferUtils.createIntBuffer(2);
		drawBuffers.put(GL_COLOR_ATTACHMENT0);
		drawBuffers.put(GL_COLOR_ATTACHMENT1);
		drawBuffers.flip();
		glDrawBuffers(drawBuffers);


		check();
		unbind();

	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		colorSampler.dispose();
		depthSampler.dispose();
		depthAttachment.dispose();
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Only the stored value changes; the textures keep their old size until create runs again.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Texture getColorSampler() {
		return colorSampler;
	}

	public void setColorSampler(Texture colorSampler) {
		this.colorSampler = colorSampler;
	}

	public Texture getDepthSampler() {
		return depthSampler;
	}

	public void setDepthSampler(Texture depthSampler) {
		this.depthSampler = depthSampler;
	}
}
