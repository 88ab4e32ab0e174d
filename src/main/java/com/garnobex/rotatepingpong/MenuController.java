package com.garnobex.rotatepingpong;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garnobex.rotatepingpong.ads.MoreGamesCatalog;
import com.garnobex.rotatepingpong.ads.MoreGamesPanel;

/**
 * Runs the touch menus, screens 100..127. Each frame the zones of the current screen are laid out
 * on the stops that GameScreenRenderer draws it on; a negative code is entered first (its one-time
 * work, then the code turns positive). A released tap, or the back key standing for the screen's
 * Back/Later/Cancel/OK, is then acted on.
 */
public class MenuController {

    // True while the leaderboard screens were reached from a finished game, so that their
    // Back/Later/Cancel continue to the after-game screen instead of the main menu.
    private boolean fromGame;
    // Finger position of the previous frame while dragging the leaderboard panel.
    private float dragY;

    public void handleMenuInput(Main main, Context c, GameEngine game, GameSetup setup, MotionTracker mt) {
        if (game.stateCode < 0) {
            enter(c, game, setup, -game.stateCode);
            game.stateCode = -game.stateCode;
            // The new screen changes the picture; cleared here too, since a setState made on the
            // main thread (a tile tap, a sign-in or purchase result) comes between two frames.
            game.blocked = false;
        }
        int screen = game.stateCode;
        int back = layout(game, mt, screen);
        int code = (mt.state == 1) ? game.touchZones.hitResult : -1;
        // The back key stays set for one update only, so it acts once.
        if (mt.prevBackPressed) {
            code = back;
        }
        if (code >= 0) {
            if (act(main, c, game, setup, screen, code)) {
                game.sound.playClick();
            } else {
                game.sound.playNo();
            }
        }
    }

    private void enter(Context c, GameEngine game, GameSetup setup, int screen) {
        if (screen == 103) {
            // Tabs take the column left of the panel: five from the top and two at the bottom,
            // as the renderer places the own-score caption between them. The row below holds
            // Sign Out and Back.
            game.panelLeft = 1600;
            game.panelRight = game.widthUnits - 100;
            game.contentTop = 150;
            game.contentBottom = game.heightUnits - 1000;
            game.scrollVelocity = 0;   // a glide left by the back key does not go on here
            game.refreshScores();
        } else if (screen == 102 || screen == 127) {
            fromGame = true;
        } else if (screen == 124 || screen == 125) {
            MoreGamesCatalog catalog = game.ads.catalog;
            if (screen == 124) {
                catalog.pickRandom(c);
            } else {
                // After a game the list goes on with the four entries past the last ones shown.
                catalog.setIndex(c, catalog.fourthIndex);
            }
            catalog.load(c, setup, game);
        }
    }

    /**
     * Lays out the zones of the screen and returns the code that the back key stands for.
     */
    private int layout(GameEngine game, MotionTracker mt, int screen) {
        TouchZones zones = game.touchZones;
        int cx = game.widthUnits / 2;
        int cy = game.heightUnits / 2;
        LeaderboardManager gs = game.gameState;
        if (gs != null && gs.signInPending && screen >= 105 && screen <= 109) {
            // While signing in the renderer shows only its spinner here, so no buttons.
            game.blocked = false;
            return (screen == 108 || screen == 109) ? 204 : 202;
        }
        if (screen == 100) {
            game.blocked = false;
            column(game, mt, cx, GameEngine.mainMenuStops, 1, 110, 111, 112, 117);
            // Exit with the two shop icons beside it; only one row fits below the buttons, so
            // the more-games icon takes the top right corner.
            int y = game.scaledThreshold(5, GameEngine.mainMenuStops);
            zones.addZoneDefault(mt, 404, cx, y);
            if (game.ads.active) {
                zones.addZoneDefault(mt, 701, cx - 1650, y);
            }
            if (game.config.heartLevel < 4) {
                zones.addZoneDefault(mt, 702, cx + 1650, y);
            }
            zones.addZoneDefault(mt, 700, game.widthUnits - 650, game.scaledThreshold(0, GameEngine.mainMenuStops));
            return 404;
        } else if (screen == 101) {
            column(game, mt, cx, GameEngine.selectGameStops, 1, 100, 101, 102, 103, 400);
        } else if (screen == 102) {
            game.blocked = false;
            column(game, mt, cx, GameEngine.finishedStops, 3, 405);
            return 202;
        } else if (screen == 127) {
            game.blocked = false;
            column(game, mt, cx, GameEngine.finishedBonusStops, 5, 405);
            return 202;
        } else if (screen == 103) {
            game.blocked = false;
            layoutBoard(game, mt, cx);
        } else if (screen == 104 || screen == 119) {
            column(game, mt, cx, GameEngine.settingsStops, 1, 113, 114, 115, 400);
        } else if (screen == 105 || screen == 106) {
            column(game, mt, cx, null, cy, 201, 202);
            return 202;
        } else if (screen == 108 || screen == 109) {
            column(game, mt, cx, null, cy, 203, 204);
            return 204;
        } else if (screen == 111 || screen == 120) {
            game.blocked = false;
            layoutVideo(game, mt, cx + 1100);
            column(game, mt, cx, GameEngine.videoStops, 6, 400);
        } else if (screen == 112 || screen == 121) {
            game.blocked = false;
            column(game, mt, cx - 900, GameEngine.controlStops, 1, 502, 503, 504);
            column(game, mt, cx, GameEngine.controlStops, 5, 400);
        } else if (screen == 113 || screen == 122) {
            column(game, mt, cx, GameEngine.languageStops, 1, 500, 501, 400);
        } else if (screen == 114) {
            column(game, mt, cx, GameEngine.disableAdsStops, 3, 118, 400);
        } else if (screen == 115) {
            column(game, mt, cx, GameEngine.moreLivesStops, 6, 116, 400);
        } else if (screen == 124 || screen == 125) {
            // The four entries share the space between the title and the last button evenly.
            int top = game.scaledThreshold(0, GameEngine.appsStops);
            int bottom = game.scaledThreshold(1, GameEngine.appsStops);
            for (int i = 0; i < 4; i++) {
                zones.addZoneDefault(mt, 900 + i, cx, top + (bottom - top) * (i + 1) / 5);
            }
            int last = (screen == 124) ? 400 : 405;
            zones.addZoneDefault(mt, last, cx, bottom);
            return last;
        } else {
            // 107, 110, 116..118, 123, 126: the renderer's lines, then OK.
            column(game, mt, cx, null, cy, 200);
            return 200;
        }
        return 400;
    }

    /**
     * Puts the codes one under another at x: on the stops from index from, or, without stops,
     * 900 apart from 400 below y = from (the renderer's centre lines end above the centre).
     */
    private void column(GameEngine game, MotionTracker mt, int x, short[][] stops, int from, int... codes) {
        for (int i = 0; i < codes.length; i++) {
            int y = (stops == null) ? from + 400 + 900 * i : game.scaledThreshold(from + i, stops);
            game.touchZones.addZoneDefault(mt, codes[i], x, y);
        }
    }

    private void layoutBoard(GameEngine game, MotionTracker mt, int cx) {
        // The same band as the renderer's own-score caption: 640, 720 or 800 by screen height.
        int band = (game.heightUnits < 7150) ? 640 : (game.heightUnits < 7900) ? 720 : 800;
        for (int i = 0; i < 5; i++) {
            game.touchZones.addZoneDefault(mt, 300 + i, 800, game.contentTop + 300 + band * i);
        }
        game.touchZones.addZoneDefault(mt, 305, 800, game.contentBottom - band - 300);
        game.touchZones.addZoneDefault(mt, 306, 800, game.contentBottom - 300);
        int y = game.heightUnits - 500;
        game.touchZones.addZoneDefault(mt, 206, cx - 1000, y);
        game.touchZones.addZoneDefault(mt, 400, cx + 1400, y);

        // A drag that began inside the panel scrolls it; released, it glides on at the finger's
        // speed, slowed by friction, until it is negligible, an end is reached or a new press.
        boolean inPanel = mt.prevPosX >= game.panelLeft && mt.prevPosX <= game.panelRight
                && mt.prevPosY >= game.contentTop && mt.prevPosY <= game.contentBottom;
        if (mt.state == 2) {
            dragY = mt.posY;
            game.scrollVelocity = 0;
        } else if (mt.state == 3 && inPanel) {
            game.scrollPosition -= mt.posY - dragY;
            dragY = mt.posY;
            game.clampScroll();
        } else if (mt.state == 1 && inPanel) {
            game.scrollVelocity = game.averageSpeed();
        } else if (mt.state == 0 && game.scrollVelocity != 0) {
            double to = game.scrollPosition - game.scrollVelocity * game.weightX;
            game.scrollPosition = to;
            game.clampScroll();
            game.scrollVelocity -= game.scrollVelocity * 0.1 * game.weightX;
            if (game.scrollPosition != to || Math.abs(game.scrollVelocity) < 1) {
                game.scrollVelocity = 0;
            }
        }

        // A board is loaded once nothing else is in flight; refreshScores loads only while a score
        // waits to be sent, and the send itself does not reload.
        LeaderboardManager gs = game.gameState;
        if (!gs.busy && !gs.loadingAll && !gs.loadingBoards[game.currentBoard] && !gs.loadedBoards[game.currentBoard]) {
            gs.loadLeaderboard(game.currentBoard, gs.globalScope);
        }
    }

    /**
     * The three sliders take effect while held; rows 4 and 5 follow the renderer's labels.
     */
    private void layoutVideo(GameEngine game, MotionTracker mt, int x) {
        short[][] e = GameEngine.videoStops;
        if (slide(game, mt, 600, x, game.scaledThreshold(1, e), game.musicVolume, 10)) {
            game.musicVolume = game.touchZones.pullProgress;
            game.sound.setMusicVolume(game.musicVolume);
        }
        if (slide(game, mt, 601, x, game.scaledThreshold(2, e), game.soundVolume, 10)) {
            game.soundVolume = game.touchZones.pullProgress;
            game.sound.setSfxVolume(game.soundVolume);
        }
        if (slide(game, mt, 602, x, game.scaledThreshold(3, e), game.backgroundStyle, 2)) {
            game.backgroundStyle = game.touchZones.pullProgress;
        }
        if (game.hardwareSupported) {
            game.touchZones.addZoneDefault(mt, 406, x, game.scaledThreshold(4, e));
            if (!game.hardware) {
                game.touchZones.addZoneDefault(mt, 402, x, game.scaledThreshold(5, e));
            }
        } else {
            game.touchZones.addZoneDefault(mt, 402, x, game.scaledThreshold(4, e));
            game.touchZones.addZoneDefault(mt, 403, x, game.scaledThreshold(5, e));
        }
    }

    private boolean slide(GameEngine game, MotionTracker mt, int code, int x, int y, int value, int limit) {
        return game.touchZones.addZone(mt, code, x, y, value, limit) == code;
    }

    /**
     * Does what the zone code does on this screen. Returns false for a refused action.
     */
    private boolean act(Main main, Context c, GameEngine game, GameSetup setup, int screen, int code) {
        LeaderboardManager gs = game.gameState;
        if (code >= 100 && code <= 103) {
            game.gameType = code - 100;
            setup.resetLevel(c, game.gameType);
            // Help comes first until its OK has been seen once.
            game.setState(game.helpShown ? -1 : -4);
        } else if (code >= 113 && code <= 115) {
            // Video & Music, Control, Language: 111..113 from the menu, 120..122 from the pause.
            game.setState(screen == 104 ? -(code - 2) : -(code + 7));
        } else if (code >= 300 && code <= 304) {
            // 300 is the total, board 4; 301..304 are games A..D, boards 0..3.
            game.currentBoard = (code - 300 + 4) % 5;
            gs.loadLeaderboard(game.currentBoard, gs.globalScope);
        } else if (code == 305 || code == 306) {
            gs.globalScope = (code == 305);
            gs.resetIcons(true);
            gs.loadLeaderboard(game.currentBoard, gs.globalScope);
        } else if (code == 500 || code == 501) {
            game.languageCode = code - 500;
        } else if (code >= 502 && code <= 504) {
            // Registering depends on the mode, so the listener is let go under the old one.
            main.unregisterSensors();
            game.controlMode = code - 502;
            main.registerSensors();
        } else if (code >= 900 && code <= 903) {
            return openApp(c, game, code - 900);
        } else {
            switch (code) {
                case 110:
                    game.setState(-101);
                    break;
                case 111:
                    fromGame = false;
                    if (gs == null) {
                        game.setState(-107);
                    } else if (!MoreGamesPanel.isOnline(c)) {
                        game.ads.handleLeftPress(game);
                    } else {
                        game.setState(gs.connected ? -103 : -106);
                    }
                    break;
                case 112:
                    game.setState(-104);
                    break;
                case 117:
                    if (game.config.restFlag) {
                        return false;
                    }
                    game.config.queryPurchases();
                    break;
                case 404:
                    main.exitGame();
                    break;
                case 700:
                    game.setState(-124);
                    break;
                case 701:
                    game.setState(-114);
                    break;
                case 702:
                    game.setState(-115);
                    break;
                case 118:
                case 116:
                    if (!game.hasMusic()) {
                        game.setState(-116);
                        return false;
                    }
                    game.config.buy(code == 118 ? "remove_ads" : BillingManager.heartIds[game.config.heartLevel]);
                    break;
                case 405:
                    if (screen == 125) {
                        game.setState(-100);
                    } else if (gs != null && MoreGamesPanel.isOnline(c)) {
                        game.currentBoard = game.gameType;
                        game.setState(gs.connected ? -103 : -105);
                    } else {
                        leave(game);
                    }
                    break;
                case 201:
                case 203:
                    gs.beginSignIn();
                    break;
                case 202:
                case 204:
                    leave(game);
                    break;
                case 206:
                    gs.signOut();
                    setup.saveScores(c);
                    game.setState(-123);
                    break;
                case 200:
                    game.setState((screen == 110 || screen == 126) ? -Math.abs(game.returnScreen) : -100);
                    break;
                case 400:
                    back(c, game, setup, screen);
                    break;
                case 406:
                case 402:
                    if (code == 406) {
                        game.hardware = !game.hardware;
                    } else {
                        game.highColor = !game.highColor;
                    }
                    // The view and its surface are changed on the thread that made them (this
                    // one is the game's timer).
                    game.palette.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            game.palette.setHardware(game.hardware);
                            game.palette.set32bitPallete(game.highColor);
                        }
                    });
                    break;
                case 403:
                    game.dither = !game.dither;
                    game.palette.setDither(game.dither);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private void back(Context c, GameEngine game, GameSetup setup, int screen) {
        if (screen == 103) {
            leave(game);
        } else if (screen == 119) {
            game.setState(-2);
        } else if ((screen >= 111 && screen <= 113) || (screen >= 120 && screen <= 122)) {
            // The options took effect while they were changed; they are stored on the way out.
            setup.saveOptions(c);
            game.setState(screen < 120 ? -104 : -119);
        } else {
            game.setState(-100);
        }
    }

    /**
     * Leaves the leaderboard screens: after a game to the recommended apps while ads show,
     * otherwise to the main menu.
     */
    private void leave(GameEngine game) {
        game.setState((fromGame && game.ads.active) ? -125 : -100);
    }

    private boolean openApp(Context c, GameEngine game, int slot) {
        MoreGamesCatalog catalog = game.ads.catalog;
        int[] shown = {catalog.currentIndex, catalog.nextIndex, catalog.thirdIndex, catalog.fourthIndex};
        if (!MoreGamesPanel.isOnline(c)) {
            game.ads.handleLeftPress(game);
            return false;
        }
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(catalog.apps.get(shown[slot]).url)));
        } catch (Exception e) {
            // nothing on the device can open the link
            game.ads.handleRightPress(game);
            return false;
        }
        return true;
    }
}
