package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexArray;

import org.junit.jupiter.api.Test;

/** The M3G render path: a paletted .tex becomes a texture, an .lq3d mesh a vertex buffer. */
class RenderPathTest {

	/** A 2x1 .tex with no alpha and a palette of two colours; pixel 0 uses entry 1. */
	private static DataInputStream tex() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(2);
		out.writeShort(1);
		out.writeByte(0);
		out.writeByte(1);
		out.writeShort(2);
		out.writeInt(0x112233);
		out.writeInt(0x445566);
		out.writeByte(1);
		out.writeByte(0);
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	/**
	 * A .lq3d holding one 10x10 quad with uvs, as one four-index strip; stray puts a polygon of
	 * one vertex before it.
	 */
	private static DataInputStream quad(boolean stray) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeInt(4);
		out.writeInt(3);
		float[] corners = {0, 0, 0, 10, 0, 0, 0, 10, 0, 10, 10, 0};
		for (int i = 0; i < corners.length; i++) {
			out.writeFloat(corners[i]);
		}
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(4);
		out.writeInt(2);
		short[] uvs = {0, 0, 16, 0, 0, 16, 16, 16};
		for (int i = 0; i < uvs.length; i++) {
			out.writeShort(uvs[i]);
		}
		out.writeInt(stray ? 2 : 1);
		if (stray) {
			out.writeShort(1);
			out.writeShort(0);
		}
		out.writeShort(4);
		for (int i = 0; i < 4; i++) {
			out.writeShort(i);
		}
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	private static byte[] rgb(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	void recolouringAPalettedTextureChangesTheImageTheAppearanceHolds() throws IOException {
		TextureData data = GameFactory.loadPixelData(tex());
		// The path is only a name here: GameAssets passes "com_npc.<i>.tex", which does not exist.
		ImageData image = GameFactory.loadImageData("/res/res_3d/none.tex", data);
		AppearanceRef appearance = GameFactory.createAppearance(1, image, 0, 0, 0);
		Texture2D texture = ((Appearance) appearance.getData()).getTexture(0);
		assertArrayEquals(rgb(0x44, 0x55, 0x66, 0x11, 0x22, 0x33), texture.getImage().getPixels());

		// As GameAssets.loadPalette then GameState.loadLevel do it.
		data.setPalette(new int[] {0xAABBCC, 0xDDEEFF});
		image.setPixels(data);

		assertSame(texture, ((Appearance) appearance.getData()).getTexture(0));
		assertEquals(2, texture.getImage().getWidth());
		assertArrayEquals(rgb(0xDD, 0xEE, 0xFF, 0xAA, 0xBB, 0xCC), texture.getImage().getPixels());
	}

	@Test
	void anLq3dMeshBecomesAMeshBufferSizedToItsTriangles() throws IOException {
		ImageData image = GameFactory.loadImageData("/res/res_3d/none.tex",
				GameFactory.loadPixelData(tex()));
		AppearanceRef appearance = GameFactory.createAppearance(1, image, 0, 0, 0);
		RenderConfig scale = GameFactory.createMatrix();
		scale.scale(2, 2, 2);
		MeshPart part = new MeshPart(new MeshData(quad(false), scale), (byte) 2);
		part.freeze(5, 0, 0);

		// The strip 0,1,2,3 gives the triangles 0,1,2 and 2,1,3; the matrix scales, the offset
		// moves.
		assertArrayEquals(new short[] {5, 0, 0, 25, 0, 0, 5, 20, 0, 5, 20, 0, 25, 0, 0, 25, 20, 0},
				part.getVertices());
		assertArrayEquals(new short[] {0, 0, 16, 0, 0, 16, 0, 16, 16, 0, 16, 16}, part.getUvs());

		MeshBuffer mesh = (MeshBuffer) GameFactory.attachEffect(part, appearance);
		assertEquals(6, mesh.getCapacity());
		assertEquals(6, mesh.vertexCount);
		// Texel coordinates are scaled by the larger side of the 2x1 texture.
		assertEquals(0.5f, mesh.texScale);
		assertEquals(-1, mesh.addTriangles(part.getVertices(), null, null, null));
	}

	@Test
	void aPolygonOfOneVertexAddsNoTriangleAndTheStripAfterItIsKept() throws IOException {
		assertArrayEquals(new short[] {0, 1, 2, 2, 1, 3},
				new MeshData(quad(true), null).triangleIndices);
	}

	@Test
	void aFaceNormalIsGivenToEachVertexOfItsFace() throws IOException {
		AppearanceRef appearance = GameFactory.createAppearance(1,
				GameFactory.loadImageData("/res/res_3d/none.tex", GameFactory.loadPixelData(tex())), 0, 0, 0);
		final short[][] set = new short[1][];
		short[] n = {1, 2, 3, 4, 5, 6};
		// Two quads (type 1), then two triangles (type 0), each with one normal per face.
		for (int type = 1; type >= 0; type--) {
			MeshBuffer mesh = (MeshBuffer) GameFactory.createMesh(type, appearance, 8);
			mesh.normals = new VertexArray(8, 3, 2) {
				public void set(int first, int count, short[] values) {
					set[0] = new short[count * 3];
					System.arraycopy(values, 0, set[0], 0, count * 3);
				}
			};
			mesh.addTriangles(new short[(3 + type) * 2 * 3], n, null, null);
			assertArrayEquals(type == 1
					? new short[] {1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 4, 5, 6, 4, 5, 6, 4, 5, 6, 4, 5, 6}
					: new short[] {1, 2, 3, 1, 2, 3, 1, 2, 3, 4, 5, 6, 4, 5, 6, 4, 5, 6}, set[0]);
		}
	}

	@Test
	void aQueueDrawsTheBufferOfEachModelGroup() throws IOException {
		AppearanceRef appearance = GameFactory.createAppearance(1,
				GameFactory.loadImageData("/res/res_3d/none.tex", GameFactory.loadPixelData(tex())), 0, 0, 0);
		MeshPart[] parts = {new MeshPart(new MeshData(quad(false), null), (byte) 0),
				new MeshPart(new MeshData(quad(false), null), (byte) 1)};
		RenderQueue queue = new RenderQueue(new AppearanceRef[] {appearance, appearance},
				new int[] {6, 9}, parts);
		queue.reset();
		Renderer2 renderer = GameFactory.createRenderer();
		renderer.setCamera(GameFactory.createView());
		Renderer2.renderedCount = 0;
		queue.render(renderer, GameFactory.createMatrix());
		// Each buffer drawn adds its capacity.
		assertEquals(6 + 9, Renderer2.renderedCount);
	}
}
