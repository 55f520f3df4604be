/*
 * Builds an offscreen multisampled render target: a colour texture and a depth texture, both of
 * the given size and sample count, attached to the framebuffer id held by Framebuffer. init runs
 * only from the constructor, so the width, height and samples setters change fields, not textures.
 * cleanUp releases the base framebuffer first, then both textures.
 */
package api.graphics;

import static org.lwjgl.opengl.GL40.*;

public class MultiSampledFrameBuffer extends Framebuffer {

    private int width;
    private int height;
    /**
     * The default of 4 is always overwritten by the constructor.
     */
    int samples = 4;
    private Texture colorAttachment;
    private Texture depthAttachment;

    public MultiSampledFrameBuffer(int width, int height, int samples) {
        this.width = width;
        this.height = height;
        this.samples = samples;
        init();
    }

    private void init() {

        colorAttachment = new Texture();
        colorAttachment.setHandle(glGenTextures());
        glBindTexture(GL_TEXTURE_2D_MULTISAMPLE, colorAttachment.getHandle());
        // true fixes the same sample locations for every texel; OpenGL needs all attachments to
        // agree on this and on the sample count for completeness.
        glTexImage2DMultisample(GL_TEXTURE_2D_MULTISAMPLE, samples, GL_RGBA8, width, height, true);

        depthAttachment = new Texture();
        depthAttachment.setHandle(glGenTextures());
        glBindTexture(GL_TEXTURE_2D_MULTISAMPLE, depthAttachment.getHandle());
        glTexImage2DMultisample(GL_TEXTURE_2D_MULTISAMPLE, samples, GL_DEPTH_COMPONENT24, width, height, true);

        // Attaching while this id is bound ties both textures to it; an incomplete setup throws at
        // construction, and binding 0 restores the default framebuffer.
        glBindFramebuffer(GL_FRAMEBUFFER, id);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D_MULTISAMPLE, colorAttachment.getHandle(), 0);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D_MULTISAMPLE, depthAttachment.getHandle(), 0);

        if(glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE) throw new RuntimeException("Framebuffer is not complete!");

        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();

        glDeleteTextures(colorAttachment.getHandle());
        glDeleteTextures(depthAttachment.getHandle());
    }

    public int getSamples() {
        return samples;
    }

    public void setSamples(int samples) {
        this.samples = samples;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Texture getColorAttachment() {
        return colorAttachment;
    }

    public void setColorAttachment(Texture colorTexture) {
        this.colorAttachment = colorTexture;
    }

    public Texture getDepthAttachment() {
        return depthAttachment;
    }

    public void setDepthAttachment(Texture depthTexture) {
        this.depthAttachment = depthTexture;
    }
}
