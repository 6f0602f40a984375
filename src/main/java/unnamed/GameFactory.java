package unnamed;

import java.io.DataInputStream;

/**
 * Central place to create rendering objects, so callers depend on the returned abstract types and
 * not on the classes used to implement them.
 */
public final class GameFactory {
	public static TextureData loadPixelData(DataInputStream in) {
		return new TextureData(in);
	}

	public static ModelHolder loadMesh(String path, String nodeName) {
		return new CachedModel(path, nodeName);
	}

	public static Renderer2 createRenderer() {
		return new SceneRenderer();
	}

	public static Transform3 createTransform() {
		return new LookAtCamera();
	}

	public static RenderConfig createMatrix() {
		return new RenderConfig();
	}

	public static RenderConfig copyMatrix(RenderConfig mat) {
		return new RenderConfig(mat);
	}

	public static AppearanceRef createAppearance(int kind, String name, int option,
			int type, int variant) {
		return new MaterialMesh(kind, name, option, type, variant);
	}

	public static AppearanceRef createAppearance(int kind, ImageData image, int option,
			int type, int variant) {
		return new MaterialMesh(kind, image, option, type, variant);
	}

	public static AbstractMesh createMesh(int type, AppearanceRef model, int idx) {
		return new MeshBuffer(type, model, idx);
	}

	public static AbstractMesh attachEffect(MeshPart part, AppearanceRef model) {
		return new MeshBuffer(part, model);
	}

	public static ImageData loadImage(String path) {
		return new FileImage(path);
	}

	public static ImageData loadImageData(String path,
			TextureData opts) {
		return new FileImage(path, opts);
	}
}
