/*
 * Robolectric tests that drive MainActivity through its menu and taps and check what appears on
 * screen and which clips play. setUp registers a 200 ms duration for each clip before the activity
 * is built, so the players the activity creates can load them. The helpers then act and observe:
 * pick fires a menu item, tapText clicks a label, and idle moves the main looper's clock forward
 * so delayed steps run at exact times. playing, shownColor and showsError read back the current
 * stimulus and error state from the activity's players and views.
 */
package com.gmail.ndrwmlnk.IMSI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Drives MainActivity as its user does: menu picks and taps, with the main looper's clock. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order must match the players array in playing(): index i there maps to NAMES[i]. Each
     * name is also one Color.parseColor accepts, which shownColor relies on.
     */
    private static final String[] NAMES = {"red", "green", "blue", "yellow"};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // MediaPlayer.create reads its clips by resource URI; each plays for 200 ms here.
        for (int res : new int[] {R.raw.red, R.raw.green, R.raw.blue, R.raw.yellow, R.raw.buttonsnd}) {
            // MediaInfo(200, 0) is a 200 ms clip with no preparation delay. The URI embeds the
            // numeric resource id, the form the data source is registered under.
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://com.gmail.ndrwmlnk.IMSI/" + res),
                    new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        // setup() takes the activity through create, start, resume and visible, so the views and
        // menu exist before any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Menu menu() {
        // The toolbar with the appcompat action_bar id is the activity's action bar, so its menu
        // is the one holding the task items.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private void pick(int itemId) {
        // Flags 0 route the item to the activity's selection handler. Idling afterwards runs
        // anything that handler posted, such as the toast.
        menu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view on screen whose whole text is label, or null. */
    private TextView find(String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the label, ignoring case, so the loop
        // keeps only exact matches. Each match is cast to TextView.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(label)) return (TextView) view;
        }
        return null;
    }

    private void tapText(String label) {
        // If no view shows the label, find returns null and the click throws, failing the test.
        find(label).performClick();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Advances the main looper clock by ms, running every task that falls due in that span.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits in 100 ms steps until the controls take taps again; returns the time waited. */
    private long waitForStimulus() {
        long waited = 0;
        // The left control's clickability stands for both controls. The 10000 ms cap stops the
        // loop if taps never return, and that wait then fails the timing checks.
        while (!text(R.id.myRectangleViewLeft).isClickable() && waited < 10000) {
            idle(100);
            waited += 100;
        }
        return waited;
    }

    private String playing() {
        // Only the first playing player is reported. Null means silence.
        MediaPlayer[] players = {activity.mpRed, activity.mpGreen, activity.mpBlue, activity.mpYellow};
        for (int i = 0; i < players.length; i++) {
            if (players[i].isPlaying()) return NAMES[i];
        }
        return null;
    }

    private String shownColor() {
        for (String name : NAMES) {
            // This is an exact ARGB compare, so any other color, such as white, gives null.
            if (Color.parseColor(name) == text(R.id.mainString).getCurrentTextColor()) return name;
        }
        return null;
    }

    private boolean showsError() {
        // The "ERROR >> " prefix is what marks a scored wrong answer.
        return text(R.id.errorString).getText().toString().startsWith("ERROR >> ");
    }

    @Test
    public void launchShowsIntroWithTheSevenTasksAndStartsTrialsWithDefaults() {
        // Seven items, one per task.
        assertEquals(7, menu().size());
        assertTrue(find("Pick a task from the menu, or tap TRUE or FALSE to start.") != null);

        tapText("TRUE");
        assertEquals("red", text(R.id.mainString).getText().toString());
        // The error line shows this placeholder until an answer is scored.
        assertEquals("...\n\n", text(R.id.errorString).getText().toString());
        // Defaults score as compare_ColorText: red on red is TRUE.
        text(R.id.myRectangleViewLeft).performClick();
        assertFalse(showsError());
    }

    @Test
    public void pickingATaskShowsItsTextAndToastsItsName() {
        pick(R.id.action_match_TextSound);

        assertTrue(text(R.id.taskString).getText().toString().contains("Task 6"));
        assertEquals("match_TextSound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startingAConditionShowsRedAndPlaysRed() {
        pick(R.id.action_compare_ColorSound);
        tapText("FALSE");

        TextView main = text(R.id.mainString);
        assertEquals("red", main.getText().toString());
        assertEquals(Color.RED, main.getCurrentTextColor());
        TextView error = text(R.id.errorString);
        assertTrue(error.getText().toString().contains("Task 3"));
        assertEquals(Color.WHITE, error.getCurrentTextColor());
        assertTrue(activity.mpRed.isPlaying());

        // Starting again, and ending the activity, release the players that were in use.
        MediaPlayer[] first = {activity.mpRed, activity.mpGreen, activity.mpBlue, activity.mpYellow, activity.mpStart};
        // The references from the first run are kept before RT restarts the trials, so both sets
        // of players can be checked for the END state after destroy.
        pick(R.id.action_RT);
        tapText("TRUE");
        MediaPlayer[] second = {activity.mpRed, activity.mpGreen, activity.mpBlue, activity.mpYellow, activity.mpStart};
        controller.destroy();
        for (int i = 0; i < first.length; i++) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(first[i]).getState());
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(second[i]).getState());
        }
    }

    @Test
    public void rightAnswerHidesTheWordThenShowsTheNextAfter500And100Ms() {
        tapText("TRUE");
        text(R.id.myRectangleViewLeft).performClick();

        assertFalse(text(R.id.myRectangleViewLeft).isClickable());
        assertFalse(text(R.id.myRectangleViewRight).isClickable());
        assertEquals(View.INVISIBLE, text(R.id.mainString).getVisibility());
        // Timeline from the tap: at 450 ms there is silence, at 550 the next clip has started (at
        // 500), and at 650 the word is back (at 600) with taps re-enabled.
        idle(450);
        assertEquals(null, playing());
        idle(100);
        assertTrue(playing() != null);
        assertEquals(View.INVISIBLE, text(R.id.mainString).getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, text(R.id.mainString).getVisibility());
        assertTrue(text(R.id.myRectangleViewLeft).isClickable());
        assertTrue(text(R.id.myRectangleViewRight).isClickable());
        assertFalse(showsError());
    }

    @Test
    public void wrongAnswerShowsErrorKeepsTheWord4sThenGoesOn() {
        pick(R.id.action_compare_ColorText);
        tapText("TRUE");
        text(R.id.myRectangleViewRight).performClick();

        assertTrue(showsError());
        assertTrue(text(R.id.errorString).getText().toString().contains("Task 1"));
        for (int id : new int[] {R.id.errorString, R.id.myTopRight, R.id.myRectangleViewLeft, R.id.myRectangleViewRight}) {
            assertEquals(Color.WHITE, text(id).getCurrentTextColor());
        }
        assertFalse(text(R.id.myRectangleViewLeft).isClickable());
        // Timeline from the tap: at 3950 ms the word is still visible, at 4050 it is hidden (at
        // 4000), and at 4450 there is silence. At 4550 the clip plays and the error text is black
        // again. At 4650 the word and controls are back.
        idle(3950);
        assertEquals(View.VISIBLE, text(R.id.mainString).getVisibility());
        idle(100);
        assertEquals(View.INVISIBLE, text(R.id.mainString).getVisibility());
        idle(400);
        assertEquals(null, playing());
        idle(100);
        assertTrue(playing() != null);
        assertEquals(Color.BLACK, text(R.id.errorString).getCurrentTextColor());
        idle(100);
        assertEquals(View.VISIBLE, text(R.id.mainString).getVisibility());
        for (int id : new int[] {R.id.myTopRight, R.id.myRectangleViewLeft, R.id.myRectangleViewRight}) {
            assertEquals(Color.BLACK, text(id).getCurrentTextColor());
        }
        assertTrue(text(R.id.myRectangleViewRight).isClickable());

        // Picking a task while the next stimulus is pending leaves its screen up.
        text(R.id.myRectangleViewRight).performClick();
        // The 5000 ms idle covers the longest pending wait after the right-hand tap, which is 4600
        // ms if that tap was also wrong.
        pick(R.id.action_RT);
        idle(5000);
        assertTrue(text(R.id.taskString).getText().toString().contains("Task 7"));
    }

    /** Answers each stimulus as the rule says and checks that the app agrees, for all seven rules. */
    @Test
    public void eachTaskScoresStimuliByItsRule() {
        // The order matches the task numbers 1 to 7 and the switch cases 0 to 6 below.
        int[] items = {R.id.action_compare_ColorText, R.id.action_match_ColorText, R.id.action_compare_ColorSound,
                R.id.action_match_ColorSound, R.id.action_compare_TextSound, R.id.action_match_TextSound, R.id.action_RT};
        for (int task = 0; task < items.length; task++) {
            pick(items[task]);
            tapText("TRUE");
            int trues = 0;
            int falses = 0;
            for (int trial = 0; trial < 30; trial++) {
                String word = text(R.id.mainString).getText().toString();
                String color = shownColor();
                // The first stimulus is known to be red with the red clip. Later clips start at
                // 500 ms and last 200 ms, so they are still playing when waitForStimulus returns
                // at 600.
                String sound = trial == 0 ? "red" : playing();
                boolean expected;
                switch (task) {
                    case 0: expected = word.equals(color); break;
                    // The match rules are TRUE only when both parts are red.
                    case 1: expected = word.equals("red") && color.equals("red"); break;
                    case 2: expected = color.equals(sound); break;
                    case 3: expected = color.equals("red") && sound.equals("red"); break;
                    case 4: expected = word.equals(sound); break;
                    case 5: expected = word.equals("red") && sound.equals("red"); break;
                    default: expected = true;
                }
                if (expected) trues++; else falses++;
                // Left is the TRUE control and right the FALSE one, as in the launch test.
                text(expected ? R.id.myRectangleViewLeft : R.id.myRectangleViewRight).performClick();
                assertFalse("task " + (task + 1) + " trial " + trial, showsError());
                // Polling in 100 ms steps lands exactly on 600 for the fixed delay. For RT, the
                // largest wait is 500 + 3999 + 100, rounded up to a step, which gives 4600.
                long waited = waitForStimulus();
                // RT waits 500 ms plus 0 to 3999 ms, the others a flat 500 ms, then 100 ms to the word.
                assertTrue(waited >= 600 && waited <= (task == 6 ? 4600 : 600));
            }
            // Over 30 trials, each scored task must produce both answers at least once. RT only
            // ever expects TRUE.
            assertTrue(trues > 0 && (task == 6 || falses > 0));
        }
    }

    @Test
    public void topRightTogglesFullScreen() {
        tapText("TRUE");
        View decor = activity.getWindow().getDecorView();
        // These are the flags the first tap on myTopRight must set.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;

        text(R.id.myTopRight).performClick();
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        text(R.id.myTopRight).performClick();
        // The second tap must clear every flag, not only these three.
        assertEquals(0, decor.getSystemUiVisibility());
    }
}
