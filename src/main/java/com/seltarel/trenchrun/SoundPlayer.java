/*
 * Plays a laser-beam sound effect on taps, using the sound chosen in shared preferences.
 * setPreferences unloads any previously loaded sound, maps the stored preference string to a
 * LaserBeamSound, loads either a bundled asset or an absolute file path into a MySoundPool, and
 * records the enabled flag. onTap then plays the stored id when the flag is set. onPause, onResume
 * and onDestroy forward to the pool, and onDestroy also clears the pool and context references.
 */
package com.seltarel.trenchrun;

import android.content.Context;
import android.content.SharedPreferences;

public class SoundPlayer {
    /**
     * Each constant pairs the string stored in preferences with an asset filename; NONE and CUSTOM
     * carry no filename because NONE loads nothing and CUSTOM reads its path from a separate
     * preference.
     */
    public enum LaserBeamSound {
        NONE("none", null),
        PEW("pew", "laserbeam_pew.wav"),
        X("x", "laserbeam_x.wav"),
        TIE("tie", "laserbeam_tie.wav"),
        BLASTER("blaster", "laserbeam_blaster.wav"),
        CANNON("cannon", "laserbeam_cannon.wav"),
        PISTOL("pistol", "laserbeam_pistol.wav"),
        PHASER("phaser", "laserbeam_phaser.wav"),
        CUSTOM("custom", null);

        /**
         * Linear search on the preference string; an unknown or null value matches no constant and
         * falls back to NONE.
         */
        public static LaserBeamSound getSound(String preferenceValue) {
            for (LaserBeamSound sound : LaserBeamSound.values()) {
                if (sound.mPreferenceValue.equals(preferenceValue)) {
                    return sound;
                }
            }

            return NONE;
        }

        private final String mPreferenceValue;
        private final String mResourceFilename;

        private LaserBeamSound(String preferenceValue, String resourceFilename) {
            mPreferenceValue = preferenceValue;
            mResourceFilename = resourceFilename;
        }

        public String getResourceFilename() {
            return mResourceFilename;
        }
    }


    private Context mContext;
    private MySoundPool mSoundPool;
    private boolean mLaserBeamEnabled;
    private int mLaserBeamSoundId;


    public SoundPlayer(Context context) {
        mContext = context;
        mSoundPool = new MySoundPool(1);
        // ID_INVALID means no sound is loaded. setPreferences checks for it before unloading.
        mLaserBeamSoundId = MySoundPool.ID_INVALID;
    }

    public void onDestroy() {
        mSoundPool.onDestroy();
        mSoundPool = null;
        mContext = null;
    }

    public void onPause() {
        mSoundPool.onPause();
    }

    public void onResume() {
        mSoundPool.onResume();
    }

    public void onTap(int screenX, int screenY) {
        if (mLaserBeamEnabled) {
            // Plays at full volume; the tap coordinates are not used.
            mSoundPool.play(mLaserBeamSoundId, 1.0f);
        }
    }

    /**
     * Synchronized so two calls cannot interleave their unload and load steps on the shared sound
     * id.
     */
    public synchronized void setPreferences(SharedPreferences prefs) {
        // Unloading first keeps a previously chosen sound from staying in the pool when the choice
        // changes.
        if (mLaserBeamSoundId != MySoundPool.ID_INVALID) {
            mSoundPool.unload(mLaserBeamSoundId);
            mLaserBeamSoundId = MySoundPool.ID_INVALID;
        }

        final LaserBeamSound sound = LaserBeamSound.getSound(prefs.getString(
                mContext.getString(R.string.laserbeam_sound_key),
                mContext.getString(R.string.laserbeam_sound_default)));

        switch (sound) {
            case NONE:
                break;

            case CUSTOM:
                // An empty string is used when no custom filename has been saved.
                final String filename = prefs.getString(
                        mContext.getString(R.string.laserbeam_sound_filename_key), "");
                mLaserBeamSoundId = mSoundPool.loadAbsolutePath(filename);
                break;

            default:
                // Reached by the seven constants that name an asset file, PEW through PHASER.
                mLaserBeamSoundId = mSoundPool.loadAssetPath(mContext, sound.getResourceFilename());
                break;
        }

        // The enabled flag is read separately from the sound choice. With NONE chosen, tapping
        // plays ID_INVALID.
        mLaserBeamEnabled = prefs.getBoolean(
            mContext.getString(R.string.laserbeam_enabled_key),
            mContext.getString(R.string.laserbeam_enabled_default).equals("true"));
    }
}
