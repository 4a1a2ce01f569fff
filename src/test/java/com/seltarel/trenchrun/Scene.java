/*
 * Static helpers the tests share. set commits a setting to the app's default preferences, and
 * frames draws frames on the latest surface view after clearing the recorded draws. draws and
 * beams then filter what that last frame drew by the uniforms it set. surface follows
 * HostGLSurfaceView.latest(), so building a new activity or service moves every helper onto its
 * surface, and field reaches private state along a chain of field names.
 */
package com.seltarel.trenchrun;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.seltarel.trenchrun.host.HostGLES20;
import com.seltarel.trenchrun.host.HostGLSurfaceView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Test helper: settings, frames and what the last frame drew, read off the GPU stand-in. */
final class Scene {
    private Scene() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Stores a setting under the key that the string resource names. */
    static void set(int keyId, Object value) {
        final String key = RuntimeEnvironment.getApplication().getString(keyId);
        // Booleans are stored as such; any other value is cast to String, so another type throws
        // ClassCastException.
        if (value instanceof Boolean) {
            // commit, not apply, so the write has finished before set returns.
            prefs().edit().putBoolean(key, (Boolean) value).commit();
        } else {
            prefs().edit().putString(key, (String) value).commit();
        }
    }

    static HostGLSurfaceView surface() {
        return HostGLSurfaceView.latest();
    }

    /** Draws frames at least 1/30 s apart, so each moves the scene a whole capped step. */
    static int frames(int count) {
        int drawn = 0;
        for (int i = 0; i < count; ++i) {
            try {
                // 34 ms is just over 1000/30 ≈ 33.3 ms; an interrupt fails the test.
                Thread.sleep(34);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            // Clearing first leaves HostGLES20.draws() holding just this frame's draws. drawFrame
            // returns false when no frame is drawn, as while paused, and such frames are not
            // counted.
            HostGLES20.clearDraws();
            drawn += surface().drawFrame() ? 1 : 0;
        }
        return drawn;
    }

    /** @return the last frame's draws whose program had this uniform set. */
    static List<HostGLES20.Draw> draws(String uniform) {
        final List<HostGLES20.Draw> draws = new ArrayList<HostGLES20.Draw>();
        for (HostGLES20.Draw draw : HostGLES20.draws()) {
            if (draw.uniforms.containsKey(uniform)) {
                draws.add(draw);
            }
        }
        return draws;
    }

    /** @return the centres of the beams in the last frame going down the trench (dz > 0) or coming up it. */
    static List<float[]> beams(boolean outgoing) {
        final List<float[]> beams = new ArrayList<float[]>();
        for (HostGLES20.Draw draw : draws("u_centerPosition")) {
            // A positive z in the beam's axis means down the trench; an axis z of exactly 0 counts
            // as incoming.
            if (draw.uniforms.get("u_axisVector")[2] > 0 == outgoing) {
                beams.add(draw.uniforms.get("u_centerPosition"));
            }
        }
        return beams;
    }

    static MotionEvent touch(long downTime, long time, int action, float x, float y) {
        return MotionEvent.obtain(downTime, time, action, x, y, 0);
    }

    /** Reads a private field, following a path of names. */
    static Object field(Object target, String... names) {
        // Each name replaces target with that field's value, searching the class and then its
        // superclasses. A name that no class in the chain declares ends in a NullPointerException
        // once getSuperclass returns null, and a null value along the path does the same.
        try {
            for (String name : names) {
                Class<?> type = target.getClass();
                while (true) {
                    try {
                        final Field field = type.getDeclaredField(name);
                        field.setAccessible(true);
                        target = field.get(target);
                        break;
                    } catch (NoSuchFieldException ex) {
                        type = type.getSuperclass();
                    }
                }
            }
            return target;
        } catch (IllegalAccessException ex) {
            throw new AssertionError(ex);
        }
    }
}
