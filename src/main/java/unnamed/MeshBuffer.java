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
     * @param p_ the effect
     * @param appearance the appearance reference
     */
    public MeshBuffer(MeshPart p_, AppearanceRef appearance) {
        // Positions hold three shorts per vertex, so their length divided by three is the vertex
        // count, and the whole effect fills the buffer exactly.
        init(0, appearance, p_.getVertices().length / 3);
        addTriangles(p_.getVertices(), null, p_.getColors(), p_.getUvs());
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
        int min_ = 0;
        // The texture scale is divided by the larger side of texture 0 so that coordinates given
        // in texels map into the 0..1 range; a 64x32 texture gives a scale of 1/64.
        Appearance app_ = (Appearance) this.appearance.getData();
        if (app_ != null) {
            Texture2D tex_ = app_.getTexture(0);

            if (tex_ != null) {
                min_ 
                        = Math.max(tex_.getImage().getWidth(),
                                tex_.getImage().getHeight());
            }
        }
        if (min_ > 0) {
            texScale /= min_;
        }
        //build the mesh
        this.capacity = capacity;
        buffers = new Buffers();
        buffers.vertexBuffer = new VertexBuffer();

        //strip lengths for the primitive type
        int[] s_ = null;
        if (primitiveType == 0) {
            // Each triangle is its own three-index strip; a capacity that is not a multiple of
            // three drops the leftover vertices from the index buffer.
            s_ = new int[capacity / 3];
            for (int i = 0; i < s_.length; i++) {
                s_[i] = 3;
            }
        } else if (primitiveType == 1) {
            // Quads are drawn as four-index strips, one strip per quad.
            s_ = new int[capacity / 4];
            for (int i = 0; i < s_.length; i++) {
                s_[i] = 4;
            }
        }
        buffers.indexBuffer
                = new TriangleStripArray(
                        0,
                        s_);

        // Positions and texture coordinates are allocated up front with two-byte components;
        // normals and colours are created only when first supplied.
        positions = new VertexArray(capacity, 3, 2);
        texCoords = new VertexArray(capacity, 2, 2);

    }

    /**
     * method to setup triangles ready to be sent down the pipeline
     * @param p_ positions
     * @param n_ normals
     * @param c_ colours
     * @param t_ texture coordinates
     * @return the index of the first added vertex, or -1
     */
    public final int addTriangles(
            short[] p_,
            short[] n_,
            byte[] c_,
            short[] t_) {

        //test for positions
        if (p_ == null) {
            return -1;
        }
        //test if it goes above the max
        int s_ = p_.length / 3;
        // All-or-nothing: a batch that would exceed capacity is rejected and vertexCount is left
        // unchanged.
        if (vertexCount + s_ > capacity) {
            return -1;
        }
        positions.set(vertexCount, s_, p_);
        buffers.vertexBuffer.setPositions(positions, 1, null);
        //test for normals
        final int z_ = 0, y_ = 1, x_ = 2;
        if (n_ != null) {
            if (normals == null) {
                normals = new VertexArray(capacity, 3, 2);
            }
            // Per-vertex normals, three shorts per vertex, are copied directly.
            if (n_.length == s_ * 3) {
                normals.set(vertexCount, s_, n_);
            }
            // Per-face normals are expanded to every vertex of their face before being written.
            if (primitiveType == 0 && n_.length == s_
                    || primitiveType == 1 && n_.length / 3 == s_ / 4) {
                int v_ = primitiveType == 0 ? 3 : 4;
                short[] s1_ = new short[n_.length * v_];
                // One copy per vertex of the face, for example a quad's normal (a,b,c) becomes
                // a,b,c repeated four times in 12 shorts.
                for (int i = 0; i < s1_.length; i += 3 * v_) {
                    s1_[i + z_] = n_[i / v_ + z_];
                    s1_[i + y_] = n_[i / v_ + y_];
                    s1_[i + x_] = n_[i / v_ + x_];
                    s1_[i + z_ + 3] = n_[i / v_ + z_];
                    s1_[i + y_ + 3] = n_[i / v_ + y_];
                    s1_[i + x_ + 3] = n_[i / v_ + x_];
                    s1_[i + z_ + 6] = n_[i / v_ + z_];
                    s1_[i + y_ + 6] = n_[i / v_ + y_];
                    s1_[i + x_ + 6] = n_[i / v_ + x_];
                    if (v_ == 4) {
                        s1_[i + z_ + 9] = n_[i / v_ + z_];
                        s1_[i + y_ + 9] = n_[i / v_ + y_];
                        s1_[i + x_ + 9] = n_[i / v_ + x_];
                    }

                }
                normals.set(vertexCount, s_, s1_);
            }
            buffers.vertexBuffer.setNormals(normals);

        }
        //test for colours
        if (c_ != null && (c_.length * 3) == (p_.length * 4)) {
            if (colors == null) {
                colors = new VertexArray(capacity, 4, 1);
            }
            colors.set(vertexCount, s_, c_);
            buffers.vertexBuffer.setColors(colors);
        }
        //test for texture coords
        if (t_ != null && (t_.length / 2) == s_) {
            texCoords.set(vertexCount, s_, t_);
            buffers.vertexBuffer.setTexCoords(0, texCoords, texScale, null);
        }
        // The return value is the index of the first vertex of this batch, for example 6 when
        // three were added after six.
        vertexCount += s_;
        return vertexCount - s_;

    }

    /**
     * This returns the allocated capacity, not the number of vertices added.
     */
    public final int getVertexCount() {
        return capacity;
    }

    public final void setPositions(int i, short[] p_) {
        setPositionsRange(i, p_, p_.length / 3);

    }

    private void setPositionsRange(int i, short[] p_, int l_) {
        try {
            positions.set(i, l_, p_);
        } catch (Exception e_) {
            e_.printStackTrace();
        }
        buffers.vertexBuffer.setPositions(positions, 1, null);
    }

    public final void setTexCoords(int i, short[] c_) {
        setTexCoordsRange(i, c_, c_ == null ? 0 : c_.length / 2);
    }

    private void setTexCoordsRange(int i, short[] c_, int l_) {
        if (c_ == null) {
            return;
        }
        texCoords.set(i, l_, c_);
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

    public final void setAllPositions(short[] p_) {
        // The length limit is in shorts, three per vertex.
        if (p_.length > capacity * 3) {
            return;
        }
        positions.set(
                0,
                p_.length / 3,
                p_);
        buffers.vertexBuffer.setPositions(positions, 1, null);

    }

    public final void setAllTexCoords(short[] c_) {
        if (c_ == null) {
            return;
        }
        texCoords.set(
                0,
                c_.length / 2,
                c_);
        buffers.vertexBuffer.setTexCoords(0, texCoords, texScale, null);
    }

    public final void setColors(int i, byte[] c_) {
        if (c_ == null) {
            return;
        }
        if (colors == null) {
            colors = new VertexArray(capacity, 4, 1);
        }
        colors.set(i, c_.length / 4, c_);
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
