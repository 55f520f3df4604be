/*
 * Surface description: base and emissive colour, opacity, and optional albedo, normal and emission
 * textures. Owns its textures, so dispose() releases every one that is set.
 */
package api.graphics;

import org.joml.Vector3f;

public class Material implements IDisposable {
    protected String name;

    /**
     * Defaults are black albedo and emissive and full opacity (1.0), so a material built with the
     * no-arg constructor renders opaque black until set.
     */
    protected Vector3f albedo = new Vector3f();
	protected Vector3f emissive = new Vector3f();
	protected float opacity = 1.0f;
    protected Texture albedoMap;
    protected Texture normalMap;

    protected Texture emissionMap;

    public Material() {
    }

    /**
     * Leaves emissive black and the emission map null; the albedo vector is stored as given.
     */
    public Material(String name, Vector3f albedo, Texture albedoMap, Texture normalMap) {
        this.name = name;
        this.albedo = albedo;
        this.albedoMap = albedoMap;
        this.normalMap = normalMap;
    }

    // Setters and Getters
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Vector3f getAlbedo() {
        return albedo;
    }

    public void setAlbedo(Vector3f albedo) {
        this.albedo = albedo;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public Texture getAlbedoMap() {
        return albedoMap;
    }

    public void setAlbedoMap(Texture albedoMap) {
        this.albedoMap = albedoMap;
    }

    public Texture getNormalMap() {
        return normalMap;
    }

    public void setNormalMap(Texture normalMap) {
        this.normalMap = normalMap;
    }

    public Texture getEmissionMap() {
        return emissionMap;
    }

    public void setEmissionMap(Texture emissionMap) {
        this.emissionMap = emissionMap;
    }

    public Vector3f getEmissive() {
        return emissive;
    }

    public void setEmissive(Vector3f emissive) {
        this.emissive = emissive;
    }

    /**
     * Each texture is checked for null because any map may be absent; a texture shared with
     * another material is disposed along with this one.
     */
    @Override
    public void dispose() {
        if(albedoMap != null)
            albedoMap.dispose();
         if(normalMap != null)
            normalMap.dispose();
         if(emissionMap != null)
            emissionMap.dispose();
    
    }
}
