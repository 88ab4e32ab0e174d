package com.garnobex.rotatepingpong;

import android.content.Context;

/**
 * The game itself: states 1 play, 2 pause, 3 lost, 4 help, 5 complete. A negative code enters its
 * state: the entry work runs once, then the state's own frame follows in the same call.
 */
public class NormalPlay {

	// A bonus's reach: spawnObstacle keeps bonuses 190 clear of the ring and the polygon (the shape
	// in its drawn 420-unit frame is about that size).
	private static final double BONUS_RADIUS = 190;

	public void advance(Context c, GameEngine game, GameSetup setup, MotionTracker mt) {
		if (game.stateCode < 0) {
			// Entering play (also from pause) only takes the control's reading, so that the field
			// does not jump by what the finger or the tilt did meanwhile; the level stays as it is.
			if (game.stateCode == -1)
				game.prevControlAngle = controlAngle(game, mt);
			game.stateCode = -game.stateCode;
		}

		if (game.stateCode == 1) {
			game.blocked = false;
			if (mt.prevBackPressed || mt.prevMenuPressed)
				game.setState(-2);
			else
				play(game, mt);
		}
		else if (game.stateCode == 2) {
			// 119 Resume (and the back key), 120 Settings, 121 Finish: the game ends as lost.
			if (button(game, mt, 119, 1, GameEngine.pauseStops) || mt.prevBackPressed)
				game.setState(-1);
			if (button(game, mt, 120, 2, GameEngine.pauseStops))
				game.setState(-119);
			if (button(game, mt, 121, 3, GameEngine.pauseStops)) {
				game.setState(-3);
				game.penaltyTimer = 15;
			}
		}
		else if (game.stateCode == 4) {
			// The help picture moves, so every frame is drawn. OK is remembered: help shows once.
			game.blocked = false;
			if (button(game, mt, 401, 6, GameEngine.helpStops) || mt.prevBackPressed) {
				game.helpShown = true;
				setup.saveOptions(c);
				game.setState(-1);
			}
		}
		else if (game.stateCode == 3 || game.stateCode == 5) {
			// The closing words grow while penaltyTimer runs from 15 to 0; then the best score is
			// stored, with the life bonus when the game was completed.
			game.blocked = false;
			game.penaltyTimer -= game.weightX;
			if (game.penaltyTimer <= 0) {
				if (game.stateCode == 5) {
					setup.updateBestScore(c, game.score + game.toPoints(game.extraBalls), game.gameType);
					game.setState(-127);
				}
				else {
					setup.updateBestScore(c, game.score, game.gameType);
					game.setState(-102);
				}
			}
		}
	}

	// Adds a button zone centred on the given stop; true when a tap on it was released this frame.
	private boolean button(GameEngine game, MotionTracker mt, int code, int stop, short[][] stops) {
		boolean released = game.touchZones.addZoneDefault(mt, code, game.widthUnits / 2, game.scaledThreshold(stop, stops)) == code && mt.state == 1;
		if (released)
			game.sound.playClick();
		return released;
	}

	// The control's reading as an angle: 0 the finger around the centre, 1 the finger's x (a drag
	// of arenaRadius is one radian, as along the ring), 2 the tilt.
	private double controlAngle(GameEngine game, MotionTracker mt) {
		if (game.controlMode == 2)
			return mt.smoothedAngle;
		if (game.controlMode == 1)
			return mt.posX / game.arenaRadius;
		return Math.atan2(mt.posY - game.centerY, mt.posX - game.centerX);
	}

	private void play(GameEngine game, MotionTracker mt) {
		// Turn the field by the change of the control's reading: the tilt always, a finger while it
		// is held or just released (a new press only takes its reading).
		double reading = controlAngle(game, mt);
		double turn = 0;
		if (game.controlMode == 2 || mt.state == 3 || mt.state == 1)
			turn = Math.IEEEremainder(reading - game.prevControlAngle, Math.PI * 2);
		game.prevControlAngle = reading;
		game.rotation = (game.rotation + turn + Math.PI * 2) % (Math.PI * 2);
		game.lastTouchX += turn;  // the background particles turn with the field
		game.polyRotation = game.ringPhase + game.rotation;
		game.polyCenterX = game.centerX + Math.cos(game.ringOffset + game.rotation) * game.ringPulse;
		game.polyCenterY = game.centerY + Math.sin(game.ringOffset + game.rotation) * game.ringPulse;
		for (int i = game.obstacles.size() - 1; i >= 0; i--) {
			Orbiter o = game.obstacles.get(i);
			o.angle = o.startAngle + game.rotation;
			o.updatePosition(game);
			o.lifetime -= game.weightX;
			if (o.lifetime <= 0)
				game.obstacles.remove(i);
		}

		// The level clock (in frames of 50 ms) against the level file's timelines,
		// which are stored as negative seconds: each hole grows (or shrinks) toward the size of
		// the last boundary passed. A new bonus comes every 5 seconds.
		game.levelClock += game.weightX;
		double time = -0.05 * game.levelClock;
		for (int n = 0; n < 16; n++) {
			double size = 0;
			if (time <= game.sectorAlpha[n])
				size = game.sectorPhase[n];
			else if (time <= game.sectorEnd[n])
				size = game.sectorSpeeds[n];
			else if (time <= game.sectorTargets[n])
				size = game.sectorStart[n];
			double step = 0.01 * game.weightX;
			game.sectorRadii[n] += Math.max(-step, Math.min(step, size - game.sectorRadii[n]));
			if (game.sectorWidths[n] > 0)
				game.sectorWidths[n] -= game.weightX;
			if (game.edgeLengths[n] > 0)
				game.edgeLengths[n] -= game.weightX;
		}
		if ((int) (game.levelClock / 100) > (int) ((game.levelClock - game.weightX) / 100))
			game.spawnObstacle();
		if (game.freezeTimer > 0)
			game.freezeTimer -= game.weightX;

		// handleChainHit may end the game; the other balls then stay where they are.
		for (int i = 0; i < game.balls.size() && game.stateCode == 1; i++)
			moveBall(game, game.balls.get(i));
		for (int i = game.balls.size() - 1; i >= 0; i--)
			if (game.balls.get(i).finished)
				game.balls.remove(i);
	}

	private void moveBall(GameEngine game, Ball b) {
		if (b.blinkTimer > 0)
			b.blinkTimer -= game.weightX;
		// A new ball waits (drawn as a shadow) before it moves or touches anything.
		if (b.bonusPoints > 0) {
			b.bonusPoints -= game.weightX;
			return;
		}
		double prevDist = Math.hypot(b.x - game.centerX, b.y - game.centerY);
		double dx = b.velocityX * game.weightX, dy = b.velocityY * game.weightX;
		b.x += dx;
		b.y += dy;
		double angle = Math.atan2(b.y - game.centerY, b.x - game.centerX);
		double dist = Math.hypot(b.x - game.centerX, b.y - game.centerY);

		if (prevDist + b.radius < game.arenaRadius && dist + b.radius >= game.arenaRadius
		    && (game.freezeTimer > 0 || game.isBlocked(angle, b.radius))) {
			// The ring: back to its inner edge, mirrored on the radius. The arc lit is the drawn
			// one nearest the bounce (arc n is centred π/8 * (n + 1) past rotation).
			b.x = game.centerX + Math.cos(angle) * (game.arenaRadius - b.radius);
			b.y = game.centerY + Math.sin(angle) * (game.arenaRadius - b.radius);
			int n = (int) (((angle - game.rotation + Math.PI * 4) % (Math.PI * 2)) * 8 / Math.PI + 15.5) % 16;
			game.sectorWidths[n] = 10;
			bounce(game, b, angle, n);
		}
		else if (dist - b.radius >= game.arenaRatio) {
			// out through a hole and past the wall
			game.handleChainHit(game, b);
			return;
		}
		else if (b.overlapping) {
			// born inside the polygon: passes until it is out
			b.overlapping = game.overlapsPolygon(b.x, b.y, b.radius);
		}
		else if (game.overlapsPolygon(b.x, b.y, b.radius)) {
			b.x -= dx;
			b.y -= dy;
			if (game.overlapsPolygon(b.x, b.y, b.radius)) {
				// the turning polygon came onto the ball: let it pass out
				b.overlapping = true;
			}
			else {
				// bounce off the edge nearest the ball
				int edge = 0;
				double best = Double.MAX_VALUE, normal = 0;
				for (int p = 0; p < game.polygonVertexCount; p++) {
					int q = (p + 1) % game.polygonVertexCount;
					double ax = game.polyCenterX + game.vertexRadii[p] * Math.cos(game.polyRotation + game.vertexAngles[p]);
					double ay = game.polyCenterY + game.vertexRadii[p] * Math.sin(game.polyRotation + game.vertexAngles[p]);
					double ex = game.polyCenterX + game.vertexRadii[q] * Math.cos(game.polyRotation + game.vertexAngles[q]) - ax;
					double ey = game.polyCenterY + game.vertexRadii[q] * Math.sin(game.polyRotation + game.vertexAngles[q]) - ay;
					double t = Math.max(0, Math.min(1, ((b.x - ax) * ex + (b.y - ay) * ey) / (ex * ex + ey * ey)));
					double d = Math.hypot(b.x - ax - t * ex, b.y - ay - t * ey);
					if (d < best) {
						best = d;
						edge = p;
						normal = Math.atan2(b.y - ay - t * ey, b.x - ax - t * ex);
					}
				}
				game.edgeLengths[edge] = 10;
				bounce(game, b, normal, 16 + edge);
			}
		}

		for (int k = game.obstacles.size() - 1; k >= 0 && game.stateCode == 1; k--) {
			Orbiter o = game.obstacles.get(k);
			if (Math.hypot(o.x - b.x, o.y - b.y) < b.radius + BONUS_RADIUS) {
				game.obstacles.remove(k);
				game.applyBonus(b, o.type);
			}
		}
	}

	// Mirrors the ball's heading on a surface with this normal (snapAngle keeps it from going
	// back along itself or grazing on), scores and plays the note of what it hit: notes 0..15 the
	// ring's arcs, 16..23 the polygon's edges.
	private void bounce(GameEngine game, Ball b, double normal, int note) {
		double ba = Math.atan2(b.velocityY, b.velocityX);
		b.setAngle(game.snapAngle(ba, normal * 2 + Math.PI - ba));
		game.score++;
		game.sound.playSound(game.sound.streamIds[note], 0.667f);
	}
}
