/*
 * Runs a color-word trial task in which a word, drawn in a color and paired with a spoken color
 * sound, is answered by tapping TRUE (left) or FALSE (right). A menu item sets condName and
 * condTask and calls onCreateCondition, which shows the instructions. onConditionStart must run
 * before any tap, since it creates the sound players that nextStimulus starts. Each tap runs
 * checkStimulusCorrect, then responseCorrectIncorrect, then a CountDownTimer chain that ends in
 * nextStimulus, whose own timer reveals the new stimulus. All steps share qs, qt, qc,
 * stimulusCorrect, buttonCorrect, stimCorrectCounter and cTimer.
 */
package com.gmail.ndrwmlnk.IMSI;

import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    private String qs;         // color of sound
    private String qc;         // color of text
    private String qt;         // text of text
    private String condName;
    private String startInstruction;
    private String feedbackInstruction;
    /**
     * Shown on the intro screen and repeated in the error text; it stays "..." until a menu item
     * sets it.
     */
    private String condTask;
    private String[] myString;
    private String[] myStringColor;
    /**
     * Holds only the most recently started timer, since each chained timer overwrites it, so
     * cancel() stops just the pending step.
     */
    CountDownTimer cTimer = null;
    /**
     * Shared by all instances and used for the word and color draws, while the sound and RT delay
     * use fresh Random objects.
     */
    private static final Random rgenerator = new Random();
    /**
     * Whether the current stimulus satisfies the active condition's rule, as set by
     * checkStimulusCorrect.
     */
    boolean stimulusCorrect;
    /**
     * True for a left (TRUE) tap and false for a right (FALSE) tap.
     */
    boolean buttonCorrect = true;
    /**
     * Toggles between 0 and 1 to track whether immersive mode is on.
     */
    int visible = 0;
    /**
     * Extra milliseconds added to the pause after a correct answer; checkStimulusCorrect makes it
     * nonzero only in RT, at 0 to 3999.
     */
    int randomDelay = 0;
    MediaPlayer mpStart;
    MediaPlayer mpRed;
    MediaPlayer mpGreen;
    MediaPlayer mpBlue;
    MediaPlayer mpYellow;
    /**
     * Running balance of stimulus truth: +1 per response to a matching stimulus and -1 per
     * non-matching one, whatever was answered; nextStimulus uses its sign and size.
     */
    int stimCorrectCounter = 0;

    public MainActivity() {
        // Taps before any menu choice are judged by the compare_ColorText rule.
        this.condName = "compare_ColorText";
        this.startInstruction = "• Tap TRUE or FALSE to start the condition.\n";
        this.feedbackInstruction = "• If a categorization is not correct, the feedback will be provided as 4 seconds of delay until the stimulus disappears.\n";
        this.condTask = "...";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_app);
    }

    public void onCreateCondition() {
        // A trial timer left from the previous condition would look for views this layout lacks.
        if (cTimer != null) cTimer.cancel();
        setContentView(R.layout.activity_intro_cond);
        TextView tt = findViewById(R.id.taskString);
        tt.setText(this.condTask);
    }

    public void onConditionStart(final View v) {
        setContentView(R.layout.activity_main);
        TextView tv = findViewById(R.id.mainString);

        Resources res = getResources();
        myString = res.getStringArray(R.array.RGBY);
        myStringColor = res.getStringArray(R.array.RGBY_color);
        // The first stimulus is red on all three channels, so it satisfies every condition's rule
        // and TRUE is the right answer.
        qs = "red";
        qt = "red";
        qc = "red";
        tv.setText(qt);
        tv.setTextColor(Color.parseColor(qc));

        TextView te = findViewById(R.id.errorString);
        te.setText(this.condTask + "\n\n");
        te.setTextColor(Color.WHITE);

        // Players from an earlier start are released before new ones are created, so repeated
        // starts don't pile up players.
        releasePlayers();
        mpRed = MediaPlayer.create(this, R.raw.red);
        mpGreen = MediaPlayer.create(this, R.raw.green);
        mpBlue = MediaPlayer.create(this, R.raw.blue);
        mpYellow = MediaPlayer.create(this, R.raw.yellow);
        mpStart = MediaPlayer.create(this, R.raw.buttonsnd);

        mpRed.start();
    }

    /** Releases the players of the last condition started, if any. */
    private void releasePlayers() {
        for (MediaPlayer mp : new MediaPlayer[] {mpRed, mpGreen, mpBlue, mpYellow, mpStart}) {
            if (mp != null) mp.release();
        }
    }

    @Override
    protected void onDestroy() {
        if (cTimer != null) cTimer.cancel();
        releasePlayers();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){

            case R.id.action_compare_ColorText:
                this.condName = "compare_ColorText";
                this.condTask = "\n• Task 1: compare COLOR & TEXT. Press TRUE if they match, otherwise press FALSE.\n"+ this.feedbackInstruction + this.startInstruction;
                onCreateCondition();
                break;

            case R.id.action_match_ColorText:
                this.condName = "match_ColorText";
                this.condTask = "\n• Task 2: both, COLOR & TEXT should mean RED. Press TRUE if both = RED, otherwise press FALSE.\n" + this.feedbackInstruction + this.startInstruction;
                onCreateCondition();
                break;


            case R.id.action_compare_ColorSound:
                this.condName = "compare_ColorSound";

                this.condTask = "\n• Task 3: compare COLOR & SOUND. Press TRUE if they match, otherwise press FALSE.\n" + this.feedbackInstruction + this.startInstruction;
                onCreateCondition();

                break;

            case R.id.action_match_ColorSound:
                this.condName = "match_ColorSound";
                this.condTask = "\n• Task 4: both, COLOR & SOUND should mean RED. Press TRUE if both = RED, otherwise press FALSE.\n" + this.feedbackInstruction + this.startInstruction;
                onCreateCondition();
                break;

            case R.id.action_compare_TextSound:
                this.condName = "compare_TextSound";
                this.condTask = "\n• Task 5: compare TEXT & SOUND. Press TRUE if they match, otherwise press FALSE.\n" + this.feedbackInstruction + this.startInstruction;
                onCreateCondition();
                break;

            case R.id.action_match_TextSound:
                this.condName = "match_TextSound";
                this.condTask = "\n• Task 6: both, TEXT & SOUND should mean RED. Press TRUE if both = RED, otherwise press FALSE.\n" + this.feedbackInstruction + this.startInstruction;
                onCreateCondition();
                break;

            case R.id.action_RT:
                this.condName = "RT";
                this.condTask = "\n• Task 7: reaction time. Press TRUE as soon as possible at any stimulus onset.\n" + this.startInstruction;
                onCreateCondition();
                break;

        }

        // Runs for any menu item, including ones not handled above, which leave condName
        // unchanged.
        Toast.makeText(this, this.condName, Toast.LENGTH_LONG).show();

        return super.onOptionsItemSelected(item);
    }

    public void onButtonTopRight(final View v) {

        System.out.println(String.valueOf(visible));

        switch(visible) {
            case 0:
                System.out.println("case 0");

                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                visible = 1;

                break;

            case 1:
                System.out.println("case 1");

                // SYSTEM_UI_FLAG_VISIBLE is zero, so it clears every flag set in case 0.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                visible = 0;

                break;
        }
    }

    public void onButtonTapLeft(final View v) {

        // The order matters: responseCorrectIncorrect reads the stimulusCorrect and randomDelay
        // that checkStimulusCorrect has just set.
        buttonCorrect = true;
        checkStimulusCorrect(v);
        responseCorrectIncorrect(v);

    }

    public void onButtonTapRight(final View v) {
        buttonCorrect = false;
        checkStimulusCorrect(v);
        responseCorrectIncorrect(v);

    }

    public void checkStimulusCorrect(final View v) {

        // Reset first, so that only the RT branch can leave a nonzero delay.
        randomDelay = 0;

        // At most one test matches, since the names differ; an unknown condName leaves
        // stimulusCorrect as it was.
        if (condName.equals("compare_ColorText")) {stimulusCorrect = qt.equals(qc);}
        if (condName.equals("compare_ColorSound")) {stimulusCorrect = qs.equals(qc);}
        if (condName.equals("compare_TextSound")) {stimulusCorrect= qs.equals(qt);}
        if (condName.equals("match_ColorText")) {stimulusCorrect = qt.equals("red") && qc.equals("red");}
        if (condName.equals("match_ColorSound")) {stimulusCorrect = qs.equals("red") && qc.equals("red");}
        if (condName.equals("match_TextSound")) {stimulusCorrect = qs.equals("red") && qt.equals("red");}
        // In RT every stimulus counts as matching, and the pause after a correct tap gets 0 to
        // 3999 ms more.
        if (condName.equals("RT")) {stimulusCorrect="red".equals("red"); randomDelay=new Random().nextInt(4000);}

    }



    public void responseCorrectIncorrect(final View v) {

        // Counts stimulus truth, not answer accuracy; for example, two matching stimuli and then
        // one non-matching stimulus leave the counter at 1.
        if (stimulusCorrect) {
            stimCorrectCounter++;
        } else  {
            stimCorrectCounter--;
        }

        // split outcomes into correct and incorrect
        if (stimulusCorrect == buttonCorrect) {
            responseCorrect(v);
        }
        else
        {
            responseIncorrect(v);
        }

    }

    public void responseCorrect(final View v) {

        // Both buttons stop taking taps until the timer in nextStimulus makes them clickable
        // again.
        View rl = findViewById(R.id.myRectangleViewLeft);
        rl.setClickable(false);
        View rr = findViewById(R.id.myRectangleViewRight);
        rr.setClickable(false);

        TextView tv = findViewById (R.id.mainString);
        tv.setVisibility(View.INVISIBLE);

        // include the randomDelay when checking on Correct stimulus (condName RT)
        cTimer = new CountDownTimer(randomDelay+500, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                nextStimulus(v);
            }
        }.start();

    }

    public void responseIncorrect(final View v) {

        // The labels turn white for the feedback period, and nextStimulus's reveal timer sets them
        // back to black.
        TextView ru = findViewById(R.id.myTopRight);
        ru.setTextColor(Color.WHITE);

        TextView rl = findViewById (R.id.myRectangleViewLeft);
        rl.setClickable(false);
        rl.setTextColor(Color.WHITE);

        TextView rr = findViewById (R.id.myRectangleViewRight);
        rr.setClickable(false);
        rr.setTextColor(Color.WHITE);

        TextView te = findViewById(R.id.errorString);
        te.setText("ERROR >> \n" + this.condTask + "\n\n");
        te.setTextColor(Color.WHITE);

        // On a wrong answer the stimulus stays on screen for 4000 ms, is then hidden, and the next
        // one follows 500 ms later, 4.5 s in all.
        cTimer = new CountDownTimer(4000, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                TextView tv = findViewById (R.id.mainString);
                tv.setVisibility(View.INVISIBLE);
                // Assigning the inner timer to cTimer lets onDestroy and onCreateCondition cancel
                // this second step too.
                cTimer = new CountDownTimer(500, 100) {
                    public void onTick(long millisUntilFinished) {}
                    public void onFinish() {nextStimulus(v);} }.start();}
        }.start();

    }

    public void nextStimulus(final View v) {

        TextView te = findViewById(R.id.errorString);
        // Undoes the white error text set by responseIncorrect.
        te.setTextColor(Color.BLACK);

        Resources res = getResources();
        myString = res.getStringArray(R.array.RGBY);
        myStringColor = res.getStringArray(R.array.RGBY_color);

        System.out.println("stimCorrectCounter " + stimCorrectCounter);

        // The loop runs at most |stimCorrectCounter|+1 times and stops early at a stimulus whose
        // truth goes against the counter's sign. With a counter of 2 it makes up to 3 draws,
        // keeping the first non-matching one, or the third draw if all three match. With a counter
        // of 0 it makes exactly one draw.
        for (int loopValue = 0; loopValue <= Math.abs(stimCorrectCounter); loopValue++) {

            qt = myString[rgenerator.nextInt(myString.length)];
            qc = myStringColor[rgenerator.nextInt(myStringColor.length)];

            // Gives 1 to 4, which maps onto the four sound names.
            int randInt = new Random().nextInt(4) + 1;

            switch (randInt) {
                case 1:
                    qs = "red";
                    break;
                case 2:
                    qs = "green";
                    break;
                case 3:
                    qs = "blue";
                    break;
                case 4:
                    qs = "yellow";
                    break;
            }

            // Sets the stimulusCorrect that the break test below reads; in RT it is always true.
            checkStimulusCorrect(v);

            // A negative counter looks for a matching stimulus, and zero or a positive counter
            // looks for a non-matching one.
            if(stimulusCorrect == stimCorrectCounter < 0) {
                break;
            }
            // This is reached only when |stimCorrectCounter| is at least 16, after 17 draws; the
            // counter is then set to 15 even if it was negative.
            if (loopValue > 15)
            {
                stimCorrectCounter = 15;
                break;
            }

        }

        // The first letter of qs picks the player, and the sound starts 100 ms before the text
        // appears.
        switch(qs.charAt(0)) {
            case 'r':
                mpRed.start();
                break;
            case 'g':
                mpGreen.start();
                break;
            case 'b':
                mpBlue.start();
                break;
            case 'y':
                mpYellow.start();
                break;
        }

        // Once 100 ms have passed, this shows the new word in its color and makes both buttons
        // clickable again, which ends the locked period.
        cTimer = new CountDownTimer(100, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                TextView tv = findViewById(R.id.mainString);
                tv.setText(qt);
                tv.setTextColor(Color.parseColor(qc));
                tv.setVisibility(View.VISIBLE);

                TextView ru = findViewById (R.id.myTopRight);
                ru.setTextColor(Color.BLACK);

                TextView rl = findViewById (R.id.myRectangleViewLeft);
                rl.setClickable(true);
                rl.setTextColor(Color.BLACK);

                TextView rr = findViewById (R.id.myRectangleViewRight);
                rr.setClickable(true);
                rr.setTextColor(Color.BLACK);

            }
        }.start();




    }

}
