/*
 * Loads the game's static assets on a background thread and stores each result directly in fields
 * of the GameAssets owner. Stages run in a fixed order because later ones read earlier results:
 * textures first, then the appearances built on them, the ground and tree render queues, the scene
 * renderers attached to those queues, the human and bike meshes, and the effect parts attached to
 * appearances. After the static assets, it loads cover assets, builds the sound manager, and loads
 * saved progress and ghosts. Memory is logged after each stage, and loadDone is set only at the
 * very end.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AssetLoadThread extends Thread {

    /**
     * Every loaded asset is written into this object's fields; the thread keeps no other state.
     */
    private final GameAssets owner;

    public AssetLoadThread(GameAssets owner) {
        this.owner = owner;
    }

    public final void run() {
        MessageLog.addMessage("init...");

        // texture
        owner.mapTex = GameFactory.loadImage(GameAssets.res3dPath + "map_0.tex");
        owner.mapEffectTex = GameFactory.loadImage(GameAssets.res3dPath + "map_0_effect.tex");
        owner.effectTex = GameFactory.loadImage(GameAssets.res3dPath + "com_effect.tex");
        GameAssets.logMemory("s texture");

        // common appearance
        owner.seatMesh = GameFactory.createAppearance(1, owner.effectTex, 0, 3, 0);
        // The three appearances over effectTex differ only in the fourth argument (3, 2, 1). The
        // effects below attach to them.
        owner.pedalMesh = GameFactory.createAppearance(1, owner.effectTex, 0, 2, 0);
        owner.groundMesh = GameFactory.createAppearance(1, owner.effectTex, 0, 1, 0);
        // handleMesh and riderMesh share com_bike.tex, and wheelMesh and frameMesh share
        // com_human.tex; within each pair only the fourth argument differs.
        owner.handleMesh = GameFactory.createAppearance(1, GameAssets.res3dPath + "com_bike.tex", 0, 0, 0);
        owner.riderMesh = GameFactory.createAppearance(1, GameAssets.res3dPath + "com_bike.tex", 0, 2, 0);
        owner.wheelMesh = GameFactory.createAppearance(1, GameAssets.res3dPath + "com_human.tex", 0, 0, 0);
        owner.frameMesh = GameFactory.createAppearance(1, GameAssets.res3dPath + "com_human.tex", 0, 2, 0);
        GameAssets.logMemory("s appearances");

        // track
        int[] capacities = new int[]{1400};
        // RenderQueue is given an appearance array and a capacity array of equal length: one entry
        // each here, four each for the trees below.
        owner.groundAppearances = new AppearanceRef[1];
        owner.groundAppearances[0] = GameFactory.createAppearance(1, GameAssets.res3dPath + "map_0.tex", 0, 0, 0);
        owner.groundQueue = new RenderQueue(owner.groundAppearances, capacities, null);
        GameAssets.logMemory("s grounds");

        // trees
        capacities = new int[]{700, 360, 90, 60};
        // In demo mode treeAppearances and treeQueue stay null, so any code that reads them must check
        // isDemo first.
        if (!GameAssets.isDemo()) {
            owner.treeAppearances = new AppearanceRef[4];
            owner.treeAppearances[0] = GameFactory.createAppearance(1, owner.mapTex, 0, 0, 0);
            owner.treeAppearances[1] = GameFactory.createAppearance(1, owner.mapEffectTex, 0, 1, 0);
            owner.treeAppearances[2] = GameFactory.createAppearance(1, owner.effectTex, 0, 3, 0);
            owner.treeAppearances[3] = GameFactory.createAppearance(1, owner.mapEffectTex, 0, 2, 0);
            owner.treeQueue = new RenderQueue(owner.treeAppearances, capacities, null);
        }
        // This second check sets both fields to null in demo mode even if the owner already held
        // values from an earlier load.
        if (GameAssets.isDemo()) {
            owner.treeAppearances = null;
            owner.treeQueue = null;
        }
        GameAssets.logMemory("s trees");

        // scene and background
        owner.tileScroller = new TileScroller(GameAssets.getOwner(owner));
        // Needs groundQueue, which is built above; moving this before that step would throw
        // NullPointerException.
        owner.groundQueue.renderable = owner.tileScroller;
        // The tree renderer is created in demo mode as well, but it is attached to a queue only
        // outside demo mode.
        owner.treeRenderer = new Renderer(GameAssets.getOwner(owner));
        // Guarded because treeQueue is null in demo mode.
        if (!GameAssets.isDemo()) {
            owner.treeQueue.renderable = owner.treeRenderer;
        }

        // human meshes
        owner.humanPoses = new ModelHolder[8];
        owner.humanPoses[0] = GameFactory.loadMesh(GameAssets.res3dPath + "human.mesh", "human_l_90");
        owner.humanPoses[1] = GameFactory.loadMesh(GameAssets.res3dPath + "human.mesh", "human_l_45");
        owner.humanPoses[2] = GameFactory.loadMesh(GameAssets.res3dPath + "human.mesh", "human_0");
        owner.humanPoses[3] = GameFactory.loadMesh(GameAssets.res3dPath + "human.mesh", "human_r_45");
        owner.humanPoses[4] = GameFactory.loadMesh(GameAssets.res3dPath + "human.mesh", "human_r_90");
        owner.humanPoses[5] = GameFactory.loadMesh(GameAssets.res3dPath + "human.mesh", "human_stand");
        owner.humanPoses[6] = GameFactory.loadMesh(GameAssets.res3dPath + "human.mesh", "human_crash1");
        owner.humanPoses[7] = GameFactory.loadMesh(GameAssets.res3dPath + "human.mesh", "human_crash2");
        // All eight poses share the wheelMesh appearance, which uses com_human.tex.
        for (int i = 0; i < owner.humanPoses.length; ++i) {
            owner.humanPoses[i].setAppearance(owner.wheelMesh);
        }
        GameAssets.logMemory("s human meshes");

        // bike mesh
        owner.npcBikeModel = GameFactory.loadMesh(GameAssets.res3dPath + "bike_npc.mesh", "bike");
        // Only bikeModel gets an appearance here. npcBikeModel is left as loadMesh returned it.
        owner.bikeModel = GameFactory.loadMesh(GameAssets.res3dPath + "bike.mesh", "bike");
        // bikeModel uses handleMesh, which uses com_bike.tex.
        owner.bikeModel.setAppearance(owner.handleMesh);
        GameAssets.logMemory("s bike mesh");

        // init effect
        String effectPath = GameAssets.res3dPath + "smoke_shadow.lq3d";
        // The MeshData constructor reads the whole stream before it is closed. A failure on close
        // is only printed, and loading goes on.
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream(effectPath));
        MeshData model = new MeshData(input, null);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The five effects repeat the same steps: open, parse, close, then wrap in a MeshPart with
        // mode byte 2. Four are then frozen at 0,0,0; the smoke part is not frozen.
        MeshPart shadowEffect = new MeshPart(model, (byte) 2);
        shadowEffect.freeze(0, 0, 0);
        owner.shadowSlot = GameFactory.attachEffect(shadowEffect, owner.seatMesh);

        // Spark and sand parts are kept on the owner as one-element arrays. The shadow, smoke and
        // backlight parts stay local and are only handed to attachEffect.
        owner.sparkEffects = new MeshPart[1];
        effectPath = GameAssets.res3dPath + "eff_spark_0.lq3d";
        input = new DataInputStream(getClass().getResourceAsStream(effectPath));
        model = new MeshData(input, null);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        owner.sparkEffects[0] = new MeshPart(model, (byte) 2);
        owner.sparkEffects[0].freeze(0, 0, 0);
        // Spark, smoke and backlight all attach to pedalMesh, so the three share one appearance.
        owner.sparkSlot = GameFactory.attachEffect(owner.sparkEffects[0], owner.pedalMesh);

        owner.sandEffects = new MeshPart[1];
        effectPath = GameAssets.res3dPath + "eff_sand_0.lq3d";
        input = new DataInputStream(getClass().getResourceAsStream(effectPath));
        model = new MeshData(input, null);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        owner.sandEffects[0] = new MeshPart(model, (byte) 2);
        owner.sandEffects[0].freeze(0, 0, 0);
        owner.sandSlot = GameFactory.attachEffect(owner.sandEffects[0], owner.groundMesh);

        effectPath = GameAssets.res3dPath + "eff_smoke_0.lq3d";
        input = new DataInputStream(getClass().getResourceAsStream(effectPath));
        model = new MeshData(input, null);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MeshPart smokeEffect = new MeshPart(model, (byte) 2);
        owner.smokeSlot = GameFactory.attachEffect(smokeEffect, owner.pedalMesh);

        effectPath = GameAssets.res3dPath + "eff_backlight.lq3d";
        input = new DataInputStream(getClass().getResourceAsStream(effectPath));
        model = new MeshData(input, null);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MeshPart backLightEffect = new MeshPart(model, (byte) 2);
        backLightEffect.freeze(0, 0, 0);

        // The slot returned for the backlight is not stored, unlike the other four.
        GameFactory.attachEffect(backLightEffect, owner.pedalMesh);

        GameAssets.logMemory("s effects");

        MessageLog.addMessage("loading static done!");

        // loadCoverAssets and SoundManager run only after every static asset exists. The sound
        // manager reads musicFiles, musicTable and musicLoopFlags from the owner, so those must be
        // filled before run starts.
        owner.loadCoverAssets();
        GameAssets.soundManager = new SoundManager(
                owner.musicFiles, owner.musicTable, owner.musicLoopFlags, false);

        // init progress
        owner.progress = new GameProgress();
        // Progress is loaded before initGhosts, so ghost setup sees the saved data.
        owner.progress.load();

        owner.progress.initGhosts();
        // Asks for a collection once the parsing temporaries are unreferenced.
        System.gc();

        // Set last, after every asset field above has been assigned.
        owner.loadDone = true;

        // Clears the owner's menuLoadThread field as the final step of run.
        owner.menuLoadThread = null;
    }

    /**
     * The token is ignored; construction is the same as with the owner alone.
     */
    public AssetLoadThread(GameAssets owner, AssetLoadToken token) {
        this(owner);
    }

}
