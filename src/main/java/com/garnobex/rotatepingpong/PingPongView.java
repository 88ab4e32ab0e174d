/*
 * Draws the ping-pong game onto a SurfaceView using a resolution-independent unit system: a
 * position or length of n units becomes scale*n/60 pixels, and a text size s becomes scale*s/6
 * pixels. The shape, bitmap and text helpers all convert through that factor and share a
 * nine-position anchor code, where code/3 picks top, middle or bottom and code%3 picks left,
 * centre or right. drawGame picks the intro, score screen or game frame renderer from the engine's
 * phase and stateCode, passing this view so the renderers can use its paints, bitmaps and helpers.
 * Frames are drawn either by renderFrame, which locks the surface canvas, or by onDraw when the
 * engine's hardware flag is set; both apply any pending size change before drawing. bind must run
 * before onDraw or set32bitPallete, since both read the bound engine.
 */
package com.garnobex.rotatepingpong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PingPongView extends SurfaceView {

    /**
     * Pixels per 60 units. Every helper multiplies before dividing, so scale*x/60 keeps precision
     * and truncates toward zero; for example, scale 90 and x 100 give 9000/60 = 150 pixels.
     */
    public int scale;

    public Paint fillPaint;
    public Paint strokePaint;
    public Paint ballPaint;
    public Paint accentPaint;
    public Paint textPaint;
    public Paint shadowPaint;
    public Paint borderPaint;
    public Paint rotatePaint;
    public Paint bitmapPaint;
    public Paint screenPaint;
    public Paint solidPaint;
    public Paint outlinePaint;
    public Paint gridPaint;
    public Paint dimPaint;

    private GameRenderer gameRenderer;
    private GameScreenRenderer screenRenderer;
    private IntroRenderer introRenderer;
    /**
     * Engine and tracker used by onDraw; both stay null until bind is called.
     */
    private GameEngine gameState;
    private SurfaceHolder holder = null;
    private MotionTracker tracker;
    public Path path;

    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Set by onSizeChanged and cleared by whichever render path runs next, which then pushes
     * surfaceWidth and surfaceHeight into the engine.
     */
    private boolean sizeChanged = false;

    public Bitmap background;
    public Bitmap table;
    public Bitmap ballBitmapRed;
    public Bitmap ballBitmapBlue;
    public Bitmap ballBitmapGreen;
    public Bitmap paddleBitmap;
    public Bitmap netBitmap;
    public Bitmap logoBitmap;
    public Bitmap buttonBitmap;
    public Bitmap scoreBitmap;
    public Bitmap menuBitmap;
    public Bitmap titleBitmap;
    public Bitmap backdropBitmap;
    public Bitmap cloudBitmap;
    public Bitmap sunBitmap;
    public Bitmap iconBitmap;
    public Bitmap highlightBitmap;
    public Bitmap shadowBitmap;

    public Bitmap[] sprites = new Bitmap[4];

    /**
     * Set to true after each renderFrame call, and after each hardware draw in onDraw.
     */
    public boolean redrawPending;
    public Handler handler;

    public PingPongView(Context context) {
        super(context);
        holder = getHolder();

        redrawPending = true;
        handler = new Handler();

        screenRenderer = new GameScreenRenderer();
        gameRenderer = new GameRenderer();
        introRenderer = new IntroRenderer();

        // glowPaint and screenPaint use the SCREEN blend mode, which lightens the destination by
        // the source colour instead of covering it.
        glowPaint = new Paint();
        PorterDuffXfermode mSourceOverMode1 = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        glowPaint.setXfermode(mSourceOverMode1);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        ballPaint = new Paint();
        bitmapPaint = new Paint();
        rotatePaint =new Paint();

        PorterDuffXfermode mSourceOverMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        screenPaint = new Paint();
        screenPaint.setXfermode(mSourceOverMode);

        sizeChanged = false;

        solidPaint = new Paint();
        solidPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        accentPaint = new Paint();
        accentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint= new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        outlinePaint= new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        // The typeface is loaded once from the app assets, and measureText and drawText use it
        // through textPaint.
        Typeface tf =Typeface.createFromAsset(context.getAssets(),"fonts/font.ttf");
        textPaint.setTypeface(tf);

        borderPaint= new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);

        dimPaint = new Paint();
        dimPaint.setStyle(Paint.Style.FILL);
        // ARGB colour with partial alpha, so filling with dimPaint darkens what lies beneath
        // without hiding it.
        dimPaint.setColor(0x77000000);


        path = new Path();
    }

    /**
     * Returns the width in units, not pixels. It sets the same pixel text size that drawText uses,
     * measures, then divides back by scale/60. With scale 12 and size 3 the text size is 6 pixels,
     * and a 60-pixel width becomes 60*60/12 = 300 units. textPaint keeps the new size afterwards.
     */
    public int measureText(String text,float size){
        textPaint.setTextSize(scale*size/6);
        return (int)(textPaint.measureText(text)*60/scale);
    }

    /**
     * Angles are in radians and are converted to degrees. Canvas.drawArc reads its second angle as
     * a sweep, so end is an extent measured from start. The arc stays open, with no lines to the
     * centre, because useCenter is false.
     */
    public void drawScaledArc(Canvas canvas,int x,int y,int r,double start,double end,Paint paint){
        r=scale*r/60;
        x=scale*x/60;
        y=scale*y/60;
        RectF arcRect = new RectF(x-r,y-r,x+r,y+r);
        canvas.drawArc(	arcRect,(float)(180*start/Math.PI),(float)(180*end/Math.PI),false,paint);
    }

    /**
     * The clip stays on the canvas until the caller restores it, so later draws are limited to
     * this scaled rectangle.
     */
    public void clipToScaledRect(Canvas canvas, int x,int y,int w,int h){
        w=scale*w/60;
        h=scale*h/60;
        x=scale*x/60;
        y=scale*y/60;
        canvas.clipRect(x,y,x+w,y+h);
    }

    public void drawScaledRect(Canvas canvas, int x,int y,int w,int h,Paint paint){
        w=scale*w/60;
        h=scale*h/60;
        x=scale*x/60;
        y=scale*y/60;
        canvas.drawRect(x, y, x+w, y+h, paint);
    }

    public void drawScaledCircle(Canvas canvas,int x,int y,int r,Paint paint){
        r=scale*r/60;
        x=scale*x/60;
        y=scale*y/60;
        canvas.drawCircle(x, y, r, paint);
    }

    /**
     * Draws bmp at its own pixel size, rotated by angle degrees about the anchor chosen by align,
     * with that anchor placed at the scaled point (x,y). The matrix rotates about the anchor in
     * bitmap space, then shifts so the anchor lands on the target, so align 4 spins the bitmap
     * about its centre.
     */
    public void drawRotatedBitmap(Canvas canvas, Bitmap bmp, float angle, int x, int y, Paint paint, int align){
        int hY,hX;
        switch(align/3){
            case 0 : hY=0;break;
            case 1 : hY=bmp.getHeight()/2;break;
            case 2 : hY=bmp.getHeight();break;
            default : hY=0;break;
        }
        switch(align%3){
            case 0 : hX=0;break;
            case 1 : hX=bmp.getWidth()/2;break;
            case 2 : hX=bmp.getWidth();break;
            default : hX=0;break;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(angle,hX,hY);
        matrix.postTranslate(scale*x/60-hX,scale*y/60-hY);
        canvas.drawBitmap(bmp, matrix, paint);
    }

    /**
     * Copies a source rectangle into a destination box of w by h units. Source offsets and size
     * are multiplied by scale/6, ten times the destination factor, so a srcW of 10 covers as many
     * bitmap pixels as a w of 100 covers on screen. The anchor offsets come from the scaled
     * destination size.
     */
    public void drawBitmapRegion(Canvas canvas, Bitmap bmp,int x,int y, int w,int h, int srcX,int srcY, int srcW,int srcH,Paint paint, int align){
        int scaledWidth = scale*w/60;
        int scaledHeight = scale*h/60;
        int scaledWidthSource = scale*srcW/6;
        int scaledHeightSource = scale*srcH/6;
        srcX=scale*srcX/6;
        srcY=scale*srcY/6;
        int hY,hX;
        switch(align/3){
            case 0 : hY=0;break;
            case 1 : hY=scaledHeight/2;break;
            case 2 : hY=scaledHeight;break;
            default : hY=0;break;
        }
        switch(align%3){
            case 0 : hX=0;break;
            case 1 : hX=scaledWidth/2;break;
            case 2 : hX=scaledWidth;break;
            default : hX=0;break;
        }

        x=scale*x/60-hX;
        y=scale*y/60-hY;

        Rect srcRect = new Rect(srcX,srcY,srcX+scaledWidthSource,srcY+scaledHeightSource);
        Rect dstRect = new Rect(x,y,x+scaledWidth,y+scaledHeight);

        canvas.drawBitmap(bmp,srcRect,dstRect,paint);
    }

    /**
     * Cuts a w by h frame at (srcX,srcY) from a sheet and draws it at the same pixel size, since
     * source and destination sizes both use scale/6; only the destination position uses scale/60.
     * With scale 60, a 2 by 3 frame is 20 by 30 pixels on the sheet and on screen.
     */
    public void drawSpriteFrame(Canvas canvas, Bitmap bmp,int x,int y, int srcX,int srcY, int w,int h,Paint paint, int align){
        int scaledWidth = scale*w/6;
        int scaledHeight = scale*h/6;
        srcX=scale*srcX/6;
        srcY=scale*srcY/6;
        int hY,hX;
        switch(align/3){
            case 0 : hY=0;break;
            case 1 : hY=scaledHeight/2;break;
            case 2 : hY=scaledHeight;break;
            default : hY=0;break;
        }
        switch(align%3){
            case 0 : hX=0;break;
            case 1 : hX=scaledWidth/2;break;
            case 2 : hX=scaledWidth;break;
            default : hX=0;break;
        }

        x=scale*x/60-hX;
        y=scale*y/60-hY;

        Rect srcRect = new Rect(srcX,srcY,srcX+scaledWidth,srcY+scaledHeight);
        Rect dstRect = new Rect(x,y,x+scaledWidth,y+scaledHeight);

        canvas.drawBitmap(bmp,srcRect,dstRect,paint);
    }

    /**
     * Stretches the whole bitmap into a box of w by h units, anchored at (x,y) by align; the
     * bitmap's own size only sets the source rectangle.
     */
    public void drawBitmapScaled(Canvas canvas, Bitmap bmp,int x,int y, int w,int h, Paint paint, int align){
        int scaledWidth = scale*w/60;
        int scaledHeight = scale*h/60;
        int hY,hX;

        switch(align/3){
            case 0 : hY=0;break;
            case 1 : hY=scaledHeight/2;break;
            case 2 : hY=scaledHeight;break;
            default : hY=0;break;
        }
        switch(align%3){
            case 0 : hX=0;break;
            case 1 : hX=scaledWidth/2;break;
            case 2 : hX=scaledWidth;break;
            default : hX=0;break;
        }
        x=scale*x/60-hX;
        y=scale*y/60-hY;

        Rect srcRect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
        Rect dstRect = new Rect(x,y,x+scaledWidth,y+scaledHeight);

        canvas.drawBitmap(bmp,srcRect,dstRect,paint);
    }

    /**
     * Draws bmp unscaled, with the anchor chosen by align placed at the scaled (x,y). For align 5
     * the anchor is the middle of the right edge, since 5/3 is 1 and 5%3 is 2.
     */
    public void drawBitmapAligned(Canvas canvas, Bitmap bmp, int x,int y, Paint paint, int align){
        int hY,hX;

        switch(align/3){
            case 0 : hY=0;break;
            case 1 : hY=bmp.getHeight()/2;break;
            case 2 : hY=bmp.getHeight();break;
            default : hY=0;break;
        }
        switch(align%3){
            case 0 : hX=0;break;
            case 1 : hX=bmp.getWidth()/2;break;
            case 2 : hX=bmp.getWidth();break;
            default : hX=0;break;
        }
        x=scale*x/60-hX;
        y=scale*y/60-hY;
        canvas.drawBitmap(bmp, x, y, paint);
    }

    /**
     * Only background style 2 draws anything: eight balls, each placed by blending per-slot start
     * and end values with a phase fraction.
     */
    public void drawParticles(Canvas canvas, GameEngine engine) {
        if(engine.backgroundStyle==2) {
            for (int i = 0; i < 8; i++) {
                double factor = 1000;
                // The phase is ((angularVelocity + 125*i) mod 1000)/1000, offset by an eighth of
                // the cycle per slot. For angularVelocity 250 and i 3 it is 625/1000 = 0.625. For
                // a non-negative sum it lies in [0,1) and wraps to 0 every 1000 units of
                // angularVelocity.
                double divider = ((engine.angularVelocity + 125.0 * i) % factor/factor);
                double radius = engine.bonusSpeeds[i];
                // The angle in radians is blended from vertexY[i] toward bonusSpeeds[i] and then
                // turned by lastTouchX. The distance from the centre is blended from vertexX[i]
                // toward bonusValues[i].
                radius = engine.vertexY[i] + (radius - engine.vertexY[i]) * divider;
                radius = radius + engine.lastTouchX;
                double comboRadius = engine.vertexX[i];
                comboRadius = comboRadius + (engine.bonusValues[i] - engine.vertexX[i]) * divider;

                // Polar to cartesian about the engine centre, still in units; drawBitmapAligned
                // converts to pixels.
                int itemX = (int) (engine.centerX + Math.cos(radius) * comboRadius);
                int itemY = (int) (engine.centerY + Math.sin(radius) * comboRadius);
                Bitmap ball;

                // slotTypes 0 and 1 pick red and blue; any other value picks green.
                switch (engine.slotTypes[i]) {
                    case 0:
                        ball = ballBitmapRed;
                        break;
                    case 1:
                        ball = ballBitmapBlue;
                        break;
                    default:
                        ball = ballBitmapGreen;
                        break;
                }
                // Alpha is blended from slotCounts[i] toward slotIndices[i] with the same phase
                // and cast to int before it is set on the shared ballPaint.
                ballPaint.setAlpha((int) (engine.slotCounts[i] + (engine.slotIndices[i] - engine.slotCounts[i]) * divider));

                drawBitmapAligned(canvas, ball, itemX, itemY, ballPaint, 4);
            }
        }
    }

    /**
     * Variants 0 and 1 swing backdropBitmap about (centerX,centerY) and move the cloud with it;
     * any other variant spins only sunBitmap. Each swing is a sine of animationTime, so variant 0
     * ranges over plus or minus 150 degrees.
     */
    public void drawBackdrop(Canvas canvas, GameEngine engine, int centerX, int centerY, int variant){
        if(variant==0) {
            float angle = (float) (150 * Math.sin(engine.animationTime / 20.0));
            drawRotatedBitmap(canvas, backdropBitmap, angle, centerX, centerY, rotatePaint, 4);

            // The cloud rides a 600-unit circle at the same angle, converted from degrees to
            // radians. Its top-left corner is offset by (-330,-40) because it is drawn with align
            // 0.
            int cloudX = (int) (centerX + Math.cos(angle / 180.0f * Math.PI) * 600 - 330);
            int cloudY = (int) (centerY + Math.sin(angle / 180.0f * Math.PI) * 600 - 40);

            drawBitmapAligned(canvas, cloudBitmap, cloudX, cloudY, null, 0);
        }
        else if(variant==1){
            float angle = (float) (90 * Math.sin(engine.animationTime / 15.0));
            // Variant 1 swings plus or minus 90 degrees around a 60-degree rest angle. The cloud
            // slides sideways ten units per degree, at a fixed 500 units below the centre.
            drawRotatedBitmap(canvas, backdropBitmap, angle + 60, centerX, centerY, rotatePaint, 4);

            drawBitmapAligned(canvas, cloudBitmap, (int) (centerX - 10 * angle - 330), centerY + 500, null, 0);
        }
        else{
            float angle = (float) (-100 * Math.sin(engine.animationTime / 20.0));
            drawRotatedBitmap(canvas, sunBitmap, angle, centerX, centerY, rotatePaint, 4);
        }
    }

    public void drawGame(Canvas canvas, GameEngine engine, MotionTracker tracker) {


        // phase 1 or 2 shows the intro. With 3, stateCode of 100 or more shows the score screen
        // and 1..99 the game frame. Other values draw nothing.
        if(engine.phase==1||engine.phase==2){
            introRenderer.drawIntro(this,engine,canvas);
        }else {
            if(engine.phase==3){
                if(engine.stateCode>0){
                    if(engine.stateCode>=100){
                        screenRenderer.drawScreen(this,engine,canvas);
                    }else{
                        gameRenderer.drawFrame(this,engine,canvas,tracker);
                    }
                    // The painter draws after the screen or frame, so its output sits on top.
                    engine.painter.draw(canvas,engine);
                }
            }
        }

    }

    /**
     * hX%3 sets left, centre or right alignment, and hX/3 moves the baseline: row 0 lowers it by
     * scale*size/8 pixels, row 1 by scale*size/17, and row 2 raises it by scale*size/24. With
     * scale 12 and size 3 the text is 6 pixels high and row 0 adds 4.5, which the compound
     * assignment truncates, so y 10 becomes 14.
     */
    public void drawText(Canvas canvas, String txt, int x, int y, float size, int hX){

        x=scale*x/60;
        y=scale*y/60;
        textPaint.setTextSize(scale*size/6);

        switch(hX%3){
            case 0 : textPaint.setTextAlign(Paint.Align.LEFT);break;
            case 1 : textPaint.setTextAlign(Paint.Align.CENTER);break;
            case 2 : textPaint.setTextAlign(Paint.Align.RIGHT);break;
            default : textPaint.setTextAlign(Paint.Align.LEFT);break;
        }
        switch(hX/3){
            case 0 : y+=scale*size/8;break;
            case 1 : y+=scale*size/17;break;
            case 2 : y-=scale*size/24;break;
            default : break;
        }
        canvas.drawText(txt, x, y, textPaint);
    }

    public Paint glowPaint;

    /**
     * Must run before onDraw or set32bitPallete, which read gameState without a null check.
     */
    public void bind(GameEngine state, MotionTracker trc) {
        gameState = state;
        tracker = trc;
    }

    /**
     * Software path: applies a pending resize, which also sets ended on the engine, then draws
     * into a locked canvas only while the surface is valid. lockCanvas can return null, and then
     * nothing is drawn or posted.
     */
    public void renderFrame(GameEngine state, MotionTracker trc) {
        if(sizeChanged){
            sizeChanged=false;
            state.updateScreenSize(getContext(),surfaceWidth,surfaceHeight);
            state.ended=true;
        }


        if(holder.getSurface().isValid()){
            Canvas canvas =  holder.lockCanvas(null);
            if(canvas!=null){
                try{
                    drawGame(canvas, state, trc);
                }catch (Exception e){
                    // rendering errors are ignored so the canvas is always posted
                }
                holder.unlockCanvasAndPost(canvas);
            }
        }
        // Set even when the surface was invalid and nothing was drawn.
        redrawPending=true;
    }

    /**
     * Hardware path: draws only when the engine's hardware flag is set. It handles a pending
     * resize the same way renderFrame does, then draws on the canvas the framework supplies.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(gameState.hardware) {
            if(sizeChanged){
                sizeChanged=false;
                gameState.updateScreenSize(getContext(),surfaceWidth,surfaceHeight);
                gameState.ended=true;
            }

            try {
                drawGame(canvas, gameState, tracker);
            } catch (Exception e) {
                // rendering errors are ignored
            }
            redrawPending=true;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeChanged=true;// the new size is applied on the next frame
        surfaceWidth=w;
        surfaceHeight=h;

    }

    /**
     * RGBA_8888 stores 32 bits per pixel and RGB_565 stores 16.
     */
    public void set32bitPallete(boolean highColor){
        // Needs gameState bound first. The format is left alone while hardware is set.
        if(holder!=null&&!gameState.hardware){
            if(highColor) holder.setFormat(PixelFormat.RGBA_8888);
            else holder.setFormat(PixelFormat.RGB_565);
        }
    }

    /**
     * Sets anti-aliasing, bitmap filtering and dithering together on eleven paints. fillPaint,
     * ballPaint, glowPaint and dimPaint are not changed here.
     */
    public void setDither(boolean flag){
        bitmapPaint.setAntiAlias(flag);
        bitmapPaint.setFilterBitmap(flag);
        bitmapPaint.setDither(flag);

        rotatePaint.setAntiAlias(flag);
        rotatePaint.setFilterBitmap(flag);
        rotatePaint.setDither(flag);

        accentPaint.setAntiAlias(flag);
        accentPaint.setFilterBitmap(flag);
        accentPaint.setDither(flag);

        shadowPaint.setAntiAlias(flag);
        shadowPaint.setFilterBitmap(flag);
        shadowPaint.setDither(flag);

        solidPaint.setAntiAlias(flag);
        solidPaint.setFilterBitmap(flag);
        solidPaint.setDither(flag);

        strokePaint.setAntiAlias(flag);
        strokePaint.setFilterBitmap(flag);
        strokePaint.setDither(flag);

        outlinePaint.setAntiAlias(flag);
        outlinePaint.setFilterBitmap(flag);
        outlinePaint.setDither(flag);

        borderPaint.setAntiAlias(flag);
        borderPaint.setFilterBitmap(flag);
        borderPaint.setDither(flag);

        textPaint.setAntiAlias(flag);
        textPaint.setFilterBitmap(flag);
        textPaint.setDither(flag);

        screenPaint.setAntiAlias(flag);
        screenPaint.setFilterBitmap(flag);
        screenPaint.setDither(flag);

        gridPaint.setAntiAlias(flag);
        gridPaint.setFilterBitmap(flag);
        gridPaint.setDither(flag);
    }
    /**
     * With hardwareAcc false the view is marked as not drawing itself, so the framework skips
     * onDraw.
     */
    public void setHardware(boolean hardwareAcc){
        setWillNotDraw(!hardwareAcc);
    }


}
