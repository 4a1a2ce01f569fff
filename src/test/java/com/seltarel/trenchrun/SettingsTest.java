/*
 * Tests of the preferences activity opened from a running scene. They check that each list
 * preference offers its resource values, that a cockpit picked in the image list is stored and
 * drawn, and that the sound file dialog lists folders, navigates and stores a chosen file.
 * openSettings keeps both the scene and the settings activity, so a choice made in settings shows
 * in the scene's next frame or tap. startIn sets the dialog's static starting folder through
 * reflection before the dialog opens.
 */
package com.seltarel.trenchrun;

import static com.seltarel.trenchrun.Scene.draws;
import static com.seltarel.trenchrun.Scene.field;
import static com.seltarel.trenchrun.Scene.frames;
import static com.seltarel.trenchrun.Scene.prefs;
import static com.seltarel.trenchrun.Scene.set;
import static com.seltarel.trenchrun.Scene.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.seltarel.trenchrun.host.HostGLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MyActivity mScene;
    private MyPreferencesActivity mSettings;

    @Before
    public void setUp() {
        HostGLES20.reset();
        set(R.string.enemy_fire_enabled_key, false);
    }

    /** Opens the settings as a user does: a long press of Back in the running scene. */
    private void openSettings() {
        mScene = Robolectric.buildActivity(MyActivity.class).setup().get();
        frames(1);
        mScene.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The settings activity is built from the intent the scene started, so it starts as the
        // scene asked.
        mSettings = Robolectric.buildActivity(MyPreferencesActivity.class,
                shadowOf(mScene).getNextStartedActivity()).setup().get();
    }

    private Preference preference(int keyId) {
        return mSettings.findPreference(mSettings.getString(keyId));
    }

    private static void startIn(File folder) throws Exception {
        // mCurrentPath is static, so it is set on null, holds for every dialog opened afterwards
        // and stays set past the end of the test.
        final Field path = SoundFileDialog.class.getDeclaredField("mCurrentPath");
        path.setAccessible(true);
        path.set(null, folder);
    }

    @Test
    public void theSettingsShowEveryPreference() {
        openSettings();
        // Each pair is a list preference's key and the array its entry values must match; the
        // enemy fire colour shares the laserbeam colour values.
        final int[][] lists = {
                {R.string.performance_key, R.array.performance_values},
                {R.string.speed_key, R.array.speed_values},
                {R.string.camera_behavior_key, R.array.camera_behavior_values},
                {R.string.cockpit_key, R.array.cockpit_values},
                {R.string.laserbeam_color_key, R.array.laserbeam_color_values},
                {R.string.laserbeam_pattern_key, R.array.laserbeam_pattern_values},
                {R.string.laserbeam_sound_key, R.array.laserbeam_sound_values},
                {R.string.enemy_fire_color_key, R.array.laserbeam_color_values},
                {R.string.enemy_fire_pattern_key, R.array.enemy_fire_pattern_values},
        };
        for (int[] list : lists) {
            assertArrayEquals(mSettings.getResources().getStringArray(list[1]),
                    ((ListPreference) preference(list[0])).getEntryValues());
        }
        // The cast above already shows the cockpit is a ListPreference; here its own type is
        // checked as well.
        assertTrue(preference(R.string.cockpit_key) instanceof MyImageListPreference);
        for (int key : new int[]{R.string.laserbeam_enabled_key, R.string.enemy_fire_enabled_key,
                R.string.easy_preferences_key, R.string.laserbeam_sound_select_key}) {
            assertNotNull(preference(key));
        }
    }

    @Test
    public void aCockpitChosenInTheImageListIsStoredAndDrawnInTheNextFrame() {
        openSettings();
        final Preference cockpit = preference(R.string.cockpit_key);
        cockpit.performClick(mSettings.getPreferenceScreen());
        // Row 1 holds the value x, which lands in the default preferences at once.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("x", prefs().getString(mSettings.getString(R.string.cockpit_key), null));

        // The scene, still running underneath, draws the chosen cockpit in its next frame.
        frames(1);
        assertEquals(1, draws("u_TextureRgb").size());
        assertTrue(draws("u_TextureRgb").get(0).textures[0] != 0);

        // opened again, the chosen row shows its highlight over its picture
        cockpit.performClick(mSettings.getPreferenceScreen());
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final ListAdapter rows = dialog.getListView().getAdapter();
        // Four rows, each with a background; only row 1, chosen above, has a drawable.
        assertEquals(4, rows.getCount());
        for (int row = 0; row < 4; ++row) {
            final ImageView image = (ImageView) rows.getView(row, null, dialog.getListView())
                    .findViewById(R.id.list_preference_item_image);
            assertNotNull(image.getBackground());
            assertEquals(row == 1, image.getDrawable() != null);
        }
    }

    @Test
    public void aSoundFileChosenIsStoredAndPlaysOnATap() throws Exception {
        final File folder = Files.createTempDirectory("sounds").toFile();
        final File sound = new File(folder, "laser.wav");
        Files.write(sound.toPath(), new byte[]{1});
        startIn(folder);
        openSettings();
        preference(R.string.laserbeam_sound_select_key).performClick(mSettings.getPreferenceScreen());
        final ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picks the row by its text, so the test does not depend on where the file sorts.
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf("laser.wav"));
        // Choosing a file stores its absolute path and switches the sound setting to custom.
        assertEquals(sound.getAbsolutePath(),
                prefs().getString(mSettings.getString(R.string.laserbeam_sound_filename_key), null));
        assertEquals("custom", prefs().getString(mSettings.getString(R.string.laserbeam_sound_key), null));

        final long now = SystemClock.uptimeMillis();
        mScene.onTouchEvent(touch(now, now, MotionEvent.ACTION_DOWN, 540, 960));
        mScene.onTouchEvent(touch(now, now + 40, MotionEvent.ACTION_UP, 540, 960));
        frames(1);
        final SoundPool pool = (SoundPool) field(mScene, "mRendererHandler", "mSoundPlayer", "mSoundPool", "mSoundPool");
        // The tap in the scene plays the chosen path; the temp folder is absolute, so getPath and
        // getAbsolutePath name the same file.
        assertTrue(((ShadowSoundPool) shadowOf(pool)).wasPathPlayed(sound.getPath()));
    }

    @Test
    public void theSoundFileListShowsFoldersAndAudioFilesSorted() throws Exception {
        final File folder = Files.createTempDirectory("music").toFile();
        for (String name : new String[]{"d.ogg", "b.WAV", "notes.txt", "c.flac", "a.mp3"}) {
            Files.write(new File(folder, name).toPath(), new byte[]{1});
        }
        new File(folder, "sub").mkdir();
        startIn(folder);
        openSettings();
        preference(R.string.laserbeam_sound_select_key).performClick(mSettings.getPreferenceScreen());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // notes.txt is left out while b.WAV is kept, so the extension test ignores case. ".."
        // comes first and the rest follow in name order.
        assertEquals(Arrays.asList("..", "a.mp3", "b.WAV", "c.flac", "d.ogg", "sub"),
                Arrays.asList(dialog.getItems()));

        // a folder opens in its place, and ".." goes back up
        dialog.clickOnItem(5);
        dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList(".."), Arrays.asList(dialog.getItems()));
        dialog.clickOnItem(0);
        assertEquals(6, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

        // the root has no parent to go up to
        startIn(new File("/"));
        preference(R.string.laserbeam_sound_select_key).performClick(mSettings.getPreferenceScreen());
        assertTrue(!Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains(".."));
        // Browsing folders alone stores no file name.
        assertNull(prefs().getString(mSettings.getString(R.string.laserbeam_sound_filename_key), null));
    }
}
