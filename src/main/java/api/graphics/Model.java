/*
 * Turns a model file into a list of meshes through Assimp, or wraps meshes built elsewhere, and
 * lets callers walk, measure and release them as one unit. load imports the scene and builds one
 * Mesh per scene mesh, each with its own vertices, flattened triangle indices and PBR material,
 * then asks every mesh to compute its model transform. Materials read scalar factors with
 * fallbacks and, when textures are enabled, resolve texture files relative to the folder of the
 * model file. The path constructor imports nothing, so load must run before meshes exist; the
 * varargs constructor is ready at once.
 */
package api.graphics;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.lwjgl.assimp.AIColor4D;
import org.lwjgl.assimp.AIFace;
import org.lwjgl.assimp.AIMaterial;
import org.lwjgl.assimp.AIMesh;
import org.lwjgl.assimp.AIScene;
import org.lwjgl.assimp.AIString;
import org.lwjgl.assimp.AIVector3D;
import org.lwjgl.assimp.Assimp;
import org.lwjgl.opengl.GL11;

public class Model implements IDisposable {

    private String name;
    private String path;
    /**
     * Absolute directory of the model file, the base for relative texture paths in
     * processMaterial.
     */
    private String folder;

    private List<Mesh> meshes = new ArrayList<>();

    /**
     * Set once meshes exist; ModelInstance reads it to decide whether to call load.
     */
    private boolean loaded = false;
    /**
     * When false, processMaterial keeps only colour and scalar factors and skips every texture
     * lookup.
     */
    private boolean loadTexture = true;

    public Model(String path) {
        this.path = path;
        // Example: "models/chair.obj" resolved from /work gives folder /work/models.
        folder = Paths.get(path).toAbsolutePath().getParent().toString();
    }

    public Model(Mesh... meshs) {
        for(Mesh mesh : meshs) {
            // setupMesh runs before each mesh joins the list, and loaded is set at the end so a
            // ModelInstance never calls load on a model that has no file path.
            mesh.setupMesh();
            meshes.add(mesh);
        }
        calculateModelTransform();
        loaded = true;
    }

    public void load(boolean withTextures) {
        // Stored before importing so processMaterial sees it for every material of this import.
        loadTexture = withTextures;
        load();
    }

    /**
     * Each call appends the imported meshes to the list without clearing it.
     */
    public void load() {

        // Assimp post-processing flags
        int postProcessFlags = Assimp.aiProcess_Triangulate | Assimp.aiProcess_GenSmoothNormals | Assimp.aiProcess_GenUVCoords;

        AIScene scene = Assimp.aiImportFile(path, postProcessFlags);
        if(scene == null)
            throw new RuntimeException("Can't load " + path + ": " + Assimp.aiGetErrorString());
        process(scene);
        // The scene's memory belongs to Assimp, so it is released only after process has copied
        // what it needs into Java objects.
        Assimp.aiReleaseImport(scene);
        loaded = true;
        calculateModelTransform();
    }

    private void process(AIScene scene) {

        // Meshes are added in scene order, so a list index matches the scene mesh index.
        for(int i = 0; i < scene.mNumMeshes(); i++){
            AIMesh mesh = AIMesh.create(scene.mMeshes().get(i));
            meshes.add(processMesh(mesh, scene));
        }
    }

    /**
     * Every Assimp lookup returns 0 on success; on failure the albedo colour is left unset and
     * each scalar takes a default: opacity 1.0, metalness 0.04, roughness 0.5.
     */
    Material processMaterial(AIMaterial mtl) {
        PbrMaterial pbrMaterial = new PbrMaterial();
        AIColor4D albedoColor = AIColor4D.create();
        int resultAlbedo = Assimp.aiGetMaterialColor(mtl, Assimp.AI_MATKEY_COLOR_DIFFUSE, Assimp.aiTextureType_NONE, 0, albedoColor);
        if(resultAlbedo == 0) {
            pbrMaterial.setAlbedo(new Vector3f(albedoColor.r(), albedoColor.g(), albedoColor.b()));
        }

        float[] opacity = new float[1];
        int opacityResult = Assimp.aiGetMaterialFloatArray(mtl, Assimp.AI_MATKEY_OPACITY, Assimp.aiTextureType_NONE, 0, opacity, null);
        if(opacityResult != 0) {
            opacity[0] = 1.0f;
        }

        float[] metalness = new float[1];
        // Metallic and roughness factors are looked up by their raw key strings.
        int resultMetalness = Assimp.aiGetMaterialFloatArray(mtl, "$mat.metallicFactor", Assimp.aiTextureType_NONE, 0, metalness, null);
        if(resultMetalness != 0) {
            metalness[0] = 0.04f;
        }

        float[] roughness = new float[1];
        int resultRoughness = Assimp.aiGetMaterialFloatArray(mtl, "$mat.roughnessFactor", Assimp.aiTextureType_NONE, 0, roughness, null);
        if(resultRoughness != 0) {
            roughness[0] = 0.5f;
        }

        if(loadTexture) {

            // One zeroed native string buffer is reused for all four texture lookups and freed
            // after the last one.
            AIString texturePath = AIString.calloc();

            // Only slot 0 of each texture type is read. A path without ':' is joined to folder, so
            // "tex/wood.png" under /work/models becomes /work/models/tex/wood.png on a
            // slash-separated system; a path with a drive letter is used as given.
            int hasAlbedo = Assimp.aiGetMaterialTexture(mtl, Assimp.aiTextureType_DIFFUSE, 0, texturePath, (IntBuffer) null,
                    null, null, null, null, null);
            if(hasAlbedo == 0) {
                String pathToImage = texturePath.dataString();

                if (!pathToImage.contains(":")) {
                    pathToImage = folder + File.separator + pathToImage;
                }

                Texture albedoMap = new Texture(pathToImage);
                // generate runs at once, so every texture found is created while the material is
                // built.
                albedoMap.generate();
                pbrMaterial.setAlbedoMap(albedoMap);
            }

            int hasNormal = Assimp.aiGetMaterialTexture(mtl, Assimp.aiTextureType_NORMALS, 0, texturePath, (IntBuffer) null,
                    null, null, null, null, null);
            if (hasNormal == 0) {
                String pathToImage = texturePath.dataString();

                if (!pathToImage.contains(":")) {
                    pathToImage = folder + File.separator + pathToImage;
                }
                Texture map = new Texture(pathToImage);
                map.generate();
                pbrMaterial.setNormalMap(map);
            }

            int hasMetallicMap = Assimp.aiGetMaterialTexture(mtl, Assimp.aiTextureType_METALNESS, 0, texturePath, (IntBuffer) null,
                    null, null, null, null, null);
            if (hasMetallicMap == 0) {
                String pathToImage = texturePath.dataString();

                if (!pathToImage.contains(":")) {
                    pathToImage = folder + File.separator + pathToImage;
                }
                Texture map = new Texture(pathToImage);
                map.generate();
                pbrMaterial.setMetalnessMap(map);
            }

            int hasRoughnessMap = Assimp.aiGetMaterialTexture(mtl, Assimp.aiTextureType_DIFFUSE_ROUGHNESS, 0, texturePath, (IntBuffer) null,
                    null, null, null, null, null);
            if (hasRoughnessMap == 0) {
                String pathToImage = texturePath.dataString();

                if (!pathToImage.contains(":")) {
                    pathToImage = folder + File.separator + pathToImage;
                }
                Texture map = new Texture(pathToImage);
                map.generate();
                pbrMaterial.setRoughnessMap(map);
            }
            texturePath.free();

        }

        pbrMaterial.setOpacity(opacity[0]);
        pbrMaterial.setRoughness(roughness[0]);
        pbrMaterial.setMetalness(metalness[0]);


        return pbrMaterial;
    }

    /**
     * attr is a bit mask of the vertex data present; a mesh with normals but no texture
     * coordinates gets POSITION | NORMAL, and the same mask goes to the Mesh so its layout matches
     * the vertices.
     */
    Mesh processMesh(AIMesh mesh, AIScene scene){
        List<Vertex> vertices = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        int attr = VertexAttributes.POSITION;
        if (mesh.mNormals() != null) {
            attr |= VertexAttributes.NORMAL;
        }

        if (mesh.mTextureCoords() != null) {
            attr |= VertexAttributes.TEXCOORDS;
        }

        for(int i = 0; i < mesh.mNumVertices(); i++){
            Vertex vertex = new Vertex();
            // vector is reused for position and normal, so each setter receives a fresh copy
            // instead of a shared object.
            Vector3f vector = new Vector3f();

            vector.x = mesh.mVertices().get(i).x();
            vector.y = mesh.mVertices().get(i).y();
            vector.z = mesh.mVertices().get(i).z();
            vertex.setPosition(new Vector3f(vector));


            if(mesh.mNormals() != null) {
                vector.x = mesh.mNormals().get(i).x();
                vector.y = mesh.mNormals().get(i).y();
                vector.z = mesh.mNormals().get(i).z();
                vertex.setNormal(new Vector3f(vector));
            }

            if(mesh.mTextureCoords() != null) {
                Vector2f uv = new Vector2f();
                // Only the first UV channel is read; if it is null the vertex still gets (0, 0).
                AIVector3D.Buffer uvs = mesh.mTextureCoords(0);
                if(uvs != null) {
                    uv.x = mesh.mTextureCoords(0).get(i).x();
                    uv.y = mesh.mTextureCoords(0).get(i).y();
                }
                vertex.setTextCoords(uv);
            }

            vertices.add(vertex);

        }

        // Faces are flattened in order; after Triangulate each holds three indices, so a mesh of 2
        // faces yields 6 indices.
        for(int i = 0; i< mesh.mNumFaces(); i++){
            AIFace face = mesh.mFaces().get(i);
            for(int j = 0; j < face.mNumIndices(); j++){
                indices.add(face.mIndices().get(j));
            }
        }

        // processMaterial runs once per mesh, so meshes that share a material index still get
        // separate material objects and textures.
        AIMaterial material = AIMaterial.create(scene.mMaterials().get(mesh.mMaterialIndex()));
        Material mtl = processMaterial(material);

        int[] indicesArray = new int[indices.size()];

        for(int i = 0; i < indices.size(); i++){
            indicesArray[i] = indices.get(i);
        }

        // Each mesh starts with an identity transform.
        return new Mesh(vertices.toArray(new Vertex[0]), indicesArray, GL11.GL_TRIANGLES, attr, mtl, new Matrix4f());
    }

    public List<Mesh> getMeshes() {
        return meshes;
    }

    public void setMeshes(List<Mesh> meshes) {
        this.meshes = meshes;
    }

    private void calculateModelTransform() {
        for(Mesh mesh : meshes) {
            mesh.calculateModelTransforms();
        }
    }

    /**
     * The first mesh's box is rebuilt as a new BoundingBox and every later box extends that new
     * one, not the first mesh's box. With no meshes the result is null.
     */
    public BoundingBox calculateBoundingBox() {
        BoundingBox bbox = null;
        for(Mesh mesh : meshes) {
            BoundingBox currentBox = mesh.calculateBoundingBox();
            if(bbox == null) {
                bbox = new BoundingBox(currentBox.getMin(), currentBox.getMax(), currentBox.getTransform());
            } else {
                bbox.extend(currentBox);
            }
        }
        return bbox;
    }

    public boolean isLoaded() {
        return loaded;
    }


    @Override
    public void dispose() {
        // Only the meshes are disposed; the list itself is kept.
        for(Mesh mesh : meshes) {
            mesh.dispose();
        }
    }

}
