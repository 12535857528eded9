/*
 * Checks the score table's rules through DatabaseOpenHelper and GameView.Report, on a GameView
 * that has no surface. The view's handler runs on the main looper, and its name prompt only counts
 * how often it is called. rows reads every row as "NAME LEVEL;" in id order, so a test can see
 * where a score went and which row was dropped. In these tests the table never holds more than
 * five rows.
 */
package com.gartaro.android.dropball2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The score table's rules: where Report puts a score, what NameI renames, what getList lists. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    GameView gv;
    int asked;

    @Before
    public void table() {
        GameView.level = 0;
        GameView.Rlist.clear();
        gv = new GameView(RuntimeEnvironment.getApplication(), null);
        // The runnable passed second counts into asked, which the tests read as Report asking for
        // a name.
        gv.sethand(new Handler(Looper.getMainLooper()), () -> asked++, null, null);
    }

    void add(String name, int level) {
        GameView.level = level;
        // The row takes its level from the static GameView.level set just above.
        DatabaseOpenHelper.DandI(name, false);
    }

    static String rows() {
        Cursor cur = GameView.dbaseHelper.getReadableDatabase().rawQuery("SELECT NAME, LEVEL FROM SCORE ORDER BY ID", null);
        StringBuilder rows = new StringBuilder();
        while (cur.moveToNext()) {
            rows.append(cur.getString(0)).append(' ').append(cur.getInt(1)).append(';');
        }
        cur.close();
        return rows.toString();
    }

    void fillWithLevels41928() {
        for (int level : new int[] {4, 1, 9, 2, 8}) {
            add("P" + level, level);
        }
    }

    void report(int level) {
        GameView.level = level;
        gv.Report();
        // Idling runs anything Report posted to the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportAddsARowWhileTheTopFiveOverallHasRoom() {
        add("A", 1);
        report(0);
        assertEquals("A 1;Your Name 0;", rows());
        assertEquals(1, asked);
        assertEquals(0, gv.stage);
    }

    @Test
    public void reportDropsTheLowestRowWhenOnlyItsLevelHasRoom() {
        fillWithLevels41928();
        // The table is full with levels 4, 1, 9, 2 and 8. Level 5 beats the lowest, 1, so P1 is
        // dropped, the new row is added last and a name is asked for.
        report(5);
        assertEquals("P4 4;P9 9;P2 2;P8 8;Your Name 5;", rows());
        assertEquals(1, asked);
    }

    @Test
    public void reportGoesStraightToTheTopFiveScreenWithoutRoom() {
        fillWithLevels41928();
        // Level 1 beats no row, so nothing is stored, no name is asked for and the game goes to
        // the top five, stage 4.
        report(1);
        assertEquals("P4 4;P1 1;P9 9;P2 2;P8 8;", rows());
        assertEquals(0, asked);
        assertEquals(4, gv.stage);
    }

    @Test
    public void nameIRenamesOnlyTheRowsStillNamedYourName() {
        add("Your Name", 3);
        add("Ann", 2);
        add("Your Name", 1);
        // NameI renames only the rows still named "Your Name", however many there are, and leaves
        // the others as they are.
        DatabaseOpenHelper.NameI("Bob");
        assertEquals("Bob 3;Ann 2;Bob 1;", rows());
    }

    @Test
    public void getListListsTheRowsAtOrAboveTheThresholdHighestFirst() {
        add("Ann", 3);
        add("Bob", 12);
        add("Cy", 7);
        GameView.Rlist.add("old");
        // getList replaces the old contents of Rlist with the rows at level 7 or above, highest
        // first and ranked from 1. A threshold of 13 is above every row, so the list ends up
        // empty.
        DatabaseOpenHelper.getList(7);
        assertEquals(Arrays.asList("    1    12    Bob", "    2    7    Cy"), GameView.Rlist);
        DatabaseOpenHelper.getList(13);
        assertEquals(0, GameView.Rlist.size());
    }
}
