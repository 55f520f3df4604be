/*
 * Hierarchical mesh: a node holds optional GPU geometry plus child parts, each with local, model
 * and world matrices. The vertex constructor packs vertices into an interleaved buffer and uploads
 * it to a VAO/VBO/EBO. Transforms cascade down the parts, and draw, debug drawing and dispose all
 * recurse through them. Selection methods map a point into mesh space and search a triangle list
 * built lazily from the indices.
 */
package api.graphics;

import api.graphics.geometry.Edge;
import api.graphics.geometry.Quad;
import api.graphics.geometry.ShapeDrawer;
import api.graphics.geometry.Triangle;
import api.utils.MathUtilities;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL30;

public class Mesh implements IDisposable, IDrawable {
    /**
     * Primitive mode passed to glDrawElements; only GL_TRIANGLES lets getFaces build triangles, so
     * other modes give no faces for selection or silhouettes.
     */
    protected int type = GL30.GL_TRIANGLES;
    /**
     * Bit flags; position is always packed, while the NORMAL and TEXCOORDS bits each add
     * components to every vertex.
     */
    protected int attributes = VertexAttributes.POSITION;

    protected Vertex[] vertices;
    protected int[] indices;

    protected Material mtl;

    /**
     * Transform relative to the parent mesh.
     */
    protected final Matrix4f localTransform = new Matrix4f();
    /**
     * Product of the ancestors' model matrices and this local transform, filled by the parent's
     * calculateModelTransforms; selection uses its inverse.
     */
    protected final Matrix4f modelTransform = new Matrix4f();

    protected final Matrix4f inverseLocalTransform = new Matrix4f();
    /**
     * World matrix used as the "model" uniform and by the debug drawer; setTransform cascades it
     * to parts.
     */
    protected final Matrix4f transform = new Matrix4f();
    /**
     * GL object names, zero until setupMesh runs.
     */
    protected int VAO, VBO, EBO;
    public List<Mesh> parts = new ArrayList<Mesh>();
    private Vector3f[] corners;

    private List<Edge> silhouetteEdges; // computed the first time they are drawn

    // Face Selection
    private List<Triangle> faces = new ArrayList<Triangle>();

    // Volume Selection
    private BoundingBox boundingBox;

    /**
     * One drawer shared by every mesh, prepared again each time a mesh is constructed.
     */
    static ShapeDrawer drawer = new ShapeDrawer();

    /**
     * Container node without geometry: no buffers are created, and because this node's model
     * matrix is still identity, each part's model matrix becomes its own local transform.
     */
    public Mesh(Mesh... parts) {

        drawer.prepare();

        this.addParts(parts);
        this.calculateModelTransforms();
    }

    public Mesh(Vertex[] vertices, int[] indices, int type, int attrs, Material mtl, Matrix4f transform) {

        drawer.prepare();

        this.vertices = vertices;
        this.indices = indices;
        this.type = type;
        this.attributes = attrs;
        this.mtl = mtl;

        // The parts list is still empty here, so the cascade in setTransform only sets this node's
        // matrices.
        this.setTransform(transform);
        this.localTransform.set(transform);
        this.localTransform.invert(this.inverseLocalTransform);

        setupMesh();

    }

    /**
     * Interleaves per vertex: position, then normal, then texture coordinates when present.
     * Masking a flag gives its bit or zero, and min(...,1) turns that into a 0/1 multiplier. With
     * all three attributes that is 3+3+2 = 8 floats per vertex, so 100 vertices fill 800 floats.
     */
    protected float[] prepareVerticesData() {
        int c = 0;
        int hasNormal = Math.min(attributes & VertexAttributes.NORMAL, 1);
        int hasTexCoords = Math.min(attributes & VertexAttributes.TEXCOORDS, 1);

        int component = 3 + 3 * hasNormal + 2 * hasTexCoords;

        float[] buffer = new float[component * vertices.length];
        for (Vertex vertex : vertices) {
            buffer[c++] = vertex.getPosition().x;
            buffer[c++] = vertex.getPosition().y;
            buffer[c++] = vertex.getPosition().z;
            if (hasNormal > 0) {
                buffer[c++] = vertex.getNormal().x;
                buffer[c++] = vertex.getNormal().y;
                buffer[c++] = vertex.getNormal().z;
            }
            if (hasTexCoords > 0) {
                buffer[c++] = vertex.getTextCoords().x;
                buffer[c++] = vertex.getTextCoords().y;
            }

        }

        return buffer;
    }
    /**
     * Needs a current GL context; does nothing for containers whose vertices are null.
     */
    public void setupMesh() {

        if(vertices == null)
            return;

        VAO = GL30.glGenVertexArrays();
        VBO = GL30.glGenBuffers();
        EBO = GL30.glGenBuffers();

        // The VAO is bound first so the element buffer binding and the attribute pointers below
        // are recorded in it; it is unbound only at the end.
        GL30.glBindVertexArray(VAO);
        // Load data into vertex buffers

        float[] verticesData = prepareVerticesData();

        GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, VBO);
        GL30.glBufferData(GL30.GL_ARRAY_BUFFER, verticesData, GL30.GL_STATIC_DRAW);

        GL30.glBindBuffer(GL30.GL_ELEMENT_ARRAY_BUFFER, EBO);
        GL30.glBufferData(GL30.GL_ELEMENT_ARRAY_BUFFER, indices, GL30.GL_STATIC_DRAW);
        
        int hasNormal = Math.min(attributes & VertexAttributes.NORMAL, 1);
        int hasTexCoords = Math.min(attributes & VertexAttributes.TEXCOORDS, 1);
        // Stride in bytes, e.g. 8 floats × 4 = 32 when normals and texture coordinates are both
        // present.
        int vertexSize = (3 + 3 * hasNormal + 2 * hasTexCoords) * Float.BYTES;
        
        int attrIndex = 0;
        int offset = 0;

        GL30.glEnableVertexAttribArray(attrIndex);
        GL30.glVertexAttribPointer(attrIndex++, 3, GL30.GL_FLOAT, false, vertexSize, offset);
        // Offset is counted in floats and scaled to bytes when passed, so normals start at byte 12
        // and texture coordinates at byte 24 in that layout.
        offset += 3;

        if(hasNormal > 0) {
            GL30.glEnableVertexAttribArray(attrIndex);
            GL30.glVertexAttribPointer(attrIndex++, 3, GL30.GL_FLOAT, false, vertexSize, offset * Float.BYTES);
            offset += 3;

        }

        if(hasTexCoords > 0) {
            GL30.glEnableVertexAttribArray(attrIndex);
            // Texture coordinates take location 1 without normals and 2 with them; shader inputs
            // must match.
            GL30.glVertexAttribPointer(attrIndex, 2, GL30.GL_FLOAT, false, vertexSize, offset * Float.BYTES);
        }

        GL30.glBindVertexArray(0);

    } 

    @Override
    public void draw(Shader shader, Camera camera) {

        // Only meshes with indices issue a draw call; containers just recurse into their parts.
        if (indices != null) {
            shader.setMat4("model", this.transform);

            // JOML normal() yields the inverse transpose of the upper 3×3, keeping normals
            // perpendicular under non-uniform scale.
            Matrix4f normalMat = new Matrix4f(this.transform).normal();
            shader.setMat3("normal", normalMat.get3x3(new Matrix3f()));
            // The material must be a PbrMaterial, or the cast throws.
            shader.bindMaterial((PbrMaterial)this.mtl);
            GL30.glBindVertexArray(this.VAO);
            GL30.glDrawElements(type, indices.length, GL30.GL_UNSIGNED_INT, 0);
            GL30.glBindVertexArray(0);
        }
        if (this.parts != null) {
            for (Mesh part: parts) {
                part.draw(shader, camera);
            }
        }
    }

    @Override
    public void drawVertices(Camera camera) {

        if (this.vertices != null) {
            drawer.begin(camera);
            drawer.drawPoints(this.getCorners(), 6.0f, new Vector3f(1.0f, 1.0f, 0.0f), this.transform);
            drawer.end();
        }

        if (this.parts != null) {
            for (Mesh part: parts) {
                part.drawVertices(camera);
            }
        }
        
    }

    @Override
    public void drawSilhouette(Camera camera) {

        // Edges are computed once on first use and then reused.
        if(silhouetteEdges == null) calculateSilhouetteEdges();
        if(this.indices != null && silhouetteEdges != null && camera != null) {

            ArrayList<Vector3f> lines = new ArrayList<Vector3f>();
            // Edges are flattened to endpoint pairs, v0 then v1, as the line list expects, and
            // drawn one pixel wide in black with the world matrix.
            Vector3f  black = new Vector3f(0, 0, 0);
            for (Edge edge : this.silhouetteEdges) {
                lines.add(edge.getV0());
                lines.add(edge.getV1());
            }

            drawer.begin(camera);
            drawer.drawLines(lines.toArray(new Vector3f[0]), 1.0f, black, this.transform);
            drawer.end();

        }

        if(this.parts != null) {

            for (Mesh part : parts) {
                part.drawSilhouette(camera);
            }
            
        }
    }

    /**
     * Each part's world matrix becomes this world matrix times its local one, recursively down the
     * tree.
     */
    public void calculateTransforms() {
        for (Mesh part : this.parts) {
            part.setTransform(new Matrix4f(this.transform).mul(part.getLocalTransform()));
            part.calculateTransforms();
        }
    }

    /**
     * JOML mul with a destination writes parent model × part local into the part's own model
     * matrix without changing this one.
     */
    public void calculateModelTransforms() {
        for (Mesh part : this.parts) {
            this.getModelTransform().mul(part.getLocalTransform(), part.getModelTransform());
            part.calculateModelTransforms();
        }
    }

    
  
    /**
     * Maps the point by the inverse local transform only, then tests this mesh's triangles. On a
     * miss it passes the already-mapped point to the parts, so each level removes its own local
     * transform. The first hit, depth first, is tagged with the model matrix by reference.
     */
    public Triangle selectFace(Vector3f modelPoint) {

        Vector4f v4 = new Vector4f(modelPoint, 1);

        v4 = v4.mul(new Matrix4f(this.localTransform).invert());
        Vector3f meshPoint = new Vector3f(v4.x, v4.y, v4.z);

        for (Triangle triangle : this.getFaces()) {
            if (triangle.contains(meshPoint)) {
                triangle.transform = this.modelTransform;
                return triangle;
            }

        }

        for (Mesh part : this.parts) {

            Triangle selection = part.selectFace(meshPoint);
            if(selection != null)
             return selection;

        }

        return null;

    }

    /**
     * Maps the point by the inverse model matrix, finds the first triangle containing it, and
     * grows a region of adjacent, similarly facing triangles from it. Parts receive the original
     * point because each applies its own full inverse. Returns null when nothing is hit.
     */
    public List<Triangle> selectFaces(Vector3f modelPoint) {

        Vector4f v4 = new Vector4f(modelPoint, 1);
        v4 = v4.mul(new Matrix4f(this.modelTransform).invert());
        Vector3f meshPoint = new Vector3f(v4.x, v4.y, v4.z);

        // Works on a copy because the growth removes faces from the search space; this mesh's
        // cached faces stay intact.
        List<Triangle> space = new ArrayList<Triangle>(this.getFaces());
        for (Triangle triangle : space) {
            if (triangle.contains(meshPoint)) {
                List<Triangle> triangles = new ArrayList<Triangle>();
                triangles.add(triangle);

                // Removing during the for-each is followed at once by a return, so iteration never
                // resumes.
                space.remove(triangle);
                triangles = MeshUtils.selectAdjacentFace(triangles, space);

                for (Triangle face : triangles) {
                    face.transform = this.modelTransform;
                }
                
                return triangles;
            }
        }


        for (Mesh part : this.parts) {

            List<Triangle> selection = part.selectFaces(modelPoint);
            if(selection != null)
                return selection;
        }

        return null;
    }

    public Quad selectQuad(Triangle face) {
        Vector3f normal = face.getNormal();
        ArrayList<Triangle> faces = new ArrayList<Triangle>();

        float epsilon = 0.001f;

        // Find the faces with similar normals 
        for (Triangle candidate : this.getFaces()) {

            float com = Math.abs(candidate.getNormal().dot(normal) - 1);

            if(com < epsilon) {
                faces.add(candidate);
            }
        }

        Edge[] edges = face.getEdges();
        List<Edge> outerEdges = new ArrayList<Edge>();

        for (Triangle neighbor : faces) {

            for (Edge edge : neighbor.getEdges()) {
                for (Edge edge2 : edges) {
                    if(edge2.equals(edge)) {
                    }
                }
            }
        }

        return null;
    }

    // GETTERS AND SETTERS
    public Vector3f[] getCorners() {
        // Built once from the vertices present on the first call and reused afterwards.
        if(corners == null) {
            corners = new Vector3f[this.vertices.length];
            int c = 0;
            for (Vertex vertex : this.vertices) {
                corners[c++] = vertex.getPosition();
            }
        }

        return corners;
    }

    public List<Triangle> getFaces() {
        if(indices != null) {
            // The list is built only when empty; each run of three indices becomes one triangle
            // with copied positions in mesh space, e.g. indices {0,1,2,2,3,0} give (v0,v1,v2) and
            // (v2,v3,v0). The index count must be a multiple of three.
            if(this.faces == null || this.faces.isEmpty())
                if(indices != null )
                    if(this.type == GL30.GL_TRIANGLES) {
                        for (int i = 0; i < indices.length; i+=3) {
                            Vector3f v0 = new Vector3f(this.vertices[indices[i]].getPosition());
                            Vector3f v1 = new Vector3f(this.vertices[indices[i+1]].getPosition());
                            Vector3f v2 = new Vector3f(this.vertices[indices[i+2]].getPosition());
                            this.faces.add(new Triangle(v0, v1, v2));
                        }
                    }
        } else this.faces = new ArrayList<Triangle>();
        // A mesh without indices gets a fresh empty list instead.
        return faces;

    }

    /**
     * Boxes this mesh's own vertex positions in its model frame, then merges each part's box. If
     * this node has no vertices, the first part's box is copied before the rest are merged. Every
     * part must have vertices or parts of its own, since a null box from a part cannot be merged.
     */
    public BoundingBox calculateBoundingBox() {
        if(this.vertices != null) {
            List<Vector3f> positions = new ArrayList<Vector3f>();
            for (Vertex vertex : this.vertices) {
                positions.add(vertex.getPosition());
            }
            
            Vector3f[] boundaries = MathUtilities.getBoundaries(positions.toArray(new Vector3f[0]));
            this.boundingBox = new BoundingBox(boundaries[0], boundaries[1], modelTransform);
        }
    
        for (Mesh part : parts) {
            BoundingBox bbox = part.calculateBoundingBox();
            if(this.boundingBox == null) 
                this.boundingBox = new BoundingBox(bbox.getMin(), bbox.getMax(), bbox.getTransform());
            else
                this.boundingBox.extend(bbox);
        }

        return boundingBox;
    }


    /**
     * Keeps an edge when no other face sharing it is within 5° of the first face's normal, or
     * nearly opposite to it because the absolute dot is used. Edges with only one face always
     * stay. For a quad of two coplanar triangles, the dot on the shared diagonal is 1 > cos 5° ≈
     * 0.996, so only the four border edges remain.
     */
    public void calculateSilhouetteEdges() {

        silhouetteEdges = new ArrayList<Edge>();
    
        for (Triangle triangle : this.getFaces()) {
            for (Edge edge: triangle.getEdges()) {
                
                // Skips edges already kept, as judged by Edge.equals, so an edge shared by two
                // faces is listed once.
                if(silhouetteEdges.contains(edge))
                    continue;
    
                List<Triangle> triangles = findFacesByEdge(edge);
                boolean silhouette = true;
                float thresh = (float) Math.cos(Math.toRadians(5));
                if(triangles.size() > 1) {
                    Vector3f normal = triangles.get(0).getNormal();
                    for (int i = 1; i < triangles.size(); i++) {
                        Vector3f current = triangles.get(i).getNormal();
                        float dotProd = normal.dot(current);
                        if( Math.abs(dotProd) > thresh) {
    
                            silhouette = false;
                            break;
                        }        
                    }            
                }
    
                if (silhouette) silhouetteEdges.add(edge);
                
            }
            
        }
    
    }

    /**
     * Reads the faces field directly, so getFaces must already have filled it, as
     * calculateSilhouetteEdges does before calling this.
     */
    private List<Triangle> findFacesByEdge(Edge edge) {
        return faces.stream().filter(face -> {
            boolean accept = false;
            for (Edge edgeX : face.getEdges()) {
                if(edgeX.equals(edge))  {
                    accept = true;
                    break;
                }
            }
            return accept;
        }).toList();
    }

   

    public void addPart(Mesh part) {
        this.parts.add(part);
    }

    public void addParts(Mesh... parts) {
        for (Mesh part : parts) {
            this.parts.add(part);
        }
    }

    public Vertex[] getVertices() {
        return vertices;
    }

    public void setVertices(Vertex[] vertices) {
        this.vertices = vertices;
    }

    /**
     * @return Matrix4f return the localTransform
     */
    public Matrix4f getLocalTransform() {
        return localTransform;
    }

    /**
     * @param localTransform the localTransform to set
     */
    public void setLocalTransform(Matrix4f localTransform) {

        this.localTransform.set(localTransform);

    }

    /**
     * @return Matrix4f return the transform
     */
    public Matrix4f getTransform() {
        return transform;
    }

    /**
     * Copies the given matrix, then recomputes every part's world matrix from it.
     */
    public void setTransform(Matrix4f transform) {    
        this.transform.set(transform);
        transform.invert(this.inverseLocalTransform);

        this.calculateTransforms();
    }

    public Matrix4f getModelTransform() {
        return modelTransform;
    }

   

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    /**
     * @return List<Mesh> return the parts
     */
    public List<Mesh> getParts() {
        return parts;
    }

    /**
     * @param parts the parts to set
     */
    public void setParts(List<Mesh> parts) {
        this.parts = parts;
    }

    public Material getMtl() {
        return mtl;
    }

    /**
     * The same Material instance is assigned to the whole subtree.
     */
    public void setMtl(Material mtl) {
        this.mtl = mtl;
        for (Mesh part : this.parts) {
            part.setMtl(mtl);
        }
    }

    /**
     * Frees the material and its textures, then this mesh's GL objects, then every part
     * recursively; containers delete their zero names.
     */
    @Override
    public void dispose() {
        if (mtl != null)
            mtl.dispose();
        GL30.glDeleteBuffers(new int[] {this.VBO, this.EBO});
        GL30.glDeleteVertexArrays(this.VAO);
        for (Mesh part : parts) {
            part.dispose();
        }
    }

    public boolean contains(Vector3f modelPoint) {
        return false;
    }

    /**
     * Outlines this mesh's triangles two pixels wide with the world matrix, then recurses into
     * parts.
     */
    public void drawFaces(Camera camera, Vector3f color) {

        drawer.begin(camera);
        drawer.drawTrianglesOutlined(this.getFaces().toArray(new Triangle[0]), 2.0f, this.transform, color);
        drawer.end();

        if (this.parts != null) {
            for (Mesh part: parts) {
                part.drawFaces(camera, color);
            }
        }

    }


    /**
     * Returns the corner closest to the given point, within a tolerance derived from the bounding box size.
     * @param modelPoint the point to check, transformed by the inverse model transform
     * @return the closest corner, or null if none is close enough
     */
    public Vector3f selectVertex(Vector3f modelPoint) {

        // The point is mapped by the inverse model matrix, the same frame as the corners.
        Vector4f v4 = new Vector4f(modelPoint, 1);
        v4 = v4.mul(new Matrix4f(this.modelTransform).invert());

        Vector3f meshPoint = new Vector3f(v4.x, v4.y, v4.z);

        Vector3f[] corners = this.getCorners(); 

        // Tolerance is a tenth of the box diagonal, e.g. size (3,4,0) gives 0.5, so
        // calculateBoundingBox must have run first. The nearest corner within that distance wins,
        // and the returned vector is the cached corner itself.
        float epsilon = boundingBox.getSize().length()/10;
        Vector3f selection = null;
        float minDst = Float.MAX_VALUE;

        for (int i = 0; i < this.getCorners().length; i++) {
            float currentDst = meshPoint.distance(corners[i]);
            if(currentDst < epsilon && currentDst < minDst) {
                selection = corners[i];
                minDst = currentDst;
            }
        }

        return selection;
    }
}
