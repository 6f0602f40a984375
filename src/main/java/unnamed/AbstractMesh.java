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
    public abstract int getCapacity();

    /**
     * Sets positions starting at the given vertex index
     * @param i the first vertex index
     * @param positionData the positions
     */
    public abstract void setPositions(int i, short[] positionData);

    /**
     * Adds triangles with optional normals, colours and texture coordinates
     * @param positionData positions
     * @param normalData normals
     * @param colorData colours
     * @param texCoordData texture coordinates
     * @return the index of the first added vertex, or -1
     */
    public abstract int addTriangles(short[] positionData, short[] normalData, byte[] colorData, short[] texCoordData);

    /**
     * Method to set the texture coordinate at the location
     * @param i the first vertex index
     * @param texCoordData the texture coordinates
     */
    public abstract void setTexCoords(int i, short[] texCoordData);

    /**
     * Method to get the mesh buffers
     * @return the buffers
     */
    public abstract Object getBuffers();

    //-----------Frequent overrides-------------------

    /**
     * setting the entire buffer to the required positions
     * @param positionData the positions
     */
    public abstract void setAllPositions(short[] positionData);

    /**
     * Setting the entire texture coordinates
     * @param texCoordData the texture coordinates
     */
    public abstract void setAllTexCoords(short[] texCoordData);

    /**
     * Setting the colours
     * @param i the first vertex index
     * @param colorData the colours
     */
    public abstract void setColors(int i, byte[] colorData);
}
