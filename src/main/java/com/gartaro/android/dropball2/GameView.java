/*
 * A SurfaceView game in which a ball rolls down four tilted lines. The player sets the tilt by
 * holding the left or right half of the screen. Landing on the moving face below the last line
 * clears a level; falling off the screen counts a miss. A GameThread locks the canvas in a loop
 * while ena is true, and in stage 1 each frame advances the physics from the elapsed milliseconds
 * before drawing. Touch handling and the draw thread share stage, theta, positions and flags: 0 is
 * the title, 1 is play, 2 is a miss, 3 is success and 4 is the report. surfaceChanged must run
 * first, because resize builds the bitmaps and positions from the surface size.
 */
package com.gartaro.android.dropball2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    
    /**
     * Mutable point holding a bitmap's top-left corner in pixels; copy and Set overwrite it in
     * place.
     */
    class Position {
        float x;
        float y;
        public Position(){
            x=0.0f;y=0.0f;
        }
        public Position(float xx, float yy){
            x=xx; y=yy;
        }
        public void copy(Position m){
            x=m.x; y=m.y;
        }
        public void Set(float xx, float yy){
            x=xx; y=yy;
        }
    }
    /**
     * bpos is where the ball is drawn, bposx is its position along an untilted line before the
     * rotation offset, and fpos is the face's base corner.
     */
    Position bpos, bposx, fpos;
    Resources res;
    Context mcontext;
    Bitmap ball, hand, hand2, opn, face1, face2, face3;
    /**
     * xhandler comes from sethand; dhandler posts to the thread that constructs the view.
     */
    Handler xhandler, dhandler = new Handler();
    /**
     * Tilts by -dtheta every 50 ms and re-posts itself while decline stays true, so holding a
     * touch for one second gives about 20 steps, or 0.5 radians; clearing decline ends the chain
     * at its next run.
     */
    Runnable dclm = new Runnable(){
        @Override
        public void run() {
            if (decline){
                setTheta(-1);
                dhandler.postDelayed(dclm, 50);
            }
        }
    };
    Runnable dclp = new Runnable(){
        @Override
        public void run() {
            if (decline){
                setTheta(1);
                dhandler.postDelayed(dclp, 50);
            }
        }
    };
    /**
     * Report and draw4 read Rlist right after calling DatabaseOpenHelper.getList.
     */
    static DatabaseOpenHelper dbaseHelper;
    static String TBL_NAME = "SCORE";
    static List<String> Rlist = new ArrayList<String>();
    /**
     * gw and gh are the surface size in pixels, set in surfaceChanged; level rises on each cleared
     * stage and raises the roll acceleration.
     */
    static int gh=0, gw=0, level=0;
    static boolean sound_on=true;
    /**
     * While ena is true the draw loop keeps running; pause makes it lock and post the canvas
     * without drawing.
     */
    boolean ena=false, pause=false;
    GameThread thread;
    int stage=0;
    double theta=0.0;
    boolean roll_on=false;
    boolean decline=false;
    /**
     * The stage 2 touch ends the game only when miss > missmax, so play continues after the first
     * three misses and ends after the fourth.
     */
    int miss = 0;
    final int missmax = 3;
    final float pacc = 0.0000005f;
    /**
     * Accelerations are multiplied by gw and dt, so vc and yvc are in pixels per millisecond.
     */
    float acc=pacc, yacc=0.00001f, vc=0f, yvc=0f;
    /**
     * st holds the previous frame's time; st == 0 marks the first frame, whose dt is 0.
     */
    long st=0, ct=0, dt=0;
    int lv=0; // level of Lines
    /**
     * gpos is the face's horizontal offset from fpos.x, changed by gposd pixels each frame.
     */
    int gpos=0, gposd=4; // position of Goal
    /**
     * Pivot of each line: x at half the width, y at 0.3, 0.4, 0.5 and 0.6 of the height.
     */
    Position lpos[] = new Position[4];
    final double dtheta = 0.025;
    Runnable inqname, inqfinish, sfinish;

    /**
     * The draw thread is created here but started only in surfaceChanged, once the size is known.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = context.getResources();
        mcontext = context;
        // get the map of the canvas
        SurfaceHolder holder = getHolder(); 
        holder.addCallback(this);
        thread = new GameThread(holder, context, null);
        setOnTouchListener(this);
   
        setFocusable(true);
        
        dbaseHelper = new DatabaseOpenHelper(context, TBL_NAME, null, 1 );
        SoundManager.initSounds(mcontext);
        SoundManager.loadSounds();
    }
    
    /**
     * Sizes follow the width: with gw = 720 the ball is 72 px square, each face is 108 x 72 and
     * each arrow 144 x 72.
     */
    private void resize(){
        int bsize = (int)(gw*0.1f), bsizel = (int)(gw*0.15f);
        Bitmap tp = BitmapFactory.decodeResource(res, R.drawable.open);
        opn = Bitmap.createScaledBitmap(tp, gw, gh, false);
        ball = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.ball), bsize, bsize, false);
        face1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.face1), bsizel, bsize, false);
        face2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.face2), bsizel, bsize, false);
        face3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.face3), bsizel, bsize, false);
        tp = BitmapFactory.decodeResource(res, R.drawable.yajirusi);
        hand = Bitmap.createScaledBitmap(tp, bsize*2, bsize, false);
        tp = BitmapFactory.decodeResource(res, R.drawable.yajirusi2);
        hand2 = Bitmap.createScaledBitmap(tp, bsize*2, bsize, false);
        bpos = new Position(gw*0.1f, gh*0.3f-ball.getHeight());
        bposx = new Position(gw*0.1f, gh*0.3f-ball.getHeight());
        lpos[0] = new Position(gw*0.5f, gh*0.3f);
        lpos[1] = new Position(gw*0.5f, gh*0.4f);
        lpos[2] = new Position(gw*0.5f, gh*0.5f);
        lpos[3] = new Position(gw*0.5f, gh*0.6f);
        fpos = new Position(gw*0.15f, gh*0.7f);
        tp.recycle();
    }

    public void setstage(int st){
        stage = st;
    }

    /**
     * Checks the overall list first; only when it already has five rows does it check the list for
     * the current level, and if that is full too it shows the report in stage 4. inqname is posted
     * through xhandler, so sethand must have run.
     */
    public void Report(){
        DatabaseOpenHelper.getList(0f);// get overall report
        if (Rlist.size()<5) {//not full: TOP 5
            DatabaseOpenHelper.DandI("Your Name", false);
            xhandler.post(inqname);
        } else {
            DatabaseOpenHelper.getList(level);// get level report
            if (Rlist.size()<5) {//in SUCCESS and not full: TOP 5 for Level
                DatabaseOpenHelper.DandI("Your Name", true);
                xhandler.post(inqname);
            } else {
                setstage(4);
            }
        }
    }
    
    /**
     * (px, py) is the point on the ball's rim straight below its centre relative to a line tilted
     * by theta. The ball lands on the next line once that point passes below the line's height at
     * px, which is the pivot y plus (px - pivot x) * tan(theta). With theta = 0 this happens when
     * the ball's bottom passes lpos[lv+1].y.
     */
    public boolean checkNext(){
        boolean res=false;
        float r = ball.getHeight()/2.0f;
        float px = bpos.x+ (1-(float)Math.sin(theta))*r;
        float py = bpos.y+ ((float)Math.cos(theta)+1)*r;
        if (lv<3){
            float ndy = (px-lpos[lv+1].x)*(float)Math.tan(theta);
            if (py>lpos[lv+1].y+ndy ){
                lv++;
                bposx.x = bpos.x;
                // 0.1 * (lv + 3) * gh equals lpos[lv].y, so the ball is placed on the new line;
                // when lv becomes 2 this gives 0.5 gh.
                bposx.y = 0.1f*(lv+3)*gh-ball.getHeight();;
                playSound(2);
                res = true;
            }
        } else if (lv==3){
            if (bpos.y > fpos.y && bpos.x > fpos.x+gpos && 
                bpos.x < fpos.x+gpos+face1.getWidth()*0.75f){
                setstage(3);
                playSound(3);
                decline = false;
            }
        }
        return res;
    }
    public boolean checkBound(){
        boolean res = false;
        float r = ball.getHeight()/2.0f;
        float lbx, rbx;
        if (lv%2==0){
            lbx = 0.1f*gw; rbx=0.7f*gw;
        } else {
            lbx = 0.3f*gw; rbx=0.9f*gw;
        }
        float dp = bpos.x+ (float)(Math.cos(theta)+Math.sin(theta))*r;
        if (vc>0f){
            if (dp > rbx) res = true;
        } else if (vc<0f){
            if (dp < lbx) res = true;
        }
        return res;
    }
    /**
     * Free fall: vc keeps its value while yvc grows by yacc * gw per ms, then checkNext catches a
     * landing on the next line.
     */
    public void goBottom(){
        roll_on = false;
        stopSound(1);
        float rx = vc*dt;
        float alf = (yacc*gw)*dt;
        // alf already includes dt, so 0.5 * alf * dt is the usual half a * dt squared term.
        float ry = yvc*dt+0.5f*(alf*dt);
        bpos.x = bpos.x+rx;
        yvc = yvc+alf;
        bpos.y = bpos.y+ry;
        checkNext();
    }
    public void setTheta(int xd){
        theta = theta+xd*dtheta;
    }
    /**
     * Acceleration along the line is proportional to sin(theta) and grows 50% per level; level 2
     * gives 2 * pacc. The ball then moves along bposx and is rotated about the pivot of lpos[lv].
     */
    public void movTheta(){
        acc = pacc*(1.0f+0.5f*level); // add acceraration by level 
        float alf = (acc*gw)*(float)Math.sin(theta)*dt;
        float rx = vc*dt+0.5f*(alf*dt);
        vc = vc+alf;
        // The roll sound loops while vc is non-zero and stops only when vc is exactly zero.
        if (vc!=0f){
            if (!roll_on) {
                roll_on = true;
                playSoundr(1);
            }
        }else {
            if (roll_on){
                stopSound(1);
                roll_on = false;
            }
            
        }
        bposx.x = bposx.x+rx;
        float r = ball.getHeight()/2.0f;
        // dl is measured from the ball's centre, since bposx.x is its left edge.
        float dl = lpos[lv].x-bposx.x-r; // distance between the end of the line and the center of the ball.
        // Rotating the resting ball about the pivot by theta; with theta = 0 both dx and dy are 0,
        // so bpos equals bposx.
        float dx = dl*(1.0f-(float)Math.cos(theta))+ (float)Math.sin(theta)*r;
        float dy = dl* (float)Math.sin(theta)-(1.0f-(float)Math.cos(theta))*r;
        bpos.x = bposx.x+dx;
        bpos.y = bposx.y-dy;
    }
    public void stageInit(){
        bpos.Set(gw*0.1f,gh*0.3f-ball.getHeight());
        bposx.Set(gw*0.1f,gh*0.3f-ball.getHeight());
        lv = 0;
        theta = 0;vc=0; yvc=0;
        gpos = 0;
        setstage(1);
    }
    
    /**
     * Returns true to consume every event, so the ACTION_UP that stops tilting is delivered after
     * its ACTION_DOWN.
     */
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        int ekind = event.getAction();
        switch (stage){
        case 0:
            if (ekind == MotionEvent.ACTION_DOWN){
                setstage(1);
            }
            break;
        case 1: // in game
            if (ekind == MotionEvent.ACTION_DOWN){
                decline = true;
                // Both chains are cancelled before one is posted, so only one tilt direction runs
                // at a time.
                dhandler.removeCallbacks(dclm);
                dhandler.removeCallbacks(dclp);
                if (x<gw/2) {
                    dhandler.post(dclm);
                } else {
                    dhandler.post(dclp);
                }
            }else if(ekind == MotionEvent.ACTION_UP){
                decline = false;
            }
            break;
        case 2: //MISS
            if (ekind == MotionEvent.ACTION_DOWN){
                // return to bottom of level 0
                if (miss > missmax) {
                    xhandler.post(inqfinish);
                } else {
                    stageInit();
                }
            }
            break;
        case 3: //in stageStart
            if (ekind == MotionEvent.ACTION_DOWN){
                // return to bottom of level 0
                level++;
                stageInit();
            }
            break;
        // Any action in the report stage, not just a press, posts sfinish.
        case 4:
            xhandler.post(sfinish);
            break;
        default:
            break;
        }
        
        return true;
    }
    
    /**
     * resize also moves the ball and face back to their start positions.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
        gw = width;
        gh = height;
        pause = false;
        resize();
        // A Thread can only be started once, so one that onpause ended is replaced; while one runs,
        // later surface changes only resize and unpause.
        if (!thread.isAlive()){
            if (thread.getState() == Thread.State.TERMINATED) thread = new GameThread(holder, mcontext, null);
            ena = true;
            thread.start();
        }
    }
    public void surfaceCreated(SurfaceHolder holder){

    }
    /**
     * After clearing ena, the loop exits when its current frame ends; join waits for that and
     * retries if interrupted.
     */
    public void surfaceDestroyed(SurfaceHolder holder){
        boolean retry = true;
        ena = false;
        while (retry){
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e){
                //nothing
            }
        }
    }

    /**
     * Sound numbers at the call sites: 1 is the roll, 2 a landing, 3 success and 4 a miss.
     */
    public void playSound(int num){
        if (sound_on){
            SoundManager.playSound(num, 1.0f);
        }
    }
    /**
     * Used for the roll sound, which keeps playing until stopSound(1).
     */
    public void playSoundr(int num){
        if (sound_on){
            SoundManager.playSound(num, 1.0f, -1);
        }
    }
    public void stopSound(int num){
        SoundManager.stopSound(num);
    }
    
    /**
     * Clearing ena stops the draw thread; a later surfaceChanged starts a new one.
     */
    public void onpause(){
        SoundManager.cleanup();
        pause = true;
        ena = false;
    }
    
    /**
     * Must be called before any path that posts through xhandler: Report, the game-over touch and
     * the report-stage touch.
     */
    public void sethand(Handler Xhandler, Runnable Inqname, Runnable Inqfinish, Runnable Sfinish){
        xhandler = Xhandler;
        inqname = Inqname;
        inqfinish = Inqfinish;
        sfinish = Sfinish;
    }
    
    class GameThread extends Thread{
        SurfaceHolder mSurfaceHolder;
        Context mContext;
        Handler mHandler;
        
        public GameThread(SurfaceHolder surfaceHolder, Context context,
                Handler handler){
            mSurfaceHolder = surfaceHolder;
            mContext = context;
            mHandler = handler;
            // Sets the outer view's res field.
            res = context.getResources();
        }
        
        @Override
        public void run(){
            Canvas c;
            while(ena){
                c=null;
                try {
                    c = mSurfaceHolder.lockCanvas();
                    synchronized (mSurfaceHolder){
                        if (!pause){
                            doDraw(c);
                        }
                    }
                } finally {
                    if (c  != null){
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
        
        public void doDraw(Canvas canvas){
            synchronized (mSurfaceHolder){
                // Stages 2 and 3 share draw2; drawFace picks the face and message from the stage.
                switch (stage){
                case 0:
                    draw0(canvas);
                    break;
                case 1:
                    draw1(canvas);
                    break;
                case 2:
                case 3:
                    draw2(canvas);
                    break;
                case 4:
                    draw4(canvas);
                    break;
                default:
                    break;
                }
            }
        }
        private void draw0(Canvas canvas){
            synchronized (mSurfaceHolder){
                canvas.drawColor(Color.WHITE);
                Paint paint = new Paint();
                canvas.drawBitmap(opn, 0, 0, paint);
            }
        }
        
        private void draw1(Canvas canvas){
            synchronized (mSurfaceHolder){
            // Example: frames 16 ms apart at level 0 with theta = 0.1 and gw = 720 add about
            // 0.000575 px/ms to vc.
            ct = System.currentTimeMillis();
            if (st==0) {
                st = ct;
                dt=0l;
            } else {
                dt = ct-st;
                st = ct;
            }
            // Physics runs before drawing, so each frame shows the position after this frame's dt.
            if (checkBound()) {
                roll_on = false;
                stopSound(1);
                goBottom();
            } else {
                movTheta();
            }
            {
            Paint paint = new Paint();
            canvas.drawColor(Color.LTGRAY);
            // The arrows sit 20 px below the face.
            int hposh = (int)fpos.y+face1.getHeight()+20;
            canvas.drawBitmap(hand2, 0, hposh, paint);
            canvas.drawBitmap(hand, gw-hand.getWidth(), hposh, paint);
            paint.setStrokeWidth(4);
            for (int i=0; i<4; i++){
                float lt, dh1, dh2;
                if (i%2 ==0){
                    lt = lpos[i].x - 0.4f*gw; 
                    dh1 = 0.4f*gw*(float)Math.tan(theta);
                    dh2 = 0.2f*gw*(float)Math.tan(theta);
                }else{
                    lt = lpos[i].x - 0.2f*gw; 
                    dh2 = 0.4f*gw*(float)Math.tan(theta);
                    dh1 = 0.2f*gw*(float)Math.tan(theta);
                    
                }
                float lh;
                lh = lpos[i].y;
                canvas.drawLine(lt, lh-dh1, lt+0.6f*gw, lh+dh2, paint);
            }
            canvas.drawBitmap(ball, bpos.x, bpos.y, paint);
            drawFace(canvas);
            drawScore(canvas);
            // The miss is detected after drawing, once the ball's top is below the bottom edge.
            if (bpos.y > gh){
                setstage(2);
                miss++;
                stopSound(1);
                roll_on = false;
                playSound(4);
                decline = false;
            }
            }}
        }
        
        private void draw2(Canvas canvas){ //in stageEnd and stageStart
            synchronized (mSurfaceHolder){
            Paint paint = new Paint();
            canvas.drawColor(Color.LTGRAY);
            paint.setStrokeWidth(4);
            for (int i=0; i<4; i++){
                float lt, dh1, dh2;
                if (i%2 ==0){
                    lt = lpos[i].x - 0.4f*gw; 
                    dh1 = 0.4f*gw*(float)Math.tan(theta);
                    dh2 = 0.2f*gw*(float)Math.tan(theta);
                }else{
                    lt = lpos[i].x - 0.2f*gw; 
                    dh2 = 0.4f*gw*(float)Math.tan(theta);
                    dh1 = 0.2f*gw*(float)Math.tan(theta);
                    
                }
                float lh;
                lh = lpos[i].y;
                canvas.drawLine(lt, lh-dh1, lt+0.6f*gw, lh+dh2, paint);
            }
            drawFace(canvas);
            drawScore(canvas);
            }
        }
        private void draw4(Canvas canvas){ //in stageReport
            synchronized (mSurfaceHolder){
            float ch;
            int sz;
            // The overall list is reloaded on every frame of the report.
            DatabaseOpenHelper.getList(0f);// get overall report
            Paint paint = new Paint();
            canvas.drawColor(Color.WHITE);
            ch = gh*0.04f;
            paint.setTextSize(ch);
            paint.setColor(Color.BLACK);
            float dw = gw*0.1f;
            canvas.drawText(res.getString(R.string.top5), dw, gh*0.3f, paint);
            canvas.drawText(res.getString(R.string.disp1), dw, gh*0.3f+ch, paint);
            sz = Rlist.size();
            for (int i=0; i< sz; i++){
                // Rows start two text heights below 0.3 gh, under the two heading lines.
                canvas.drawText(Rlist.get(i), dw, gh*0.3f+(i+2)*ch, paint);
            }
        }}
        private void drawScore(Canvas canvas){
            synchronized (mSurfaceHolder){
                String str;
                Paint paint = new Paint();
                // Text size and both baselines scale with width, at 0.1 gw and 0.2 gw.
                paint.setTextSize(gw/10);
                paint.setColor(Color.BLACK);
                str = res.getString(R.string.scorL)+level;
                canvas.drawText(str, gw*0.1f, gw*0.1f, paint);
                str = res.getString(R.string.scorM)+miss;
                canvas.drawText(str, gw*0.1f, gw*0.2f, paint);
            }
        }
        private void drawFace(Canvas canvas){
            synchronized (mSurfaceHolder){
                Paint paint = new Paint();
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(gw/10);
                switch (stage){
                case 1:
                    // The face moves a fixed number of pixels per frame, not per millisecond, and
                    // reverses at the right edge or when gpos drops below zero.
                    gpos = gpos+gposd;
                    if (fpos.x+gpos+face2.getWidth() >gw) gposd = -gposd; 
                    if (gpos<0) gposd = -gposd;
                    canvas.drawBitmap(face2, fpos.x+gpos, fpos.y, paint);
                    break;
                case 2:
                    // In stages 2 and 3 the face is drawn at fpos without the gpos offset.
                    canvas.drawBitmap(face1, fpos.x, fpos.y, paint);
                    paint.setColor(Color.RED);
                    canvas.drawText(res.getString(R.string.fail), gw/2, gh/2, paint);
                    break;
                case 3:
                    canvas.drawBitmap(face3, fpos.x, fpos.y, paint);
                    paint.setColor(Color.RED);
                    canvas.drawText(res.getString(R.string.success), gw/2, gh/2, paint);
                    break;
                default:
                    break;
                }
            }
        }
    }
}
