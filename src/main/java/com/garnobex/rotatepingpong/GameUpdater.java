/*
 * Advances the shared game state by one frame, using the step read from state.weightX. It always
 * moves the frame counters first. Then, by phase, it either runs play or the menu with colour
 * cycling, ball re-randomizing and ad ticks, or hands the frame to the intro/transition updater.
 * The three helpers are built once in the constructor and all work on the same GameEngine,
 * GameSetup and MotionTracker passed in on each call.
 */
package com.garnobex.rotatepingpong;

import android.content.Context;

import java.util.TimerTask;

public class GameUpdater
{
    private NormalPlay normalPlay;
    private StateUpdater stateUpdater;
    private MenuController menuController;

    public GameUpdater()
    {
        this.normalPlay = new NormalPlay();
        this.menuController = new MenuController();
        this.stateUpdater = new StateUpdater();
    }

    public void update(Main context, TimerTask task, Context applicationContext, GameEngine state, MotionTracker motionTracker, GameSetup gameSetup, SoundPlayer soundPlayer)
    {
        double deltaMs = state.weightX;

        state.touchZones.reset(motionTracker);

        // Order matters: hasSwapped must copy the previous frame's blocked value before blocked is
        // set again.
        state.hasSwapped = state.blocked;
        state.blocked = true;
        state.animationTime += deltaMs;
        // One subtraction keeps animationTime in 0..65535 only while deltaMs stays below 65536.
        if (state.animationTime >= 65536)
            state.animationTime -= 65536;
        // Frame counter that wraps from 65535 back to 0.
        state.pressed = (state.pressed + 1) % 65536;
        // phase 3 runs play or the menu. phase ±1 or ±2 runs the intro or transition. Any other
        // value leaves the frame with only the counters above advanced.
        if (state.phase == 3)
        {
            // Eight slots sit 125 units apart on a 0..999 cycle, and a slot re-randomizes its ball
            // when its shifted value wraps. Example: lastVal 990 and deltaMs 20 give 10. Slot 0
            // fires because 990 > 10, but slot 1 compares 115 with 135 and does not. A slot is
            // checked for at most one wrap per frame.
            double lastVal = state.angularVelocity;
            state.angularVelocity = (state.angularVelocity + deltaMs) % 1000;
            for (int i = 0; i < 8; i++)
                if ((lastVal + 125 * i) % 1000 > (state.angularVelocity + 125 * i) % 1000)
                    gameSetup.randomizeBall(i);

            state.accumulatedTime += deltaMs;
            // accumulatedTime cycles through every colour, giving each one 200 units.
            if(state.accumulatedTime >= (200) * GameEngine.colors.length)
                state.accumulatedTime -= (200) * GameEngine.colors.length;
            if(state.backgroundStyle > 0)
            {
                // Example with 4 colours and accumulatedTime 450: startIndex 2, endIndex 3, t =
                // 50/200 = 0.25. For the last colour, endIndex wraps to 0, so the fade returns to
                // the first colour.
                int startIndex = (int)(state.accumulatedTime / (200));
                int endIndex = (startIndex + 1) % GameEngine.colors.length;
                double t = (state.accumulatedTime % (200)) / (200);
                state.backgroundColor = GameEngine.lerpColor(GameEngine.colors[startIndex], GameEngine.colors[endIndex], t);
                // The ring is mixed 60% of the way toward opaque white from the blended
                // background.
                state.ringColor = GameEngine.lerpColor(GameEngine.blendAlpha(state.backgroundColor, 8, true), 0xFFFFFFFF, 0.6);
            }
            else
                state.ringColor = 0xFFFFFFFF;
            // Codes -99..99 are play, and every other code goes to the menu controller.
            if ((state.stateCode < 100) && (state.stateCode > -100)) // normal play
                this.normalPlay.advance(applicationContext, state, gameSetup, motionTracker);
            else                        // touchscreen menu
                this.menuController.handleMenuInput(context, applicationContext, state, gameSetup, motionTracker);

            //
            // handle ads
            //
            state.ads.tick(applicationContext, state.weightX);
            if (state.wasPaused)
                state.sound.playNextTrack(applicationContext, state);
        }
        else if ((state.phase == 1) || (state.phase == -1) || (state.phase == 2) || (state.phase == -2))
        {
            // doing intro or transition
            this.stateUpdater.advanceState(applicationContext, state, gameSetup, motionTracker);
        }
    }
}
