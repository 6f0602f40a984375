/*
 * Checks that the shipped resources parse through the game's own loaders and have the sizes,
 * layouts and coverage that the drawing and racing code relies on. The loaders used are
 * LangParser, BitmapFont, TextureData, MeshData, CachedModel and Level2. A one-time setup installs
 * a windowless MicroEmulator device before any test creates an lcdui Image. Small helpers open a
 * classpath resource, decode a PNG through lcdui, read a palette's entry count and find the map
 * cell that covers a point.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Color;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

/** The shipped resources load through the game's own loaders, in the shapes the code assumes. */
class ResourcesTest {

	private static final String RES = "/res/";
	private static final String RES_3D = "/res/res_3d/";
	/** Every txt.lang index the game reads. */
	private static final int[] TEXTS = {17, 18, 24, 25, 26, 32, 110, 115, 116, 118, 119, 120, 123, 124, 223};

	/** lcdui images need a device: MicroEmulator's J2SE display and fonts, without a window. */
	@BeforeAll
	static void device() {
		// Headless mode lets the AWT-backed image code run without a screen.
		System.setProperty("java.awt.headless", "true");
		final J2SEDeviceDisplay display = new J2SEDeviceDisplay(null);
		display.setIsColor(true);
		display.setNumColors(65536);
		display.setNumAlphaLevels(256);
		display.setBackgroundColor(new Color(0xffffff));
		display.setForegroundColor(new Color(0));
		final J2SEFontManager fonts = new J2SEFontManager();
		// The proxy answers getDeviceDisplay and getFontManager with the objects above and returns
		// null for every other Device method, so a Device method with a primitive return type
		// would throw NullPointerException.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] {Device.class},
				(proxy, method, args) -> method.getName().equals("getDeviceDisplay") ? display
						: method.getName().equals("getFontManager") ? fonts : null));
	}

	/**
	 * A missing resource fails the test with its path here, instead of failing later inside a
	 * loader.
	 */
	private static DataInputStream open(String path) {
		InputStream in = ResourcesTest.class.getResourceAsStream(path);
		assertNotNull(in, path);
		return new DataInputStream(in);
	}

	@Test
	void textTableHoldsEveryIndexTheGameReads() {
		String[] texts = new LangParser().parse(RES + "txt.lang");
		// At least 224 entries keeps the largest listed index, 223, in range.
		assertTrue(texts.length >= 224);
		for (int i = 0; i < TEXTS.length; i++) {
			// No index the game reads may hold the "-" entry.
			assertNotEquals("-", texts[TEXTS[i]], "text " + TEXTS[i]);
		}
		// setVersionText keeps "VERSION", then drops the one character after it
		int version = texts[26].indexOf("VERSION");
		// The 7 letters of VERSION plus the one dropped character must fit: "VERSION 1" at index 0
		// gives 0 + 8 <= 9.
		assertTrue(version >= 0 && version + 8 <= texts[26].length());
	}

	@Test
	void fontsDrawEveryCharacterOfTheTexts() {
		String[] texts = new LangParser().parse(RES + "txt.lang");
		String[] fonts = {"BM_10", "BM_7", "fontMid", "NumbersFontBig", "NumbersFontSmall"};
		for (int f = 0; f < fonts.length; f++) {
			BitmapFont font = new BitmapFont(open(RES + fonts[f] + ".ssf"));
			assertNotNull(font.image, fonts[f]);
			// The ascent, descent and space width must be positive for each font.
			assertTrue(font.ascent > 0 && font.descent > 0 && font.spaceWidth > 0, fonts[f]);
			for (int g = 0; g < font.glyphCount; g++) {
				// Each glyph rectangle is read as x, y, width, height and must lie inside the
				// atlas image, so cutting out a glyph stays within its pixels.
				assertTrue(font.glyphRects[g][0] + font.glyphRects[g][2] <= font.image.getWidth()
						&& font.glyphRects[g][1] + font.glyphRects[g][3] <= font.image.getHeight(), fonts[f]);
			}
			// Each printable ASCII character from '!' to '~' must measure wider than zero.
			for (char c = '!'; c <= '~'; c++) {
				assertTrue(font.measureWidth(new char[] {c}) > 0, fonts[f] + " " + c);
			}
			for (int i = 0; i < TEXTS.length; i++) {
				// Newlines become spaces so the whole text is measured as one line.
				char[] text = texts[TEXTS[i]].replace('\n', ' ').toCharArray();
				assertTrue(font.measureWidth(text) > 0, fonts[f] + " text " + TEXTS[i]);
			}
		}
	}

	@Test
	void aCharacterMayUseAGlyphPast127() throws IOException {
		// 129 glyphs, glyph g is g pixels wide; the one character, 'A', is glyph 128.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeByte(129);
		for (int g = 0; g < 129; g++) {
			// In each record the third byte is the width g, so glyph 128's width byte is 0x80,
			// which reads as -128 if taken as signed; the asserted 128 needs an unsigned read.
			out.write(new byte[] {0, 0, (byte) g, 1, 0, 0});
		}
		out.write(new byte[] {1, 0, 1, 1, 1});
		out.writeChar('A');
		// The character's glyph index is also the byte 0x80, so the glyph lookup must treat it as
		// unsigned too.
		out.write(new byte[] {1, (byte) 128});
		// lock.png supplies the atlas bytes; its content does not change any width.
		DataInputStream png = open(RES + "lock.png");
		byte[] image = new byte[png.available()];
		png.readFully(image);
		out.write(image);
		BitmapFont font = new BitmapFont(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(128, font.measureWidth(new char[] {'A'}));
		// drawTextRaw returns the advance it drew, which must equal the measured 128.
		assertEquals(128, font.drawTextRaw(Image.createImage(1, 1).getGraphics(), "A", 0, 0, Graphics.LEFT));
	}

	/** The pixels of a 40x40 image with "A" drawn wrapped in it at y. */
	private static int[] wrapped(BitmapFont font, int y, int anchor) {
		Image image = Image.createImage(40, 40);
		// The "A" is left-aligned, with the given vertical anchor, inside a 40 by 40 box at (0,
		// y).
		font.drawWrappedRaw(image.getGraphics(), "A", 0, y, 40, 40, Graphics.LEFT | anchor);
		int[] rgb = new int[40 * 40];
		image.getRGB(rgb, 0, 40, 0, 0, 40, 40);
		return rgb;
	}

	@Test
	void textKeepsTheCallersClipAndABottomAnchoredBlockEndsAtItsY() {
		// The block comparison below expects, with an ascent of 10, a TOP anchor at y 20 to draw
		// the same pixels as a BOTTOM anchor at y 30.
		BitmapFont font = new BitmapFont(open(RES + "BM_10.ssf"));
		Graphics g = Image.createImage(40, 40).getGraphics();
		// Any clip that drawText sets while drawing must be gone afterwards, leaving the full
		// image width of 40.
		font.drawText(g, "A", 0, 0, Graphics.LEFT | Graphics.TOP);
		assertEquals(40, g.getClipWidth());
		// A one-line block is ascent high.
		assertArrayEquals(wrapped(font, 30 - font.ascent, Graphics.TOP), wrapped(font, 30, Graphics.BOTTOM));
	}

	@Test
	void aFadeImageDrawsAtTheAlphaSetAfterItWasDrawn() {
		// A new mutable lcdui image is white, so this FadeImage draws one white pixel.
		FadeImage white = new FadeImage(Image.createImage(1, 1), 0, 0, 1, 1);
		Image screen = Image.createImage(1, 1);
		Graphics g = screen.getGraphics();
		white.draw(g, 0, 0, 0);
		// The alpha changes after the first draw, so the second draw must read the current value.
		white.setAlpha(0);
		g.setColor(0);
		g.fillRect(0, 0, 1, 1);
		// The pixel stays black only if this draw uses alpha 0; if the earlier alpha were reused,
		// white would cover it.
		white.draw(g, 0, 0, 0);
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		assertEquals(0, rgb[0] & 0xffffff);
	}

	/** Decoded by lcdui as Image.createImage(path) does (which needs a running MIDlet). */
	private static Image image(String path) throws IOException {
		DataInputStream in = open(path);
		byte[] png = new byte[in.available()];
		in.readFully(png);
		// Decoding from bytes avoids createImage(String).
		return Image.createImage(png, 0, png.length);
	}

	@Test
	void imagesHaveTheFrameLayoutsTheDrawingCodeCuts() throws IOException {
		// countdown strips of three frames, 15 track thumbnails, 9x9 minimap dots at x 0/9/18,
		// the GO sprite drawn as two halves
		assertEquals(0, image(RES + "321_b.png").getWidth() % 3);
		assertEquals(0, image(RES + "321_s.png").getWidth() % 3);
		assertEquals(0, image(RES + "circuit_thumb_small.png").getWidth() % 15);
		Image dots = image(RES + "circuit_thumb_bikes.png");
		// Three 9-pixel dots at x 0, 9 and 18 end at x 27, so the image needs a width of at least
		// 27 and a height of at least 9.
		assertTrue(dots.getWidth() >= 27 && dots.getHeight() >= 9);
		assertEquals(0, image(RES + "GO.png").getHeight() % 2);
		String[] plain = {"/English.png", RES + "aaaa.png", RES + "lock.png", RES + "logo.png",
				RES + "gamelogo.png", RES + "cover.png", RES + "menu_bg.png", RES + "menuSelectBar.png",
				RES + "menuSelectBar_w.png", RES + "notify_icon.png", RES + "top_center.png",
				RES + "top_left.png", RES + "top_right.png", RES + "dashboard.png", RES + "X.png",
				RES + "chi.png", RES + "drop_big.png", RES + "drop_small.png", RES_3D + "bg.png",
				RES_3D + "bg_rain.png"};
		for (int i = 0; i < plain.length; i++) {
			assertTrue(image(plain[i]).getWidth() > 0, plain[i]);
		}
		// One minimap per stage, 0 to 16.
		for (int stage = 0; stage <= 16; stage++) {
			assertTrue(image(RES + "smap/smap" + stage + ".png").getWidth() > 0);
		}
	}

	private static int paletteLength(String path) throws IOException {
		DataInputStream in = open(path);
		// The count is a big-endian short and one int per entry follows, so a file shorter than
		// its count throws EOFException.
		int n = in.readShort();
		for (int i = 0; i < n; i++) {
			in.readInt();
		}
		return n;
	}

	/** A paletted texture whose every index is covered by the palettes later applied to it. */
	private static void assertTexture(String name, String[] palettes) throws IOException {
		TextureData data = new TextureData(open(RES_3D + name + ".tex"));
		assertTrue(data.hasPalette(), name);
		// One index byte per pixel.
		assertEquals(data.width * data.height, data.indices.length, name);
		int max = 0;
		for (int i = 0; i < data.indices.length; i++) {
			// The mask reads the bytes as unsigned: 0xC8 counts as 200, not -56.
			max = Math.max(max, data.indices[i] & 0xff);
		}
		assertTrue(max < data.palette.length, name);
		for (int i = 0; i < palettes.length; i++) {
			// Each palette swapped in later must also cover the highest index: a maximum of 40
			// needs at least 41 entries.
			assertTrue(max < paletteLength(RES_3D + palettes[i] + ".pal"), palettes[i]);
		}
	}

	@Test
	void texturesHavePalettesCoveringTheirIndexes() throws IOException {
		String[] bike = new String[8];
		String[] human = new String[8];
		String[] npc = new String[6];
		for (int i = 0; i < 8; i++) {
			bike[i] = "com_bike_" + i;
			human[i] = "com_human_" + i;
		}
		for (int i = 0; i < 6; i++) {
			npc[i] = "com_npc_" + i;
		}
		assertTexture("com_bike", bike);
		assertTexture("com_human", human);
		assertTexture("com_npc", npc);
		assertTexture("com_effect", new String[0]);
		for (int m = 0; m < 2; m++) {
			// Each map texture, and its effect texture, is checked against its rain palette.
			assertTexture("map_" + m, new String[] {"map_" + m + "_rain"});
			assertTexture("map_" + m + "_effect", new String[] {"map_" + m + "_effect_rain"});
		}
	}

	@Test
	void meshesLoadAndTheGroundTileHasTextureCoordinates() {
		MeshData ground = new MeshData(open(RES_3D + "ground0/ground_00.lq3d"), null);
		// The ground tile yields 2 * 3 * 3 values from getVertices(0, 0, 0), and each effect mesh
		// below yields 3 * 3.
		assertEquals(2 * 3 * 3, ground.getVertices(0, 0, 0).length);
		assertNotNull(ground.getUvs());
		String[] effects = {"smoke_shadow", "eff_spark_0", "eff_spark_1", "eff_spark_2", "eff_sand_0",
				"eff_sand_1", "eff_smoke_0", "eff_smoke_rain", "eff_backlight"};
		for (int i = 0; i < effects.length; i++) {
			assertEquals(3 * 3, new MeshData(open(RES_3D + effects[i] + ".lq3d"), null).getVertices(0, 0, 0).length,
					effects[i]);
		}
	}

	@Test
	void modelIndexesNameTheNodesTheGameLoads() {
		// In each row the first name is the model file and the rest are the node names taken from
		// it; bike_npc supplies a node also named "bike".
		String[][] models = {{"human", "human_l_90", "human_l_45", "human_0", "human_r_45", "human_r_90",
				"human_stand", "human_crash1", "human_crash2"}, {"bike", "bike"}, {"bike_npc", "bike"}};
		for (int m = 0; m < models.length; m++) {
			String path = RES_3D + models[m][0] + ".mesh";
			assertNotNull(ResourcesTest.class.getResourceAsStream(path), path);
			String[] index = new LangParser().parse(RES_3D + models[m][0] + ".xml");
			for (int n = 1; n < models[m].length; n++) {
				// alternating name and numeric id lines; a non-numeric id throws out of the constructor
				new CachedModel(path, models[m][n]);
				boolean listed = false;
				// The index is read as name and id pairs; the i + 1 bound skips an unpaired last
				// line.
				for (int i = 0; i + 1 < index.length; i += 2) {
					// A pair counts only if the name matches and its id parses as a positive
					// number; a non-numeric id throws and fails the test.
					listed |= index[i].equals(models[m][n]) && Integer.parseInt(index[i + 1]) > 0;
				}
				assertTrue(listed, path + " " + models[m][n]);
			}
		}
	}

	/** Index of the first cell whose box of plus or minus 160 holds x, y (as RacerAi finds it). */
	private static int cellAt(Level2 level, int x, int y) {
		// Scans in array order and returns the first match. Centres 320 apart give boxes that
		// share edges, so a point exactly on a border goes to the earlier cell; with no match the
		// result is -1.
		for (int i = 0; i < level.objects.length; i++) {
			if (Math.abs(x - level.objects[i].x) <= 160 && Math.abs(y - level.objects[i].y) <= 160) {
				return i;
			}
		}
		return -1;
	}

	@Test
	void everyStageIsATrackOfNeighbouringCellsWithAStartForSevenRacers() {
		// Level2 loads its 3D data from this path, so it must be set before any stage is built.
		GameAssets.res3dPath = RES_3D;
		for (int stage = 0; stage <= 16; stage++) {
			Level2 level = new Level2(stage);
			Level2.MapCell[] cells = level.objects;
			// Each cell has one trigger.
			assertEquals(cells.length, level.triggers.length, "stage " + stage);
			// the checkpoint run (stage 16) needs cell 22 two cells past its start
			assertTrue(cells.length >= 23, "stage " + stage);
			// a racer moves one cell at a time: next cells touch, others never overlap; the
			// straight stage 16 is not closed
			for (int i = 0; i < cells.length; i++) {
				assertNotNull(level.getGroundCollide(cells[i].meshIndex));
				assertNotNull(level.groundModels[i].getUvs());
				for (int j = i + 1; j < cells.length; j++) {
					// The distance is the larger of the x and y gaps between cell centres.
					int d = Math.max(Math.abs(cells[i].x - cells[j].x), Math.abs(cells[i].y - cells[j].y));
					// Consecutive cells are neighbours, and on the closed stages the last cell
					// also neighbours cell 0.
					boolean next = j == i + 1 || (stage != 16 && i == 0 && j == cells.length - 1);
					// Neighbours such as (0, 0) and (320, 0) are exactly 320 apart; every other
					// pair must be farther apart, so their ±160 boxes never overlap.
					assertTrue(next ? d == 320 : d > 320, "stage " + stage + " cells " + i + ", " + j);
				}
			}
			// start points inside one cell, facing the next; on a ring the last cell, so that
			// entering cell 0 starts lap 1
			assertTrue(level.startPoints.length >= 7);
			// Stage 16 starts in cell 1; the closed stages start in their last cell.
			int start = stage == 16 ? 1 : cells.length - 1;
			int next = level.nextIndex(start);
			for (int p = 0; p < level.startPoints.length; p++) {
				short[] point = level.getStartPoint(p);
				assertEquals(start, cellAt(level, point[0], point[1]), "stage " + stage + " point " + p);
				// The dot product of the point's heading (point[2], point[3]) with the step to the
				// next cell must be positive, which means the point faces less than 90 degrees
				// away from that cell.
				assertTrue(point[2] * (cells[next].x - cells[start].x) + point[3] * (cells[next].y - cells[start].y) > 0);
			}
		}
		// the stage 3 events restart the player at x -2000 (y 640 or point 0's y) heading +x and
		// count 11 cells along it
		Level2 level = new Level2(3);
		int[] ys = {640, level.getStartPoint(0)[1]};
		for (int k = 0; k < ys.length; k++) {
			int cell = cellAt(level, -2000, ys[k]);
			// Twelve positions 320 apart along +x must land, one by one, in the cells that
			// nextIndex reaches.
			for (int step = 0; step <= 11; step++) {
				assertEquals(cell, cellAt(level, -2000 + 320 * step, ys[k]));
				cell = level.nextIndex(cell);
			}
		}
	}
}
