package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Implements the AbstractMesh by wrapping M3G's vertex and index buffers
 * This represents the mesh as a whole - look at AbstractMesh for definitions on some subsets
 *
 */
public final class MeshBuffer extends AbstractMesh {

    /**
     * The vertex positions
     */
    public VertexArray positions;
    public VertexArray normals;
    public VertexArray colors;
    public VertexArray texCoords;
    
    /**
     * The buffers key data
     */
    public Buffers buffers;
    /**
     * The texture scale
     */
    public float texScale = 1.0f;

    /**
     * Number of vertices already added
     */
    public int vertexCount;
    /**
     * Primitive Type (0 triangles, 1 quads)
     */
    public int primitiveType;
    /**
     * Maximum number of vertices
     */
    public int capacity;

    /**
     * Creates an empty mesh buffer
     * @param primitiveType the primitive type
     * @param appearance the appearance reference
     * @param capacity the maximum number of vertices
     */
    public MeshBuffer(int primitiveType, AppearanceRef appearance, int capacity) {
        // Capacity is in vertices, not triangles or quads.
        init(primitiveType, appearance, capacity);
    }

    /**
     * Constructor which allows for a mesh to be created from effect objects.
     * The capacity is set to the number of vertices in the effect's positions
     * @param part the effect
     * @param appearance the appearance reference
     */
    public MeshBuffer(MeshPart part, AppearanceRef appearance) {
        // Positions hold three shorts per vertex, so their length divided by three is the vertex
        // count, and the whole effect fills the buffer exactly.
        init(0, appearance, part.getVertices().length / 3);
        addTriangles(part.getVertices(), null, part.getColors(), part.getUvs());
    }

    /**
     * Sets up the buffers
     * @param primitiveType the primitive type
     * @param appearance the appearance reference
     * @param capacity the maximum number of vertices
     */
    private void init(int primitiveType, AppearanceRef appearance, int capacity) {

        this.primitiveType = primitiveType;
                
        setAppearance(appearance);
        //setup default texture scale
        int textureSize = 0;
        // The texture scale is divided by the larger side of texture 0 so that coordinates given
        // in texels map into the 0..1 range; a 64x32 texture gives a scale of 1/64.
        Appearance m3gAppearance = (Appearance) this.appearance.getData();
        if (m3gAppearance != null) {
            Texture2D texture = m3gAppearance.getTexture(0);

            if (texture != null) {
                textureSize 
                        = Math.max(texture.getImage().getWidth(),
                                texture.getImage().getHeight());
            }
        }
        if (textureSize > 0) {
            texScale /= textureSize;
        }
        //build the mesh
        this.capacity = capacity;
        buffers = new Buffers();
        buffers.vertexBuffer = new VertexBuffer();

        //strip lengths for the primitive type
        int[] stripLengths = null;
        if (primitiveType == 0) {
            // Each triangle is its own three-index strip; a capacity that is not a multiple of
            // three drops the leftover vertices from the index buffer.
            stripLengths = new int[capacity / 3];
            for (int i = 0; i < stripLengths.length; i++) {
                stripLengths[i] = 3;
            }
        } else if (primitiveType == 1) {
            // Quads are drawn as four-index strips, one strip per quad.
            stripLengths = new int[capacity / 4];
            for (int i = 0; i < stripLengths.length; i++) {
                stripLengths[i] = 4;
            }
        }
        buffers.indexBuffer
                = new TriangleStripArray(
                        0,
                        stripLengths);

        // Positions and texture coordinates are allocated up front with two-byte components;
        // normals and colours are created only when first supplied.
        positions = new VertexArray(capacity, 3, 2);
        texCoords = new VertexArray(capacity, 2, 2);

    }

    /**
     * method to setup triangles ready to be sent down the pipeline
     * @param positionData positions
     * @param normalData normals
     * @param colorData colours
     * @param texCoordData texture coordinates
     * @return the index of the first added vertex, or -1
     */
    public final int addTriangles(
            short[] positionData,
            short[] normalData,
            byte[] colorData,
            short[] texCoordData) {

        //test for positions
        if (positionData == null) {
            return -1;
        }
        //test if it goes above the max
        int count = positionData.length / 3;
        // All-or-nothing: a batch that would exceed capacity is rejected and vertexCount is left
        // unchanged.
        if (vertexCount + count > capacity) {
            return -1;
        }
        positions.set(vertexCount, count, positionData);
        buffers.vertexBuffer.setPositions(positions, 1, null);
        //test for normals
        final int x = 0, y = 1, z = 2;
        if (normalData != null) {
            if (normals == null) {
                normals = new VertexArray(capacity, 3, 2);
            }
            // Per-vertex normals, three shorts per vertex, are copied directly.
            if (normalData.length == count * 3) {
                normals.set(vertexCount, count, normalData);
            }
            // Per-face normals are expanded to every vertex of their face before being written.
            if (primitiveType == 0 && normalData.length == count
                    || primitiveType == 1 && normalData.length / 3 == count / 4) {
                int faceSize = primitiveType == 0 ? 3 : 4;
                short[] expanded = new short[normalData.length * faceSize];
                // One copy per vertex of the face, for example a quad's normal (a,b,c) becomes
                // a,b,c repeated four times in 12 shorts.
                for (int i = 0; i < expanded.length; i += 3 * faceSize) {
                    expanded[i + x] = normalData[i / faceSize + x];
                    expanded[i + y] = normalData[i / faceSize + y];
                    expanded[i + z] = normalData[i / faceSize + z];
                    expanded[i + x + 3] = normalData[i / faceSize + x];
                    expanded[i + y + 3] = normalData[i / faceSize + y];
                    expanded[i + z + 3] = normalData[i / faceSize + z];
                    expanded[i + x + 6] = normalData[i / faceSize + x];
                    expanded[i + y + 6] = normalData[i / faceSize + y];
                    expanded[i + z + 6] = normalData[i / faceSize + z];
                    if (faceSize == 4) {
                        expanded[i + x + 9] = normalData[i / faceSize + x];
                        expanded[i + y + 9] = normalData[i / faceSize + y];
                        expanded[i + z + 9] = normalData[i / faceSize + z];
                    }

                }
                normals.set(vertexCount, count, expanded);
            }
            buffers.vertexBuffer.setNormals(normals);

        }
        //test for colours
        if (colorData != null && (colorData.length * 3) == (positionData.length * 4)) {
            if (colors == null) {
                colors = new VertexArray(capacity, 4, 1);
            }
            colors.set(vertexCount, count, colorData);
            buffers.vertexBuffer.setColors(colors);
        }
        //test for texture coords
        if (texCoordData != null && (texCoordData.length / 2) == count) {
            texCoords.set(vertexCount, count, texCoordData);
            buffers.vertexBuffer.setTexCoords(0, texCoords, texScale, null);
        }
        // The return value is the index of the first vertex of this batch, for example 6 when
        // three were added after six.
        vertexCount += count;
        return vertexCount - count;

    }

    public final int getCapacity() {
        return capacity;
    }

    public final void setPositions(int i, short[] positionData) {
        setPositionsRange(i, positionData, positionData.length / 3);

    }

    private void setPositionsRange(int i, short[] positionData, int count) {
        try {
            positions.set(i, count, positionData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        buffers.vertexBuffer.setPositions(positions, 1, null);
    }

    public final void setTexCoords(int i, short[] texCoordData) {
        setTexCoordsRange(i, texCoordData, texCoordData == null ? 0 : texCoordData.length / 2);
    }

    private void setTexCoordsRange(int i, short[] texCoordData, int count) {
        if (texCoordData == null) {
            return;
        }
        texCoords.set(i, count, texCoordData);
        buffers.vertexBuffer.setTexCoords(0, texCoords, texScale, null);
    }

    public final Object getBuffers() {
        //return the peer object
        return buffers;
    }

    //stores the appearance reference
    private void setAppearance(AppearanceRef appearance) {
        this.appearance = null;
        this.appearance = appearance;
    }

    public final void setAllPositions(short[] positionData) {
        // The length limit is in shorts, three per vertex.
        if (positionData.length > capacity * 3) {
            return;
        }
        positions.set(
                0,
                positionData.length / 3,
                positionData);
        buffers.vertexBuffer.setPositions(positions, 1, null);

    }

    public final void setAllTexCoords(short[] texCoordData) {
        if (texCoordData == null) {
            return;
        }
        texCoords.set(
                0,
                texCoordData.length / 2,
                texCoordData);
        buffers.vertexBuffer.setTexCoords(0, texCoords, texScale, null);
    }

    public final void setColors(int i, byte[] colorData) {
        if (colorData == null) {
            return;
        }
        if (colors == null) {
            colors = new VertexArray(capacity, 4, 1);
        }
        colors.set(i, colorData.length / 4, colorData);
        buffers.vertexBuffer.setColors(colors);
    }

    public static class Buffers {

        /**
         * Data buffers
         */
        public VertexBuffer vertexBuffer;
        public IndexBuffer indexBuffer;

    }
}
