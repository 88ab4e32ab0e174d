package com.garnobex.rotatepingpong;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.InputStream;

/**
 * Builds the bitmap decode options, resets level geometry from code and level assets, and stores
 * options and encoded best scores in the "options" preferences.
 */
public class GameSetup {

	// Vertex angles of the shape for level index 1, in 1/120ths of a full turn
	public static final double[] angleSteps = {0.0, 5.0, 40.0, 45.0, 80.0, 85.0};

	// Graphics reference
	private PingPongView         graphics;
	// Game state
	private GameEngine            game;
	       // Density/color options
	public BitmapFactory.Options   rgb565Options;           // Density-adjusted: RGB_565
	public BitmapFactory.Options   ditheredOptions;         // Density-adjusted: device config (ARGB_4444/8888)
	public BitmapFactory.Options   fullColorOptions;        // Density-adjusted: 32-bit ARGB_8888
	public BitmapFactory.Options   unscaledOptions;         // No density scaling: 32-bit
	public BitmapFactory.Options   unscaledDitheredOptions; // No density scaling: device config
	public BitmapFactory.Options   largeOptions;            // 400 DPI: 32-bit ARGB_8888
	public BitmapFactory.Options   largeDitheredOptions;    // 400 DPI: device config

	/**
	 * Create game setup handler
	 * @param r view holding the bitmaps and paints
	 * @param g game state
	 */
	public GameSetup(PingPongView r, GameEngine g) {
		graphics = r;
		game = g;
		// ARGB_4444 on Android < 4.4 (KitKat), ARGB_8888 on KitKat+
		Bitmap.Config ar16;
		// Below API 19 the device-config options decode to ARGB_4444 at half the memory of
		// ARGB_8888.
		if (Build.VERSION.SDK_INT < 19)
			ar16 = Bitmap.Config.ARGB_4444;
		else
			ar16 = Bitmap.Config.ARGB_8888;
		// RGB_565 with dithering, scaled to device density
		rgb565Options = new BitmapFactory.Options();
		rgb565Options.inPreferredConfig = Bitmap.Config.RGB_565;
		rgb565Options.inDither = true;
		// Decoding scales by inTargetDensity / inDensity, and inTargetDensity is only filled in by
		// scaleDensity.
		rgb565Options.inDensity = 240; // Reference: 240 DPI
		// Device config with dithering, scaled to density
		ditheredOptions = new BitmapFactory.Options();
		ditheredOptions.inPreferredConfig = ar16;
		ditheredOptions.inDither = true;
		ditheredOptions.inDensity = 240;
		// 32-bit ARGB_8888, scaled to density
		fullColorOptions = new BitmapFactory.Options();
		fullColorOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		fullColorOptions.inDensity = 240;
		// 32-bit, no density adjustment
		unscaledOptions = new BitmapFactory.Options();
		unscaledOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Device config with dithering, no density adjustment
		unscaledDitheredOptions = new BitmapFactory.Options();
		unscaledDitheredOptions.inPreferredConfig = ar16;
		unscaledDitheredOptions.inDither = true;
		// 32-bit, 400 DPI
		largeOptions = new BitmapFactory.Options();
		largeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		largeOptions.inDensity = 400;
		// Device config with dithering, 400 DPI
		largeDitheredOptions = new BitmapFactory.Options();
		largeDitheredOptions.inPreferredConfig = ar16;
		largeDitheredOptions.inDither = true;
		largeDitheredOptions.inDensity = 400;
		// Device config with dithering, 240 DPI, scale capped at 6
		cappedOptions = new BitmapFactory.Options();
		cappedOptions.inPreferredConfig = ar16;
		cappedOptions.inDither = true;
		cappedOptions.inDensity = 240;
	}

	public void start() {}

	public void stop() {}

	public void attach(Context c) {
	}

	public void detach() {
	}

	/**
	 * Set the target densities of the scaled bitmap options
	 * @param scale screen scale (0 leaves them unchanged)
	 */
	public void scaleDensity(int scale) {
		// With scale 0 every option keeps the target density it already had.
		if ( scale == 0 ) return;
		// 240 * scale / 6 is exactly 40 * scale, so scale 6 gives 240 and no resize, and scale 9
		// gives 360 and 1.5x.
		rgb565Options.inTargetDensity=(rgb565Options.inDensity * scale / 6);
		ditheredOptions.inTargetDensity=(ditheredOptions.inDensity * scale / 6);
		fullColorOptions.inTargetDensity=(fullColorOptions.inDensity * scale / 6);
	// 400 * scale / 10 is also 40 * scale, so large bitmaps get the same target as the others but
	// come out at 240/400 = 0.6 of their size.
	largeOptions.inTargetDensity=(largeOptions.inDensity * scale / 10);
	largeDitheredOptions.inTargetDensity=(largeDitheredOptions.inDensity * scale / 10);
		// The cap comes after the lines above, so only cappedOptions is limited, e.g. scale 12
		// still gives a target of 240 there.
		if (scale > 6)
			scale = 6;
	cappedOptions.inTargetDensity=(ditheredOptions.inDensity * scale / 6);  // scale capped at 6
	}

	/**
	 * Reset game objects for current level
	 * @param c context
	 * @param level level num
	 */
	public void resetLevel(Context c, int level) {
		// resetGame sets the same center again later in this method.
		game.centerX = game.widthUnits / 2;  game.centerY = game.heightUnits / 2;  // Arena center coordinates
		// Only the first 16 sector radii are cleared.
		for (int i = 0; i < 16; i++)  game.sectorRadii[i] = 0;

		if (level == 0) {
			// Zero sides leaves polygonVertexCount at 0, so computeSides and the vertex loops do
			// nothing.
			setRegularPolygon(game.centerX, game.centerY, 0, 0, 400);  // No vertices
			game.maxChainSize = 1;
		} else if (level == 1) {
			// Six vertices at 0°, 15°, 120°, 135°, 240° and 255°, repeating every third of a turn.
			setShapeFromAngles(game.centerX, game.centerY, 0, angleSteps, 400);
			game.maxChainSize = 1;
		} else if (level == 2) {
			// 800 units above the arena center, so ringPulse below becomes 800.
			setRegularPolygon(game.centerX, game.centerY - 800, 8, 0, 550);  // Octagon above center
			game.maxChainSize = 1;
		} else if (level == 3) {
			setRegularPolygon(game.centerX, game.centerY, 5, 0, 550);  // Pentagon
			game.maxChainSize = 2;
		}
		// Level files are numbered from 1, so level 0 reads levels/level1.png.
		loadLevel(c, level+1); // Load 16 sector rows from levelN.png asset
		// rotation must be 0 before computeSides, which places the vertices at game.rotation.
		game.rotation = 0;
		game.arenaRadius = 2080;
		game.arenaRatio = 2150;
		game.balls.clear();
		game.baseBallSpeed = 75;
		resetGame();
		computeSides();  // Recalculate edge signs for the new polygon
		game.ballRadius =  60;
		// The wall band is 2150 - 2080 = 70 units; with densityScale 6 the stroke is 70 * 6 / 60 =
		// 7.
		graphics.outlinePaint.setStrokeWidth((float) ((game.arenaRatio - game.arenaRadius) * game.densityScale / 60)); // Wall thickness scaled to device density
		graphics.gridPaint.setStrokeWidth((float) ((game.arenaRatio - game.arenaRadius) * game.densityScale / 60));
		graphics.strokePaint.setStrokeWidth((float) (game.ballRadius * game.densityScale / 60));
		game.score = 0;
		// Without a config the speeds of index 0 are used.
		if (game.config == null)
			game.extraBalls = GameEngine.levelSpeeds[0];
		else
			game.extraBalls = GameEngine.levelSpeeds[game.config.heartLevel];

		// Initial rotation and polar position of the shape around the arena center
		game.ringPhase = game.polyRotation;
		// ringPhase and ringSpeed both start at the shape rotation just set.
		game.ringSpeed = game.polyRotation;
		// For the level 2 octagon this is 800, and ringOffset is atan2(-800, 0) = -π/2.
		game.ringPulse = Math.sqrt((game.polyCenterX - game.centerX) * (game.polyCenterX - game.centerX) + // Distance to arena center
				(game.polyCenterY - game.centerY) * (game.polyCenterY - game.centerY));
		game.ringOffset = Math.atan2(game.polyCenterY - game.centerY, game.polyCenterX - game.centerX); // Angle from center
		game.ringWobble = game.ringOffset;
		game.ringDrift = game.ringOffset;

		// rotation was set to 0 above, so this is 0.
		game.scoreAccum = game.rotation;
		game.sectorCount = 0;
		game.prevControlAngle = 0;
		// ringAngle and ringSpin hold the polygon center coordinates.
		game.ringAngle = game.polyCenterX;
		game.ringSpin = game.polyCenterY;

		game.levelMin = -1;
		game.levelMax = -1;

		game.obstacles.clear();
		game.freezeTimer = 0;
		game.levelClock = 0;
		game.ringMinSpeed = 0;
		game.canMorph = false;
		game.spawnFlip = false;

		// Runs last, after geometry, lists and timers are reset.
		Ball.spawn(null, game.maxChainSize,
				game.baseBallSpeed, level, game, true);
	}

	/**
	 * Update best score
	 * @param r best score
	 * @param level level id
	 */
	public void updateBestScore(Context c, long r, int level) {
		// Only a strictly higher value is stored; an equal one changes nothing and is not saved.
		if (r > game.bestScores[level]) {
			game.bestScores[level] = r;
			// Index 4 holds the total of all levels
			game.bestScores[4] = game.bestScores[0] + game.bestScores[1] + game.bestScores[2] + game.bestScores[3];
			// Flag 4 is set whenever any level improves.
			game.scoreUnsent[level] = true;
			game.scoreUnsent[4] = true;
			if (game.gameState != null)
				game.gameState.scoreChanged = true;
			// Preferences are written only on an improvement.
			saveScores(c); // Persist to SharedPreferences
		}
	}

	/**
	 * Load options
	 **/
	public void loadOptions(Context c) {
		// This file also holds the encoded scores read by loadScores.
		SharedPreferences pref = c.getSharedPreferences("options", c.MODE_PRIVATE);
		game.languageCode = pref.getInt("language", -1);
		game.inited = pref.getBoolean("isRated", false);
		game.highColor = pref.getBoolean("32bit", true);
		game.backgroundStyle = pref.getInt("background", 2);
		// With hardwareSupported set, dither is true whatever was stored.
		game.dither = pref.getBoolean("dither", true) || game.hardwareSupported;
		game.controlMode = pref.getInt("control", 0);
		// game.ads must already exist.
		game.ads.active = pref.getBoolean("view", true);
		game.musicVolume = pref.getInt("music", 10);
		game.soundVolume = pref.getInt("sound", 10);
		game.helpShown = pref.getBoolean("help", false);
		game.firstFrame = pref.getBoolean("rsi", true);
		// The default for "hard" follows hardwareSupported.
		game.hardware = pref.getBoolean("hard", game.hardwareSupported);
		game.gdprState = pref.getInt("gdpr", 0);
	}

	/**
	 * Save options
	 **/
	public void saveOptions(Context c) {
		SharedPreferences pref = c.getSharedPreferences("options", c.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("language", game.languageCode);
		editor.putBoolean("isRated", game.inited);
		editor.putBoolean("32bit", game.highColor);
		editor.putInt("background", game.backgroundStyle);
		editor.putBoolean("dither", game.dither);
		editor.putInt("control", game.controlMode);
		editor.putBoolean("view", game.ads.active);
		editor.putInt("music", game.musicVolume);
		editor.putInt("sound", game.soundVolume);
		editor.putBoolean("help", game.helpShown);
		editor.putBoolean("rsi", game.firstFrame);
		editor.putBoolean("hard", game.hardware);
		editor.putInt("gdpr", game.gdprState);
		// Every key here must match the one read in loadOptions, or the value resets to its
		// default on the next load.
		editor.commit();
	}

	/** Reset shape geometry for custom polygon defined by angle array */
	public void setShapeFromAngles(double centerX, double centerY, double rotation, double[] angleSteps, double radius) {
		game.polyCenterX = centerX;
		game.polyCenterY = centerY;
		game.polygonVertexCount = angleSteps.length;
		game.polyRotation = rotation;
		for (int i = 0; i < angleSteps.length; i++) {
			// The vertex arrays must hold at least angleSteps.length entries.
			game.vertexRadii[i] = radius;
			// Angle steps are in 1/120ths of a full turn (6.283185307 = 2π)
			game.vertexAngles[i] = angleSteps[i] * 6.283185307179586 / 120;
			game.edgeLengths[i] = 0;
		}
	}

	/** Reset shape geometry for symmetric regular polygon */
	public void setRegularPolygon(double centerX, double centerY, int sides, double rotation, double radius) {
		game.polyCenterX = centerX;
		game.polyCenterY = centerY;
		// Vertex i sits at i/sides of a turn, e.g. 8 sides puts vertices 45° apart.
		game.polygonVertexCount = sides;
		game.polyRotation = rotation;
		// Generate evenly-spaced vertices around center
		for (int i = 0; i < sides; i++) {
			game.vertexAngles[i] = (6.283185307179586) *
					i / sides; // Divide the full turn by number of sides
			game.vertexRadii[i] = radius;
			game.edgeLengths[i] = 0;
		}
	}

	/**
	 * Load level pattern from PNG asset.
	 * Rows 0-15 give up to three boundaries per sector; row 16 starts with the
	 * background color followed by the color palette.
	 */
	private void loadLevel(Context c, int levelNo) {
		// If the asset is missing, fails to decode or has fewer than 17 rows, the exception comes
		// before the defaults loop, so sector values from the last load stay.
		try {
			InputStream is = c.getAssets().open("levels/level" + levelNo + ".png"); // Load PNG from assets
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, unscaledOptions); // Decode with no density scaling
			is.close();
			int w = bitmap.getWidth(), h = bitmap.getHeight();  // Image dimensions
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);  // Extract pixel data
			bitmap.recycle();  // Free bitmap memory immediately
			int[] colorTable = new int[256];
			// Row 16 is the 17th row, so the image must be at least 17 pixels high.
			int bgColor = pixels[0 + w * 16];  // First pixel of row 16 is the background color
			for (int i = 0; i < 16; i++) {  // Defaults for all 16 sectors
				// A row that is background only keeps these values.
				game.sectorTargets[i] = -75;
				game.sectorEnd[i] = -75;
				game.sectorAlpha[i] = -75;
				game.sectorStart[i] = 0.45;
				game.sectorSpeeds[i] = 0.45;
				game.sectorPhase[i] = 0.45;
				game.sectorWidths[i] = 0;
			}
			int paletteSize = 0;
			// Palette colors run from x = 1 up to the next background pixel, so the background is
			// never in the palette and at most 256 colors fit.
			for (int x = 1; x < w; x++) {  // Scan row 16 to build color palette
				int pixel = pixels[x + w * 16];
				if (colorMatches(pixel, bgColor))
					break; // Palette ends at the next background pixel
				colorTable[paletteSize++] = pixel;
			}
			for (int row = 0; row < 16; row++) {  // One row per sector
				int state = 0;  // Number of boundaries found so far
				for (int x = 0; x < w; x++) {
					int pixel = pixels[x + row * w];  // Read pixel at current position
					// First non-background pixel
					if (state == 0 && !colorMatches(pixel, bgColor)) {
						// Boundary positions are -0.05 per pixel, e.g. x = 20 gives -1.0, and
						// colors map to 0.15..0.45.
						state = 1;
						game.sectorTargets[row] = -0.05 * x;
						game.sectorStart[row] = 0.01 * findAngleOfColor(pixel, colorTable, paletteSize);
					}
					// Second boundary: color change
					else if (state == 1 && !colorMatches(pixel, pixels[x - 1 + row * w])) {
						// From here on x is at least 1, so x - 1 stays inside the row.
						state = 2;
						game.sectorEnd[row] = -0.05 * x;
						game.sectorSpeeds[row] = 0.01 * findAngleOfColor(pixel, colorTable, paletteSize);
					}
					// Third boundary: next color change
					else if (state == 2 && !colorMatches(pixel, pixels[x - 1 + row * w])) {
						// A change back to background also counts and maps to 0 because the
						// background is not in the palette.
						game.sectorAlpha[row] = -0.05 * x;
						game.sectorPhase[row] = findAngleOfColor(pixel, colorTable, paletteSize) * 0.01;
						break;  // Row done
					}
				}
			}
		} catch (Exception e) {  }  // Silently ignore, defaults stay
	}

	/**
	 * Map a palette color to a value from 15 to 45 by its palette index
	 * (0 if the color is not in the palette)
	 */
	private double findAngleOfColor(int color, int[] colorTable, int size) {
		double angle = 0;
		// With 4 colors, indices 0..3 map to 15, 25, 35 and 45.
		for (int i = 0; i < size; i++) {
			if (colorMatches(color, colorTable[i])) {
				angle = i * 30.0 / (size - 1) + 15.0;
				break;
			}
		}
		return angle;
	}

	/** Compare two pixel colors for exact ARGB match */
	private boolean colorMatches(int color1, int color2) {
		return color1 == color2;
	}

	/** Recalculate side polygon geometry after shape change */
	public void computeSides() {
		// These are the polygon center, not the arena center.
		double centerX = game.polyCenterX, centerY = game.polyCenterY;
		for (int i = 0; i < game.polygonVertexCount; i++) {
			// The last edge wraps from the final vertex back to vertex 0.
			int next = (i + 1) % game.polygonVertexCount;
			// Vertex i world position
			double x1 = game.polyCenterX + game.vertexRadii[i] * Math.cos(game.rotation + game.vertexAngles[i]);
			double y1 = game.polyCenterY + game.vertexRadii[i] * Math.sin(game.rotation + game.vertexAngles[i]);
			// Vertex next (i+1) world position
			double x2 = game.polyCenterX + game.vertexRadii[next] * Math.cos(game.rotation + game.vertexAngles[next]);
			double y2 = game.polyCenterY + game.vertexRadii[next] * Math.sin(game.rotation + game.vertexAngles[next]);
			// Compute sign to determine which side of edge the center is on
			// Uses 2D cross product: (y2-y1)*(cx-x1) - (x2-x1)*(cy-y1)
			double sgn = (y2 - y1) * (centerX - x1) - (x2 - x1) * (centerY - y1);
			// A zero cross product, with the center exactly on the edge line, is stored as 1.
			game.vertexSigns[i] = (byte) (sgn < 0 ? -1 : 1);
		}
	}

	/** Score checksum function for integrity verification */
	public long checksum(long r) {
		// sin lies in [-1, 1], so the value before % is 260830..1286208 and the result is
		// 0..773518, always below the multiplier.
		return ((long) (Math.sin(161.7985 * r) * 512689.0 + 773519.0)) % 773519;
	}

	/** Score encoding with checksum for anti-tamper */
	public long encodeScore(long r) {
		// 773519 * 999999999 is about 7.7e14 and fits in a long.
		if (r >= 1000000000) r = 999999999;  // Cap at 9-digit score
		// Decoding takes the score back as the quotient and the checksum as the remainder.
		return 773519 * r + checksum(r);
	}

	/** Score decoding with checksum verification (0 means invalid) */
	public long decodeScore(long r) {
		long r2 = 0;
		// A missing key reads as 0 and decodes to 0.
		if (r > 0) {
			r2 = r / 773519;
			// A stored value whose remainder is not the checksum of its quotient reads as 0.
			if (r % 773519 != checksum(r2)) r2 = 0;  // If checksum fails, return 0
		}
		return r2;
	}

	/** Load best scores from SharedPreferences */
	public void loadScores(Context c) {
		SharedPreferences pref = c.getSharedPreferences("options", c.MODE_PRIVATE);
		// Load encoded scores for 4 levels
		game.bestScores[0] = decodeScore(pref.getLong("A", 0));
		// Keys A to D hold levels 0 to 3; the total at index 4 is never stored and is rebuilt
		// below.
		game.bestScores[1] = decodeScore(pref.getLong("B", 0));
		game.bestScores[2] = decodeScore(pref.getLong("C", 0));
		game.bestScores[3] = decodeScore(pref.getLong("D", 0));
		// Total = sum of other 4
		game.bestScores[4] = game.bestScores[0] + game.bestScores[1] + game.bestScores[2] + game.bestScores[3];
		// Unlike the total, flag 4 is stored under its own key.
		game.scoreUnsent[0] = pref.getBoolean("fA", false);
		game.scoreUnsent[1] = pref.getBoolean("fB", false);
		game.scoreUnsent[2] = pref.getBoolean("fC", false);
		game.scoreUnsent[3] = pref.getBoolean("fD", false);
		game.scoreUnsent[4] = pref.getBoolean("fT", false);
		// Without a gameState the sign-in values are left unread.
		if (game.gameState != null) {
			game.gameState.connected = pref.getBoolean("signed", false);  // Online sign-in status
			game.gameState.playerName = pref.getString("name", "");  // Player name
			game.gameState.globalScope = pref.getBoolean("public", true);
		}
	}

	/** Save best scores to SharedPreferences */
	public void saveScores(Context c) {
		SharedPreferences pref = c.getSharedPreferences("options", c.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Encode and save scores for 4 levels
		editor.putLong("A", encodeScore(game.bestScores[0]));
		// encodeScore caps any value of 1000000000 or more at 999999999.
		editor.putLong("B", encodeScore(game.bestScores[1]));
		editor.putLong("C", encodeScore(game.bestScores[2]));
		editor.putLong("D", encodeScore(game.bestScores[3]));
		editor.putBoolean("fA", game.scoreUnsent[0]);
		editor.putBoolean("fB", game.scoreUnsent[1]);
		editor.putBoolean("fC", game.scoreUnsent[2]);
		editor.putBoolean("fD", game.scoreUnsent[3]);
		editor.putBoolean("fT", game.scoreUnsent[4]);
		if (game.gameState != null) {
			editor.putBoolean("signed", game.gameState.connected);  // Online sign-in status
			editor.putString("name", game.gameState.playerName);  // Player name
			editor.putBoolean("public", game.gameState.globalScope);
		}
		editor.commit();
	}

	/** Free all bitmap resources */
	public void recycleBitmaps() {
		// Recycled bitmaps stay referenced in their fields, so loadBitmaps must run before they
		// are drawn again.
		if (game.ads != null) game.ads.ad.destroy();
		if (graphics.table != null) graphics.table.recycle();
		if (graphics.ballBitmapRed != null) graphics.ballBitmapRed.recycle();
		if (graphics.ballBitmapBlue != null) graphics.ballBitmapBlue.recycle();
		if (graphics.ballBitmapGreen != null) graphics.ballBitmapGreen.recycle();
		if (graphics.paddleBitmap != null) graphics.paddleBitmap.recycle();
		if (graphics.netBitmap != null) graphics.netBitmap.recycle();
		if (graphics.logoBitmap != null) graphics.logoBitmap.recycle();
		if (graphics.buttonBitmap != null) graphics.buttonBitmap.recycle();
		if (graphics.titleBitmap != null) graphics.titleBitmap.recycle();
		if (graphics.iconBitmap != null) graphics.iconBitmap.recycle();
		for (int i = 0; i < 4; i++) if (graphics.sprites[i] != null) graphics.sprites[i].recycle();  // Level icons
		if (graphics.scoreBitmap != null) graphics.scoreBitmap.recycle();
		if (graphics.menuBitmap != null) graphics.menuBitmap.recycle();
		if (game.gameState != null) game.gameState.resetIcons(false);
		if (graphics.backdropBitmap != null) graphics.backdropBitmap.recycle();
		if (graphics.cloudBitmap != null) graphics.cloudBitmap.recycle();
		if (graphics.sunBitmap != null) graphics.sunBitmap.recycle();
		if (graphics.highlightBitmap != null) graphics.highlightBitmap.recycle();
		if (graphics.shadowBitmap != null) graphics.shadowBitmap.recycle();
	}

	/** Load game bitmaps (scaled to screen density) */
	public void loadBitmaps(Context c) {
		// Must run first so largeOptions has the target density for the current densityScale.
		scaleDensity(game.densityScale);  // Scale to current screen density
		// With densityScale 6 every bitmap here is decoded at 240/400 = 0.6 of its size.
		graphics.table = BitmapFactory.decodeResource(c.getResources(), R.drawable.bonuses, largeOptions);
		graphics.ballBitmapRed = BitmapFactory.decodeResource(c.getResources(), R.drawable.circle_big, largeOptions);
		graphics.ballBitmapGreen = BitmapFactory.decodeResource(c.getResources(), R.drawable.circle_small, largeOptions);
		graphics.ballBitmapBlue = BitmapFactory.decodeResource(c.getResources(), R.drawable.circle_med, largeOptions);
		graphics.paddleBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.button_long, largeOptions);  // UI buttons
		graphics.netBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.button_med, largeOptions);
		graphics.logoBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.button_small, largeOptions);
		graphics.buttonBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.button_little, largeOptions);
		graphics.titleBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.button_seek, largeOptions);
		graphics.iconBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.button_short, largeOptions);
		graphics.shadowBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.button_active, largeOptions);
		graphics.sprites[0] = BitmapFactory.decodeResource(c.getResources(), R.drawable.level_a, largeOptions);  // Level icons
		graphics.sprites[1] = BitmapFactory.decodeResource(c.getResources(), R.drawable.level_b, largeOptions);
		graphics.sprites[2] = BitmapFactory.decodeResource(c.getResources(), R.drawable.level_c, largeOptions);
		graphics.sprites[3] = BitmapFactory.decodeResource(c.getResources(), R.drawable.level_d, largeOptions);
		graphics.scoreBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.loading, largeOptions);
		graphics.menuBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.button_icons, largeOptions);  // Button icons
		graphics.backdropBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.control0, largeOptions);
		graphics.cloudBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.control1, largeOptions);
		graphics.sunBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.control2, largeOptions);
		graphics.highlightBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.title, largeOptions);
	}

	/** Load logo image */
	public void loadLogo(Context c) {
		scaleDensity(game.densityScale);
		// With densityScale 6 the target is 240, equal to inDensity, so the logo is not resized.
		graphics.background = BitmapFactory.decodeResource(c.getResources(), R.drawable.garnobex, fullColorOptions);  // Logo image
	}

	/** Free logo image memory */
	public void recycleLogo() {
		if (graphics.background != null) graphics.background.recycle();
	}

	/** Reset arena center and the 8 randomized slots */
	public void resetGame() {
		game.centerX = game.widthUnits / 2;  game.centerY = game.heightUnits / 2;  // Arena center
		game.lastTouchX = 0;  game.lastTouchY = 0;
		// Slots 0 to 7.
		for (int i = 0; i < 8; i++) {
			game.bonusSpeeds[i] = 0;
			game.bonusValues[i] = 0;
			game.slotIndices[i] = 0;
			// Two calls make both the previous and the current values random instead of leaving
			// zeros as the previous ones.
			randomizeBall(i);
			randomizeBall(i);
			// Slot types cycle 0, 1, 2, 0, 1, 2, 0, 1.
			game.slotTypes[i] = i % 3;
		}
	}

	/** Keep the previous values of a slot and pick new random ones */
	public void randomizeBall(int index) {
		// The current values become the previous ones before new values are drawn.
		game.vertexY[index] = game.bonusSpeeds[index];
		game.vertexX[index] = game.bonusValues[index];
		game.slotCounts[index] = game.slotIndices[index];
		game.bonusSpeeds[index] = game.rng.nextDouble() * 6.283185307179586; // Random angle (0-360°)
		// Distance lies in [0, heightUnits / 2).
		game.bonusValues[index] = game.rng.nextDouble() * game.heightUnits / 2;  // Random distance up to half height
		game.slotIndices[index] = game.rng.nextInt(48) + 16;  // Random value (16-63)
	}
	public BitmapFactory.Options cappedOptions;
}
