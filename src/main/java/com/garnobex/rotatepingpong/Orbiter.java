/*
 * An object placed on a circle around the engine center by its angle and radius, with a type and a
 * lifetime that starts at 600. updatePosition must be called after the angle or radius changes;
 * for example, angle 0 and radius 100 place it at (centerX + 100, centerY).
 */
package com.garnobex.rotatepingpong;

public class Orbiter {
    public double x;
    public double y;
    public double angle;
    public double startAngle;
    public double radius;
    public int type;
    public double lifetime;

    public Orbiter(int type, double angle, double radius, GameEngine gameEngine) {
        this.angle = angle;
        this.startAngle = angle;
        this.radius = radius;
        this.type = type;
        this.lifetime = 600.0d;
        updatePosition(gameEngine);
    }

    public void updatePosition(GameEngine gameEngine) {
        this.x = gameEngine.centerX + (Math.cos(this.angle) * this.radius);
        this.y = gameEngine.centerY + (Math.sin(this.angle) * this.radius);
    }
}
