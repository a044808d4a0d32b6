/*
 * Checks that each raw clip is played by resource id through the SoundPool held inside
 * SoundPoolPlayer, and that playing after release throws.
 */
package com.gmail.ndrwmlnk.IMSI;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolPlayerTest {

    @Test
    public void playsEachClipByResourceIdUntilReleased() throws Exception {
        SoundPoolPlayer player = new SoundPoolPlayer(RuntimeEnvironment.getApplication());
        // The pool is read from the private field mShortPlayer by reflection, so renaming that
        // field breaks this test.
        Field pool = SoundPoolPlayer.class.getDeclaredField("mShortPlayer");
        pool.setAccessible(true);
        ShadowSoundPool shadow = shadowOf((SoundPool) pool.get(player));

        for (int clip : new int[] {R.raw.red, R.raw.green, R.raw.blue, R.raw.yellow, R.raw.buttonsnd}) {
            // Each clip must be unplayed before its own call, so every call is checked on its own.
            assertFalse(shadow.wasResourcePlayed(clip));
            player.playShortResource(clip);
            assertTrue(shadow.wasResourcePlayed(clip));
        }

        player.release();
        // After release, playing a clip is expected to throw NullPointerException.
        assertThrows(NullPointerException.class, () -> player.playShortResource(R.raw.red));
    }
}
