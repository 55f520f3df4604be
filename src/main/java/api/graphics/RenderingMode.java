package api.graphics;

/**
 * How a model is drawn: faces, edges, or both.
 */
public enum RenderingMode {
    FACETS, // just the faces
    EDGES, // just the wired edges
    WIRED_FACETS // both edges and faces


}
