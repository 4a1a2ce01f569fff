/*
 * Builds the settings screen from R.xml.preferences, gives the cockpit list its row images and
 * highlight, and opens a SoundFileDialog when the laser sound selection entry is tapped. The
 * dialog reports back through soundFileSelected, which stores the file's absolute path and
 * switches the laser sound list to the custom value. The activity makes one dialog and releases it
 * in onDestroy.
 */
package com.seltarel.trenchrun;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Shows every setting of the scene on the default shared preferences, where the running scene
 * reads them.
 */
public class MyPreferencesActivity extends PreferenceActivity implements SoundFileDialog.SoundFileSelectedListener {

    private SoundFileDialog mSoundFileDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // Each cockpit row shows its picture, and the chosen one its highlight.
        final MyImageListPreference cockpitPreference =
                (MyImageListPreference) findPreference(getString(R.string.cockpit_key));
        // The cast needs the cockpit key to be declared as a MyImageListPreference in the XML; any
        // other type throws ClassCastException here.
        cockpitPreference.setImageDrawables(R.array.cockpit_drawables);
        cockpitPreference.setHighlightDrawable(R.drawable.cockpit_preview_highlight);

        mSoundFileDialog = new SoundFileDialog(this, this);
        findPreference(getString(R.string.laserbeam_sound_select_key)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        mSoundFileDialog.show();
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The dialog is released before the activity's own teardown, and the reference is dropped
        // afterwards.
        mSoundFileDialog.onDestroy();
        mSoundFileDialog = null;
        super.onDestroy();
    }

    /**
     * The file is stored before the sound is set to custom (SoundPlayer.LaserBeamSound.CUSTOM), so
     * the sound player finds it.
     */
    @Override
    public void soundFileSelected(File file) {
        // apply updates the in-memory preferences at once and writes to disk later, so the path
        // can be read before setValue below notifies listeners.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.laserbeam_sound_filename_key), file.getAbsolutePath())
                .apply();
        ((ListPreference) findPreference(getString(R.string.laserbeam_sound_key)))
                .setValue("custom");
    }
}
