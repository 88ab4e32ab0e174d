/*
 * Holds the shared state of a game with a rotating ring of 16 sectors, an optional polygon, balls
 * and orbiting obstacles, along with screen metrics, scores and settings, plus colour and
 * menu-layout helpers. The constructor wires the view, sound, ads and leaderboard objects, builds
 * the touch zones and painter, measures the display through updateScreenSize and applies the
 * palette. attach must then supply the context, save manager, motion tracker and billing manager
 * before finishGame, refreshScores or averageSpeed run. Gameplay methods spawn obstacles, apply
 * bonus effects, resolve lost balls and test positions against the ring sectors and the polygon.
 */
package com.garnobex.rotatepingpong;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.garnobex.rotatepingpong.ads.MoreGamesPanel;

import java.util.ArrayList;
import java.util.Random;

public class GameEngine {

	// ===================================================================================================================================
	// CONSTANTS
	// ===================================================================================================================================
	public static final int[] colors = {0xFF000044, 0xFF000044, 0xFF220036, 0xFF220036, 0xFF330015, 0xFF330015, 0xFF330A00, 0xFF330A00, 0xFF331D00, 0xFF331D00, 0xFF113300, 0xFF113300, 0xFF003311, 0xFF003311, 0xFF002233, 0xFF002233, 0xFF222222, 0xFF222222, 0xFF330000, 0xFF330000, 0xFF000044, 0xFF000044, 0xFF003300, 0xFF003300, 0xFF222222, 0xFF222222};
	/**
	 * Five entries, the same count as bestScores and scoreUnsent.
	 */
	public static final int[] levelSpeeds = {3, 5, 7, 10, 15};
	/**
	 * Not final, unlike the tables around it, so it can be reassigned at run time.
	 */
	public static double baseRadius = 50.0;

	/**
	 * Each stop table has two rows of equal length: row 0 applies at heightUnits 5650 and row 1 at
	 * 8000. scaledThreshold blends them and multiplies by 10.
	 */
	public static final short[][] selectGameStops = {{47, 118, 220, 322, 424, 524}, {94, 223, 342, 461, 580, 739}};
	public static final short[][] settingsStops = {{47, 162, 272, 382, 524}, {94, 269, 390, 511, 739}};
	public static final short[][] languageStops = {{47, 218, 324, 524}, {94, 342, 461, 739}};
	public static final short[][] videoStops = {{47, 132, 205, 278, 351, 424, 524}, {94, 215, 305, 395, 485, 575, 739}};
	public static final short[][] controlStops = {{47, 138, 237, 336, 432, 524}, {94, 236, 356, 476, 594, 739}};
	public static final short[][] mainMenuStops = {{47, 144, 246, 348, 440, 524}, {99, 253, 372, 491, 610, 739}};
	public static final short[][] moreLivesStops = {{47, 120, 165, 225, 270, 315, 415, 524}, {94, 205, 250, 320, 365, 410, 548, 739}};
	public static final short[][] disableAdsStops = {{47, 195, 245, 420, 524}, {94, 265, 335, 545, 739}};
	public static final short[][] pauseStops = {{47, 190, 302, 414}, {94, 312, 441, 570}};
	public static final short[][] finishedStops = {{127, 235, 304, 424}, {154, 342, 421, 639}};
	public static final short[][] appsStops = {{47, 524}, {94, 739}};
	public static final short[][] helpStops = {{47, 150, 290, 340, 390, 440, 524}, {94, 203, 400, 460, 520, 580, 739}};
	public static final short[][] finishedBonusStops = {{47, 172, 237, 302, 367, 524}, {94, 269, 344, 419, 494, 739}};

	// Interpolates a stop between its two rows by the screen height in units (5650..8000).
	public int scaledThreshold(int index, short[][] stops) {
		// Not clamped: heights outside 5650..8000 extrapolate. For appsStops index 1 (524 / 739),
		// heightUnits 6825 gives 5240 + 2150 * 0.5 = 6315.
		return ((int) ((stops[0][index] * 1f) * 10f + ((stops[1][index] * 10 - stops[0][index] * 10) * 1.f * (heightUnits - 5650) / 2350f)));
	}

	// ===================================================================================================================================
	// VARIABLES
	// ===================================================================================================================================
	public LeaderboardManager gameState;

	public PingPongView palette;
	public SoundPlayer sound;
	public MotionTracker touchState;
	public GameSetup saveManager;
	/**
	 * Stays null until attach; hasMusic reports false while it is null.
	 */
	public BillingManager config = null;

	/**
	 * Set only by attach; the constructor uses its own context argument without storing it here.
	 */
	public Context context;
	public MoreGamesPanel ads;
	public Random rng;

	/**
	 * spawnObstacle places obstacles within arenaRadius minus 190 of centerX, centerY.
	 */
	public double arenaRadius;
	public double arenaRatio;
	public int ringBand;       // size category 0..4 from the longer side in units
	/**
	 * Both unit sizes are pixels times 60 divided by densityScale, set in updateScreenSize.
	 */
	public int widthUnits;
	public int heightUnits;

	public int returnScreen;

	public double animationTime;
	public double levelClock;
	public int gameType;
	/**
	 * snapAngle sets it when a new heading stays close to the old one. While it is set and score
	 * is at least 100, half the spawns take the outer-band type-9 branch. Each spawn and each lost
	 * ball clears it.
	 */
	public boolean spawnFlip;

	public int densityDpi;
	/**
	 * Shorter screen side divided by 80, then reduced. It is the divisor for widthUnits and
	 * heightUnits, so that side must be at least 80 px.
	 */
	public int densityScale;
	public int screenWidth;
	public int screenHeight;
	public MenuPainter painter;
	public TouchZones touchZones;
	/**
	 * Starts at -1, which detectLanguage treats as not yet detected.
	 */
	public int languageCode; // 0 = English/other, 1 = Russian/Ukrainian/Belarusian

	/**
	 * A weight of 0 drops its sample from averageSpeed, and 1 counts it unscaled.
	 */
	public double weightX, weightY, weightZ, weightW, weightV;  // divisors for the touch speed history
	/**
	 * averageSpeed includes its fourth sample only while maxSpeed is at least 20.
	 */
	public float maxSpeed, speedCurrent, speedPrev, speedPrev2;
	public boolean blocked, hasSwapped;
	public int pressed;
	public boolean inited = false;
	public boolean firstFrame = true;
	public float scaleFactor;

	/**
	 * Sixteen sectors, each π/8 wide. sectorRadii holds angular coverage that isBlocked compares
	 * against π/8 and half-widths.
	 */
	public double[] sectorRadii = new double[16];
	public double[] sectorTargets = new double[16];
	public double[] sectorStart = new double[16];
	public double[] sectorEnd = new double[16];
	public double[] sectorSpeeds = new double[16];
	public double[] sectorAlpha = new double[16];
	public double[] sectorPhase = new double[16];
	public double[] sectorWidths = new double[16];

	// Polygon vertices
	public double[] vertexRadii = new double[8];
	/**
	 * Only the first polygonVertexCount entries are read, so the polygon has at most 8 vertices.
	 */
	public double[] vertexAngles = new double[8];
	public double[] edgeLengths = new double[16];
	/**
	 * Per edge: 1 or -1 picks the side of the edge that counts as inside, and 0 rejects nothing.
	 */
	public byte[] vertexSigns = new byte[8];
	public double[] vertexX = new double[8];
	public double[] vertexY = new double[8];

	public double[] bonusValues = new double[8];

	/**
	 * overlapsPolygon rebuilds each vertex from polyCenter, polyRotation and the vertex's radius
	 * and angle.
	 */
	public double polyCenterX, polyCenterY;
	public double polyDriftX, polyDriftY;
	public double polyRotation;
	/**
	 * Arena centre used for spawn positions and for the look-ahead points in spawnObstacle.
	 */
	public double centerX, centerY;

	public byte spinDirection;
	public byte spinStep;
	/**
	 * While true, spawnObstacle turns types 7 and 8 into type 9.
	 */
	public boolean canMorph;

	public double scrollPosition = 0.0;
	public double scrollVelocity = 0.0;
	/**
	 * clampScroll limits scrollPosition by the visible height contentBottom minus contentTop.
	 */
	public int contentTop = 0, contentBottom = 0;

	/**
	 * Multiplies by 100, so 5 px becomes 500 units.
	 */
	public int toPoints(int inPix) {
		return (inPix * 100);
	}

	/**
	 * Multiply a color's RGB channels by factor k, clamping each channel to 255.
	 *
	 * @param c  source 0xAARRGGBB color
	 * @param k  factor: 1.0 = unchanged
	 * @param dt true to scale the alpha as well, false to make the result opaque
	 *           (for k == 0: true gives transparent black, false gives opaque black)
	 */
	public static final int blendAlpha(int c, double k, boolean dt) {
		int result = 0;
		// Zero is handled first so the result is exactly transparent or opaque black with no
		// per-channel work.
		if (k == 0.0) {
			result = (dt) ? 0x00000000 : 0xFF000000;
		}
		else if (k == 1.0) {
			// A factor of exactly 1 returns c unchanged, alpha included, whatever dt is.
			result = c;
		}
		else {
			int r = (c & 0x00FF0000) >> 16 & 0xFF;
			int g = (c & 0x0000FF00) >> 8 & 0xFF;
			int b = (c & 0x000000FF) & 0xFF;
			// Alpha is scaled and truncated only when dt is true, then capped at 255.
			int a = (dt) ? (int) ((((c & 0xFF000000) >> 24) & 0xFF) * k) : 255;
			if (a > 255) {
				a = 255;
			}
			// Each channel is truncated and capped. For 0xFF804020 with k 0.5 and dt false the
			// result is 0xFF402010. With k 3 it is 0xFFFFC060, because red 384 caps at 255.
			result = a << 24 | Math.min((int)(r * k), 255) << 16 | Math.min((int)(g * k), 255) << 8 | Math.min((int)(b * k), 255);
		}

		return result;
	}

	/**
	 * Linear interpolation between two colors.
	 *
	 * @param c1 start color (0xAARRGGBB)
	 * @param c2 end color (0xAARRGGBB)
	 * @param k  interpolation factor: 0.0 = c1, 1.0 = c2, clamped to that range
	 */
	public static final int lerpColor(int c1, int c2, double k) {
		int result = 0;
		// Equal colours return c1 for any k, including k outside 0..1.
		if (c1 != c2) {
			int a1 = (c1 & 0xFF000000) >> 24 & 0xFF;
			int r1 = (c1 & 0x00FF0000) >> 16 & 0xFF;
			int g1 = (c1 & 0x0000FF00) >> 8 & 0xFF;
			int b1 = (c1 & 0x000000FF) & 0xFF;
			int a2 = (c2 & 0xFF000000) >> 24 & 0xFF;
			int r2 = (c2 & 0x00FF0000) >> 16 & 0xFF;
			int g2 = (c2 & 0x0000FF00) >> 8 & 0xFF;
			int b2 = (c2 & 0x000000FF) & 0xFF;
			// k is clamped so the mix never runs past either end colour.
			if (k < 0.0) {
				k = 0.0;
			}
			else if (k > 1.0) {
				k = 1.0;
			}
			// Each channel adds a truncated share of the gap. Opaque black to opaque white at 0.5
			// gives 0 + (int)127.5 per colour channel, so 0xFF7F7F7F.
			result = Math.max(Math.min(a1 + (int)((a2 - a1) * k), 255), 0) << 24 |
			         Math.max(Math.min(r1 + (int)((r2 - r1) * k), 255), 0) << 16 |
			         Math.max(Math.min(g1 + (int)((g2 - g1) * k), 255), 0) << 8 |
			         Math.max(Math.min(b1 + (int)((b2 - b1) * k), 255), 0);
		}
		else {
			result = c1;
		}

		return result;
	}

	/**
	 * True only when every one of the 16 sectors has reached the fill threshold; handleChainHit
	 * uses it as the win test.
	 */
	private boolean allSectorsFilled() {
		for (int i = 0; i < 16; i++) {
			// The threshold is 0.001 below π/8, the coverage isBlocked treats as a whole sector,
			// which absorbs rounding in the stored value.
			if (sectorRadii[i] < 0.39169908169872414) {
				return false;    // found an unfilled sector
			}
		}
		return true;
	}

	public boolean hardwareSupported;
	public int controlMode;
	public int musicVolume, soundVolume, lastScore;

	public int currentBoard;

	public boolean paused, isMenu, highColor, dither, hardware, ended, wasPaused;
	public boolean needsRedraw, helpShown;
	/**
	 * finishGame sets it to 10 before saving options.
	 */
	public int gdprState;

	/**
	 * Offset of sector 0; isBlocked subtracts it before choosing a sector.
	 */
	public double rotation;                // sector ring rotation, radians
	public double prevControlAngle;
	public int score, extraBalls, maxChainSize;
	/**
	 * Zero makes overlapsPolygon always report false.
	 */
	public int polygonVertexCount;
	/**
	 * overlapsPolygon adds half of it to the probe radius.
	 */
	public float ballRadius;
	/**
	 * Respawn speed for a lost ball; the slow bonus cannot push a ball below this divided by 1.3.
	 */
	public double baseBallSpeed;
	public double scoreAccum;
	public double angularVelocity;
	public double ringMinSpeed;
	/**
	 * Set to 500 by bonus 8. While it is positive, spawnObstacle turns a rolled type 8 into type
	 * 4.
	 */
	public double freezeTimer;
	/**
	 * Set to 15 together with the win state -5 and the lose state -3.
	 */
	public double penaltyTimer;

	/**
	 * Needs attach first, since isOnline receives context. Icons are reset and the request time
	 * stamped whenever some board has an unsent score, even when offline. The load itself needs
	 * the network, a connection and the api client check.
	 */
	public void refreshScores() {
		if (gameState != null) {
			int i = 0;
			// Finds the first board whose best score is not yet sent; scores load only if one of
			// the 5 has such a score.
			while (i < 5 && !scoreUnsent[i]) {
				i++;
			}
			if (i < 5) {
				gameState.resetIcons(true);
				gameState.lastRequestTime = System.currentTimeMillis();
				if (MoreGamesPanel.isOnline(context) && gameState.connected && gameState.apiClient.d()) {
					// currentBoard takes gameType before it is passed to loadScores.
					currentBoard = gameType;
					gameState.retryAfterLoad = false;
					gameState.loadScores(currentBoard, gameState.globalScope);
				}
			}
		}
	}

	public boolean dirty;

	// ===================================================================================================================================
	// Game allocations
	// ===================================================================================================================================
	public ArrayList<Ball>      balls;
	/**
	 * spawnObstacle adds only while fewer than 8 are held.
	 */
	public ArrayList<Orbiter>   obstacles;

	public double[] bonusSpeeds = new double[8];
	public int[] slotTypes = new int[8];
	public int[] slotCounts = new int[8];
	public int[] slotIndices = new int[8];
	/**
	 * Indexed by level 0..4, as seekToLevel reads bestScores[nLevel].
	 */
	public long[] bestScores = new long[5];
	/**
	 * refreshScores scans all 5 flags for one that is still set.
	 */
	public boolean[] scoreUnsent = new boolean[5];
	public int panelLeft = 0;
	public int panelRight = 0;
	public int backgroundStyle; // "background" option: 0 black, 1 colours, 2 colours and particles
	public float introProgress; // 0..60
	public double lastTouchX, lastTouchY;
	public double ringAngle, ringSpin;
	public int levelMin, levelMax;
	public int sectorCount;

	// ===================================================================================================================================
	// METHODS
	// ===================================================================================================================================

	public void finishGame() {
		// Needs attach first: saveManager and context are null until then.
		gdprState = 10;
		saveManager.saveOptions(this.context);
		ads.showAd(this.context, this);
	}

	/**
	 * contx must be an Activity because of the cast. The height passed on excludes the ads panel's
	 * tileHeight.
	 */
	public GameEngine(Context contx, MotionTracker mt, SoundPlayer snd, PingPongView pnpv, MoreGamesPanel mgp, LeaderboardManager lbm) {
		// palette must be set before updateScreenSize, which writes palette.scale and borderPaint.
		palette = pnpv;
		sound = snd;
		ads = mgp;
		gameState = lbm;
		languageCode = -1;
		// All weights start at 1, so averageSpeed weighs every sample equally.
		weightX = weightY = weightZ = weightW = weightV = 1.;
		maxSpeed = 60f;
		speedCurrent = speedPrev = speedPrev2 = maxSpeed;
		blocked = false;
		hasSwapped = false;
		pressed = 0;
		animationTime = 0;
		levelClock = 0;
		// Default board, within the 0..4 range of the score arrays; refreshScores copies it into
		// currentBoard.
		gameType = 4;
		accumulatedTime = 0;
		spawnFlip = false;

		phase = 100;
		stateCode = 0;
		wasPaused = false;
		dirty = false;

		// ended must be false here so updateScreenSize computes densityScale before dividing by
		// it.
		ended = false;
		touchZones = new TouchZones(mt, this);
		// touchZones is built first because the painter takes it.
		painter = new MenuPainter(pnpv, touchZones);

		balls = new ArrayList<>();
		obstacles = new ArrayList<>();
		rng = new Random();

		final DisplayMetrics displayMetrics = new DisplayMetrics();
		Activity a = (Activity)contx;
		a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen height minus the ad tile height becomes the playing height.
		updateScreenSize(contx, displayMetrics.widthPixels, displayMetrics.heightPixels - mgp.tileHeight);
		applyPalette(pnpv);
	}

	/**
	 * Fills the references left null by the constructor; methods that use them must run after
	 * this.
	 */
	public void attach(Context c, GameSetup p, MotionTracker mt, BillingManager b) {
		context = c;
		saveManager = p;
		touchState = mt;
		config = b;
	}

	public int spawnedIdx;
	public double accumulatedTime;
	public double accumulatedScore;
	public int uFrameSpike;
	public int phase;
	public int stateCode, deadFlipFlop;

	// Spawns a new obstacle if fewer than 8 are on screen, trying up to 64 positions clear of balls and other obstacles.
	public void spawnObstacle() {
		// The cap means a call with 8 obstacles does nothing.
		if (obstacles.size() < 8) {
			double dist = 0;
			double startAngle = 0; // angle from center (0..2π)

			int type;

			if (spawnFlip && rng.nextFloat() >= 0.5f && score >= 100) {
				type = 9;
				// Outer band: between arenaRadius minus 440 and arenaRadius minus 190 from the
				// centre. Unlike the other branch, no overlap checks are made.
				dist = arenaRadius - 190 - (rng.nextFloat() * 250f);
				startAngle = rng.nextFloat() * 2 * Math.PI;
				double ox = centerX + Math.cos(startAngle) * dist;
				double oy = centerY + Math.sin(startAngle) * dist;
			}
			else {
				// Rolls types 0..9; the rules after the placement loop may still change it.
				type = rng.nextInt(10);
				boolean ok = false;
				// If none of the 64 tries passes, the loop still ends and the last position is
				// used.
				for (int tries = 0; tries < 64 && !ok; tries++) {
					double ox;
					double oy;
					// This inner loop has no try limit and ends only when a point clears the
					// polygon. With polygonVertexCount 0 the first point always passes.
					do {
						dist = (rng.nextFloat() * (arenaRadius - 190));
						startAngle = rng.nextFloat() * 2 * Math.PI;
						ox = centerX + Math.cos(startAngle) * dist;
						oy = centerY + Math.sin(startAngle) * dist;
					} while (overlapsPolygon(ox, oy, 190));   // retry until clear of the polygon
					// keep clear of the balls and of two points ahead on their headings
					boolean trajectoryBallClearanceMet = true;
					for (int i = 0; i < balls.size(); i++) {
						Ball curBall = balls.get(i);
						double curA = Math.atan2(curBall.velocityY, curBall.velocityX);
						// Look-ahead points sit 760 and then 1520 units from the arena centre
						// along the ball's heading, not from the ball itself. Every test is a
						// square box of ±1160 units.
						double aheadX = centerX + Math.cos(curA) * 380.0 * 2.0;
						double aheadY = centerY + Math.sin(curA) * 380.0 * 2.0;
						if ((Math.abs(ox - curBall.x) <= 1160 && Math.abs(oy - curBall.y) <= 1160) || (Math.abs(ox - aheadX) <= 1160 && Math.abs(oy - aheadY) <= 1160)) {
							trajectoryBallClearanceMet = false;
							break;
						}

						aheadX = centerX + Math.cos(curA) * 380.0 * 4.0;
						aheadY = centerY + Math.sin(curA) * 380.0 * 4.0;
						if ((Math.abs(ox - aheadX) <= 1160 && Math.abs(oy - aheadY) <= 1160)) {
							trajectoryBallClearanceMet = false;
							break;
						}
					}
					ok = trajectoryBallClearanceMet;
					for (int i = 0; ok && i < obstacles.size(); i++) {
						Orbiter curObst = obstacles.get(i);
						// A try also fails when an obstacle of the same type already exists, or
						// when another obstacle lies within a ±380 box.
						if (type == curObst.type || (Math.abs(ox - curObst.x) <= 380 && Math.abs(oy - curObst.y) <= 380)) {
							ok = false;
						}
					}
				}

				// Rolled type 9 becomes 4 below score 100 and otherwise half the time; type 8
				// becomes 4 while frozen. This runs before the next rules, so a type 9 they
				// produce skips these checks.
				if ((type == 9 && (score < 100 || rng.nextFloat() < 0.5f)) || type == 8 && freezeTimer > 0) {
					type = 4;
				}
				// With 10 or more balls, types 1, 5 and 8 become 9. Otherwise canMorph turns 7 and
				// 8 into 9.
				if ((type == 5 || type == 8 || type == 1) && balls.size() >= 10) {
					type = 9;
				}
				else if ((type == 8 || type == 7) && canMorph) {
					type = 9;
				}
			}
			spawnFlip = false;
			// The obstacle receives its polar angle and distance from the centre, not x and y.
			obstacles.add(new Orbiter(type, startAngle, dist, this));
		}
	}

	/**
	 * Switching state clears button, tracking and active-zone input, so input from the previous
	 * screen is not carried into the new one.
	 */
	public void setState(int stn) {
		blocked = false;
		this.stateCode = stn;
		needsRedraw = true;
		// touchState and touchZones are null-checked because setState may run before attach or the
		// constructor has set them.
		if (touchState != null) {
			touchState.prevBackPressed = false;
			touchState.prevMenuPressed = false;
			touchState.state = 0;
			touchState.startedTracking = false;
		}
		if (touchZones != null) {
			touchZones.activeIndex = -1;
		}
	}

	public void updateScreenSize(Context contx, int w, int h) {
		// Once ended is set, densityScale and palette.scale keep their earlier values, but the
		// pixel and unit sizes still update.
		if (!ended) {
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			Activity a = (Activity)contx;
			a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			densityDpi = displayMetrics.densityDpi;

			// Uses the shorter side: 1080 px gives 13.
			if (w < h) { //portrait view
				densityScale = w / 80;
			}
			else {
				densityScale = h / 80;
			}

			// Larger scales are reduced: 18 becomes 15, 13 becomes 11, and 9 or less is unchanged.
			if (densityScale > 15) {
				densityScale -= 3;
			}
			else if (densityScale > 12) {
				densityScale -= 2;
			}
			else if (densityScale > 9) {
				densityScale -= 1;
			}
			palette.scale = densityScale;
		}

		screenWidth = w;
		screenHeight = h;
		// With 1080 px and densityScale 11, widthUnits is 64800 / 11 = 5890 after integer
		// division.
		widthUnits = (screenWidth * 6 * 10) / (densityScale);
		heightUnits = (screenHeight * 6 * 10) / (densityScale);

		// The band comes from the longer side. Portrait 1080×1800 at scale 11 gives heightUnits
		// 9818, which is band 4.
		if (heightUnits > widthUnits) {
			if (heightUnits < (6400)) {
				ringBand = 0;
			}
			else if (heightUnits < (7200)) {
				ringBand = 1;
			}
			else if (heightUnits < (7790)) {
				ringBand = 2;
			}
			else if (heightUnits < (8540)) {
				ringBand = 3;
			}
			else {
				ringBand = 4;
			}
		}
		else {
			if (widthUnits < (6400)) {
				ringBand = 0;
			}
			else if (widthUnits < (7200)) {
				ringBand = 1;
			}
			else if (widthUnits < (7790)) {
				ringBand = 2;
			}
			else if (widthUnits < (8540)) {
				ringBand = 3;
			}
			else {
				ringBand = 4;
			}
		}

		// Stroke width is a third of densityScale, so scale 11 gives about 3.67.
		palette.borderPaint.setStrokeWidth(1.f * densityScale / 3f);
	}

	public void detectLanguage(Context contx) {
		try {
			// Detection happens once; later calls keep the first result until languageCode returns
			// to -1.
			if (languageCode == -1) {
				String language = contx.getResources().getConfiguration().locale.getLanguage().toLowerCase();
				if (language.equals("ru") || language.equals("uk") || language.equals("be")) {
					languageCode = 1;
				}
				else {
					languageCode = 0;
				}
			}
		}
		catch (Exception e) {
			languageCode = 0;                    // fall back to English on any locale query failure
		}
	}

	// Applies the effect of a bonus of the given type to the ball.
	public void applyBonus(final Ball curBall, final int nType) {
		// Unknown types do nothing; type 9 is treated as losing the ball.
		switch (nType) {
			case 0:
				sound.playSound(sound.bonus2SoundId, 0.667f);
				// Sets the ball's blink timer to 500.
				curBall.blinkTimer = 500;
				break;
			case 1:
				sound.playSound(sound.bonus1SoundId, 0.667f);
				++extraBalls;
				break;
			case 2:
				sound.playSound(sound.bonus1SoundId, 0.667f);
				// Grow and shrink keep the radius within 33..200, so 180 grows to 200, not 213.
				curBall.radius += 33;
				if (curBall.radius > 200) {
					curBall.radius = 200;
				}
				break;
			case 3:
				sound.playSound(sound.bonus2SoundId, 0.667f);
				curBall.radius -= 33;
				if (curBall.radius < 33) {
					curBall.radius = 33;
				}
				break;
			case 4:
				sound.playSound(sound.bonus1SoundId, 0.667f);
				score += 5;
				break;
			case 5: {
				// split into two balls diverging by π/4
				sound.playSound(sound.bonus1SoundId, 0.667f);
				double ba = Math.atan2(curBall.velocityY, curBall.velocityX);
				// The current ball turns by -π/8 and the new one leaves at +π/8, taking the same
				// radius, speed and blink timer.
				curBall.setAngle(ba - Math.PI / 8);
				Ball split = new Ball(curBall.x, curBall.y, ba + Math.PI / 8, curBall.radius, curBall.speed, this, false);
				split.blinkTimer = curBall.blinkTimer;
				balls.add(split);
				break;
			}
			case 6:
				sound.playSound(sound.bonus2SoundId, 0.667f);
				// Capped at 150, so 120 becomes 150, not 156. setAngle is then called with the
				// ball's current heading after the speed change.
				curBall.speed *= 1.3;
				if (curBall.speed > 150) {
					curBall.speed = 150;
				}
				curBall.setAngle((Math.atan2(curBall.velocityY, curBall.velocityX)));
				break;
			case 7:
				sound.playSound(sound.bonus1SoundId, 0.667f);
				curBall.speed /= 1.3;
				// The floor is baseBallSpeed divided by 1.3: a base of 30 floors at about 23.08.
				if (curBall.speed < (baseBallSpeed / 1.3)) {
					curBall.speed = (baseBallSpeed / 1.3);
				}
				curBall.setAngle((Math.atan2(curBall.velocityY, curBall.velocityX)));
				break;
			case 8:
				sound.playSound(sound.bonus1SoundId, 0.667f);
				freezeTimer = 500;
				break;
			case 9:
				handleChainHit(this, curBall);
				break;
			default:
				break;
		}
	}

	// A ball is lost: with other balls in play it is just removed, otherwise a life is spent.
	public void handleChainHit(final GameEngine w, final Ball curBall) {
		// Sound and the sector check use this engine, while every other field access goes through
		// w.
		sound.playSound(sound.deadSoundId, 0.667f);
		spawnFlip = false;
		// A life is spent only while the ball count is at most maxChainSize.
		if (w.balls.size() <= w.maxChainSize) {
			// The count drops first. The win test comes before the loss test, so filling every
			// sector wins even when extraBalls reaches 0.
			--w.extraBalls;
			if (allSectorsFilled()) {
				// win
				w.setState(-5);
				w.penaltyTimer = 15;
			}
			else if (w.extraBalls <= 0) {
				// out of balls, lose
				w.setState(-3);
				w.penaltyTimer = 15;
			}
			else {
				// Otherwise the ball is respawned at baseBallSpeed for the current gameType.
				Ball.spawn(curBall, 1, w.baseBallSpeed, w.gameType, w, true);
			}
		}
		else {
			// With more balls in play than maxChainSize, the ball is only marked finished here.
			curBall.finished = true;
		}
	}

	public void applyPalette(PingPongView pnpv) {
		// -1 is opaque white and -16777216 is opaque black as ARGB ints.
		textColor = -1;
		backgroundColor = -16777216;
		ringColor = -1;
		accentColor = -1;
		pnpv.solidPaint.setColor(backgroundColor);
		pnpv.accentPaint.setColor(accentColor);
		pnpv.shadowPaint.setColor(accentColor);
		pnpv.strokePaint.setColor(ringColor);
		pnpv.gridPaint.setColor(ringColor);
		pnpv.textPaint.setColor(textColor);
		pnpv.borderPaint.setColor(textColor);
	}

	public double ringPhase, ringWobble, ringSpeed, ringDrift, ringPulse, ringOffset;
	public int backgroundColor, textColor, accentColor, ringColor;

	// True unless the sector ring covers the given angle at the given distance.
	public boolean isBlocked(final double angle, final double dist) {
		// The angular size grows with distance to the power 1.4: distance 100 gives 0.075 and 200
		// gives about 0.198.
		final double radius = Math.pow(dist / 100.0, 1.4) * 0.075;
		// Wraps the angle into 0..2π, assuming it is not below -2π.
		double bAngleX = (Math.PI * 2 + angle) % (Math.PI * 2);
		// Sector index relative to rotation: with rotation 0 and angle π/4, (π/4)·8/π = 2, so
		// sector 2.
		final int n = ((int)(((bAngleX - rotation + Math.PI * 2) % (Math.PI * 2)) * 8 / Math.PI + 16)) % 16;
		if (sectorRadii[n] >= radius) {
			// Angular distance from the sector's centre at rotation + nπ/8 + π/16, folded into
			// 0..π below.
			double da = Math.abs(((rotation + Math.PI * n / 8) + Math.PI / 16) % (Math.PI * 2) - bAngleX) %
			            (Math.PI * 2);
			if (da > Math.PI) {
				da = Math.PI * 2 - da;
			}
			// Covered when the sector spans the point plus twice its offset from centre, or the
			// sector is full.
			if (sectorRadii[n] >= da * 2 + radius || sectorRadii[n] >= Math.PI / 8) {
				// near a sector edge the neighbouring sector has to cover as well
				double offset = ((bAngleX - rotation) + Math.PI * 2) % (Math.PI / 8);
				if ((sectorRadii[(n + 16 - 1) % 16] >= Math.PI / 8 || offset >= radius / 2)
				    && (sectorRadii[(n + 1) % 16] >= Math.PI / 8 || offset <= Math.PI / 8 - radius / 2)) {
					return false;
				}
			}
		}
		return true;
	}

	// Polygon hit-test: true if ANY of the 9 probe points (center + 8 around it) is inside the polygon.
	public boolean overlapsPolygon(final double ox, final double oy, final double ballRadius) {
		// With no polygon nothing overlaps, so spawn placement needs no retries.
		if (polygonVertexCount != 0) {
			// Probes sit at 45° steps on a circle of this radius, and the ninth is the centre
			// itself.
			final double radius = ballRadius + this.ballRadius / 2f;
			double px, py;
			for (int i = 0; i < 8 + 1; i++) {
				if (i == 8) {
					px = ox;
					py = oy;
				}
				else {
					px = ox + Math.cos(Math.PI * i / 4) * radius;
					py = oy + Math.sin(Math.PI * i / 4) * radius;
				}

				boolean fallsInside = true;
				for (int p = 0; p < polygonVertexCount; p++) {
					int q = (p + 1) % polygonVertexCount;
					double ax = polyCenterX + vertexRadii[p] * Math.cos(polyRotation + vertexAngles[p]);
					double ay = polyCenterY + vertexRadii[p] * Math.sin(polyRotation + vertexAngles[p]);
					double bx = polyCenterX + vertexRadii[q] * Math.cos(polyRotation + vertexAngles[q]);
					double by = polyCenterY + vertexRadii[q] * Math.sin(polyRotation + vertexAngles[q]);
					// The sign of the cross product shows which side of edge p→q the probe lies
					// on. A probe exactly on an edge, with cross 0, counts as inside.
					double cross = (by - ay) * (px - ax) - (bx - ax) * (py - ay);
					if (cross < 0 && vertexSigns[p] == 1 || cross > 0 && vertexSigns[p] == -1) {
						fallsInside = false;
						break;
					}                  // outside an edge
				}
				// A single probe inside every edge is enough to report an overlap.
				if (fallsInside) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	// Adjusts the new angle pa against ba: a near-exact reversal is nudged by π/32,
	// a result too close to ba is pushed out to a minimum spread.
	public double snapAngle(final double ba, final double pa) {
		double steerResult = pa;
		// Measures pa against the reverse of ba, wrapped to (-π, π]; a value near 0 means a near
		// reversal.
		double d = ((pa - ba) + Math.PI + Math.PI * 2) % (Math.PI * 2);
		if (d > Math.PI) {
			d -= Math.PI * 2;
		}
		if (Math.abs(d) < Math.PI / 32) {
			steerResult = (d >= 0) ? pa + Math.PI / 32 : pa - Math.PI / 32;
		}
		else {
			double dd = (((pa - ba) + Math.PI * 2) % (Math.PI * 2));
			if (dd > Math.PI) {
				dd -= Math.PI * 2;
			}                        // wrap to [-π, π]
			// Within the wider limit a spawn flip is flagged, and within the narrower one the
			// heading is pushed out. With ba 0 and pa 0.5 both apply, and the result is 0.7757.
			if (Math.abs(dd) < 0.8377580409572781) {
				spawnFlip = true;
			}
			if (Math.abs(dd) < 0.7757018897752576) {
				steerResult = (dd >= 0) ? ba + 0.7757018897752576 : ba - 0.7757018897752576;
			}
		}

		// Angles not adjusted come back as given, without wrapping.
		return steerResult;
	}

	// Keeps the scores scroll position inside the list.
	public void clampScroll() {
		if (scrollPosition < 0) {
			scrollPosition = 0;
		}
		// The upper bound is 15000 minus the visible height: with top 0 and bottom 3000, positions
		// stop at 11999. If the visible height exceeds 15000, this bound is negative and overrides
		// the 0 floor.
		if (scrollPosition >= (15000 - contentBottom + contentTop)) {
			scrollPosition = (15000 - contentBottom + contentTop) - 1;
		}
	}

	// Scrolls the leaderboard to the player's own entry for the level, if present.
	public void seekToLevel(final int nLevel) {
		int z = -1;
		// nLevel must be 0..4, matching bestScores.
		for (int i = 0; i < gameState.boardCounts[nLevel]; i++) {
			// An entry matches only when both the score equals the stored best and the name equals
			// the player's.
			if (gameState.boardScores[nLevel][i] == bestScores[nLevel] && gameState.playerName.equals(gameState.boardNames[nLevel][i])) {
				z = i;
				break;
			}
		}
		if (z > -1) {
			// Centres the entry and then rounds to a multiple of 600 with integer division. With z
			// 10 and visible height 3000, (6000 − 1500) / 600 = 7, giving 4200; z 1 gives -600,
			// which clamps to 0.
			scrollPosition = ((600 * z) - (contentBottom - contentTop) / 2) / 600 * 600;
			clampScroll();
		}
		else {
			scrollPosition = 0;
		}
	}

	public boolean hasMusic() {
		return (config == null) ? false : config.connected;
	}

	public double bonusBaseOrbitRadiusOffset;
	public double bonusBaseOrbitRadius;

	// Average touch speed over the history samples, each divided by its weight.
	public double averageSpeed() {
		// touchState must be set by attach first. Each term is the drop between two consecutive Y
		// samples divided by its weight.
		double avgSpeed = 0;
		int count = 0;
		if (weightX != 0) {
			avgSpeed += (touchState.posY - touchState.histPosY1) / weightX;
			++count;
		}
		if (weightY != 0) {
			avgSpeed += (touchState.histPosY1 - touchState.histPosY2) / weightY;
			++count;
		}
		if (weightZ != 0) {
			avgSpeed += (touchState.histPosY2 - touchState.histPosY3) / weightZ;
			++count;
		}
		if (weightW != 0 && maxSpeed >= 20) {
			avgSpeed += (touchState.histPosY3 - touchState.histPosY4) / weightW;
			++count;
		}
		// With all weights at 0 the result is 0. With weights 1 and Y samples 100, 90, 80, 70, 60,
		// every difference is 10, so the average is 10.
		if (count > 0) {
			avgSpeed /= count;
		}

		return avgSpeed;
	}

}
