/*
 * Loads the effects into a SoundPool and plays music through a single MediaPlayer. init must run
 * first; before it, start and play do nothing. A sound id of 0 means missing throughout, and
 * arrays are indexed by sound number, with slot 0 unused. Only one music track exists at a time,
 * tracked by musicId. Effect stream ids are kept so they can be stopped later.
 */
package Leo.MA2.V9HPCU;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Game sounds res/raw/sound1..sound15: 1-13 are one-shot effects (start), 14 (menu) and 15
 * (fight) are looping music (play). Raw ids are looked up by name so a missing file is skipped.
 */
public final class SoundPlayer {

    private static final int COUNT = 15;
    private static final int FIRST_MUSIC = 14;

    private static Context context;
    private static SoundPool pool;
    private static int[] rawIds = new int[COUNT + 1];
    private static int[] soundIds = new int[COUNT + 1];
    private static int[] streamIds = new int[COUNT + 1];
    private static MediaPlayer music;
    private static int musicId;

    private static int getRawId(String name) {
        try {
            // Looks the id up by reflection on the app's R.raw class; any failure, such as a
            // missing field, yields 0, which the callers treat as absent.
            return Class.forName("Leo.MA2.V9HPCU.R$raw").getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void init(Context ctx) {
        context = ctx;
        // At most 8 effect streams play at once; music ids are not loaded here, since MediaPlayer
        // plays them.
        pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        for (int i = 1; i <= COUNT; i++) {
            rawIds[i] = getRawId("sound" + i);
            if (i < FIRST_MUSIC && rawIds[i] != 0) {
                soundIds[i] = pool.load(ctx, rawIds[i], 1);
            }
        }
    }

    /** Plays effect id (1-13) once. */
    public static void start(int id) {
        if (pool != null && id > 0 && id < FIRST_MUSIC && soundIds[id] != 0) {
            // Only the latest stream of each effect is remembered, so a repeat replaces the stored
            // id and the earlier play can no longer be stopped.
            streamIds[id] = pool.play(soundIds[id], 1f, 1f, 1, 0, 1f);
        }
    }

    /** Starts music id (14 or 15) looping, in place of any music already playing. */
    public static void play(int id) {
        // Asking again for the track already playing keeps it running instead of restarting it
        // from the beginning.
        if (musicId == id && music != null) {
            return;
        }
        stopMusic();
        if (context == null || id < FIRST_MUSIC || id > COUNT || rawIds[id] == 0) {
            return;
        }
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared, and the null
            // check below handles that along with a thrown error.
            music = MediaPlayer.create(context, rawIds[id]);
        } catch (RuntimeException e) {
            music = null;
        }
        if (music != null) {
            music.setLooping(true);
            music.start();
            musicId = id;
        }
    }

    private static void stopMusic() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
        musicId = 0;
    }

    /** Stops the music and every effect. */
    public static void stop() {
        stopMusic();
        if (pool != null) {
            for (int i = 1; i < FIRST_MUSIC; i++) {
                if (streamIds[i] != 0) {
                    pool.stop(streamIds[i]);
                    streamIds[i] = 0;
                }
            }
        }
    }

    /** Stops one sound: the music if it is id, otherwise effect id. */
    public static void stop(int id) {
        // With no music playing, musicId is 0, so stop(0) only runs stopMusic, which does nothing.
        if (id == musicId) {
            stopMusic();
        } else if (pool != null && id > 0 && id < FIRST_MUSIC && streamIds[id] != 0) {
            pool.stop(streamIds[id]);
            streamIds[id] = 0;
        }
    }
}
