/*
 * Reads an image from the class path or the file system, decodes it with STB to RGBA and uploads
 * it as a mipmapped OpenGL 2D texture. The caller binds the resulting handle and frees it with
 * dispose. load needs a path from the constructor and a current GL context; generate wraps load
 * for callers without checked exceptions.
 */
package api.graphics;

import static org.lwjgl.opengl.GL45.*;
import static org.lwjgl.stb.STBImage.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.lwjgl.BufferUtils;
import org.lwjgl.system.MemoryStack;

public class Texture implements IDisposable {

    private int handle;
    private String path;

    public Texture() {
    }

    public Texture(String path) {
        this.path = path;
    }

    // the bytes of a class-path resource, or else of a file
    static byte[] read(String path) throws IOException {
        // A class-path resource wins; only when none is found is the path read as a file, and a
        // missing file makes Files.readAllBytes throw.
        try (InputStream in = Texture.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null)
                return in.readAllBytes();
        }
        return Files.readAllBytes(Paths.get(path));
    }

    // reads the image and makes the GL texture of it
    public void load() throws IOException {
        byte[] bytes = read(path);
        // STB reads from a direct buffer, so the bytes are copied into one, and flip sets position
        // zero and limit to the byte count.
        ByteBuffer data = BufferUtils.createByteBuffer(bytes.length).put(bytes).flip();

        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer width = stack.mallocInt(1), height = stack.mallocInt(1), channels = stack.mallocInt(1);
            // Flipping matches OpenGL, whose texture rows start at the bottom; the flag is global
            // to STB, so it also holds for later loads.
            stbi_set_flip_vertically_on_load(true);
            // Asking for 4 channels makes STB expand any source to RGBA, matching the GL_RGBA
            // upload whatever channels reports.
            ByteBuffer image = stbi_load_from_memory(data, width, height, channels, 4);
            if (image == null)
                throw new IOException("Can't read " + path + ": " + stbi_failure_reason());

            handle = glGenTextures();
            glBindTexture(GL_TEXTURE_2D, handle);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width.get(0), height.get(0), 0, GL_RGBA, GL_UNSIGNED_BYTE, image);
            glGenerateMipmap(GL_TEXTURE_2D);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            // glTexImage2D has copied the pixels into GL, so STB's buffer can be freed here.
            stbi_image_free(image);
        }
    }

    // load, for callers that don't handle the IOException
    public void generate() {
        try {
            load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    @Override
    public void dispose() {
        glDeleteTextures(handle);
    }
}
