package api.graphics;

// the attributes a mesh's vertices carry, as bit flags
public class VertexAttributes {
    public static final int POSITION = 1;
    public static final int NORMAL = 2;
    public static final int TEXCOORDS = 4;
}
