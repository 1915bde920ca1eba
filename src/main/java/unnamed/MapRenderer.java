/*
 * Loads and draws a side-scrolling battle map in layers for a 320x240 screen. loadMap must run
 * first: it turns a chapter and map index into currentMap through mapIndexTable, loads each
 * layer's images into the static arrays through loadImages, and sets BattleScene's spawn band and
 * stageWidth. drawMap then paints the tiled back layer, the tiled ground and the placed middle
 * images, and drawFrontLayer paints the placed front images. All of these read currentMap and
 * shift positions by BattleScene.cameraX and cameraY. Exceptions are caught and printed, never
 * thrown to the caller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer implements Constants {

	/**
	 * Each reachable row needs two values: the top of the walkable band and its height. For
	 * example, map 0 gives spawnYTop 160 and spawnYBottom 160 + 66 = 226. An empty row throws inside
	 * loadMap.
	 */
	static short[][] mapBounds = { { 160, 66 }, { 173, 63 }, { 175, 63 },
			{ 175, 63 }, { 173, 67 }, { 178, 57 }, { 178, 57 }, { 170, 42 },
			{ 170, 38 }, { 170, 42 }, { 150, 80 }, {}, {}, { 173, 65 },
			{}, {}, { 163, 74 }, { 178, 60 }, { 178, 60 }, { 150, 80 },
			{ 147, 90 }, { 175, 62 }, { 145, 90 }, { 170, 46 }, { 170, 48 },
			{ 165, 73 }, { 156, 82 }, {}, {}, {}, {}, {}, {}, {}, {}, { 165, 40 } };

	/**
	 * Back-layer image ids per map, loaded from /game/map/back/. A null row makes loadImages keep
	 * the previous back images and makes drawMap skip the layer. Only the first image of the row
	 * is drawn, because drawGround tiles imgArr[0].
	 */
	static final short[][] backLayerIds = { { 0 }, { 0 }, { 0 }, { 0 }, { 0 },
			{ 0 }, { 0 }, { 1 }, { 1 }, { 1 }, { 1 }, {}, {}, { 0 },
			{}, null, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 1 }, { 0 }, { 1 },
			{ 0 }, { 0 }, { 1 }, {}, {}, {}, {}, {}, null, null, {}, { 0 } };

	/**
	 * Ground image ids per map. No row is null, so each loadMap replaces groundImages, and drawMap
	 * always tiles its first image with the image's bottom edge at world y 240.
	 */
	static final byte[][] groundLayerIds = { { 6 }, { 24 }, { 6 }, { 6 },
			{ 6 }, { 8 }, { 8 }, { 24 }, { 6 }, { 24 }, { 24 }, {},
			{}, { 8 }, {}, {}, { 8 }, { 6 }, { 6 }, { 7 }, { 24 }, { 24 },
			{ 24 }, { 24 }, { 6 }, { 24 }, { 8 }, {}, {}, {}, {}, {}, {}, {},
			{}, { 24 } };

	/**
	 * Middle-layer image ids per map. loadImages loads them in row order, so an id's position in
	 * its row is the position of its image in middleImages.
	 */
	static byte[][] middleLayerIds = { {}, { 25, 26 }, { 7 }, { 7 }, { 10 },
			{ 10 }, { 10 }, {}, { 15 }, {}, {}, {}, {}, {}, {}, {},
			{ 19 }, {}, {}, {}, {}, { 25, 26 }, {}, {}, { 15 }, {}, {}, {}, {},
			{}, {}, {}, {}, {}, {}, {} };

	// Each row holds triples of (image id, x, y); a negative id draws the image mirrored.
	static short[][] middleLayerLayout = {
			{},
			{ 25, 0, 54, 26, 0, 78, 26, 32, 78, 26, 64, 78, 26, 96, 78, 26,
					128, 78, 26, 160, 78, 25, 109, 54, 26, 192, 78, 25, 209, 54,
					26, 224, 78, 26, 256, 78, 26, 288, 78, 26, 320, 78, 26, 352,
					78, 25, 305, 54, 26, 384, 78, 25, 410, 54, 26, 416, 78, 26,
					448, 78, 26, 480, 78, 26, 512, 78, 26, 544, 78, 25, 510,
					54, 26, 576, 78, 26, 608, 78, 25, 612, 54, 26, 640, 78, 26,
					672, 78, 26, 704, 78, 25, 713, 54, 26, 736, 78, 26, 768, 78 },
			{ 7, 0, 84, 7, 127, 84, 7, 256, 84, 7, 377, 84, 7, 506, 84, 7, 634,
					84, 7, 762, 84 },
			{ 7, 0, 84, 7, 127, 84, 7, 256, 84, 7, 377, 84, 7, 506, 84, 7, 634,
					84, 7, 762, 84 },
			{ 10, 0, 66, 10, 126, 66, 10, 252, 66, 10, 378, 66, 10, 503, 66, 10,
					629, 66, 10, 755, 66 },
			{ 10, 0, 66, 10, 126, 66, 10, 252, 66, 10, 378, 66, 10, 503, 66, 10,
					629, 66, 10, 755, 66 },
			{ 10, 0, 66, 10, 126, 66, 10, 252, 66, 10, 378, 66, 10, 503, 66, 10,
					629, 66, 10, 755, 66 },
			{},
			{ 15, 0, 70, 15, 91, 70, 15, 182, 70, 15, 272, 70, 15, 363, 70, 15,
					454, 70, 15, 545, 70, 15, 633, 70, 15, 724, 70 },
			{},
			{},
			{},
			{},
			{},
			{},
			{},
			{ 19, 0, 68, 19, 112, 68, 19, 224, 68, 19, 336, 68, 19, 448, 68,
					19, 560, 68, 19, 672, 68, 19, 784, 68 },
			{},
			{},
			{},
			{},
			{ 25, 0, 58, 25, 97, 59, 25, 201, 59, 25, 299, 59, 25, 400, 59, 25,
					499, 59, 25, 690, 59, 25, 588, 59, 26, 0, 78, 26, 32, 78, 26,
					64, 78, 26, 96, 78, 26, 128, 78, 26, 160, 78, 26, 192, 78, 26,
					224, 78, 26, 256, 78, 26, 288, 78, 26, 320, 78, 26, 352, 78,
					26, 384, 78, 26, 416, 78, 26, 448, 78, 26, 480, 78, 26, 512,
					78, 26, 544, 78, 26, 576, 78, 26, 608, 78, 26, 640, 78, 26,
					672, 78, 26, 704, 78, 26, 736, 78, 26, 768, 78 }, {}, {},
			{ 15, 0, 70, 15, 160, 70, 15, 320, 70, 15, 480, 70, 15, 640, 70 },
			{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {} };

	/**
	 * The row is chosen by chapterIndex and the column by mapIndex. Rows differ in length,
	 * so the valid column range depends on the row.
	 */
	static final byte[][] mapIndexTable = { { 0, 1, 2, 3, 4, 5, 6 },
			{ 7, 8, 7, 9, 7 }, { 16, 17, 17, 17, 18 }, { 19, 13, 10 },
			{ 20, 21, 21, 21, 22, 0 }, { 20, 23, 24, 24, 23, 25, 26 },
			{ 18, 17, 17, 17, 17, 17, 35 } };

	/**
	 * Front-layer placements, in the same (image id, x, y) triple form as middleLayerLayout and
	 * drawn through the same drawMidLayer. A row is drawn only when that map's frontLayerIds row
	 * is non-null.
	 */
	static final short[][] frontLayerLayout = {
			{},
			{ 25, 0, 226, 26, 0, 250, 26, 32, 250, 26, 64, 250, 26, 96, 250,
					26, 128, 250, 26, 160, 250, 25, 109, 226, 26, 192, 250, 25,
					209, 226, 26, 224, 250, 26, 256, 250, 26, 288, 250, 26, 320,
					250, 26, 352, 250, 25, 305, 226, 26, 384, 250, 25, 410, 226,
					26, 416, 250, 26, 448, 250, 26, 480, 250, 26, 512, 250, 26,
					544, 250, 25, 510, 226, 26, 576, 250, 26, 608, 250, 25, 612,
					226, 26, 640, 250, 26, 672, 250, 26, 704, 250, 25, 713, 226,
					26, 736, 250, 26, 768, 250 },
			{ 7, 0, 236, 7, 127, 236, 7, 256, 236, 7, 377, 236, 7, 506, 236, 7,
					634, 236, 7, 762, 236 },
			{ 7, 0, 236, 7, 127, 236, 7, 256, 236, 7, 377, 236, 7, 506, 236, 7,
					634, 236, 7, 762, 236 },
			{ 10, 0, 226, 10, 126, 226, 10, 252, 226, 10, 378, 226, 10, 503,
					226, 10, 629, 226, 10, 755, 226 },
			{ 10, 0, 226, 10, 126, 226, 10, 252, 226, 10, 378, 226, 10, 503,
					226, 10, 629, 226, 10, 755, 226 },
			{ 10, 0, 226, 10, 126, 226, 10, 252, 226, 10, 378, 226, 10, 503,
					226, 10, 629, 226, 10, 755, 226 },
			{ 12, 24, 0, 13, 184, 0, 14, 172, 94, -13, 280, 0, -14, 280, 94,
					-12, 440, 0, 12, 504, 0, 13, 664, 0, 14, 652, 94, -13, 760,
					0, -14, 760, 94 },
			{ 15, 0, 90, 15, 91, 90, 15, 182, 90, 15, 272, 90, 15, 363, 90, 15,
					454, 90, 15, 545, 90, 15, 633, 90, 15, 724, 90 },
			{ 16, 24, 0, 17, 184, 0, 18, 172, 94, -17, 280, 0, -18, 280, 94,
					-16, 440, 0, 16, 504, 0, 17, 664, 0, 18, 652, 94, -17, 760,
					0, -18, 760, 94 },
			{},
			{},
			{},
			{ 49, 0, 65, -49, 187, 65, 49, 374, 65, -49, 561, 65, 49, 748, 65 },
			{},
			{},
			{ 20, 0, 0, 19, 0, 88, 19, 112, 88, -20, 254, 0, 19, 224, 88, 20,
					508, 0, 19, 336, 88, 19, 448, 88, 19, 560, 88, -20, 759, 0,
					19, 672, 88, 19, 784, 88 },
			{ 21, 0, 0, 47, 0, 48, 48, 128, 48, 21, 286, 0, 47, 224, 48, 48,
					352, 48, 47, 448, 48, -21, 448, 0, 48, 576, 48, 47, 672, 48 },
			{ 47, 0, 49, 48, 128, 49, 47, 224, 49, 48, 352, 49, 47, 435, 49,
					48, 563, 49, 47, 659, 49, 48, 787, 49 },
			{ 67, 0, 0, 67, 76, 0, 46, 127, 0, 67, 162, 0, 67, 238, 0, 67, 314,
					0, 67, 390, 0, 46, 399, 0, 67, 466, 0, 67, 542, 0, 67, 618,
					0, 46, 641, 0, 67, 694, 0, 67, 770, 0 },
			{ 27, 0, 0, -2, 32, 0, 1, 0, 0, 0, 32, 64, 2, 153, 0, 1, 176, 0,
					-27, 215, 0, -2, 208, 0, 0, 208, 64, 2, 329, 0, 1, 352, 0,
					-2, 384, 0, 27, 430, 0, 0, 384, 64, 2, 505, 0, 1, 528, 0,
					-2, 560, 0, -27, 645, 0, 0, 560, 64, 2, 681, 0, 1, 704, 0,
					-2, 736, 0, 0, 736, 64 },
			{ 25, 0, 226, 26, 0, 250, 26, 32, 250, 26, 64, 250, 26, 96, 250,
					26, 128, 250, 26, 160, 250, 25, 109, 226, 26, 192, 250, 25,
					209, 226, 26, 224, 250, 26, 256, 250, 26, 288, 250, 26, 320,
					250, 26, 352, 250, 25, 305, 226, 26, 384, 250, 25, 410, 226,
					26, 416, 250, 26, 448, 250, 26, 480, 250, 26, 512, 250, 26,
					544, 250, 25, 510, 226, 26, 576, 250, 26, 608, 250, 25, 612,
					226, 26, 640, 250, 26, 672, 250, 26, 704, 250, 25, 713, 226,
					26, 736, 250, 26, 768, 250 },
			{ 30, 32, 16, -2, 32, 0, 1, 0, 0, 0, 32, 64, 2, 153, 0, 1, 176, 0,
					30, 208, 16, -2, 208, 0, 0, 208, 64, 2, 329, 0, 1, 352, 0,
					-2, 384, 0, 30, 384, 16, 0, 384, 64, 2, 505, 0, 1, 528, 0,
					-2, 560, 0, 30, 560, 16, 0, 560, 64, 2, 681, 0, 1, 704, 0,
					30, 736, 16, -2, 736, 0, 0, 736, 64 },
			{ 65, 0, 7, 43, 43, 14, 24, 177, 12, 31, 0, 86, 31, 64, 86, 31,
					128, 86, 31, 192, 86, 65, 256, 7, 31, 256, 86, 31, 320, 86,
					65, 512, 7, 43, 439, 24, 31, 384, 86, 31, 448, 86, 24, 543,
					15, 31, 511, 86, 31, 551, 86, 31, 575, 86, 31, 639, 86, 31,
					703, 86, 65, 768, 7, 31, 767, 86 },
			{ 65, 0, 7, 43, 40, 23, 4, 0, 65, 65, 256, 7, 4, 160, 65, 3, 376,
					11, 65, 512, 7, 43, 439, 24, 4, 320, 65, 3, 609, 13, 4, 480,
					64, 65, 798, 7, 65, 768, 7, 4, 640, 64 },
			{ 40, 0, 0, 41, 0, 86, 41, 64, 86, 41, 128, 86, -40, 254, 0, 41,
					192, 86, 41, 256, 86, 41, 320, 86, 41, 384, 86, 40, 508, 0,
					41, 448, 86, 41, 512, 86, 41, 576, 86, -40, 762, 0, 41, 640,
					86, 41, 704, 86, 41, 768, 86 },
			{ 35, 0, 0, 39, 0, 80, 39, 56, 80, 39, 112, 80, -35, 194, 0, 39,
					168, 80, 39, 224, 80, 39, 280, 80, 37, 389, 45, 39, 336, 80,
					-37, 435, 45, 39, 392, 80, 38, 483, 0, 39, 448, 80, 39, 504,
					80, -38, 579, 0, 39, 560, 80, 39, 616, 80, 37, 676, 45, -37,
					723, 45, 39, 672, 80, 37, 767, 45, 39, 728, 80, 39, 784, 80 },
			{}, {}, {}, {}, {}, {}, {}, {},
			{ 45, 0, 0, -45, 174, 0, 45, 348, 0, -45, 522, 0, 45, 696, 0 } };

	/**
	 * Front image ids per map; a null row skips both loading and drawing the front layer. These
	 * images are loaded from the middle image folder.
	 */
	static byte[][] frontLayerIds = { null, { 25, 26 }, { 7 }, { 7 },
			{ 10 }, { 10 }, { 10 }, null, null, null, null, null, null, null,
			null, null, null, null, null, null, null, { 25, 26 }, null, null,
			null, null, null, null, null, null, { 7 }, null, null, null, null,
			null };

	static int mapTick;

	/**
	 * Indexed by loadMap's stageType.
	 */
	public static short[] stageWidths = { 800, 800, 400, 800 };

	/**
	 * Serves as the divisor for the back layer's horizontal scroll in drawMap, so a larger stage
	 * scrolls the back layer more slowly.
	 */
	public static short stageWidth;

	private static Image[] backLayerImages;

	private static Image[] groundImages;

	public static Image[] middleImages;

	private static Image[] frontImages;

	/**
	 * Row index into every per-map table; only loadMap sets it, from mapIndexTable.
	 */
	static byte currentMap;

	/**
	 * Drawn separately from drawMap, so the caller chooses when the front layer goes over the rest
	 * of the scene.
	 */
	static void drawFrontLayer(Graphics g) {
		if (frontLayerIds[currentMap] != null) {
			drawMidLayer(g, frontImages, currentMap, frontLayerLayout,
					frontLayerIds[currentMap]);
		}
	}

	/**
	 * Layers are painted back, ground, then middle, so each later layer covers the earlier ones.
	 * The back layer's posY of 64 matches the +64 that drawMidLayer adds to layout y values.
	 */
	static void drawMap(Graphics g) {
		try {
			if (backLayerIds[currentMap] != null) {
				drawGround(g, backLayerImages, 0, 64, stageWidth);
			}

			// Restores the full-screen clip before the ground and middle layers are drawn.
			g.setClip(0, 0, 320, 240);

			// For example, a ground image 100 pixels tall is drawn at world y 140, which is screen
			// y 140 - cameraY. An offset of 1 makes the ground scroll one pixel per camera pixel.
			drawGround(g, groundImages, 0, 240
					- groundImages[0].getHeight(), 1);

			if (middleLayerIds[currentMap] != null) {
				drawMidLayer(g, middleImages, currentMap, middleLayerLayout,
						middleLayerIds[currentMap]);
			}
		} catch (Exception e) {
			System.out.println("map draw ===========" + e);
		}
	}

	static void drawMidLayer(Graphics g, Image[] imgArr, byte mapIndex,
			short[][] layoutArr, byte[] imgCoordsArr) {
		int debug = 0;

		try {
			if (imgArr != null) {
				// Each triple is one placement, so length / 3 gives the count. An empty row draws
				// nothing.
				for (int j = 0; j < (layoutArr[mapIndex].length / 3); j++) {
					short coordX = layoutArr[mapIndex][(j * 3) + 1];
					// Adding 64 moves layout y into the same world coordinates the back layer
					// uses.
					int coordY = layoutArr[mapIndex][(j * 3) + 2] + 64;
					short layoutId = layoutArr[mapIndex][(j * 3)];

					// GameUtil.indexOf gets the map's id row and the absolute id, so a mirrored
					// -13 and a plain 13 pick the same image. Its result indexes imgArr, which
					// loadImages filled in the same order as that row.
					int index = GameUtil.indexOf(imgCoordsArr, Math
							.abs(layoutId));
					int width = imgArr[index].getWidth();
					int height = imgArr[index].getHeight();
					g.setClip(0, 0, 320, 240);

					// Culling tests only the horizontal span, from the left edge x to x + width; y
					// is not checked.
					if (MapRenderer.isColumnInView(coordX, width)) {
						// A non-negative id is drawn as is with a top-left anchor. A negative id
						// goes through GameUtil.drawRegion, using the whole image as the region.
						if (layoutId >= 0) {
							g.drawImage(imgArr[index], coordX
									- BattleScene.cameraX, coordY
									- BattleScene.cameraY, Graphics.TOP
									| Graphics.LEFT);
						} else {
							GameUtil.drawRegion(g, 0,
											0, width, height, coordX
													- BattleScene.cameraX,
											coordY
													- BattleScene.cameraY,
											1,
											imgArr[index]);
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("drawMidLayer = " + e + " bug ===="
					+ debug);
		}
	}

	/**
	 * Repeats imgArr[0] side by side across the screen, using one more tile than fits when needed
	 * so the shifted row leaves no gap. posY is in world coordinates. offset divides cameraX to
	 * slow the scroll.
	 */
	static void drawGround(Graphics g, Image[] imgArr, int posX, int posY,
			int offset) {

		int debug = 0;
		try {
			int imgCount = 0;
			int widthAll = 0;

			if (imgArr != null) {
				debug = 1;
				int width = imgArr[0].getWidth();
				debug = 2;
				int height = imgArr[0].getHeight();
				debug = 3;
				imgCount = 320 / width + 1;
				debug = 4;

				// For example, width 128 gives 320 / 128 + 1 = 3 tiles; 3 * 128 - 320 = 64 < 128,
				// so the count becomes 4 and covers any shift up to 127. Width 320 gives 2 tiles;
				// 640 - 320 = 320 is not below 320, so the count stays 2.
				if (imgCount * width - 320 < width) {
					imgCount++;
				}

				// Parallax: the ground passes 1 and moves with the camera, while the back layer
				// divides cameraX by the stage width. The division happens before the modulo.
				int cameraOffsets = BattleScene.cameraX / offset % width;

				// Tiles are drawn from the rightmost to the leftmost. Example: cameraX 480 with
				// width 128 and offset 1 gives 480 % 128 = 96, so the first tile starts at screen
				// x -96. A back layer with stageWidth 800 gives 480 / 800 = 0, so it does not move
				// until cameraX reaches 800.
				for (int i = imgCount - 1; i >= 0; --i) {
					debug = 5;
					g.drawImage(imgArr[0], posX + i * width - cameraOffsets,
							posY - BattleScene.cameraY,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		} catch (Exception e) {
			System.out.println("drawGround = " + e + "   debug = "
					+ debug);
		}
	}

	public static boolean isRectInView(int x, int y, int airHeight, int width,
			int height) {
		// The horizontal span is x ± width/2, and the vertical span runs from
		// y + airHeight - height to y + airHeight. For example, x 100 with width 40 covers
		// 80..120. Edges count as visible.
		if (((x + (width >> 1)) >= BattleScene.cameraX)
				&& ((y + airHeight) >= BattleScene.cameraY)
				&& ((x - (width >> 1)) <= (BattleScene.cameraX + 320))
				&& ((y + airHeight - height) <= (BattleScene.cameraY + 240))) {
			return true;
		}
		return false;
	}

	/**
	 * Here x is the left edge, not the centre as in isRectInView, and both edges count as visible.
	 * For example, x 100 with width 40 is visible for cameraX from -220 to 140.
	 */
	public static boolean isColumnInView(int x, int width) {
		if (((x + width) >= BattleScene.cameraX)
				&& (x <= (BattleScene.cameraX + 320))) {
			return true;
		}
		return false;
	}

	public static void loadMap(int chapterIndex, int mapIndex,
			int stageType) {
		try {
			System.out.println(" barrierId============" + chapterIndex
					+ "  sceneId===============" + mapIndex
					+ "   doorType ====================" + stageType);

			// Must come before loadImages, which reads currentMap. Example: chapterIndex 3 with
			// mapIndex 2 selects map 10, whose bounds {150, 80} set spawnYTop 150 and spawnYBottom
			// 230. An index outside the row throws here before any state changes.
			currentMap = mapIndexTable[chapterIndex][mapIndex];

			loadImages();

			BattleScene.spawnYTop = mapBounds[currentMap][0];

			BattleScene.spawnYBottom = mapBounds[mapIndexTable[chapterIndex][mapIndex]][0]
					+ mapBounds[mapIndexTable[chapterIndex][mapIndex]][1];

			// stageType must be 0 to 3.
			stageWidth = stageWidths[stageType];
		} catch (Exception e) {
			// An exception after currentMap is set leaves the new map index in place. Any bounds,
			// stageWidth or images not yet updated keep their previous values.
			System.out.println(" map loadRes ==" + e);
		}
	}

	/**
	 * Each layer array is replaced only when the map's id row is non-null; otherwise the previous
	 * map's images stay. Each path is the layer folder followed by the id, such as
	 * /game/map/ground/24. An exception partway leaves earlier layers loaded for the new map and
	 * later ones from the old map.
	 */
	private static void loadImages() {
		int debug = 0;

		try {
			debug = 1;
			if (middleLayerIds[currentMap] != null) {
				middleImages = new Image[middleLayerIds[currentMap].length];
				for (int j = 0; j < middleLayerIds[currentMap].length; j++) {
					middleImages[j] = GameUtil.loadImage("/game/map/middle/"
							+ middleLayerIds[currentMap][j]);
				}
			}

			if (frontLayerIds[currentMap] != null) {
				frontImages = new Image[frontLayerIds[currentMap].length];
				for (int j = 0; j < frontLayerIds[currentMap].length; j++) {
					frontImages[j] = GameUtil.loadImage("/game/map/middle/"
							+ frontLayerIds[currentMap][j]);
				}
			}

			if (groundLayerIds[currentMap] != null) {
				groundImages = new Image[groundLayerIds[currentMap].length];
				for (int j = 0; j < groundLayerIds[currentMap].length; j++) {
					System.out.println("GROUND_MAP_ID[" + currentMap + "][" + j
							+ "] = " + groundLayerIds[currentMap][j]);
					groundImages[j] = GameUtil.loadImage("/game/map/ground/"
							+ groundLayerIds[currentMap][j]);
				}
			}

			debug = 2;
			if (backLayerIds[currentMap] != null) {
				backLayerImages = new Image[backLayerIds[currentMap].length];
				for (int j = 0; j < backLayerIds[currentMap].length; j++) {
					backLayerImages[j] = GameUtil.loadImage("/game/map/back/"
							+ backLayerIds[currentMap][j]);
				}
			}
		} catch (Exception e) {
			System.out.println("loadMap= " + e + "debug=  " + debug);
		}
	}
}
