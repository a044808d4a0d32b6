/*
 * Preloads the four color-name sounds and the button sound into one SoundPool and plays them by
 * raw resource ID. The constructor fills a map from resource ID to the pool's sound ID,
 * playShortResource looks up and plays that ID, and release frees the pool, after which the object
 * cannot play.
 */
package com.gmail.ndrwmlnk.IMSI;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayer {

    // ==========================================================================
    // Private Members
    // ==========================================================================

    private SoundPool mShortPlayer = null;
    private HashMap mSounds = new HashMap();
    private int soundID;


    // ==========================================================================
    // Constructor
    // ==========================================================================

    public SoundPoolPlayer(Context pContext)
    {
        // At most four sounds from this pool play at the same time.
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        for (int piResource : new int[] {R.raw.red, R.raw.green, R.raw.blue, R.raw.yellow, R.raw.buttonsnd}) {
            soundID = this.mShortPlayer.load(pContext, piResource, 1);
            this.mSounds.put(piResource, soundID);
        }
    }

    // ==========================================================================
    // Public
    // ==========================================================================

    // Play a given resource.
    public void playShortResource(int piResource) {
        // A resource ID other than the five loaded ones yields null here, and unboxing it throws
        // NullPointerException.
        int iSoundId = (Integer) this.mSounds.get(piResource);
        this.mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }

    // Cleanup
    public void release() {

        this.mShortPlayer.release();
        this.mShortPlayer = null;
    }

}
