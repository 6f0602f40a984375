/*
 * Central place where renderer objects are built: each method allocates a new instance of one
 * concrete class and returns it as its base type, so callers such as Camera deal only with those
 * base types. Nothing is cached; every call creates a new object.
 */
package unnamed;

import java.io.DataInputStream;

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

	public static Transform3 createView() {
		return new LookAtCamera();
	}

	public static RenderConfig createMatrix() {
		return new RenderConfig();
	}

	public static RenderConfig copyMatrix(RenderConfig mat) {
		return new RenderConfig(mat);
	}

	public static AppearanceRef createAppearance(int shading, String texturePath, int imageMode,
			int blending, int culling) {
		return new MaterialMesh(shading, texturePath, imageMode, blending, culling);
	}

	public static AppearanceRef createAppearance(int shading, ImageData image, int imageMode,
			int blending, int culling) {
		return new MaterialMesh(shading, image, imageMode, blending, culling);
	}

	/**
	 * createMesh builds a buffer from a primitive type, appearance and capacity, while
	 * attachEffect builds one around an existing mesh part with a new appearance; both return
	 * MeshBuffer.
	 */
	public static AbstractMesh createMesh(int primitiveType, AppearanceRef appearance, int capacity) {
		return new MeshBuffer(primitiveType, appearance, capacity);
	}

	public static AbstractMesh attachEffect(MeshPart part, AppearanceRef appearance) {
		return new MeshBuffer(part, appearance);
	}

	public static ImageData loadImage(String path) {
		return new FileImage(path);
	}

	public static ImageData loadImageData(String path,
			TextureData bitmap) {
		return new FileImage(path, bitmap);
	}
}
