package com.garnobex.rotatepingpong;

import android.graphics.Canvas;
import android.graphics.Color;

public class IntroRenderer {

  /** Draw intro screen with fading logo */
  public void drawIntro(PingPongView g, GameEngine game, Canvas canvas) {
    // phase 1 is the splash intro and 2 the path without it; introProgress runs from 0 to 60.
    if (game.phase == 1) {
      canvas.drawColor(Color.rgb(255, 255, 255));  // Splash intro: white background
      // Alpha fade in over the first 10 units, fade out over the last 10
      if (game.introProgress < 10.0F) {
          // At introProgress 5 alpha is 127, and at 55 it is 127 again on the way out.
          g.ballPaint.setAlpha(((int)(game.introProgress * 255.0F / 10.0F)));
      } else if (game.introProgress > 50.0F) {
          g.ballPaint.setAlpha(((int)((60 - game.introProgress) * 255.0F / 10.0F)));
      }
      else
        g.ballPaint.setAlpha(255);
      // Draw logo at center
      int adOffset = (game.ads.active ? game.ads.tileHeight * 60 / game.densityScale : 0);  // Space taken by the banner
      // The banner height is converted to units, e.g. 150 pixels at densityScale 9 is 1000 units,
      // and the logo is centered in the height left over.
      g.drawBitmapAligned(canvas, g.background, game.widthUnits / 2, (game.heightUnits - adOffset) / 2, g.ballPaint, 4);
      // Black text that fades with the logo.
      g.textPaint.setColor(g.ballPaint.getAlpha() << 24 | 0x000000);
      g.drawText(canvas, "Music by MARLOWE (CC BY-SA 3.0)", game.widthUnits / 2, game.heightUnits - 12, 20, 7);
      // Restores the shared text color for later drawing.
      g.textPaint.setColor(game.textColor);
    } else if (game.phase == 2) {
      canvas.drawColor(Color.rgb(0, 0, 0)); // Black background
    }
  }
}
