package unnamed;

/**
 * Top-Level Abstraction that represents a mesh
 *
 */
public abstract class AbstractMesh {

    /**
     * Reference to appearance
     */
    public AppearanceRef appearance;

    /**
     * Getting the amount of vertices the mesh can hold
     * @return the vertex capacity
     */
    public abstract int getVertexCount();

    /**
     * Sets positions starting at the given vertex index
     * @param i the first vertex index
     * @param p_ the positions
     */
    public abstract void setPositions(int i, short[] p_);

    /**
     * Adds triangles with optional normals, colours and texture coordinates
     * @param p_ positions
     * @param n_ normals
     * @param c_ colours
     * @param t_ texture coordinates
     * @return the index of the first added vertex, or -1
     */
    public abstract int addTriangles(short[] p_, short[] n_, byte[] c_, short[] t_);

    /**
     * Method to set the texture coordinate at the location
     * @param i the first vertex index
     * @param c_ the texture coordinates
     */
    public abstract void setTexCoords(int i, short[] c_);

    /**
     * Method to get the mesh buffers
     * @return the buffers
     */
    public abstract Object getBuffers();

    //-----------Frequent overrides-------------------

    /**
     * setting the entire buffer to the required positions
     * @param p_ the positions
     */
    public abstract void setAllPositions(short[] p_);

    /**
     * Setting the entire texture coordinates
     * @param c_ the texture coordinates
     */
    public abstract void setAllTexCoords(short[] c_);

    /**
     * Setting the colours
     * @param i the first vertex index
     * @param c_ the colours
     */
    public abstract void setColors(int i, byte[] c_);
}
