/*
 * Region growing over triangles. selectAdjacentFace repeatedly takes the outer edges of the
 * current selection and absorbs neighbouring triangles from a search space that face roughly the
 * same way as the seed. findOuterEdges supplies the border of the selection on each pass.
 */
package api.graphics;

import api.graphics.geometry.Edge;
import api.graphics.geometry.Triangle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joml.Vector3f;

public class MeshUtils {

    /**
     * Mutates both lists: matches are appended to faces and removed from space. Recursion
     * continues while a pass adds something and space is non-empty. faces must be non-empty, since
     * its first element is the reference normal.
     */
    public static List<Triangle> selectAdjacentFace(List<Triangle> faces, List<Triangle> space) {

        boolean stop = true;
        // Get outer edges

        List<Edge> outerEdges = findOuterEdges(faces);
        for (Triangle face : space) {
            // Skips candidates whose unit normal has a dot product below 0.8 with the seed's,
            // about 37°.
            if(Math.abs(face.getNormal().normalize().dot(faces.get(0).getNormal().normalize())-1) > 0.2f) continue;
            for (Edge edgeX : face.getEdges()) {
                if(outerEdges.contains(edgeX) && !faces.contains(face)) {
                    faces.add(face);
                    stop = false;
                }
            }
        }

        space.removeAll(faces);
        stop |= space.isEmpty();
        if(!stop) 
            return selectAdjacentFace(faces, space);
        
        return faces;

    }

    /**
     * Each edge is compared only with later triangles, so the first copy of a shared edge lands in
     * sharedEdges and the later copy in outerEdges. The final removeAll drops those later copies,
     * leaving edges that belong to one triangle only.
     */
    public static List<Edge> findOuterEdges(List<Triangle> triangles) {

        ArrayList<Edge> outerEdges = new ArrayList<Edge>();
        ArrayList<Edge> sharedEdges = new ArrayList<Edge>();
        // For each triangle in the list
        for (int i = 0; i < triangles.size(); i++) {
            // For each edge of this triangle 
            for (Edge edgeX : triangles.get(i).getEdges()) {

                boolean shared = false;
                // Find the other triangles that shares a border with edge 
                for (int j = i+1; j < triangles.size(); j++) {

                    List<Edge> otherEdges = Arrays.asList( triangles.get(j).getEdges() );
                    if(otherEdges.contains(edgeX)) {
                        shared = true;
                        break;    
                    }

                }

                if(shared)
                    sharedEdges.add(edgeX);
                else
                    outerEdges.add(edgeX);
            }
        }

        outerEdges.removeAll(sharedEdges);
        return outerEdges;
    
    }
    
    // Testcases
    public static void main(String... args) {

        // Two triangles on a unit square in the y = 0 plane share the v0–v2 diagonal, and their
        // outer edges are printed.
        Vector3f v0 = new Vector3f();
        Vector3f v1 = new Vector3f(1, 0, 0);
        Vector3f v2 = new Vector3f(1, 0, 1);
        Vector3f v3 = new Vector3f(0, 0, 1);

        Triangle tr = new Triangle(v0, v1, v2);
        Triangle tr2 = new Triangle(v3, v0, v2);
        ArrayList<Triangle> mesh = new ArrayList<Triangle>();
        mesh.add(tr2);
        mesh.add(tr);

        List<Edge> outer = MeshUtils.findOuterEdges(mesh);
        System.out.println(outer);
    }

}
