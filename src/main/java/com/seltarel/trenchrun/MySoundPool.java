package com.seltarel.trenchrun;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Wraps a SoundPool on the music stream. It tracks loaded sample IDs for bulk unloading and keeps
 * the most recent stream IDs in a ring, so volume changes and stops can reach them.
 */
public class MySoundPool
{

	//********************************************************************************************************************
	// Interfaces
	//********************************************************************************************************************
	public interface OnLoadCompleteListener
	{
		/**
		 * Callback to alert interested classes that a sound has finished loading.
		 *
		 * @param successful Whether the sound was loaded successfully.
		 * @param resourceId The resource ID of the loaded sound.
		 */
		void onLoadComplete(boolean successful, int resourceId);
	}

	//********************************************************************************************************************
	// Class Constants
	//********************************************************************************************************************
	public static final int ID_INVALID = -1; // invalid resource ID
	private static final String TAG = MySoundPool.class.getSimpleName(); // class tag constant for logging

	//********************************************************************************************************************
	// Instance Variables
	//********************************************************************************************************************
	private OnLoadCompleteListener mOnLoadCompleteListener; // callback function for when a sound load completes
	/**
	 * Reset only by stopAll. Taken modulo mStreamCount, it picks the ring slot for the next play.
	 */
	private int mPlayedCount; // the number of times sounds have been played since last stop all call
	private ArrayList<Integer> mResourceIds; // the resource IDs for all loaded sounds
	private int mStreamCount; // the number of streams to allow for this sound pool
	private SoundPool mSoundPool; // the sound pool for all sound resources
	/**
	 * A ring buffer. With mStreamCount 4, the sixth play (mPlayedCount 5) overwrites slot 1, so
	 * only the four most recent streams are tracked.
	 */
	private int[] mStreamIds; // the stream IDs for all played sounds

	//********************************************************************************************************************
	// Constructor
	//********************************************************************************************************************
	/**
	 * Creates a {@link SoundPool} on the music stream.
	 *
	 * @param streamCount The number of streams to allow for this sound pool.
	 */
	public MySoundPool(final int streamCount)
	{
		// initialize instance variables
		mResourceIds = new ArrayList<Integer>();
		// Must be positive, since it sizes both the SoundPool and the stream ring and is the
		// divisor in play.
		mStreamCount = streamCount;

		// create the new sound pool
		mSoundPool = new SoundPool(mStreamCount, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(final SoundPool pool, final int sampleId, final int status)
			{
				if (mOnLoadCompleteListener != null)
				{
					// SoundPool reports status 0 for success. The ID passed on is the same one
					// load returned.
					mOnLoadCompleteListener.onLoadComplete(status == 0, sampleId);
				}
			}
		});

		// create the stream id array
		mStreamIds = new int[mStreamCount];
	}

	//********************************************************************************************************************
	// Loading Methods
	//********************************************************************************************************************
	/**
	 * Loads the sound from the absolute path specified.
	 *
	 * @param path The absolute path to load the sound from.
	 * @return The resource ID of the loaded sound or {@value #ID_INVALID} if the load failed.
	 */
	public int loadAbsolutePath(final String path)
	{
		// attempt to load the sound
		final File soundFile = new File(path);
		int resourceId = ID_INVALID;
		// A missing, non-file or unreadable path returns ID_INVALID without touching the pool.
		if (soundFile.exists() && soundFile.isFile() && soundFile.canRead())
		{
			// Loading is asynchronous. The ID is valid at once, but a play issued before the
			// load-complete callback reports success may not sound.
			resourceId = mSoundPool.load(soundFile.getPath(), 1);
			mResourceIds.add(resourceId);
		}

		// return the resource ID, if any
		return (resourceId);
	}

	/**
	 * Loads the sound from the asset path specified.
	 *
	 * @param context The Context whose assets to load from.
	 * @param path The asset path to load the sound from.
	 * @return The resource ID of the loaded sound or {@value #ID_INVALID} if the load failed.
	 */
	public int loadAssetPath(final Context context, final String path)
	{
		int resourceId = ID_INVALID;

		// attempt to load the asset and store the result
		if (path != null)
		{
			try
			{
				// Paths are relative to the sounds folder in the assets. A null path, or any
				// failure to open it, returns ID_INVALID.
				final AssetFileDescriptor descriptor = context.getAssets().openFd("sounds/" + path);
				resourceId = mSoundPool.load(descriptor, 1);
				mResourceIds.add(resourceId);
				descriptor.close();
			} catch (final Exception ex)
			{
				Log.e(TAG, "Error loading sound");
			}
		}

		// return the resource ID, if any
		return (resourceId);
	}

	//********************************************************************************************************************
	// Instance Methods
	//********************************************************************************************************************
	/**
	 * Clean up and cut our ties to information from the past.
	 */
	public void onDestroy()
	{
		stopAll();
		unloadAll();
		// Stopping and unloading come before release. After this mSoundPool is null, so no other
		// method may be called.
		mSoundPool.release();
		mSoundPool = null;
	}

	/**
	 * Pause any and all processing while the app is inactive.
	 */
	public void onPause()
	{
		mSoundPool.autoPause();
	}

	/**
	 * Resume processing that was paused while the app was inactive.
	 */
	public void onResume()
	{
		mSoundPool.autoResume();
	}

	/**
	 * Plays a sound from the sound pool.
	 *
	 * @param sound The sound resource ID to play.
	 * @param volume The volume to play the sound at.
	 */
	public void play(final int sound, final float volume)
	{
		// only try to play the sound if it was successfully loaded
		if (sound != ID_INVALID)
		{
			// play the sound and save the stream ID
			mStreamIds[mPlayedCount % mStreamCount] = mSoundPool
				.play(sound, volume, volume, 1, 0, 1);

			// update the played count
			mPlayedCount++;
		}
	}

	/**
	 * Sets the callback function for when a sound load has completed.
	 *
	 * @param listener The new callback function for when a sound load has completed.
	 */
	public void setOnLoadCompleteListener(final OnLoadCompleteListener listener)
	{
		// store our new completion listener
		mOnLoadCompleteListener = listener;
	}

	/**
	 * Sets the volume of all currently playing sounds.
	 *
	 * @param volume The new volume of all currently playing sounds.
	 */
	public void setVolume(final float volume)
	{
		// change the volume of all currently playing sounds
		for (int i = 0; i < Math.min(mPlayedCount, mStreamCount); i++)
		{
			// Only slots written since the last stopAll are visited. A stream that has already
			// ended is ignored by SoundPool.
			mSoundPool.setVolume(mStreamIds[i], volume, volume);
		}
	}

	/**
	 * Stops all currently playing sounds.
	 */
	public void stopAll()
	{
		// stop all currently playing sounds
		for (int i = 0; i < Math.min(mPlayedCount, mStreamCount); i++)
		{
			mSoundPool.stop(mStreamIds[i]);
		}
		// Resets the ring, so later plays start again at slot 0.
		mPlayedCount = 0;
	}

	/**
	 * Unloads the specified sound from the sound pool.
	 *
	 * @param resourceId The resource ID of the sound to unload.
	 */
	public void unload(final int resourceId)
	{
		// find the sound to unload
		for (final Integer loadedResourceId : mResourceIds)
		{
			// The Integer is unboxed, so this compares by value. remove gets the Integer object,
			// so it removes that value rather than an index. Breaking right away means the loop
			// never continues over the modified list.
			if (loadedResourceId == resourceId)
			{
				// forget the sound's resource ID
				mResourceIds.remove(loadedResourceId);
				break;
			}
		}

		// unload the sound from the pool
		mSoundPool.unload(resourceId);
	}

	/**
	 * Unloads all sounds from the sound pool.
	 */
	public void unloadAll()
	{
		// unload every sound we know about
		for (final Integer resourceId : mResourceIds)
		{
			mSoundPool.unload(resourceId);
		}
		// Clearing after the loop, not during it, keeps the iteration valid.
		mResourceIds.clear();
	}

}
