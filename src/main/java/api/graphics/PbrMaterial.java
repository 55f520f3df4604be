/*
 * Adds scalar metalness and roughness factors to the base material, each with an optional texture
 * map. The no-argument constructor leaves both factors at 0 and both maps null. The full
 * constructor passes the name, albedo, albedo map and normal map to the base class. dispose
 * releases the base material first, then whichever of the two maps is set.
 */
package api.graphics;

import org.joml.Vector3f;

public class PbrMaterial extends Material{



    private float metalness;
    private float roughness;

    private Texture roughnessMap;
    private Texture metalnessMap;



    public PbrMaterial(){
        super();

    }

    public PbrMaterial(String name, Vector3f albedo, Texture albedoMap, Texture normalMap, float metalness, float roughness, Texture roughnessMap, Texture metalnessMap) {
        super(name, albedo, albedoMap, normalMap);
        this.metalness = metalness;
        this.roughness = roughness;
        this.roughnessMap = roughnessMap;
        this.metalnessMap = metalnessMap;
    }

    public float getMetalness() {
        return metalness;
    }

    public void setMetalness(float metalness) {
        this.metalness = metalness;
    }

    public float getRoughness() {
        return roughness;
    }

    public void setRoughness(float roughness) {
        this.roughness = roughness;
    }

    public Texture getRoughnessMap() {
        return roughnessMap;
    }

    public void setRoughnessMap(Texture roughnessMap) {
        this.roughnessMap = roughnessMap;
    }

    public Texture getMetalnessMap() {
        return metalnessMap;
    }

    public void setMetalnessMap(Texture metalnessMap) {
        this.metalnessMap = metalnessMap;
    }




    @Override
    public void dispose(){
        super.dispose();
        // The maps are optional, so only those that are present are disposed.
        if(metalnessMap!=null)metalnessMap.dispose();
        if(roughnessMap!=null)roughnessMap.dispose();

    }




}
