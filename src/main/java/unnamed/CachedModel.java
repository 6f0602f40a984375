package unnamed;

import java.util.Hashtable;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * Model node loaded from an m3g file. Loaded files are cached per path.
 */
public final class CachedModel extends ModelHolder {

    // m3g files by path
    public static Hashtable cache = new Hashtable();

    public Node node;

    /**
     * Load model with specific node from m3g file.
     * Reuses cache if already loaded.
     *
     * @param path m3g path
     * @param nodeName Node name in the xml index
     */
    public CachedModel(String path, String nodeName) {
        loadNode(path, nodeName);
    }

    private void loadNode(String path, String nodeName) {
        // Keyed by path, one ModelFile is shared by every model from the same file, and it is
        // never removed.
        ModelFile modelFile = (ModelFile) cache.get(path);
        if (modelFile == null) {
            modelFile = new ModelFile(path);
            cache.put(path, modelFile);
            "load m3g file-> ".concat(String.valueOf(path));
        }

        // Node id for name
        int index = modelFile.findIndex(nodeName);
        // An unknown name leaves node null.
        if (index < 0) {
            return;
        }

        if (modelFile.world == null) {
            return;
        }
        try {
            // The id comes from the xml index and is looked up with World.find, so the node must
            // lie under the World.
            node = (Node) modelFile.world.find(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Object getNode() {
        return node;
    }

    /**
     * Replace the appearance and apply it to the mesh's first submesh.
     *
     * @param appearance Appearance holder
     */
    public final void setAppearance(AppearanceRef appearance) {
        // The appearance is stored even if applying it fails, for example when the node is not a
        // Mesh.
        this.appearance = null;
        this.appearance = appearance;
        try {
            ((Mesh) node).setAppearance(0, (Appearance) this.appearance.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Objects of one m3g file with the node index read from its xml file.
     */
    private static final class ModelFile {
        // Names from the xml index to node ids (texture entries keep their string)
        public Hashtable index = new Hashtable();

        // Loaded objects
        private Object3D[] objects;
        // Last World among the loaded objects
        public World world;

        ModelFile(String path) {
            // m3g file
            try {
                objects = Loader.load(path);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Search from the end for a World
            for (int i = objects.length - 1; i >= 0; i--) {
                if (objects[i] instanceof World) {
                    world = (World) objects[i];
                    break;
                }
            }
            // For example, "car.m3g" reads its index from "car.xml". The path must contain a '.'.
            parseIndex(path.substring(0, path.lastIndexOf('.')) + ".xml");
        }

        public final int findIndex(String name) {
            int idx = -1;
            Integer id = (Integer) this.index.get(name);
            if (id != null) {
                idx = id.intValue();
            }
            return idx;
        }

        // Index file
        private void parseIndex(String indexPath) {
            LangParser parser = new LangParser();
            String[] lines = parser.parse(indexPath);
            // Lines are read as name/value pairs; an odd trailing line is ignored.
            int count = lines.length / 2;
            for (int i = 0; i < count; i++) {
                // Only "texture" entries keep a String value. findIndex casts to Integer, so it
                // must not be asked for "texture".
                if (lines[i * 2].equals("texture")) {
                    index.put(lines[i * 2], lines[i * 2 + 1]);
                } else {
                    // A non-numeric value throws NumberFormatException out of the constructor.
                    Integer id = new Integer(Integer.parseInt(lines[i * 2 + 1]));
                    this.index.put(lines[i * 2], id);
                }
            }
        }
    }
}
