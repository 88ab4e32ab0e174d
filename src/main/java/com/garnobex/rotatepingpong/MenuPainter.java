/*
 * Draws every touch zone held in TouchZones onto a Canvas in one pass, choosing the drawing style
 * from the hundreds range of each zone's code: 100s for main menu entries, 200s for dialog
 * buttons, 300s for leaderboard tabs, 400s for text buttons, 500s for check options, 600s for
 * sliders, 700s for icons and 900s for ad entries. Each position comes from the centerX and
 * centerY arrays at the same index as the code, and an entry counts as focused when menu.hitResult
 * equals its code. Labels use the English text when engine.languageCode is 0 and the Russian text
 * otherwise. Check marks and value labels read GameEngine fields, and every picture and text goes
 * through PingPongView helpers, with the shared glowPaint alpha changed along the way.
 */
package com.garnobex.rotatepingpong;

import android.graphics.Canvas;

public class MenuPainter {

	/**
	 * The view whose bitmaps, paints and drawing helpers each branch of draw uses; every call here
	 * passes 4 as the final argument.
	 */
	public PingPongView renderer;
	/**
	 * Parallel arrays indexed by k from 0 to count-1: codes, centerX and centerY for all entries,
	 * and durations, offsets and pullLimits for sliders.
	 */
	public TouchZones menu;
	
	// ============================================================================
	// --- MenuPainter          - defines: MenuPainter()
	// --- MenuPainter          - uses:    PingPongView, TouchZones
    // ============================================================================
	
	public MenuPainter(PingPongView renderer, TouchZones menu)
	{
		// Only references are stored, so changes made to the view or the zones between frames show
		// up on the next draw call.
		this.renderer = renderer;
		this.menu = menu;
	}

	// ============================================================================
	// --- draw                 - defines: MenuPainter.draw(Canvas canvas, GameEngine engine)
	// --- draw                 - uses:    PingPongView, GameEngine, TouchZones, BillingManager
	// ============================================================================

	public void draw(Canvas canvas, GameEngine engine)
	{
		// Declared once outside the loop, so each keeps the value from the latest entry that
		// assigned it, and an entry whose code matches no branch reuses that value.
		String label2 = null; 
		String label = null;
		String menuLabel = null;
		boolean isChecked = false;

		// Alpha starts at full because the slider branch lowers it for each entry; ad entries draw
		// with glowPaint only when focused, and set it back to 255 before doing so.
		renderer.glowPaint.setAlpha(255);

		for (int k = 0; k < menu.count; k++)
		{
			// The code's range picks the drawing style below; a code outside every range draws
			// nothing.
			int c = menu.codes[k];
			// Focus is matched by code, not by index, so every entry sharing the hit code is
			// highlighted.
			boolean isFocused = (menu.hitResult == c);
			int px = menu.centerX[k];
			int py = menu.centerY[k];

			if /////////////////////////////////////////////// dialog box buttons
			(c >= 200 && c <= 299)
			{	
				renderer.drawBitmapAligned(canvas, renderer.netBitmap, px, py, null, 4);

				// A focused entry draws the same bitmap a second time over the first one.
				if (isFocused) 
					renderer.drawBitmapAligned(canvas, renderer.netBitmap, px, py, null, 4);

				// Every dialog label is drawn at size 40 except Sign Out, which uses 35.
				float textSize = 40;

				if (c==201)
				{
					label = engine.languageCode == 0 ?  "Sign In" : "Логин";
					textSize = 40;
				} else
				if (c==206)
				{
					label = engine.languageCode == 0 ?  "Sign Out" : "Разлогин";
					textSize = 35;
				} else
				if (c==202)
				{
					label = engine.languageCode == 0 ?  "Later" : "Позже";
					textSize = 40;
				} else
				if (c==203)
				{
					label = engine.languageCode == 0 ?  "Retry" : "Повторить";
					textSize = 40;
				} else
				if (c==200)
				{
					label = "OK";
					textSize = 40;
				} else
				if (c==204)
				{
					label = engine.languageCode == 0 ?  "Cancel" : "Отмена";
					textSize = 40;
				}

				renderer.drawText(canvas, label, px, py, textSize, 4);
			} else
			if /////////////////////////////////////////////// menu icon
			(c >= 700 && c <= 799)
			{	
				renderer.drawBitmapAligned(canvas, renderer.iconBitmap, px, py, null, 4);

				if (isFocused) 
					renderer.drawBitmapAligned(canvas, renderer.iconBitmap, px, py, null, 4);

				if (c==700)
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px, py, 9*64, 0*64, 102, 72, null, 4);
				else 
				if (c==701)
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px, py, 7*72, 0, 72, 72, null, 4);
				else
				if (c==702)
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px, py, 6*72, 0, 72, 72, null, 4);
				else
				if (c==703)
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px, py, 678, 0, 72, 72, null, 4);
				else
				if (c==704)
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px, py, 750, 0, 72, 72, null, 4);
			} else
			if /////////////////////////////////////////////// option with check mark
			(c >= 500 && c <= 599)
			{
				// The label sits 230 to the right of the centre and the check box 1030 to the
				// left.
				int px2 = px + 230;
				int px3 = px - 1030;

				renderer.drawBitmapAligned(canvas, renderer.netBitmap, px, py, null, 4);

				if (isFocused) 
					renderer.drawBitmapAligned(canvas, renderer.netBitmap, px, py, null, 4);

				// 500 and 501 mirror languageCode, and 502 to 504 mirror controlMode values 0 to 2.
				// Exactly one mark per group shows while the value is in range.
				if (c==500)
				{
					label = "English";		
					isChecked = engine.languageCode == 0;
				} else
				if (c==501)
				{
					label = "Русский";		
					isChecked = engine.languageCode == 1;
				} else
				if (c==502)
				{
					label = engine.languageCode == 0 ?  "Circle" : "Круговое";	
					isChecked = engine.controlMode == 0;
				} else
				if (c==503)
				{
					label = engine.languageCode == 0 ?  "Horizontal" : "Прямое";	
					isChecked = engine.controlMode == 1;
				} else
				if (c==504)
				{
					label = engine.languageCode == 0 ?  "Gyroscope" : "Гироскоп";	
					isChecked = engine.controlMode == 2;
				} 

				renderer.drawText(canvas, label, px2, py, 40, 4);

				// The mark is drawn before the box frame, so the frame is painted over it.
				if (isChecked)
					renderer.drawSpriteFrame(canvas, renderer.table, px3, py, 462, 0, 42, 42, null, 4);

				renderer.drawSpriteFrame(canvas, renderer.table, px3, py, 420, 0, 42, 42, null, 4);

			} else
			if /////////////////////////////////////////////// text button
			(c >= 400 && c <= 499)
			{
				renderer.drawBitmapAligned(canvas, renderer.logoBitmap, px, py, null, 4);

				if (isFocused) 
					renderer.drawBitmapAligned(canvas, renderer.logoBitmap, px, py, null, 4);

				if (c==400)
				{
					label = engine.languageCode == 0 ?  "Back" : "Назад";	
				} else
				if (c==401)
				{
					label = "OK";	
				} else
				if (c==404)
				{
					label = engine.languageCode == 0 ?  "Exit" : "Выход";	
				} else
				if (c==405)
				{
					label = engine.languageCode == 0 ?  "Next" : "Далее";	
				} else
				if (c==402)
				{
					// Codes 402, 403 and 406 show the current value of highColor, dither and
					// hardware rather than a fixed word.
					label = engine.highColor ? (engine.languageCode == 0 ? "32 bit" : "32 бита") : (engine.languageCode == 0 ? "16 bit" : "16 бит");	
				} else
				if (c==403)
				{
					label = engine.dither ? (engine.languageCode == 0 ? "Yes" : "Да") : (engine.languageCode == 0 ? "No" : "Нет");
				} else
				if (c==406)
				{
					label = engine.hardware ? (engine.languageCode == 0 ? "Yes" : "Да") : (engine.languageCode == 0 ? "No" : "Нет");
				} 

				renderer.drawText(canvas, label, px, py, 35, 4);
			} else
			if /////////////////////////////////////////////// leaderboard tab
			(c >= 300 && c <= 399)
			{	
				// Tabs 300 to 304 map to currentBoard as (c-300+4)%5. 300 matches 4, 301 matches 0,
				// and 304 matches 3. 305 is checked when globalScope is true, 306 when it is false.
				if (c<=304)
					isChecked = engine.currentBoard == (c-300+4)%5;
				else
					isChecked = (c==305)==engine.gameState.globalScope;

				// The shadow goes down first so the selected tab's button is drawn on top of it.
				if (isChecked) 
					renderer.drawBitmapAligned(canvas, renderer.shadowBitmap, px, py, null, 4);

				renderer.drawBitmapAligned(canvas, renderer.buttonBitmap, px, py, null, 4);

				if (isFocused) 
					renderer.drawBitmapAligned(canvas, renderer.buttonBitmap, px, py, null, 4);

				if (c==300)
				{
					label = engine.languageCode == 0 ?  "Total" : "Общие";	
				} else
				if (c==301)
				{
					label = engine.languageCode == 0 ?  "Game A" : "Игра A";	
				} else
				if (c==302)
				{
					label = engine.languageCode == 0 ?  "Game B" : "Игра B";	
				} else
				if (c==303)
				{
					label = engine.languageCode == 0 ?  "Game C" : "Игра C";	
				} else
				if (c==304)
				{
					label = engine.languageCode == 0 ?  "Game D" : "Игра D";	
				} else
				if (c==305)
				{
					label = engine.languageCode == 0 ?  "Public" : "Мировые";	
				} else
				if (c==306)
				{
					label = engine.languageCode == 0 ?  "Social" : "В кругах";	
				} 

				renderer.drawText(canvas, label, px, py, 28, 4);
			} else
			if /////////////////////////////////////////////// main menu icon
			(c >= 100 && c <= 199)
			{
				// Text starts 300 to the right of the centre, and the icon or game picture sits
				// 1490 to the left.
				int px2 = px + 300;
				int px3 = px - 1490;

				// While restFlag is set, the restore entry never shows focus, and the block at 299
				// dims it.
				if (isFocused && engine.config!=null && engine.config.restFlag && c==117)
					isFocused = false;

				renderer.drawBitmapAligned(canvas, renderer.paddleBitmap, px, py, null, 4);

				if (isFocused) 
					renderer.drawBitmapAligned(canvas, renderer.paddleBitmap, px, py, null, 4);

				if (c==110)
				{
					renderer.drawText(canvas, engine.languageCode == 0 ?  "New Game" : "Новая игра", px2, py, 42, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 0*72, 0, 72, 72, null, 4);
				} else
				if (c==111)
				{
					renderer.drawText(canvas, engine.languageCode == 0 ?  "Leaderboard" : "Лидеры", px2, py, 42, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 1*72, 0, 72, 72, null, 4);
				} else
				if (c==112 || c==120)
				{
					menuLabel = engine.languageCode == 0 ?  "Settings" : "Настройки";
					renderer.drawText(canvas, menuLabel, px2, py, 42, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 2*72, 0, 72, 72, null, 4);
				} else
				if (c==113)
				{
					menuLabel = engine.languageCode == 0 ?  "Video & Music" : "Видео и звук";
					renderer.drawText(canvas, menuLabel, px2, py, 42, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 4*72, 0, 72, 72, null, 4);
				} else
				if (c==114)
				{
					menuLabel = engine.languageCode == 0 ?  "Control" : "Управление";
					renderer.drawText(canvas, menuLabel, px2, py, 42, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 3*72, 0, 72, 72, null, 4);
				} else
				if (c==115)
				{
					menuLabel = engine.languageCode == 0 ?  "Language" : "Язык";
					renderer.drawText(canvas, menuLabel, px2, py, 42, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 5*72, 0, 72, 72, null, 4);
				} else
				if (c==117)
				{
					menuLabel = engine.languageCode == 0 ?  "Restore my" : "Восстановить";
					renderer.drawText(canvas, menuLabel, px2, py - 190, 35, 4);
					menuLabel = engine.languageCode == 0 ?  "purchases" : "мои покупки";
					renderer.drawText(canvas, menuLabel, px2, py + 190, 35, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 966, 0, 72, 72, null, 4);
					if (engine.config != null && engine.config.restFlag)
					{
						// Keeps the background's RGB bits and forces the alpha to 0xAA; for
						// example 0xFF204060 becomes 0xAA204060, so the 4000 by 1000 rectangle
						// partly covers the entry in the background colour.
						renderer.fillPaint.setColor(0xAA000000 | (engine.backgroundColor & 0x00FFFFFF));
						renderer.drawScaledRect(canvas, px - 2000, py - 500, 4000, 1000, renderer.fillPaint);
					}
				} else
				if (c==118)
				{
					menuLabel = engine.languageCode == 0 ?  "Remove Ads" : "Отключить";
					renderer.drawText(canvas, menuLabel, px2, py - 190, 35, 4);
					menuLabel = engine.languageCode == 0 ?  "for $1" : "рекламу за $1";
					renderer.drawText(canvas, menuLabel, px2, py + 190, 35, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 7 * 72, 0, 72, 72, null, 4);
				} else
				if (c==116)
				{
					menuLabel = engine.languageCode == 0 ?  "Increase lives" : "Увеличить жизни";
					renderer.drawText(canvas, menuLabel, px2, py - 190, 35, 4);
					// heartLevel must be a valid index into BillingManager.prices, or this throws.
					menuLabel = engine.languageCode == 0 ?  ("for " + BillingManager.prices[engine.config.heartLevel]) : ("за " + BillingManager.prices[engine.config.heartLevel]);
					renderer.drawText(canvas, menuLabel, px2, py + 190, 35, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 6 * 72, 0, 72, 72, null, 4);
				} else
				if (c==119)
				{
					menuLabel = engine.languageCode == 0 ?  "Resume" : "Продолжить";
					renderer.drawText(canvas, menuLabel, px2, py, 42, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 822, 0, 72, 72, null, 4);
				} else
				if (c==121)
				{
					menuLabel = engine.languageCode == 0 ?  "Finish" : "Закончить";
					renderer.drawText(canvas, menuLabel, px2, py, 42, 4);
					renderer.drawSpriteFrame(canvas, renderer.menuBitmap, px3, py, 894, 0, 72, 72, null, 4);
				} else
				if (c >= 100 && c <= 103)
				{
					// Tested after the named codes; a code from 100 to 199 that matches no branch
					// draws only the paddle background.
					int py2 = py - 140;

					if (c==100)
					{
						menuLabel = engine.languageCode == 0 ?  "Game A" : "Игра A";
						renderer.drawText(canvas, menuLabel, px2, py2, 38, 4);
					} else
					if (c==101)
					{
						menuLabel = engine.languageCode == 0 ?  "Game B" : "Игра B";
						renderer.drawText(canvas, menuLabel, px2, py2, 38, 4);
					} else
					if (c==102)
					{
						menuLabel = engine.languageCode == 0 ?  "Game C" : "Игра C";
						renderer.drawText(canvas, menuLabel, px2, py2, 38, 4);
					} else
					if (c==103)
					{
						menuLabel = engine.languageCode == 0 ?  "Game D" : "Игра D";
						renderer.drawText(canvas, menuLabel, px2, py2, 38, 4);
					}

					py2 = py + 200;

					// c-100 gives index 0 to 3 into bestScores and sprites.
					menuLabel = (engine.languageCode == 0 ?  "Hi-Score " :  "Ваш рекорд ") + engine.bestScores[c-100];
					renderer.drawText(canvas, menuLabel, px2, py2, 25, 4);

					// animationTime is passed straight to drawRotatedBitmap as the rotation,
					// negated for codes 100 and 102.
					float t = (float) engine.animationTime;

					// neighbouring game pictures swing in opposite directions
					if (c%2==0) t = -t;

					renderer.drawRotatedBitmap(canvas, renderer.sprites[c-100], t, px3, py, renderer.gridPaint, 4);
				}
			} else
			if /////////////////////////////////////////////// slider
			(c >= 600 && c <= 699)
			{
				renderer.drawBitmapAligned(canvas, renderer.titleBitmap, px, py, null, 4);

				// Maps offset 0 to pullLimit onto px-duration to px+duration, multiplying before
				// the integer division; with duration 300 and limit 100, offset 0 gives px-300, 50
				// gives px and 100 gives px+300. A pullLimit of 0 throws ArithmeticException.
				int px2 = px - menu.durations[k] + menu.durations[k]*2*menu.offsets[k]/menu.pullLimits[k];

				renderer.drawSpriteFrame(canvas, renderer.table, px2, py, 420, 0, 42, 42, null, 4);

				if (menu.offsets[k]>0)
				{
					// The glow fades in with the pull: offset 50 of limit 100 gives 255*50/100 =
					// 127.
					renderer.glowPaint.setAlpha(255*menu.offsets[k]/menu.pullLimits[k]);
					renderer.drawSpriteFrame(canvas, renderer.table, px2, py, 462, 0, 42, 42, renderer.glowPaint, 4);
				}
			} else
			if /////////////////////////////////////////////// ad icon
			(c >= 900 && c <= 999)
			{
				// The ad picture sits 970 to the left of the centre and its title 1330 to the
				// right.
				int px2 = px - 970;
				int px3 = px + 1330;

				if (isFocused)
					renderer.glowPaint.setAlpha(255);

				// Any exception while reading the ad catalog, such as an index outside apps, ends
				// this entry through continue, so its title is not drawn.
				try
				{
					if (c == 900)
					{ 
						renderer.drawBitmapAligned(canvas, engine.ads.catalog.iconCurrent, px2, py, null, 4);

						if (isFocused) 
							renderer.drawBitmapAligned(canvas, engine.ads.catalog.iconCurrent, px2, py, renderer.glowPaint, 4);

						label = engine.ads.catalog.apps.get(engine.ads.catalog.currentIndex).titleLine1;
						label2 = engine.ads.catalog.apps.get(engine.ads.catalog.currentIndex).titleLine2;
					} else
					if (c == 901)
					{ 
						renderer.drawBitmapAligned(canvas, engine.ads.catalog.iconNext, px2, py, null, 4);

						if (isFocused) 
							renderer.drawBitmapAligned(canvas, engine.ads.catalog.iconNext, px2, py, renderer.glowPaint, 4);

						label = engine.ads.catalog.apps.get(engine.ads.catalog.nextIndex).titleLine1;
						label2 = engine.ads.catalog.apps.get(engine.ads.catalog.nextIndex).titleLine2;
					} else
					if (c == 902)
					{ 
						renderer.drawBitmapAligned(canvas, engine.ads.catalog.iconThird, px2, py, null, 4);

						if (isFocused) 
							renderer.drawBitmapAligned(canvas, engine.ads.catalog.iconThird, px2, py, renderer.glowPaint, 4);

						label = engine.ads.catalog.apps.get(engine.ads.catalog.thirdIndex).titleLine1;
						label2 = engine.ads.catalog.apps.get(engine.ads.catalog.thirdIndex).titleLine2;
					} else
					if (c == 903)
					{ 
						renderer.drawBitmapAligned(canvas, engine.ads.catalog.iconFourth, px2, py, null, 4);

						if (isFocused) 
							renderer.drawBitmapAligned(canvas, engine.ads.catalog.iconFourth, px2, py, renderer.glowPaint, 4);

						label = engine.ads.catalog.apps.get(engine.ads.catalog.fourthIndex).titleLine1;
						label2 = engine.ads.catalog.apps.get(engine.ads.catalog.fourthIndex).titleLine2;
					}
				}
				catch (Exception e)
				{
					continue;
				}
				
				// Exceptions thrown while drawing the title are ignored, and the loop moves on to
				// the next entry.
				try
				{
					// Only an exactly empty second line gives one centred line; a null label2
					// takes the two-line branch, 230 above and 230 below the centre.
					if ("".equals(label2))
					{
						renderer.drawText(canvas, label, px3, py, 28, 4);
					}
					else
					{
						renderer.drawText(canvas, label, px3, py - 230, 28, 4);
						renderer.drawText(canvas, label2, px3, py + 230, 28, 4);
					}
				}
				catch (Exception e)
				{
					
				}
			}
		}
	}
}
