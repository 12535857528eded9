/*
 * Plays the game's four sounds through one SoundPool: 1 the rolling ball, 2 the next line,
 * 3 success and 4 a miss, loaded from res/raw. Each play keeps its stream under its index, so
 * stopSound stops the last stream of that sound. GameView's constructor calls initSounds and
 * loadSounds, and cleanup releases the pool when the game pauses.
 */
package com.gartaro.android.dropball2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	static SoundPool mSoundPool;
	static AudioManager mAudioManager;
	static Context mContext;
	static int[] mSounds = new int[5];
	static int[] mStreams = new int[5];

	static public void initSounds(Context context){
		mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	static public void loadSounds(){
		mSounds[1] = mSoundPool.load(mContext, R.raw.roll, 1);
		mSounds[2] = mSoundPool.load(mContext, R.raw.next, 1);
		mSounds[3] = mSoundPool.load(mContext, R.raw.success, 1);
		mSounds[4] = mSoundPool.load(mContext, R.raw.miss, 1);
	}
	static public void playSound(int index, float speed){
		playSound(index, speed, 0);
	}
	static public void playSound(int index, float speed, int loop){
		float volume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mStreams[index] = mSoundPool.play(mSounds[index], volume, volume, 1, loop, speed);
	}
	static public void stopSound(int index){
		mSoundPool.stop(mStreams[index]);
	}
	static public void cleanup(){
		mSoundPool.release();
	}
}
