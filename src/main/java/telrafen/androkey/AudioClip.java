/*
 * Plays one sound resource through its own single-stream SoundPool at full volume, once per play,
 * until release frees the pool.
 */
package telrafen.androkey;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class AudioClip {
    SoundPool pool;
    int sound;

    public AudioClip(Context ctx, int resId) {
        pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        sound = pool.load(ctx, resId, 1);
    }

    public void play() {
        pool.play(sound, 1, 1, 1, 0, 1);
    }

    public void release() {
        pool.release();
    }
}
