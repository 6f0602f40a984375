package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads every shared asset into the owner's fields on a separate thread. The order matters because
 * later steps read fields filled by earlier ones.
 */
public final class AssetLoadThread extends Thread {

    private final GameAssets owner;

    private AssetLoadThread(GameAssets owner) {
        this.owner = owner;
    }

    public final void run() {
        Logger.log("init...");

        // texture
        owner.bikeTex = AssetLoader.loadImage(GameAssets.res3dPath + "map_0.tex");
        owner.humanTex = AssetLoader.loadImage(GameAssets.res3dPath + "map_0_effect.tex");
        owner.npcTex = AssetLoader.loadImage(GameAssets.res3dPath + "com_effect.tex");
        GameAssets.logMemory("s texture");

        // common appearance
        owner.seatMesh = AssetLoader.createAppearance(1, owner.npcTex, 0, 3, 0);
        owner.pedalMesh = AssetLoader.createAppearance(1, owner.npcTex, 0, 2, 0);
        owner.groundMesh = AssetLoader.createAppearance(1, owner.npcTex, 0, 1, 0);
        owner.handleMesh = AssetLoader.createAppearance(1, GameAssets.res3dPath + "com_bike.tex", 0, 0, 0);
        owner.riderMesh = AssetLoader.createAppearance(1, GameAssets.res3dPath + "com_bike.tex", 0, 2, 0);
        owner.wheelMesh = AssetLoader.createAppearance(1, GameAssets.res3dPath + "com_human.tex", 0, 0, 0);
        owner.frameMesh = AssetLoader.createAppearance(1, GameAssets.res3dPath + "com_human.tex", 0, 2, 0);
        GameAssets.logMemory("s appearances");

        // track
        int[] levels = new int[]{1400};
        // Canvas3D is given an appearance array and a level array of equal length: one entry each
        // here, four each for the trees below.
        owner.bikeMeshes = new AppearanceRef[1];
        owner.bikeMeshes[0] = AssetLoader.createAppearance(1, GameAssets.res3dPath + "map_0.tex", 0, 0, 0);
        owner.bikeSkin = new Canvas3D(owner.bikeMeshes, levels, null);
        GameAssets.logMemory("s grounds");

        // trees
        levels = new int[]{700, 360, 90, 60};
        // In demo mode humanMeshes and humanSkin stay null, so any code that reads them must check
        // isDemo first.
        if (!GameAssets.isDemo()) {
            owner.humanMeshes = new AppearanceRef[4];
            owner.humanMeshes[0] = AssetLoader.createAppearance(1, owner.bikeTex, 0, 0, 0);
            owner.humanMeshes[1] = AssetLoader.createAppearance(1, owner.humanTex, 0, 1, 0);
            owner.humanMeshes[2] = AssetLoader.createAppearance(1, owner.npcTex, 0, 3, 0);
            owner.humanMeshes[3] = AssetLoader.createAppearance(1, owner.humanTex, 0, 2, 0);
            owner.humanSkin = new Canvas3D(owner.humanMeshes, levels, null);
        }
        if (GameAssets.isDemo()) {
            owner.humanMeshes = null;
            owner.humanSkin = null;
        }
        GameAssets.logMemory("s trees");

        // scene and background
        owner.trackData = new TileScroller(GameAssets.getOwner(owner));
        owner.bikeSkin.renderable = owner.trackData;
        owner.scene = new Renderer(GameAssets.getOwner(owner));
        // Guarded because humanSkin is null in demo mode.
        if (!GameAssets.isDemo()) {
            owner.humanSkin.renderable = owner.scene;
        }

        // human meshes
        owner.levelInfos = new LevelInfo[8];
        owner.levelInfos[0] = AssetLoader.loadMesh(GameAssets.res3dPath + "human.mesh", "human_l_90");
        owner.levelInfos[1] = AssetLoader.loadMesh(GameAssets.res3dPath + "human.mesh", "human_l_45");
        owner.levelInfos[2] = AssetLoader.loadMesh(GameAssets.res3dPath + "human.mesh", "human_0");
        owner.levelInfos[3] = AssetLoader.loadMesh(GameAssets.res3dPath + "human.mesh", "human_r_45");
        owner.levelInfos[4] = AssetLoader.loadMesh(GameAssets.res3dPath + "human.mesh", "human_r_90");
        owner.levelInfos[5] = AssetLoader.loadMesh(GameAssets.res3dPath + "human.mesh", "human_stand");
        owner.levelInfos[6] = AssetLoader.loadMesh(GameAssets.res3dPath + "human.mesh", "human_crash1");
        owner.levelInfos[7] = AssetLoader.loadMesh(GameAssets.res3dPath + "human.mesh", "human_crash2");
        // All eight human poses share the wheelMesh appearance. The loop assumes every loadMesh
        // call above returned a mesh.
        for (int i = 0; i < owner.levelInfos.length; ++i) {
            owner.levelInfos[i].setAppearance(owner.wheelMesh);
        }
        GameAssets.logMemory("s human meshes");

        // bike mesh
        owner.selectedLevel = AssetLoader.loadMesh(GameAssets.res3dPath + "bike_npc.mesh", "bike");
        // Only levelInfo gets an appearance here. selectedLevel is left as loadMesh returned it.
        owner.levelInfo = AssetLoader.loadMesh(GameAssets.res3dPath + "bike.mesh", "bike");
        owner.levelInfo.setAppearance(owner.handleMesh);
        GameAssets.logMemory("s bike mesh");

        // init effect
        String effectPath = GameAssets.res3dPath + "smoke_shadow.lq3d";
        // The Model constructor reads the whole stream before it is closed. A failure on close is
        // only printed, and loading goes on.
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream(effectPath));
        Model model = new Model(input, null);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Effect shadowEffect = new Effect(model, (byte) 2);
        shadowEffect.setOrigin(0, 0, 0);
        owner.mapSlot = AssetLoader.attachEffect(shadowEffect, owner.seatMesh);

        owner.sparkEffects = new Effect[1];
        effectPath = GameAssets.res3dPath + "eff_spark_0.lq3d";
        input = new DataInputStream(getClass().getResourceAsStream(effectPath));
        model = new Model(input, null);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        owner.sparkEffects[0] = new Effect(model, (byte) 2);
        owner.sparkEffects[0].setOrigin(0, 0, 0);
        owner.bikeSlot = AssetLoader.attachEffect(owner.sparkEffects[0], owner.pedalMesh);

        owner.sandEffects = new Effect[1];
        effectPath = GameAssets.res3dPath + "eff_sand_0.lq3d";
        input = new DataInputStream(getClass().getResourceAsStream(effectPath));
        model = new Model(input, null);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        owner.sandEffects[0] = new Effect(model, (byte) 2);
        owner.sandEffects[0].setOrigin(0, 0, 0);
        owner.sandSlot = AssetLoader.attachEffect(owner.sandEffects[0], owner.groundMesh);

        effectPath = GameAssets.res3dPath + "eff_smoke_0.lq3d";
        input = new DataInputStream(getClass().getResourceAsStream(effectPath));
        model = new Model(input, null);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Effect smokeEffect = new Effect(model, (byte) 2);
        owner.smokeSlot = AssetLoader.attachEffect(smokeEffect, owner.pedalMesh);

        effectPath = GameAssets.res3dPath + "eff_backlight.lq3d";
        input = new DataInputStream(getClass().getResourceAsStream(effectPath));
        model = new Model(input, null);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Effect backLightEffect = new Effect(model, (byte) 2);
        backLightEffect.setOrigin(0, 0, 0);

        AssetLoader.attachEffect(backLightEffect, owner.pedalMesh);

        GameAssets.logMemory("s effects");

        Logger.log("loading static done!");

        // The sound manager is built from the owner's music arrays once the cover assets are
        // loaded.
        owner.loadCoverAssets();
        GameAssets.soundManager = new SoundManager(
                owner.musicFiles, owner.musicTable, owner.musicLoopFlags, false);

        // init audio player
        owner.audioPlayer = new AudioPlayer();
        owner.audioPlayer.start();

        // run initializers
        GameState engine = GameAssets.getOwner(owner);
        engine.scene.init();

        owner.audioPlayer.stop();
        // Requests a collection after loading, before reporting completion.
        System.gc();

        // Set after every field above is assigned, so a true value means the whole load has
        // finished.
        owner.loadDone = true;

        // The owner drops its reference to this thread once loading ends.
        owner.menuLoadThread = null;
    }

    /**
     * The token only selects this public overload. Its value is not used.
     */
    public AssetLoadThread(GameAssets owner, AssetLoadToken token) {
        this(owner);
    }

}
