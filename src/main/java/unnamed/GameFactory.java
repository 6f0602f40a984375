package unnamed;

import java.io.DataInputStream;

/**
 * Central place to create rendering objects, so callers depend on the returned abstract types and
 * not on the classes used to implement them.
 */
public final class GameFactory {
	public static TextureData createLoader(DataInputStream in) {
		return new TextureData(in);
	}

	public static ModelHolder createConnection(String path, String figureFile) {
		return new FigureModel(path, figureFile);
	}

	public static Renderer createBuffer() {
		return new SceneRenderer();
	}

	public static Transform3 createTransform() {
		return new TransformImpl();
	}

	public static Transform createMatrix() {
		return new Transform();
	}

	public static Transform copyMatrix(Transform mat) {
		return new Transform(mat);
	}

	public static Slot createEffect(int kind, String name, int option, int type, int variant) {
		return new SpecialEffect(kind, name, option, type, variant);
	}

	public static Slot createEffectFromImage(int kind, ImageSource image, int option,
			int type, int variant) {
		// variant is passed through but ignored by this constructor.
		return new SpecialEffect(kind, image, option, type, variant);
	}

	public static Decoder createLink(int type, Slot model, int idx) {
		return new LinkImpl(type, model, idx);
	}

	public static Decoder createLinkFromRef(MeshPart part, Slot model) {
		return new LinkImpl(part, model);
	}

	public static ImageSource createImageSource(String path) {
		return new TextureResource(path);
	}

	public static ImageSource createImageSourceWithOptions(String path,
			TextureData opts) {
		return new TextureResource(path, opts);
	}
}
