/*
 * Holds one ball's position, velocity and per-throw flags, and places balls for a new throw. spawn
 * picks the launch point and heading from the mode, then either reinitialises a given ball or adds
 * one or two new balls to gameEngine.balls. init resets the per-throw fields it sets and asks the
 * engine whether the ball starts out overlapping its polygon.
 */
package com.garnobex.rotatepingpong;

public class Ball {
    public double x;
    public double y;
    public double radius;
    public double velocityX;
    public double velocityY;
    public double speed;
    public double startX;
    public double startY;
    public double offsetX;
    public double offsetY;
    public double progress;
    public boolean hit;
    public boolean overlapping;
    public boolean bounced;
    public boolean finished;
    public double bonusPoints;
    public double blinkTimer;

    public Ball(double x, double y, double angle, double radius, double speed, GameEngine gameEngine, boolean isBonus) {
        init(x, y, angle, radius, speed, gameEngine, isBonus);
    }

    /**
     * Mode 0 drops the start point 250 to 449 units below the engine center, since nextInt(200)
     * yields 0 to 199. Mode 1 and any unknown mode keep the center with heading 0. Mode 2 starts
     * at the polygon center, heading π plus the ring offset.
     */
    public static final void spawn(Ball ball, int ballCount, double speed, int mode, GameEngine gameEngine, boolean isBonus) {
        double centerX = gameEngine.centerX;
        double centerY = gameEngine.centerY;
        double angle = 0.0d;
        if (mode == 0) {
            centerY += (double) (gameEngine.rng.nextInt(200) + 250);
        } else if (mode == 1) {
        } else {
            if (mode == 2) {
                centerX = gameEngine.polyCenterX;
                centerY = gameEngine.polyCenterY;
                angle = 3.141592653589793d + gameEngine.ringOffset;
            }
        }
        // A passed-in ball is reused and ballCount is ignored. Otherwise a count of 2 adds a pair
        // splayed π/8 radians either side of the heading, and any other count adds one ball. The
        // radius is 100 in every case.
        if (ball != null) {
            ball.init(centerX, centerY, angle, 100.0d, speed, gameEngine, isBonus);
        } else if (ballCount == 2) {
            gameEngine.balls.add(new Ball(centerX, centerY, angle - 0.39269908169872414d, 100.0d, speed, gameEngine, isBonus));
            gameEngine.balls.add(new Ball(centerX, centerY, angle + 0.39269908169872414d, 100.0d, speed, gameEngine, isBonus));
        } else {
            gameEngine.balls.add(new Ball(centerX, centerY, angle, 100.0d, speed, gameEngine, isBonus));
        }
    }

    /**
     * Reads this.speed, so speed has to be set first. For example, angle π/2 with speed 10 gives a
     * velocity of about (0, 10).
     */
    public void setAngle(double angle) {
        this.velocityX = Math.cos(angle) * this.speed;
        this.velocityY = Math.sin(angle) * this.speed;
    }

    public void init(double x, double y, double angle, double radius, double speed, GameEngine gameEngine, boolean isBonus) {
        this.x = x;
        this.y = y;
        this.speed = speed;
        this.radius = radius;
        setAngle(angle);
        this.hit = false;
        // Computed at the spawn point, before the ball has moved.
        this.overlapping = gameEngine.overlapsPolygon(this.x, this.y, this.radius);
        this.startX = this.x;
        this.startY = this.y;
        this.offsetX = 0.0d;
        this.offsetY = 0.0d;
        this.bounced = false;
        this.finished = false;
        this.progress = 0.0d;
        // Bonus balls carry 15 points and ordinary ones carry 0.
        this.bonusPoints = isBonus ? 15.0d : 0.0d;
    }
}
