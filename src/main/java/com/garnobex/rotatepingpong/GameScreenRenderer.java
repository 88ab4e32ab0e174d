/*
 * Draws every frame of the non-gameplay screens onto an Android Canvas. It clears the background,
 * may mark a board whose score is still unsent, and then chooses one layout from engine.stateCode:
 * menu art, settings and store titles, purchase and error notices, the leaderboard table,
 * game-over totals, or a sign-in spinner. Positions are in engine units: rows come from
 * engine.scaledThreshold with the stop tables in GameEngine, and all drawing goes through
 * PingPongView helpers. The paint changes it makes, the alpha of view.ballPaint and the colour of
 * view.fillPaint, stay set after it returns.
 */
package com.garnobex.rotatepingpong;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Stateless helper. It reads GameEngine and LeaderboardManager state each call and keeps no
 * fields, so one instance can be reused for every frame.
 */
public class GameScreenRenderer {

    /**
     * Renders one frame for the current state. Each branch of the else-if chain handles one or two
     * state codes, and a code with no branch leaves only the background and the optional marker.
     * Across all branches, languageCode 0 selects English text and any other value selects
     * Russian.
     */
    public void drawScreen(
            PingPongView view,
            GameEngine engine,
            Canvas canvas
    ) {

        // Centre of the screen in engine units, the anchor for most centred text.
        int cx = engine.widthUnits / 2;
        int cy = engine.heightUnits / 2;
        // Local copy of the state code that every branch below tests. The leaderboard branch later
        // reuses it as a loop counter, which is harmless only because no later branch is reached
        // once one branch has matched.
        int i = engine.stateCode;
        // May be null. Every branch that reads leaderboard fields checks it first.
        LeaderboardManager gs = engine.gameState;


        // The engine background colour is used only once backgroundStyle reaches 1; before that the
        // screen is plain black.
        if (engine.backgroundStyle >= 1) {
            canvas.drawColor(engine.backgroundColor);
        } else {
            canvas.drawColor(0xFF000000);
        }

        // At most one marker is drawn: the first board with an unsent score breaks the loop.
        if (engine.gameState != null && engine.firstFrame) {
            // Checks the five board slots of scoreUnsent, so that array needs at least five
            // entries.
            for (
                    int n = 0;
                    n < 5;
                    n++
            ) {
                if (
                        engine.scoreUnsent[n]
                ) {
                    // Alpha 100 of 255 is left on ballPaint after this frame. The menu branch sets
                    // its own alpha before it draws with the same paint.
                    view.ballPaint.setAlpha(100);
                    // Takes the 24-pixel cell at column 21, row 0 of view.table (source x 504) and
                    // draws it near the top-left corner.
                    view.drawSpriteFrame(canvas, view.table, 30, 30, 21 * 24, 0 * 24, 24, 24, view.ballPaint, 0);
                    break;
                }
            }
        }

        // Main menu: the highlight image is drawn at the first menu stop, with a layout that
        // depends on screen height.
        if (i == 100) {
            int y1 = engine.scaledThreshold(0, GameEngine.mainMenuStops);
            // On screens up to 6430 units tall, the image is fitted to a height derived from the
            // second stop. That height is y2 minus 420, not the gap between the stops, and the
            // width keeps the bitmap's aspect ratio.
            if (engine.heightUnits <= 6430) {
                int y2 = engine.scaledThreshold(1, GameEngine.mainMenuStops);
                int height = y2 - 300 - 120;
                // Multiplies before dividing so integer division loses less. For a 400x200 bitmap
                // and y2 of 2000, height is 1580 and width is 400*1580/200 = 3160.
                int width = view.highlightBitmap.getWidth() * height / view.highlightBitmap.getHeight();
                view.drawBitmapScaled(canvas, view.highlightBitmap, cx, y1, width, height, view.rotatePaint, 4);
            } else {
                view.drawBitmapAligned(canvas, view.highlightBitmap, cx, y1, null, 4);

                // pulsing overlay drawn twice on top of the base image
                view.ballPaint.setAlpha((int) (127.0 + 127.0 * Math.sin(engine.animationTime / 8.0)));
                // Each pass adds the same translucent copy, so the pulse shows stronger than a
                // single overlay would.
                for (
                        int j = 0;
                        j < 2;
                        j++
                ) {
                    view.drawBitmapAligned(canvas, view.highlightBitmap, cx, y1, view.ballPaint, 4);
                }

            }
        } else if (i == 118) {
            // The value of levelSpeeds at heartLevel is shown here as the number of lives.
            int lim = GameEngine.levelSpeeds[engine.config.heartLevel];
            view.drawText(canvas, (engine.languageCode == 0 ? "Now you have " + lim + this.getLifeSuffix(lim, engine.languageCode) + "!" : "Теперь у Вас " + lim + this.getLifeSuffix(lim, engine.languageCode) + "!"), cx, cy - 1900, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "Thank you for" : "Спасибо за покупку!"), cx, cy - 1400, 38, 4);
            // In Russian the thanks fits one phrase, so this third line is drawn as an empty
            // string.
            view.drawText(canvas, (engine.languageCode == 0 ? "your purchase!" : ""), cx, cy - 900, 38, 4);
        } else if (i == 117) {
            view.drawText(canvas, (engine.languageCode == 0 ? "Ad has been disabled!" : "Реклама отключена!"), cx, cy - 1900, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "Thank you for" : "Спасибо за покупку!"), cx, cy - 1400, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "your purchase!" : ""), cx, cy - 900, 38, 4);
        } else if (i == 116) {
            view.drawText(canvas, (engine.languageCode == 0 ? "Billing is" : "Покупки не"), cx, cy - 1900, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "not supported" : "поддерживаются"), cx, cy - 1400, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "by your device" : "на Вашем устройстве"), cx, cy - 900, 38, 4);
        } else if (i == 104 || i == 119) {
            // States 104 and 119 share this settings title, placed at stop 0 of settingsStops.
            view.drawText(canvas, (engine.languageCode == 0 ? "Settings" : "Настройки"), cx, engine.scaledThreshold(0, GameEngine.settingsStops), 40, 10);
        } else if (i == 114) {
            view.drawText(canvas, (engine.languageCode == 0 ? "Disable Ads" : "Отключение рекламы"), cx, engine.scaledThreshold(0, GameEngine.disableAdsStops), 40, 10);
            view.drawText(canvas, (engine.languageCode == 0 ? "Tired of Ads?" : "Надоела реклама?"), cx, engine.scaledThreshold(1, GameEngine.disableAdsStops), 35, 10);
            view.drawText(canvas, (engine.languageCode == 0 ? "You can remove it!" : "Вы можете её отключить!"), cx, engine.scaledThreshold(2, GameEngine.disableAdsStops), 35, 10);
        } else if (i == 115) {
            // The same lookup as the purchase notice, giving the current life count for the first
            // message line.
            int lim = GameEngine.levelSpeeds[engine.config.heartLevel];
            view.drawText(canvas, (engine.languageCode == 0 ? "Get More Lives" : "Больше жизней"), cx, engine.scaledThreshold(0, GameEngine.moreLivesStops), 40, 10);
            // getLifeSuffix supplies the plural form, so 2 gives "You have 2 lives" and, in
            // Russian, 2 gives "У Вас 2 жизни".
            view.drawText(canvas, (engine.languageCode == 0 ? "You have " + lim + this.getLifeSuffix(lim, engine.languageCode) : "У Вас " + lim + this.getLifeSuffix(lim, engine.languageCode)), cx, engine.scaledThreshold(1, GameEngine.moreLivesStops), 35, 10);
            view.drawText(canvas, (engine.languageCode == 0 ? "per each game." : "на каждую игру."), cx, engine.scaledThreshold(2, GameEngine.moreLivesStops), 35, 10);
            view.drawText(canvas, (engine.languageCode == 0 ? "You can increase the" : "Вы можете увеличить"), cx, engine.scaledThreshold(3, GameEngine.moreLivesStops), 35, 10);
            // The next tier is read at heartLevel + 1, so this screen requires heartLevel to be
            // below the last index of levelSpeeds.
            int lim2 = GameEngine.levelSpeeds[engine.config.heartLevel + 1];
            view.drawText(canvas, (engine.languageCode == 0 ? "number of lives to " + lim2 : "число жизней до " + lim2 + ","), cx, engine.scaledThreshold(4, GameEngine.moreLivesStops), 35, 10);
            view.drawText(canvas, (engine.languageCode == 0 ? "to climb the Leaderboard." : "чтобы выйти в Лидеры."), cx, engine.scaledThreshold(5, GameEngine.moreLivesStops), 35, 10);

        } else if (i == 111 || i == 120) {
            view.drawParticles(canvas, engine);
            // Row labels sit 200 units left of centre. The value controls for each row are not
            // drawn here.
            view.drawText(canvas, (engine.languageCode == 0 ? "Video & Music" : "Видео и звук"), cx, engine.scaledThreshold(0, GameEngine.videoStops), 40, 10);
            int labelX = cx - 200;
            view.drawText(canvas, (engine.languageCode == 0 ? "Music" : "Музыка"), labelX, engine.scaledThreshold(1, GameEngine.videoStops), 40, 5);
            view.drawText(canvas, (engine.languageCode == 0 ? "Sounds" : "Звуки"), labelX, engine.scaledThreshold(2, GameEngine.videoStops), 40, 5);
            view.drawText(canvas, (engine.languageCode == 0 ? "Background" : "Фон"), labelX, engine.scaledThreshold(3, GameEngine.videoStops), 40, 5);
            // Which labels fill rows 4 and 5 depends on hardware support. With support, row 4 is
            // Hardware and Palette appears on row 5 only while hardware is off. Without support,
            // Palette moves up to row 4 and Dither takes row 5.
            if (engine.hardwareSupported) {
                view.drawText(canvas, (engine.languageCode == 0 ? "Hardware" : "Аппаратно"), labelX, engine.scaledThreshold(4, GameEngine.videoStops), 40, 5);
                if (!engine.hardware) {
                    view.drawText(canvas, (engine.languageCode == 0 ? "Palette" : "Палитра"), labelX, engine.scaledThreshold(5, GameEngine.videoStops), 40, 5);
                }
            } else {
                view.drawText(canvas, (engine.languageCode == 0 ? "Palette" : "Палитра"), labelX, engine.scaledThreshold(4, GameEngine.videoStops), 40, 5);
                view.drawText(canvas, (engine.languageCode == 0 ? "Dither" : "Сгладить"), labelX, engine.scaledThreshold(5, GameEngine.videoStops), 40, 5);
            }
        } else if (i == 112 || i == 121) {
            view.drawText(canvas, (engine.languageCode == 0 ? "Control" : "Управление"), cx, engine.scaledThreshold(0, GameEngine.controlStops), 40, 10);
            // Draws the control-mode picture well right of centre on stop 2, passing the current
            // mode so that picture can vary with it.
            view.drawBackdrop(canvas, engine, cx + 1430, engine.scaledThreshold(2, GameEngine.controlStops), engine.controlMode);
            // Mode 2 adds a two-line warning placed 180 units above and below stop 4. eexx2 equals
            // cx.
            if (engine.controlMode == 2) {
                int eyy2 = engine.scaledThreshold(4, GameEngine.controlStops);
                int eexx2 = engine.widthUnits / 2;
                view.drawText(canvas, (engine.languageCode == 0 ? "This is an experimental feature." : "Это экспериментальная функция."), eexx2, eyy2 - 180, 23, 4);
                view.drawText(canvas, (engine.languageCode == 0 ? "The accuracy of the sensor is not guaranteed." : "Точность сенсора не гарантируется."), eexx2, eyy2 + 180, 23, 4);
            }
        } else if (i == 113 || i == 122) {
            view.drawText(canvas, (engine.languageCode == 0 ? "Language" : "Язык"), cx, engine.scaledThreshold(0, GameEngine.languageStops), 40, 10);
        } else if (i == 103) {
            // While sign-in is pending, the spinner replaces the whole leaderboard view.
            if (gs != null && gs.signInPending) {
                drawSignIn(view, engine, canvas);
            } else {
                // The panel is drawn only when the content area has a non-zero height.
                if (engine.contentTop != engine.contentBottom) {

                    // Dim backing goes first and the border at the end of the branch goes last, so
                    // the rows sit between them.
                    view.drawScaledRect(canvas, engine.panelLeft, engine.contentTop, engine.panelRight - engine.panelLeft, engine.contentBottom - engine.contentTop, view.dimPaint);
                    if (gs != null) {
                        int ll = engine.currentBoard;
                        // Selects frames 0..7 of a strip of 72-pixel frames, advancing one frame
                        // every 2 units of animationTime. For example, 37 gives frame 2, which is
                        // source x 144.
                        int frame = (int) (engine.animationTime / 2.0) % 8;
                        // The table is drawn only for a loaded board with no pending work (gs.busy
                        // false, loadingAll false) and apiClient.e() false. Otherwise the spinner
                        // below is drawn at the panel centre.
                        if (gs.loadedBoards[ll] && !gs.apiClient.e() && gs.busy == false && !gs.loadingAll) {
                            // Icon column x. y1 is used as the x position of the name and score
                            // text, 490 units right of the midpoint of panelLeft and panelRight,
                            // and w1 is the widest a name may be.
                            int x1 = engine.panelLeft + 740;
                            int y1 = (engine.panelRight + engine.panelLeft) / 2 + 490;
                            int w1 = engine.panelRight - engine.panelLeft - 1080;
                            // row of the current player in the board, -1 if absent
                            int pp = -1;
                            // Scans only the loaded entries (boardCounts) and stops at the first
                            // match.
                            for (i = 0; i < gs.boardCounts[ll]; i++) {
                                // A row is highlighted only when both the score equals the local
                                // best for this board and the name equals playerName. If the stored
                                // best differs from the board entry, no row is highlighted.
                                if (gs.boardScores[ll][i] == engine.bestScores[ll] && gs.playerName.equals(gs.boardNames[ll][i])) {
                                    pp = i;
                                    break;
                                }
                            }
                            // The clip keeps scrolled rows inside the panel. The matching restore
                            // lets the border and the score label draw outside it.
                            canvas.save();
                            view.clipToScaledRect(canvas, engine.panelLeft, engine.contentTop, engine.panelRight - engine.panelLeft, engine.contentBottom - engine.contentTop);


                            view.fillPaint.setColor(0x22AAAAAA);
                            // Always lays out 25 rank slots, whatever boardCounts says. Slots
                            // beyond the loaded entries show only their rank number and stripe.
                            for (
                                    i = 0;
                                    i < 25;
                                    i++
                            ) {
                                // Rows are 600 units tall, with row 0 centred 300 below contentTop
                                // and shifted up by scrollPosition. With scrollPosition 1200, row
                                // 2 lands at contentTop + 300.
                                int y = engine.contentTop + 300 + 600 * i - (int) engine.scrollPosition;
                                // Skips rows whose centre lies more than 300 units outside the
                                // content area, so only rows that can overlap it are drawn.
                                if (y >= engine.contentTop - 300 && y <= engine.contentBottom + 300) {
                                    if (i == pp) {

                                        // The highlight pulses between the two oranges, with a
                                        // period of 12π (about 37.7) animationTime units.
                                        view.fillPaint.setColor(GameEngine.lerpColor(0xFF882200, 0xFFCC6600, 0.5 + 0.5 * Math.sin(engine.animationTime / 6.0)));
                                        view.drawScaledRect(canvas, engine.panelLeft, y - 300, engine.panelRight - engine.panelLeft, 600, view.fillPaint);
                                        // Restores the stripe colour so the odd rows that follow
                                        // are not drawn in orange.
                                        view.fillPaint.setColor(0x22AAAAAA);
                                    } else if (i % 2 == 1) {
                                        view.drawScaledRect(canvas, engine.panelLeft, y - 300, engine.panelRight - engine.panelLeft, 600, view.fillPaint);
                                    }
                                    view.drawText(canvas, "" + (i + 1), engine.panelLeft + 250, y, 26, 4);

                                    if (i < gs.boardCounts[ll]) {
                                        // An exception while drawing a row's name, score or icon
                                        // is caught here. That row's remaining items are skipped,
                                        // and the loop goes on with the next rows.
                                        try {
                                            String nm = gs.boardNames[ll][i];
                                            // shrink the name until it fits the column
                                            float sw = 24f;
                                            while (view.measureText(nm, sw) > w1 && sw > 8f) sw *= 0.9f;
                                            view.drawText(canvas, nm, y1, y - 140, sw, 4);
                                            view.drawText(canvas, "" + gs.boardScores[ll][i], y1, y + 150, 24, 4);
                                            boolean drawn = false;
                                            Bitmap b;
                                            // A null or recycled icon is never drawn. It falls
                                            // through to the spinner check below.
                                            if ((b = gs.boardIcons[ll][i])!=null && !b.isRecycled()) {

                                                view.drawBitmapAligned(canvas, b, x1, y, null, 4);
                                                drawn = true;
                                            }
                                            // The spinner stands in for the icon only while this
                                            // board's data is requested or loading. Otherwise the
                                            // icon slot stays empty.
                                            if (!drawn && (gs.requestedBoards[ll] || gs.loadingBoards[ll])) {
                                                // Uses the same 8-frame strip as the panel spinner,
                                                // scaling each 72-pixel frame up to 480 units.
                                                view.drawBitmapRegion(canvas, view.scoreBitmap, x1, y, 480, 480, frame * 72, 0, 72, 72, view.rotatePaint, 4);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }

                            canvas.restore();
                        } else {
                            // Shown whenever the table conditions fail, so this spinner covers
                            // loading, busy and client states alike.
                            view.drawSpriteFrame(canvas, view.scoreBitmap, (engine.panelRight + engine.panelLeft) / 2, (engine.contentTop + engine.contentBottom) / 2, 72 * frame, 0, 72, 72, null, 4);
                        }


                        // The local best-score label is hidden during a full reload.
                        if (!engine.gameState.loadingAll) {
                            int bbaarrhh = -1;
                            // The step size grows with screen height: below 7150 it is 640, below
                            // 7900 it is 720, otherwise 800. A 7500-unit screen gets 720.
                            if (engine.heightUnits < 7150) {
                                bbaarrhh = 640;
                            }
                            else if (engine.heightUnits < 7900) {
                                bbaarrhh = 720;
                            }
                            else {
                                bbaarrhh = 800;
                            }
                            if (engine.heightUnits >= 6350) {
                                // Reduces to the content midpoint plus 1.5 steps minus 160. With a
                                // step of 640 that is the midpoint plus 800. The score value is
                                // drawn 320 below it.
                                int y1 = (engine.contentTop + bbaarrhh * 4 + 300 + engine.contentBottom - bbaarrhh - 300) / 2 - 160;
                                view.drawText(canvas, (engine.languageCode == 0 ? "Your Score" : "Ваши очки"), 800, y1, 24, 4);
                                view.drawText(canvas, "" + engine.bestScores[ll], 800, y1 + 320, 24, 4);
                            }
                        }
                    }
                    // Drawn after restore, so the border is not clipped and sits on top of the
                    // rows.
                    view.drawScaledRect(canvas, engine.panelLeft, engine.contentTop, engine.panelRight - engine.panelLeft, engine.contentBottom - engine.contentTop, view.borderPaint);
                }

            }
        } else if (i == 101) {
            view.drawText(canvas, (engine.languageCode == 0 ? "Select Game Type" : "Выберите тип игры"), cx, engine.scaledThreshold(0, GameEngine.selectGameStops), 40, 10);
        } else if (i == 102 || i == 127) {
            if (gs != null && gs.signInPending) {
                drawSignIn(view, engine, canvas);
            } else {
                view.drawParticles(canvas, engine);
                // State 102 shows three rows. State 127 uses finishedBonusStops and adds rows for
                // the life bonus and the total.
                if (i == 102) {

                    // Adding 65 turns gameType into an ASCII capital letter, so 0 shows "Game A"
                    // and 2 shows "Game C".
                    view.drawText(canvas, (engine.languageCode == 0 ? "Game " + (char) (engine.gameType + 65) + " Finished" : "Игра " + (char) (engine.gameType + 65) + " закончена"), cx, engine.scaledThreshold(0, GameEngine.finishedStops), 40, 4);
                    view.drawText(canvas, (engine.languageCode == 0 ? "Your Score " : "Ваши очки ") + engine.score, cx, engine.scaledThreshold(1, GameEngine.finishedStops), 38, 4);
                    view.drawText(canvas, (engine.languageCode == 0 ? "Your Hi-Score " : "Ваш рекорд ") + engine.bestScores[engine.gameType], cx, engine.scaledThreshold(2, GameEngine.finishedStops), 38, 4);
                } else {
                    view.drawText(canvas, (engine.languageCode == 0 ? "Game " + (char) (engine.gameType + 65) + " Finished" : "Игра " + (char) (engine.gameType + 65) + " закончена"), cx, engine.scaledThreshold(0, GameEngine.finishedBonusStops), 40, 4);
                    view.drawText(canvas, (engine.languageCode == 0 ? "Your Score " : "Ваши очки ") + engine.score, cx, engine.scaledThreshold(1, GameEngine.finishedBonusStops), 38, 4);
                    view.drawText(canvas, (engine.languageCode == 0 ? "Life Bonus " : "Бонус жизней ") + engine.toPoints(engine.extraBalls), cx, engine.scaledThreshold(2, GameEngine.finishedBonusStops), 38, 4);
                    // The total is recomputed from score and toPoints rather than stored, so it
                    // matches the two rows above.
                    view.drawText(canvas, (engine.languageCode == 0 ? "Total Score " : "Всего очков ") + (engine.score + engine.toPoints(engine.extraBalls)), cx, engine.scaledThreshold(3, GameEngine.finishedBonusStops), 38, 4);
                    view.drawText(canvas, (engine.languageCode == 0 ? "Your Hi-Score " : "Ваш рекорд ") + engine.bestScores[engine.gameType], cx, engine.scaledThreshold(4, GameEngine.finishedBonusStops), 38, 4);
                }
            }
        } else if (i == 106 || i == 105) {
            if (gs != null && gs.signInPending) {
                drawSignIn(view, engine, canvas);
            } else {
                view.drawText(canvas, (engine.languageCode == 0 ? "You must sign in" : "Вы должны залогиниться"), cx, cy - 1900, 38, 4);
                // State 106 is the leaderboard wording and 105 is the score-submission wording.
                // Both share the first line.
                if (i == 106) {
                    view.drawText(canvas, (engine.languageCode == 0 ? "to display" : "для просмотра"), cx, cy - 1400, 38, 4);
                    view.drawText(canvas, (engine.languageCode == 0 ? "a Leaderboard" : "Таблицы Лидеров"), cx, cy - 900, 38, 4);
                } else {
                    view.drawText(canvas, (engine.languageCode == 0 ? "to submit" : "для публикации"), cx, cy - 1400, 38, 4);
                    view.drawText(canvas, (engine.languageCode == 0 ? "your score" : "Ваших очков"), cx, cy - 900, 38, 4);
                }

            }
        } else if (i == 108 || i == 109) {
            if (gs != null && gs.signInPending) {
                drawSignIn(view, engine, canvas);
            } else {
                // These lines start 250 units higher than the other notices, which leaves room for
                // the status message at cy - 600.
                view.drawText(canvas, (engine.languageCode == 0 ? "Unable to sign in" : "Не удаётся залогиниться"), cx, cy - 2150, 38, 4);
                if (i == 109) {
                    view.drawText(canvas, (engine.languageCode == 0 ? "to display" : "для просмотра"), cx, cy - 1650, 38, 4);
                    view.drawText(canvas, (engine.languageCode == 0 ? "a Leaderboard." : "Таблицы Лидеров."), cx, cy - 1150, 38, 4);
                } else {
                    view.drawText(canvas, (engine.languageCode == 0 ? "to sumbiting" : "для публикации"), cx, cy - 1650, 38, 4);
                    view.drawText(canvas, (engine.languageCode == 0 ? "your score." : "Ваших очков."), cx, cy - 1150, 38, 4);
                }
                if (engine.gameState != null) {
                    // Shows gameState.statusMessage beneath the failure text when a leaderboard
                    // manager exists.
                    view.drawText(canvas, engine.gameState.statusMessage, cx, cy - 600, 30, 4);
                }
            }
        } else if (i == 107) {
            view.drawText(canvas, (engine.languageCode == 0 ? "Google Play services" : "Сервисы Google Play"), cx, cy - 1900, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "is not supported" : "не поддерживаются"), cx, cy - 1400, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "by your device" : "на Вашем устройстве"), cx, cy - 900, 38, 4);
        } else if (i == 110) {
            view.drawText(canvas, (engine.languageCode == 0 ? "Network error." : "Ошибка сети."), cx, cy - 1900, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "Please check your" : "Проверьте подключение"), cx, cy - 1400, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "internet connection" : "к интернету"), cx, cy - 900, 38, 4);
        } else if (i == 126) {
            view.drawText(canvas, (engine.languageCode == 0 ? "The application" : "Приложение"), cx, cy - 1900, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "Google Play Store" : "Google Play Маркет"), cx, cy - 1400, 38, 4);
            view.drawText(canvas, (engine.languageCode == 0 ? "not found." : "не найдено."), cx, cy - 900, 38, 4);
        } else if (i == 123) {
            view.drawText(canvas, (engine.languageCode == 0 ? "You are signed out" : "Вы разлогинены"), cx, cy - 900, 38, 4);
        } else if (i == 124 || i == 125) {
            // States 124 and 125 share the recommended-apps title.
            view.drawText(canvas, (engine.languageCode == 0 ? "We Recommend Apps" : "Рекомендуем установить"), cx, engine.scaledThreshold(0, GameEngine.appsStops), 40, 10);
        }


    }



    /**
     * Returns the word for "lives" with a leading space, ready to append after the number. English
     * uses the singular only for exactly 1.
     */
    public String getLifeSuffix(int count, int langCode) {
        if (langCode == 0) {
            return count == 1 ? " live" : " lives";
        }

        // Russian plural forms
        int n = count % 100;
        // Uses the last two digits. 21 and 101 give жизнь, while 11 and 111 fail the n != 11 test
        // and fall through to жизней.
        if (n % 10 == 1 && n != 11) return " жизнь";
        // Endings 2 to 4 outside the teens take жизни. For 22, n%10 is 2 and n/10 is 2, so жизни.
        // For 112, n is 12 and n/10 is 1, so жизней. A negative count has a negative remainder and
        // always ends here.
        if ((n % 10 == 2 || n % 10 == 3 || n % 10 == 4) && (n / 10 != 1)) return " жизни";
        return  " жизней";
    }


    /**
     * Draws the sign-in screen: a title 380 units above centre and the 8-frame spinner 380 below.
     * Its frame formula matches the leaderboard spinner, so both step in time.
     */
    public  void drawSignIn(PingPongView view, GameEngine engine, Canvas canvas) {
        view.drawText(canvas, (engine.languageCode == 0 ? "Sign In" : "Логин"), engine.widthUnits / 2, engine.heightUnits / 2 - 380, 38, 4);
        int frame = (int) (engine.animationTime / 2.0) % 8;
        view.drawSpriteFrame(canvas, view.scoreBitmap, engine.widthUnits / 2, engine.heightUnits / 2 + 380, 72 * frame, 0, 72, 72, null, 4);
    }
}
