/*
 * Wraps one OpenGL framebuffer object by its generated name. Binding makes it the target of later
 * framebuffer calls, and check() tests completeness of whatever is currently bound. getAttachment
 * reads back the object attached at a given attachment point.
 */
package api.graphics;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL40;

public class Framebuffer {
    protected int id;

    public Framebuffer() {
        id = GL40.glGenFramebuffers();
    }
    
    public void bind() {
        GL40.glBindFramebuffer(GL40.GL_FRAMEBUFFER, id);
    }
    
    public void unbind() {
        GL40.glBindFramebuffer(GL40.GL_FRAMEBUFFER, 0);
    }

    public void cleanUp() {
        GL40.glDeleteFramebuffers(id);
    }

    /**
     * Tests the framebuffer currently bound, not necessarily this one, so call bind() first; an
     * incomplete framebuffer throws at once instead of failing later when drawn to.
     */
    public void check() {
        if(GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE)
            throw new RuntimeException("Framebuffer is not complete!");
    }

    /**
     * Binds, queries the attachment's object name, then unbinds, so the default framebuffer is
     * left bound afterwards. A name of 0 means nothing is attached and gives null; otherwise the
     * name is wrapped in a new Texture handle.
     */
    public Texture getAttachment(int attachment) {
        IntBuffer id = BufferUtils.createIntBuffer(1);
        bind();
        GL40.glGetFramebufferAttachmentParameteriv(GL40.GL_FRAMEBUFFER, attachment, GL40.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME, id);
        unbind();
        if(id.get(0) == 0) return null;
        Texture texture = new Texture();
        texture.setHandle(id.get(0));
        return texture;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
