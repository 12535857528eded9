/*
 * The start: Robolectric hosts Dropball2 and this class does the phone's part and no more. The
 * window gives each GameView's thread a surface over a bitmap (480x800, or -Dsize=WxH) and one
 * frame every 20 ms, as time passes on the wall clock that the game reads and on the main looper;
 * the hand plays the steps of -Dsteps, one after another, and a line of the game's state is
 * printed after each. The plain test run leaves it out:
 *   mvn test -Dtest=Play -Dsteps="shot title; tap 240 400; hold 400 400 700; shot play"
 * Steps: tap X Y; hold X Y MS; wait MS; menu pro|normal|novice|msound; button yes|restart|cont;
 * name TEXT; enter; ok; pause; resume; shot NAME (target/frames/NAME.png); ad soma|mobfox.
 */
package com.gartaro.android.dropball2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * One frame per 20 ms; run advances both real time and looper time in these steps.
     */
    static final int FRAME = 20;
    /**
     * The default surface size; play replaces it from -Dsize before start.
     */
    int width = 480, height = 800;
    ActivityController<Dropball2> controller;
    Dropball2 activity;
    /**
     * The current surface; showSurface replaces it each time a resume follows a destroyed one.
     */
    Screen screen;

    /** A GameView's surface: lockCanvas waits for the phone's next frame, and gives null once destroyed. */
    static class Screen implements SurfaceHolder {
        final Bitmap bitmap;
        final Canvas canvas;
        /**
         * vsync lets the game thread's lockCanvas pass one frame, and posted tells the main thread
         * that frame is drawn. Both start at zero, so the game draws only when run hands it a
         * frame.
         */
        final Semaphore vsync = new Semaphore(0), posted = new Semaphore(0);
        /**
         * volatile so that the game thread, waking in lockCanvas, sees the flag set on the main
         * thread.
         */
        volatile boolean destroyed;

        Screen(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        public Canvas lockCanvas() {
            // Blocks the game thread until run or destroySurface releases a permit.
            vsync.acquireUninterruptibly();
            return destroyed ? null : canvas;
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            // Signals run that the frame is finished; the canvas draws straight into the bitmap,
            // so the picture is already there.
            posted.release();
        }

        /**
         * Reports the bitmap's size as the size of the surface the GameView draws on.
         */
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        /**
         * Callbacks are not kept, since the tests call surfaceChanged and surfaceDestroyed on the
         * view themselves.
         */
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        /**
         * No real Surface lies behind the bitmap.
         */
        public Surface getSurface() { return null; }
    }

    /** Starts Dropball2 as the phone does and gives its GameView a surface. */
    Play start() {
        // setup takes Dropball2 through create, start and resume, which builds the GameView and
        // its thread.
        controller = Robolectric.buildActivity(Dropball2.class).setup();
        activity = controller.get();
        showSurface();
        return this;
    }

    GameView view() {
        return activity.gban;
    }

    void showSurface() {
        screen = new Screen(width, height);
        // The holder is swapped in before surfaceChanged, which starts the thread drawing on it;
        // run(FRAME) then gives it its first frame.
        view().thread.mSurfaceHolder = screen;
        view().surfaceChanged(screen, PixelFormat.RGBA_8888, width, height);
        run(FRAME);
    }

    void destroySurface() {
        // destroyed is set before the permit is released, so a thread waiting in lockCanvas wakes
        // and gets null instead of the canvas.
        screen.destroyed = true;
        screen.vsync.release();
        view().surfaceDestroyed(screen);
    }

    /** Lets ms pass, on the wall clock that the game reads and on the main looper, a frame each FRAME ms. */
    Play run(int ms) {
        // ms is rounded up to whole frames: 30 ms runs two frames, and 0 runs none.
        for (int t = 0; t < ms; t += FRAME) {
            try {
                // The sleep is real, because the game thread times itself by the wall clock and
                // not by the looper.
                Thread.sleep(FRAME);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Main looper time moves by the same 20 ms, running the handlers and dialog work due
            // by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
            // A frame is handed out only to a live thread on a live surface; otherwise nothing
            // would ever release posted.
            if (view().thread.isAlive() && !screen.destroyed) {
                screen.vsync.release();
                // Waits until the thread has drawn and posted, so the bitmap and game state are
                // settled before the caller checks them.
                screen.posted.acquireUninterruptibly();
            }
        }
        return this;
    }

    /** Runs frames until the condition holds, for at most ms; tells whether it holds. */
    boolean until(BooleanSupplier condition, int ms) {
        // The condition is checked before each frame, so one that already holds runs no frame at
        // all.
        for (int t = 0; t < ms && !condition.getAsBoolean(); t += FRAME) {
            run(FRAME);
        }
        return condition.getAsBoolean();
    }

    void touch(int action, float x, float y) {
        // Down and up share one time, so each event is stamped with the same uptime.
        long now = android.os.SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    Play tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The frame after the touch lets the game thread react and draw the result.
        return run(FRAME);
    }

    /**
     * The press lasts ms worth of frames before the release, and those frames are what let the
     * game tilt while it is held.
     */
    Play hold(float x, float y, int ms) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(ms);
        touch(MotionEvent.ACTION_UP, x, y);
        return run(FRAME);
    }

    Play menu(String name) {
        // Builds the options menu through the activity's own callbacks and picks the item by its
        // resource id name.
        Menu menu = new PopupMenu(activity, view()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        return run(FRAME);
    }

    Dropball2.MyAlertDialogFragment dialogFragment() {
        // The dialogs are shown under the tag "tag". A fragment that is found but no longer added
        // counts as no dialog.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("tag");
        return fragment == null || !fragment.isAdded() ? null : (Dropball2.MyAlertDialogFragment) fragment;
    }

    AlertDialog dialog() {
        return (AlertDialog) dialogFragment().getDialog();
    }

    Play button(String which) {
        // yes maps to the positive button and restart to the neutral one; any other word, such as
        // cont, maps to the negative.
        int button = which.equals("yes") ? AlertDialog.BUTTON_POSITIVE
                : which.equals("restart") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE;
        dialog().getButton(button).performClick();
        return run(FRAME);
    }

    EditText nameField() {
        return dialog().findViewById(R.id.edittexts);
    }

    Play enter() {
        // Sends only the key-down for Enter; the tests show that alone submits the name.
        nameField().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return run(FRAME);
    }

    Play ok() {
        // bt1s is the name dialog's own OK view, not an AlertDialog button.
        dialog().findViewById(R.id.bt1s).performClick();
        return run(FRAME);
    }

    Play pause() {
        // A pause here always destroys the surface as well, so the game thread ends and the next
        // resume needs a new surface.
        controller.pause();
        destroySurface();
        return this;
    }

    Play resume() {
        controller.resume();
        // Only a destroyed surface is replaced, so a resume after controller.pause alone keeps the
        // old screen.
        if (screen.destroyed) {
            showSurface();
        }
        return this;
    }

    void shot(String name) throws Exception {
        File file = new File("target/frames/" + name + ".png");
        // Creates target/frames if needed; the quality of 100 has no effect, since PNG is
        // lossless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    /** Does the mediation SDK's part for a custom banner: request, pause, resume, destroy. */
    void ad(CustomEventBanner banner) {
        // Each callback is printed, so the run's output shows what the banner reported and in what
        // order.
        banner.requestBannerAd(activity, new CustomEventBannerListener() {
            public void onAdLoaded(View view) { System.out.println("listener: onAdLoaded " + view); }
            public void onAdFailedToLoad(int errorCode) { System.out.println("listener: onAdFailedToLoad " + errorCode); }
            public void onAdClicked() { System.out.println("listener: onAdClicked"); }
            public void onAdOpened() { System.out.println("listener: onAdOpened"); }
            public void onAdClosed() { System.out.println("listener: onAdClosed"); }
        }, "", new AdSize(320, 50), null, new Bundle());
        // One frame lets anything the request posted to the main looper run before the banner is
        // paused.
        run(FRAME);
        banner.onPause();
        banner.onResume();
        banner.onDestroy();
        // Only CustomAd has a container whose children can be checked after destroy.
        if (banner instanceof CustomAd) {
            CustomAd soma = (CustomAd) banner;
            System.out.println("banner view in its container after destroy: "
                    + (soma.adContainer.indexOfChild(soma.xBannerView) >= 0));
        }
    }

    String state() {
        GameView gv = view();
        Dropball2.MyAlertDialogFragment dialog = dialogFragment();
        // One line giving the stage, level, misses, sound, which dialog is up, the latest toast
        // and whether the activity is finishing.
        StringBuilder line = new StringBuilder("stage " + gv.stage + ", level " + GameView.level
                + ", misses " + gv.miss + ", sound " + (GameView.sound_on ? "on" : "off")
                + ", dialog " + (dialog == null ? "none" : dialog.mNum == Dropball2.DIALOG_NEXT ? "next" : "name")
                + ", toast " + ShadowToast.getTextOfLatestToast() + ", finished " + activity.isFinishing());
        // On the top-five screen, the listed scores follow, one per line.
        if (gv.stage == 4) {
            for (String score : GameView.Rlist) {
                line.append("\n  ").append(score);
            }
        }
        return line.toString();
    }

    @Test
    public void play() throws Exception {
        String size = System.getProperty("size", "");
        // Only a WxH value made of digits changes the size; anything else keeps 480x800.
        if (size.matches("\\d+x\\d+")) {
            width = Integer.parseInt(size.split("x")[0]);
            height = Integer.parseInt(size.split("x")[1]);
        }
        // Logs go to standard output, so the game's own log lines appear in order among the step
        // lines.
        ShadowLog.stream = System.out;
        start();
        System.out.println("start: " + state());
        // Steps are split on ";". An empty -Dsteps gives a single empty step, which the switch
        // skips.
        for (String step : System.getProperty("steps", "").split(";")) {
            // The first word names the step and the rest are its arguments. name takes the whole
            // rest, so a name may contain spaces.
            String[] word = step.trim().split("\\s+", 2);
            String[] arg = word.length > 1 ? word[1].split("\\s+") : new String[0];
            switch (word[0]) {
                case "": continue;
                case "tap": tap(Float.parseFloat(arg[0]), Float.parseFloat(arg[1])); break;
                case "hold": hold(Float.parseFloat(arg[0]), Float.parseFloat(arg[1]), Integer.parseInt(arg[2])); break;
                case "wait": run(Integer.parseInt(arg[0])); break;
                case "menu": menu(arg[0]); break;
                case "button": button(arg[0]); break;
                case "name": nameField().setText(word[1]); break;
                case "enter": enter(); break;
                case "ok": ok(); break;
                case "pause": pause(); break;
                case "resume": resume(); break;
                case "shot": shot(arg[0]); break;
                // Any argument other than soma runs CustomAd_mobfox.
                case "ad": ad(arg[0].equals("soma") ? new CustomAd() : new CustomAd_mobfox()); break;
                // An unknown step stops the run with an exception that quotes it.
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println(step.trim() + ": " + state());
        }
        // Ends the game thread by pausing, unless a pause step already destroyed the surface.
        if (!screen.destroyed) {
            pause();
        }
    }
}
