/*
 * Plays the table's sounds through one shared SoundPool, and all of its state is static.
 * initSounds must run first to store the context and create the pool. loadSounds then maps indices
 * 1 to 8 to loaded sample ids, and playSound plays one at the music stream's current volume.
 */
package ns.bet.online.TexasHoldem;

import java.util.HashMap;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import ns.bet.online.R;

/**
 * The table's sounds: 1 check, 2 call, 3 fold, 4 chips (raise), 5 winner, 6 deal (new hand),
 * 7 first board card, 8 turn and river card.
 */
public class SoundManager {
	static SoundManager instance;
	static SoundPool soundPool;
	static HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	static Context context;

	public static synchronized SoundManager getInstance() {
		if (instance == null)
			instance = new SoundManager();
		return instance;
	}

	public static void initSounds(Context theContext) {
		context = theContext;
		if (soundPool == null)
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public static void loadSounds() {
		int[] clips = { R.raw.check, R.raw.call, R.raw.fold, R.raw.chips, R.raw.winner, R.raw.deal, R.raw.deal1, R.raw.card };
		// The map key is the array position plus 1. Keys already present are skipped, so repeated
		// calls do not load the clips again.
		for (int i = 0; i < clips.length; i++)
			if (!soundPoolMap.containsKey(i + 1))
				soundPoolMap.put(i + 1, soundPool.load(context, clips[i], 1));
	}

	public static void playSound(int index, float speed) {
		Integer id = soundPoolMap.get(index);
		// If the pool is missing or the index was never loaded, the call returns silently.
		if (soundPool == null || id == null)
			return;
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume is the current level over the maximum, e.g. 6 of 15 gives 0.4, applied to both
		// channels.
		float volume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(id, volume, volume, 1, 0, speed);
	}
}
