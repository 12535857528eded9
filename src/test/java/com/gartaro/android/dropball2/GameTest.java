/*
 * Plays the game through Play from the title screen on, tapping and holding as a player would. It
 * checks the stage each step leads to (0 title, 1 playing, 2 miss, 3 success, 4 top five), the
 * sound and colour each outcome gives, the dialogs after the fourth miss and the score rows a
 * report leaves. Its last tests call checkNext, checkBound and movTheta directly to pin the rules
 * for landing, leaving a line and rolling speed. level, sound_on and Rlist are static on GameView
 * and outlive each activity, so start resets them before building a fresh Play.
 */
package com.gartaro.android.dropball2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.SoundPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game played from the start, as the player plays it, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    Play play;
    GameView gv;

    @Before
    public void start() {
        // These statics would otherwise keep the previous test's values, because each test builds
        // a new activity but not a new GameView class.
        GameView.level = 0;
        GameView.sound_on = true;
        GameView.Rlist.clear();
        play = new Play().start();
        gv = play.view();
    }

    @After
    public void stop() {
        // A test that already destroyed the surface has ended the view's thread, so the final
        // pause is skipped for it.
        if (!play.screen.destroyed) {
            play.pause();
        }
    }

    /**
     * Reads the shadow of the current pool; a resume replaces SoundManager.mSoundPool, so plays
     * made before a pause are not seen after it.
     */
    boolean played(int sound) {
        return shadowOf(SoundManager.mSoundPool).wasResourcePlayed(sound);
    }

    /** Puts the ball past the right end of line 3, moving right, with its top at y. */
    void dropFromLastLine(float y) {
        // The state is set directly instead of being rolled into, so a frame or two after this
        // call is enough to see where the drop ends.
        gv.lv = 3;
        gv.vc = 0.01f;
        gv.bpos.Set(0.875f * GameView.gw, y);
    }

    @Test
    public void startsOnTheTitleScreen() {
        assertEquals(0, gv.stage);
        // The view's height comes from the layout: it ends exactly where the ad view begins.
        assertTrue(gv.getHeight() > 0);
        assertEquals(gv.getBottom(), play.activity.findViewById(R.id.adView).getTop());
        int open = Color.rgb(25, 60, 140);
        // Both corners of the 480x800 bitmap, (0,0) and (479,799), show the title background, so
        // the title screen fills the whole surface.
        assertEquals(open, play.screen.bitmap.getPixel(0, 0));
        assertEquals(open, play.screen.bitmap.getPixel(479, 799));
        assertEquals("loadAd", ShadowLog.getLogsForTag("AdView").get(0).msg.split(" ")[0]);
    }

    @Test
    public void holdingTiltsTheLinesAndTheBallRollsOntoTheNextLine() {
        // A tap on the title screen starts play, which is stage 1.
        play.tap(240, 400);
        assertEquals(1, gv.stage);
        // A hold on the left half tilts the lines the negative way; after this hold, release and
        // the frames that follow, the tilt is three steps of dtheta.
        play.hold(100, 400, 100).run(100);
        assertEquals(-3 * gv.dtheta, gv.theta, 1e-9);
        // At level 10, a 500 ms hold on the right half takes the tilt from -3 steps to +8. The
        // tilt then stays put while the ball rolls on, as the check after the landing shows.
        GameView.level = 10;
        play.hold(400, 400, 500);
        double theta = gv.theta;
        assertEquals(8 * gv.dtheta, theta, 1e-9);
        int gpos = gv.gpos;
        // Lets the game run for up to 5 s of frames until lv reaches 1.
        assertTrue(play.until(() -> gv.lv == 1, 5000));
        assertEquals(theta, gv.theta, 1e-9);
        assertNotEquals(gpos, gv.gpos);
        assertTrue(played(R.raw.next));
        // The roll sound is played with loop -1, which SoundPool takes as repeating until the
        // stream is stopped.
        assertEquals(-1, shadowOf(SoundManager.mSoundPool).getResourcePlaybacks(R.raw.roll).get(0).loop);
    }

    @Test
    public void aBallInTheFaceSucceedsAndATapGoesUpALevel() {
        play.tap(240, 400);
        // With gpos at 340 and the ball's top one pixel below fpos's top, one frame is enough for
        // the ball to hit fpos and succeed.
        gv.gpos = 340;
        dropFromLastLine(gv.fpos.y + 1);
        play.run(Play.FRAME);
        assertEquals(3, gv.stage);
        assertTrue(played(R.raw.success));
        // The pixel at fpos offset by (36, 24) shows the success colour.
        assertEquals(Color.rgb(30, 160, 60), play.screen.bitmap.getPixel((int) gv.fpos.x + 36, (int) gv.fpos.y + 24));
        // A tap on the success screen raises the level by one and starts the next round back at lv
        // 0.
        play.tap(240, 400);
        assertEquals(1, GameView.level);
        assertEquals(1, gv.stage);
        assertEquals(0, gv.lv);
    }

    @Test
    public void aBallBelowTheScreenIsAMissAndTheFourthOpensTheGameOverDialog() {
        play.tap(240, 400);
        // A top at gh puts the ball below the screen, which counts as a miss within the two frames
        // given here.
        dropFromLastLine(GameView.gh);
        play.run(2 * Play.FRAME);
        assertEquals(2, gv.stage);
        assertEquals(1, gv.miss);
        assertFalse(gv.roll_on);
        assertTrue(played(R.raw.miss));
        assertEquals(Color.rgb(110, 110, 110), play.screen.bitmap.getPixel((int) gv.fpos.x + 36, (int) gv.fpos.y + 24));
        // Three misses are already recorded. The tap leaves the miss screen and plays on with no
        // dialog, since the count is still below four.
        gv.miss = 3;
        play.tap(240, 400);
        assertEquals(1, gv.stage);
        assertNull(play.dialogFragment());
        dropFromLastLine(GameView.gh);
        // The fourth miss, followed by a tap on its miss screen, opens DIALOG_NEXT. Neither the
        // fragment nor its dialog lets the player cancel it.
        play.run(Play.FRAME).tap(240, 400);
        assertEquals(4, gv.miss);
        assertEquals(Dropball2.DIALOG_NEXT, play.dialogFragment().mNum);
        assertFalse(play.dialogFragment().isCancelable());
        assertFalse(shadowOf(play.dialog()).isCancelable());
    }

    /**
     * Reaches the game-over dialog quickly: setstage(2) shows the miss screen with four misses
     * recorded, and the tap opens the dialog.
     */
    void gameOver() {
        play.tap(240, 400);
        gv.miss = 4;
        gv.setstage(2);
        play.tap(240, 400);
    }

    @Test
    public void restartClearsLevelAndMissesAndContinueKeepsTheLevel() {
        GameView.level = 7;
        gameOver();
        // A rotation re-creates the activity, and the dialog with it.
        play.pause();
        // pause has already destroyed the surface, so resume gives the re-created GameView a new
        // one; the old view's thread has ended.
        play.controller.recreate();
        play.activity = play.controller.get();
        play.resume();
        gv = play.view();
        // cont keeps level 7 and clears the misses, while restart below clears both and closes the
        // dialog.
        play.button("cont");
        assertEquals(7, GameView.level);
        assertEquals(0, gv.miss);
        assertEquals(1, gv.stage);
        gameOver();
        play.button("restart");
        assertEquals(0, GameView.level);
        assertEquals(0, gv.miss);
        assertEquals(1, gv.stage);
        assertNull(play.dialogFragment());
    }

    @Test
    public void aReportedScoreTakesTheNameEnteredAndTheTopFiveScreenFinishes() {
        GameView.level = 6;
        gameOver();
        // yes stores a row under the default name "Your Name" and then asks for the real name.
        play.button("yes");
        assertEquals("Your Name 6;", ScoreTest.rows());
        assertEquals(Dropball2.DIALOG_NAME, play.dialogFragment().mNum);
        play.nameField().setText("Ann");
        // Enter in the name field renames the row, shows the name as a toast and opens the top
        // five, stage 4. Each Rlist row holds rank, level and name, each preceded by four spaces.
        play.enter();
        assertEquals("Ann", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann 6;", ScoreTest.rows());
        assertEquals(4, gv.stage);
        assertEquals("    1    6    Ann", GameView.Rlist.get(0));
        // A tap on the top-five screen finishes the activity and resets the level to 0.
        play.tap(240, 400);
        assertTrue(play.activity.isFinishing());
        assertEquals(0, GameView.level);
    }

    @Test
    public void anEmptyNameByTheButtonStoresTheNnameText() {
        gameOver();
        play.button("yes");
        // Pressing ok with the field left empty stores the nname string as the name.
        play.ok();
        assertEquals(play.activity.getString(R.string.nname) + " 0;", ScoreTest.rows());
        assertEquals(4, gv.stage);
    }

    @Test
    public void theMenuSetsTheLevelAndTurnsTheSoundOff() {
        // pro, normal and novice set the levels 10, 5 and 0, and msound toggles sound_on.
        play.menu("pro");
        assertEquals(10, GameView.level);
        play.menu("normal");
        assertEquals(5, GameView.level);
        play.menu("novice");
        assertEquals(0, GameView.level);
        play.menu("msound");
        assertFalse(GameView.sound_on);
        play.tap(240, 400);
        dropFromLastLine(GameView.gh);
        // With sound off, the miss still happens (stage 2), but the miss sound is never played.
        play.run(Play.FRAME);
        assertEquals(2, gv.stage);
        assertFalse(played(R.raw.miss));
        play.menu("msound");
        assertTrue(GameView.sound_on);
    }

    @Test
    public void pauseReleasesTheSoundsAndResumeRebuildsTheScreen() {
        play.tap(240, 400);
        // Keeps the old pool so its state can still be read after pause releases it.
        SoundPool pool = SoundManager.mSoundPool;
        // pause ends the game thread, and SoundManager.cleanup releases the pool.
        play.pause();
        assertFalse(gv.thread.isAlive());
        assertEquals(0, (int) ReflectionHelpers.getField(pool, "mState"));
        play.resume();
        // Resuming builds a new GameView and a new SoundPool on the title screen, and the miss
        // played below goes through the new pool.
        assertNotSame(gv, play.view());
        gv = play.view();
        assertEquals(0, gv.stage);
        assertNotSame(pool, SoundManager.mSoundPool);
        play.tap(240, 400);
        dropFromLastLine(GameView.gh);
        play.run(Play.FRAME);
        assertTrue(played(R.raw.miss));
        // Paused but still shown, as beside another window, the surface can change size.
        play.controller.pause();
        // controller.pause alone, with the surface kept, still stops the game thread. The
        // surfaceChanged that follows starts it again, as the frame after it shows.
        assertTrue(play.until(() -> !gv.thread.isAlive(), 1000));
        gv.surfaceChanged(play.screen, PixelFormat.RGBA_8888, 480, 700);
        assertTrue(play.run(Play.FRAME).view().thread.isAlive());
        // Destroying the activity and then the surface completes the ad log: one loadAd, pause and
        // destroy for each of the two activities this test made.
        play.controller.destroy();
        play.destroySurface();
        assertEquals("[loadAd, pause, destroy, loadAd, pause, destroy]", ShadowLog.getLogsForTag("AdView").stream()
                .map(log -> log.msg.split(" ")[0]).toList().toString());
    }

    @Test
    public void theBallLandsOnTheNextLineOnlyOnceBelowIt() {
        float line1 = 0.4f * GameView.gh, ball = gv.ball.getHeight();
        gv.bpos.Set(0.7f * GameView.gw, line1 - ball - 1);
        assertFalse(gv.checkNext());
        assertEquals(0, gv.lv);
        gv.bpos.Set(0.7f * GameView.gw, line1 - ball + 1);
        assertTrue(gv.checkNext());
        assertEquals(1, gv.lv);
        // Landing snaps the ball's top to line1 minus its height and keeps its x, both held in
        // bposx.
        assertEquals(line1 - ball, gv.bposx.y, 1e-3);
        assertEquals(0.7f * GameView.gw, gv.bposx.x, 1e-3);
        assertTrue(played(R.raw.next));
        // With lv at 3, checkNext finds nothing to land on and leaves the stage as it was.
        dropFromLastLine(GameView.gh);
        assertFalse(gv.checkNext());
        assertEquals(0, gv.stage);
    }

    @Test
    public void theBallLeavesALineOnlyPastTheEndItRollsTo() {
        float r = gv.ball.getHeight() / 2f;
        gv.bpos.x = 0.7f * GameView.gw - r + 1;
        gv.vc = 0.1f;
        assertTrue(gv.checkBound());
        gv.vc = 0f;
        assertFalse(gv.checkBound());
        gv.vc = -0.1f;
        assertFalse(gv.checkBound());
        gv.lv = 1;
        gv.vc = 0.1f;
        assertFalse(gv.checkBound());
        gv.bpos.x = 0.3f * GameView.gw - r - 1;
        gv.vc = -0.1f;
        assertTrue(gv.checkBound());
    }

    @Test
    public void aHigherLevelRollsFaster() {
        // With theta 0.2 and dt 20, one movTheta at level 10 must leave vc at six times what it
        // leaves at level 0, and it plays the roll sound.
        gv.theta = 0.2;
        gv.dt = 20;
        gv.movTheta();
        float slow = gv.vc;
        gv.vc = 0;
        GameView.level = 10;
        gv.movTheta();
        assertEquals(6 * slow, gv.vc, 1e-7);
        assertTrue(played(R.raw.roll));
    }
}
