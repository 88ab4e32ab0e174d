package com.garnobex.rotatepingpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The game through Main's frames: balls at set places and headings, then frames run (weightX 1 to 4/3). */
@RunWith(RobolectricTestRunner.class)
public class NormalPlayTest {
	private GameDriver d;
	private GameEngine e;

	// Main menu → New Game → Game A..D.
	private static void choose(GameDriver d, int game) {
		d.tapZone(110);
		d.frame();
		d.tapZone(100 + game);
		d.frame();
	}

	// Starts a game past the help screen (shown before the first game) and takes its ball away.
	private void startGame(int game) throws Exception {
		d = GameDriver.start();
		e = d.engine;
		choose(d, game);
		d.tapZone(401);
		d.frame();
		assertEquals(1, e.stateCode);
		e.balls.clear();
	}

	// A ball of radius 100 and speed 75 a frame, moving at once.
	private Ball ball(double x, double y, double angle) {
		Ball b = new Ball(x, y, angle, 100, 75, e, false);
		e.balls.add(b);
		return b;
	}

	// Sector n's hole is full size now and stays so.
	private void openSector(int n) {
		e.sectorTargets[n] = 0;
		e.sectorStart[n] = 0.45;
		e.sectorEnd[n] = -75;
		e.sectorAlpha[n] = -75;
		e.sectorRadii[n] = 0.45;
	}

	private void runUntil(int stateCode, int maxFrames) {
		for (int i = 0; i < maxFrames && e.stateCode != stateCode; i++)
			d.frame();
		assertEquals(stateCode, e.stateCode);
	}

	private long storedBest(String key) {
		return d.setup.decodeScore(d.main.getSharedPreferences("options", Context.MODE_PRIVATE).getLong(key, 0));
	}

	@Test
	public void gameStartsAndBallBouncesOffTheClosedRingAndScores() throws Exception {
		startGame(0);
		Ball b = ball(e.centerX, e.centerY, 0);
		for (int i = 0; i < 30 && e.score == 0; i++)  // the ring's inner edge is 1980 away for its centre
			d.frame();
		assertEquals(1, e.score);
		assertTrue(b.velocityX < 0);
		assertEquals(10, e.sectorWidths[15], 0);  // the arc drawn at angle 0 is lit
		assertEquals(1, e.stateCode);
	}

	@Test
	public void ballThroughAnOpenHoleCostsALifeAndTheLastOneEndsTheGame() throws Exception {
		startGame(0);
		openSector(0);
		e.extraBalls = 2;
		e.score = 7;
		Ball b = ball(e.centerX, e.centerY, Math.PI / 16);
		d.frames(32);
		assertEquals(1, e.extraBalls);
		assertEquals(1, e.stateCode);
		assertTrue(b.bonusPoints > 0);  // served again after an entry delay
		b.bonusPoints = 0;
		b.x = e.centerX;
		b.y = e.centerY;
		b.setAngle(Math.PI / 16);
		d.frames(32);
		assertEquals(3, e.stateCode);
		runUntil(102, 20);
		assertEquals(7, e.bestScores[0]);
		assertEquals(7, storedBest("A"));
	}

	@Test
	public void bonusTouchedByABallTakesEffect() throws Exception {
		startGame(0);
		Ball b = ball(e.centerX, e.centerY, 0);
		e.obstacles.add(new Orbiter(2, 0, 600, e));
		d.frames(5);
		assertTrue(e.obstacles.isEmpty());
		assertEquals(133, b.radius, 0);
	}

	@Test
	public void backPausesAndResumeContinuesTheSameGame() throws Exception {
		startGame(0);
		Ball b = ball(e.centerX, e.centerY, 0);
		e.score = 3;
		d.key(KeyEvent.KEYCODE_BACK);
		d.frame();
		assertEquals(2, e.stateCode);
		double x = b.x;
		d.frames(5);
		assertEquals(x, b.x, 0);
		d.tapZone(120);
		d.frame();
		assertEquals(119, e.stateCode);
		d.tapZone(400);
		d.frame();
		assertEquals(2, e.stateCode);
		d.tapZone(119);
		d.frames(2);
		assertEquals(1, e.stateCode);
		assertTrue(b.x > x);
		assertSame(b, e.balls.get(0));
		assertEquals(3, e.score);
	}

	@Test
	public void finishFromPauseEndsTheGameAsLost() throws Exception {
		startGame(1);
		e.score = 4;
		d.key(KeyEvent.KEYCODE_MENU);
		d.frame();
		d.tapZone(121);
		assertEquals(-3, e.stateCode);
		runUntil(102, 20);
		assertEquals(4, e.bestScores[1]);
	}

	@Test
	public void helpComesBeforeTheFirstGameOnly() throws Exception {
		d = GameDriver.start();
		e = d.engine;
		choose(d, 0);
		assertEquals(4, e.stateCode);
		d.tapZone(401);
		d.frame();
		assertEquals(1, e.stateCode);

		GameDriver next = GameDriver.start();  // the app started again
		choose(next, 0);
		assertEquals(1, next.engine.stateCode);
	}

	@Test
	public void completingTheGameAddsTheLifeBonus() throws Exception {
		startGame(0);
		for (int n = 0; n < 16; n++)
			openSector(n);
		e.extraBalls = 3;
		e.score = 10;
		ball(e.centerX, e.centerY, Math.PI / 16);
		d.frames(32);
		assertEquals(5, e.stateCode);
		runUntil(127, 20);
		assertEquals(210, e.bestScores[0]);  // 10 + 2 lives left * 100
	}

	@Test
	public void freezeKeepsAnOpenHoleShut() throws Exception {
		startGame(0);
		openSector(0);
		e.freezeTimer = 500;
		Ball b = ball(e.centerX, e.centerY, Math.PI / 16);
		d.frames(30);
		assertEquals(1, e.score);
		assertTrue(b.velocityX < 0);
		assertEquals(500 - 30 * e.weightX, e.freezeTimer, 1e-6);
	}

	@Test
	public void polygonLetsABallBornInsideOutAndBouncesOneFromOutside() throws Exception {
		startGame(3);  // a pentagon of radius 550 on the centre; its edge 2 is upright at x - 445
		Ball inside = ball(e.centerX, e.centerY, 0);
		Ball outside = ball(e.centerX - 1200, e.centerY, 0);
		assertTrue(inside.overlapping);
		d.frames(10);
		assertFalse(inside.overlapping);
		assertTrue(inside.velocityX > 0);
		assertTrue(outside.velocityX < 0);
		assertEquals(1, e.score);
		assertTrue(e.edgeLengths[2] > 0);
		assertEquals(0, e.edgeLengths[0], 0);
	}

	@Test
	public void eachControlModeTurnsTheFieldWithThePolygonAndTheBonuses() throws Exception {
		startGame(2);  // an octagon 800 above the centre
		Orbiter bonus = new Orbiter(4, 0, 1000, e);
		e.obstacles.add(bonus);
		int cx = (int) e.centerX, cy = (int) e.centerY;

		// circle: the finger a quarter turn round the centre
		d.press(cx + 1000, cy);
		d.move(cx, cy + 1000);
		d.release(cx, cy + 1000);
		assertEquals(Math.PI / 2, e.rotation, 0.01);
		assertEquals(Math.PI / 2, e.lastTouchX, 0.01);
		assertEquals(cx + 800, e.polyCenterX, 10);
		assertEquals(cy, e.polyCenterY, 10);
		assertEquals(cx, bonus.x, 10);
		assertEquals(cy + 1000, bonus.y, 10);

		// horizontal: a drag of arenaRadius is one radian
		e.controlMode = 1;
		d.press(1000, 3000);
		d.move(1000 + (int) e.arenaRadius, 3000);
		d.release(1000 + (int) e.arenaRadius, 3000);
		assertEquals(Math.PI / 2 + 1, e.rotation, 0.01);

		// gyroscope, chosen while paused: the tilt turns a quarter
		d.key(KeyEvent.KEYCODE_BACK);
		d.frame();
		e.controlMode = 2;
		d.tapZone(119);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 6; i++) {
			float[] g = i < 3 ? new float[] {0, 9.8f, 0} : new float[] {9.8f, 0, 0};
			d.main.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, g).build());
			d.frame();
		}
		assertEquals(Math.PI + 1, e.rotation, 0.01);
	}

	@Test
	public void holesOpenAlongTheLevelTimeAndBonusesComeAndGo() throws Exception {
		startGame(0);
		e.levelClock = Math.round(-e.sectorTargets[0] / 0.05) - 1;  // a frame before sector 0's first boundary
		d.frame();
		assertEquals(0.01 * e.weightX, e.sectorRadii[0], 1e-9);
		assertEquals(0, e.sectorRadii[1], 0);
		assertEquals(1, e.obstacles.size());  // a bonus every 100 frames
		d.frames(30);
		assertEquals(e.sectorStart[0], e.sectorRadii[0], 1e-9);
		e.obstacles.get(0).lifetime = 1;
		d.frame();
		assertTrue(e.obstacles.isEmpty());
	}
}
