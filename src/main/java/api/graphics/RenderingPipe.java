package api.graphics;

/**
 * sampleTextures reads the framebuffers that renderOffScreen fills, so it runs after it.
 */
public abstract class RenderingPipe {

    /**
     * draws the scene in offscreen framebuffers, the framebuffers might have different textures to various things in various shaders for post processing
     */
    public abstract void renderOffScreen();

    /**
     * given the offscreen framebuffers, it takes textures from them and gathers them between each other to sample meaningful data
     */
    public abstract void sampleTextures();

}
