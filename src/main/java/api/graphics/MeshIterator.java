package api.graphics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This iterator will work only if the meshes of the object are already load. 
 * If the models mesh are lazy load, the init method needs to be called to force load and flat the meshes hierarchical structure.
 */
public class MeshIterator implements Iterator<Mesh>{

    private int index;
    private ArrayList<Mesh> flatList = new ArrayList<Mesh>();

    public MeshIterator(Object instance) {
        init(instance);
    }

    
    /**
    * Call this methods if mesh load is lazy. 
    */
    void init(Object iterable) {
        // Takes a snapshot: parts added later are missed until init runs again. Other types leave
        // the list empty.
        flatList.clear();
        index = 0;

        if(iterable instanceof ModelInstance) {
            for (Mesh mesh : ((ModelInstance)iterable).getMeshes()) {
                traverse(mesh);
            }
            return;
        }


        // For a Mesh, only its descendants are listed, not the mesh itself.
        if(iterable instanceof Mesh) {
            for (Mesh mesh : ((Mesh)iterable).parts) {
                traverse(mesh);
            }
            return;
        }

        if(iterable instanceof Model) {
            for (Mesh mesh : ((Model)iterable).getMeshes()) {
                traverse(mesh);
            }
            return;
        }
    
    }

    /**
     * Depth-first, each parent before its children.
     */
    public void traverse(Mesh mesh) {
        flatList.add(mesh);
        for (Mesh child : mesh.parts) {
            traverse(child);
        }
    }

    @Override
    public boolean hasNext() {
        if(index < flatList.size()) {
            return true;
        }
        return false;
    }

    /**
     * Past the end, ArrayList.get throws IndexOutOfBoundsException rather than
     * NoSuchElementException.
     */
    @Override
    public Mesh next() {
        return flatList.get(index++);
    }



}
