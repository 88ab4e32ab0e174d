package com.garnobex.rotatepingpong;

import android.content.Context;

public class StateUpdater {

  /** Advance the loading/intro phase */
  public void advanceState(Context c, GameEngine game, GameSetup setup, MotionTracker mt) {
    // A negative phase enters that phase, and it becomes positive on this call.
    game.blocked = false;
    if (game.phase == 2 || game.phase == -2) {
      if (game.phase == -2) {
        game.phase = 2;
        game.paused = false;
        setup.attach(c);
        game.introProgress = 0.0F;
        game.sound.playNextTrack(c, game);  // Start music track
      } else if (!game.paused) {
        // Each load runs on its own call, and paused marks that it is done.
        setup.loadBitmaps(c);
        game.paused = true;
        game.sound.loadSounds(c);  // Load sound effects
      }
      else {
        setup.detach();
        game.needsRedraw = true;
        game.phase = 3;
        // State 1 maps to -2; any other state is made negative.
        if (game.stateCode == 1)
          game.setState(-2);
        else
          game.setState(-Math.abs(game.stateCode));
      }
    } else if (game.phase == 1 || game.phase == -1) {
      if (game.phase == -1) {
        game.phase = 1;
        game.introProgress = 0.0F;
        game.paused = false;
        setup.loadLogo(c);  // load logo
      }
      if (game.phase == 1) {
        // The intro lasts as many calls as it takes weightX to add up to 60.
        game.introProgress += game.weightX;  // Track intro progress
        // Load game bitmaps and sounds halfway through the intro
        if (!game.paused && game.introProgress >= 30.0F ) {
          // Loads happen once, at the halfway mark 30, while the logo is still on screen.
          setup.loadBitmaps(c);
          game.paused = true;
          game.sound.loadSounds(c);
        }
        // Leave the intro when it is complete
        if (game.introProgress >= 60.0F) {
          // Runs once, at 60, after the loads at 30.
          setup.resetGame();
          setup.recycleLogo();
          game.needsRedraw = true;
          game.phase = 3;
          game.setState(-100);
          // playNextTrack plays the track after pendingTrack, so the result is still a random
          // index 0 to 2.
          game.sound.pendingTrack = game.rng.nextInt(SoundPlayer.musicTracks.length);
          game.sound.playNextTrack(c, game);  // Start a random music track
          game.ads.darken();
          game.setState(-100);
          GdprDialog.checkConsent(c, game);
        }
      }
    }
  }
}
