/*
 * Enumerates seven selection modes, from vertices through faces and parts up to objects.
 */
package api.graphics;

public enum SelectionMode {
    VERTICES, EDGES, SILHOUETTE,POLY, FACES, PARTS, OBJECTS
}
