/*
 * Loads one level's geometry from resource streams when constructed. It first reads a shared table
 * of collision shapes grouped per tile, then the level file. That file holds bounds, ground meshes
 * placed by 3x3 matrices, path objects with points, named city meshes, trigger stages with their
 * models, and per-tile rows. Ground objects get normalized edge directions from their predecessor
 * point, and in low-memory mode the city meshes are dropped. Read errors are printed and leave the
 * remaining arrays unset, and the accessors index straight into the arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Level2
{
    /**
     * One path object: meshIndex selects an entry of groundMeshes, point is the fixed-point
     * position, and edge is the unit direction from the previous object's point.
     */
    public static final class MapCell
    {

        public short meshIndex;
        public short x;
        public short y;
        public short param;
        public Vec2 point;
        public Vec2 edge;

        public MapCell()
        {
            point = new Vec2();
            edge = new Vec2();
        }
    }

    /**
     * One collision shape; points is filled only for type 0, as fixed-point values.
     */
    public static final class CollideData
    {

        public short id;
        public byte type;
        public byte flags;
        public int points[];

        public CollideData()
        {
            flags = 0;
        }
    }

    /**
     * One stage entry of a trigger. model stays null when low memory skips model creation.
     */
    public static final class Trigger
    {

        public short meshIndex;
        public MeshPart model;
        public short posX;
        public short posY;
        public short posZ;

        public Trigger()
        {
        }
    }


    private MeshData groundMeshes[];
    private CollideData groundCollide[][];
    public MeshPart groundModels[];
    public MapCell objects[];
    public short bounds[];
    public Trigger triggers[][];
    private MeshData cityMeshes[];
    private CollideData cityCollide[][];
    public MeshPart cityModels[];
    private CollideData tileCollide[][];
    public short startPoints[][];

    /**
     * The order of reads must match the file layout exactly, since every section follows the
     * previous one in the same stream.
     */
    public Level2(int whichLevel)
    {
        // The shared tile table is kept in this local and used below only to size each ground
        // entry's collide array.
        CollideData tileCollide[][] = null;
        DataInputStream stream =
            new DataInputStream(
                getClass().getResourceAsStream(
                    (new StringBuffer()).append(GameAssets.res3dPath)
                        .append("all.collide").toString()));
        try
        {
            // Layout: a short count of tiles, then for each tile a byte with its number of shapes,
            // followed by that many shapes.
            short count = stream.readShort();
            tileCollide = new CollideData[count][];
            for(int i = 0; i < count; i++)
            {
                int shapeCount = stream.readByte();
                tileCollide[i] = new CollideData[shapeCount];
                for(int j = 0; j < shapeCount; j++)
                    tileCollide[i][j] = readCollide(stream);

            }

            stream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // The same value chooses the city variant of the level file in debug mode and names the
        // ground asset folder.
        int cityVariant = GameConfig.isAllowedIndex(whichLevel);
        String path =
            (new StringBuffer()).append(GameAssets.res3dPath).append("level_")
                .append(whichLevel).append(".46").toString();
        if(GameConfig.debugMode && cityVariant == 1)
            path =
                (new StringBuffer()).append(GameAssets.res3dPath)
                .append("level_").append(whichLevel).append("_city.46")
                .toString();
        stream = new DataInputStream(getClass().getResourceAsStream(path));
        try
        {
            // Four shorts, read as given and exposed through bounds.
            bounds = new short[4];
            for(int i = 0; i < bounds.length; i++)
                bounds[i] = stream.readShort();

            short groundCount = stream.readShort();
            groundMeshes = new MeshData[groundCount];
            groundCollide = new CollideData[groundCount][];
            for(int i = 0; i < groundCount; i++)
            {
                short tileIndex = stream.readShort();
                short slot = stream.readShort();
                RenderConfig matrix = GameFactory.createMatrix();
                float data[] = new float[16];
                matrix.getElements(data);
                // Each triple of floats is written with stride 4 (indices j, 4+j, 8+j). Nine
                // floats thus fill the upper-left 3x3 of the 16-entry array, and the rest keeps
                // what getFloats returned.
                for(int j = 0; j < 3; j++)
                {
                    for(int k = 0; k < 3; k++)
                        data[k * 4 + j] = stream.readFloat();

                }

                matrix.setElements(data);
                // Pads to two digits, e.g. tileIndex 7 gives "07" and 12 stays "12", so the path
                // becomes ground<cityVariant>/ground_07.lq3d.
                String assetNumber = (new StringBuffer()).append("").append(tileIndex).toString();
                if(tileIndex < 10)
                    assetNumber = (new StringBuffer()).append("0").append(assetNumber).toString();
                String assetPath =
                    (new StringBuffer()).append(GameAssets.res3dPath)
                        .append("ground").append(cityVariant).append("/ground_")
                        .append(assetNumber).append(".lq3d").toString();
                DataInputStream assetStream = new DataInputStream(getClass().getResourceAsStream(assetPath));
                // Meshes and collide arrays are both stored by the slot read second, the slot that
                // MapCell.meshIndex selects.
                groundMeshes[slot] = new MeshData(assetStream, matrix);
                assetStream.close();
                // Each entry takes the shapes of tile tileIndex from the shared table, with their
                // points turned by the same 3x3 matrix as the mesh (x and y only).
                int collideCount = tileCollide[tileIndex].length ;
                groundCollide[slot] = new CollideData[collideCount];
                for(int j = 0; j < collideCount; j++)
                {
                    CollideData shape = tileCollide[tileIndex][j];
                    groundCollide[slot][j] = new CollideData();
                    groundCollide[slot][j].id = shape.id;
                    groundCollide[slot][j].type = shape.type;
                    groundCollide[slot][j].flags = shape.flags;
                    if(shape.points != null)
                    {
                        groundCollide[slot][j].points = new int[shape.points.length];
                        for(int k = 0; k + 1 < shape.points.length; k += 2)
                        {
                            float px = shape.points[k];
                            float py = shape.points[k + 1];
                            groundCollide[slot][j].points[k] = MathUtil.round(data[0] * px + data[1] * py);
                            groundCollide[slot][j].points[k + 1] = MathUtil.round(data[4] * px + data[5] * py);
                        }
                    }
                }

            }

            short objsCount = stream.readShort();
            byte group = stream.readByte();
            groundModels = new MeshPart[objsCount];
            objects = new MapCell[objsCount];
            for(int i = 0; i < objsCount; i++)
            {
                objects[i] = new MapCell();
                objects[i].meshIndex = stream.readShort();
                objects[i].x = stream.readShort();
                objects[i].y = stream.readShort();
                objects[i].param = stream.readShort();
                // Stored as fixed-point, while x, y and param keep their raw shorts.
                objects[i].point.x = FixedMath.fromInt(stream.readShort());
                objects[i].point.y = FixedMath.fromInt(stream.readShort());
                groundModels[i] = new MeshPart(groundMeshes[objects[i].meshIndex], group);
            }

            // For level 16 the edges are left as constructed.
            if(whichLevel != 16)
            {
                for(int i = 0; i < objsCount; i++)
                {
                    // The first object wraps to the last, so the path is treated as a closed loop;
                    // e.g. with 5 objects, object 0 uses object 4.
                    int previous = i - 1;
                    if(previous < 0)
                        previous = objsCount - 1;
                    objects[i].edge.set(objects[i].point.x,
                                        objects[i].point.y);
                    objects[i].edge.subtract(objects[previous].point);
                    objects[i].edge.normalize();
                }

            }
            short cityMeshCount = stream.readShort();
            cityMeshes = new MeshData[cityMeshCount];
            for(int i = 0; i < cityMeshCount; i++)
            {
                // Mesh name is a length-prefixed byte run decoded with the platform default
                // charset, giving paths like <name>_03.lq3d.
                short nameLength = stream.readShort();
                byte nameBytes[] = new byte[nameLength];
                stream.readFully(nameBytes);
                short assetIndex = stream.readShort();
                short slot = stream.readShort();
                RenderConfig matrix = GameFactory.createMatrix();
                float data[] = new float[16];
                matrix.getElements(data);
                for(int j = 0; j < 3; j++)
                {
                    for(int k = 0; k < 3; k++)
                        data[k * 4 + j] = stream.readFloat();

                }

                matrix.setElements(data);
                String assetNumber = (new StringBuffer()).append("").append(assetIndex).toString();
                if(assetIndex < 10)
                    assetNumber = (new StringBuffer()).append("0").append(assetNumber).toString();
                String meshName = new String(nameBytes);
                String assetPath =
                    (new StringBuffer()).append(GameAssets.res3dPath)
                        .append(meshName).append("_").append(assetNumber)
                        .append(".lq3d").toString();
                (new StringBuffer()).append("file >> ").append(assetPath)
                    .toString();
                DataInputStream assetStream = new DataInputStream(getClass().getResourceAsStream(assetPath));
                cityMeshes[slot] = new MeshData(assetStream, matrix);
                // The mesh is still read in full to advance the asset stream, then discarded.
                if(GameAssets.isDemo())
                    cityMeshes[slot] = null;
                assetStream.close();
            }

            if(GameAssets.isDemo())
                cityMeshes = null;
            short triggersCount = stream.readShort();
            short modelsCount = stream.readShort();
            triggers = new Trigger[triggersCount][];
            cityModels = new MeshPart[modelsCount];
            // Advances even when no model is built, so model slots keep their position in the
            // running count of all stage entries.
            int nextModel = 0;
            for(int i = 0; i < triggersCount; i++)
            {
                short stageCount = stream.readShort();
                triggers[i] = new Trigger[stageCount];
                for(int j = 0; j < stageCount; j++)
                {
                    triggers[i][j] = new Trigger();
                    triggers[i][j].meshIndex = stream.readShort();
                    byte flags = stream.readByte();
                    triggers[i][j].posX = stream.readShort();
                    triggers[i][j].posY = stream.readShort();
                    triggers[i][j].posZ = stream.readShort();
                    if(!GameAssets.isDemo())
                    {
                        cityModels[nextModel] = new MeshPart(cityMeshes[triggers[i][j].meshIndex], flags);
                        triggers[i][j].model = cityModels[nextModel];
                    }
                    nextModel++;
                }

            }

            // Each row holds two shorts then two signed bytes widened to short.
            int startPointCount = stream.readShort();
            startPoints = new short[startPointCount][];
            for(int i = 0; i < startPointCount; i++)
            {
                startPoints[i] = new short[4];
                startPoints[i][0] = stream.readShort();
                startPoints[i][1] = stream.readShort();
                startPoints[i][2] = stream.readByte();
                startPoints[i][3] = stream.readByte();
            }

            // The trailing short is read and ignored before closing.
            stream.readShort();
            stream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads type and flags, plus a point list for type 0 only. On an IOException the partly filled
     * object is still returned.
     */
    private static CollideData readCollide(DataInputStream stream)
    {
        CollideData data = new CollideData();
        try
        {
            data.type = stream.readByte();
            data.flags = stream.readByte();
            if(data.type == 0)
            {
                short pointsCount = stream.readShort();
                data.points = new int[pointsCount];
                for(int i = 0; i < pointsCount; i++)
                {
                    // Example with limit 160 and tolerance 20: 145 becomes 160, -178 becomes -160,
                    // and 139 stays 139 because |139-160| is 21.
                    int value = MathUtil.round(stream.readFloat());
                    int tolerance = 20;
                    int limit = 160;
                    // snap values close to +/-160 onto exactly +/-160
                    if(Math.abs(Math.abs(value) - limit) <= tolerance)
                    {
                        if(value < 0)
                            value = -limit;
                        else
                            value = limit;
                    }
                    data.points[i] = FixedMath.fromInt(value);
                }

            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return data;
    }

    public final CollideData[] getGroundCollide(int meshIndex)
    {
        return groundCollide[meshIndex];
    }

    public final CollideData[] getCityCollide(int meshIndex)
    {
        if(cityCollide == null)
            return null;
        else
            return cityCollide[meshIndex];
    }

    public final CollideData[] getTileCollide(int index)
    {
        if(tileCollide == null)
            return null;
        else
            return tileCollide[index];
    }

    public final short[] getStartPoint(int index)
    {
        return startPoints[index];
    }

    /**
     * Wraps by a single subtraction, e.g. with 5 objects index 4 gives 0. Inputs must lie below
     * twice the object count.
     */
    public final int nextIndex(int index)
    {
        int nextIdx = index + 1;
        if(nextIdx >= objects.length)
            nextIdx -= objects.length;
        return nextIdx;
    }
}
