/*
 * The starts: each runs one of the app's components under Robolectric, the Android host here,
 * through its real lifecycle with the GPU, wallpaper-host and dream-host stand-ins, drives it as a
 * phone would and prints what it did. Run one with: mvn -q test -Dtest=Start#activity (or
 * wallpaper, dream, chooser, preferences).
 */
package com.seltarel.trenchrun.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.seltarel.trenchrun.MyActivity;
import com.seltarel.trenchrun.MyDreamService;
import com.seltarel.trenchrun.MyPreferencesActivity;
import com.seltarel.trenchrun.MyWallpaperChooserActivity;
import com.seltarel.trenchrun.MyWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Every test is a separate start. Each one builds a fresh component with Robolectric, calls its
 * lifecycle methods in the order the system would, and reports only through System.out, with no
 * assertions.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * JUnit runs this before each test, so every start begins from HostGLES20.reset() instead of
     * from whatever the previous start left in that static host.
     */
    @Before
    public void resetGpu() {
        HostGLES20.reset();
    }

    /** Draws frames and prints how many, with the draw calls and the beams in the last. */
    private static void frames(String when, int count) {
        // Only calls where drawFrame returns true are counted, so a report of "7 of 10" means
        // three calls returned false.
        int drawn = 0;
        for (int i = 0; i < count; ++i) {
            // Draws are cleared before every frame, so after the loop draws() holds only the last
            // frame's calls. Without this, the counts would add up across all count frames.
            HostGLES20.clearDraws();
            if (HostGLSurfaceView.latest().drawFrame()) {
                ++drawn;
            }
        }
        // A draw counts as a beam when its vertex shader source contains u_centerPosition. For
        // example, a last frame of 5 draws in which 2 shaders use that name prints "5 draw calls
        // in the last, 2 of them beams".
        int beams = 0;
        for (HostGLES20.Draw draw : HostGLES20.draws()) {
            beams += draw.vertexSource.contains("u_centerPosition") ? 1 : 0;
        }
        System.out.println(when + ": " + drawn + " of " + count + " frames drawn, "
                + HostGLES20.draws().size() + " draw calls in the last, " + beams + " of them beams");
    }

    /**
     * The meta state is 0. Events that share one downTime form one gesture, and time is each
     * event's own moment within it.
     */
    private static MotionEvent touch(long downTime, long time, int action, float x, float y) {
        return MotionEvent.obtain(downTime, time, action, x, y, 0);
    }

    /**
     * idleFor moves the main looper's clock forward and runs the tasks that come due in that span.
     * idle(0) runs only the tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * The latest toast's text is read only when at least one toast was shown.
     */
    private static void toasts() {
        System.out.println("toasts shown: " + ShadowToast.shownToastCount()
                + (ShadowToast.shownToastCount() > 0 ? ", the last: " + ShadowToast.getTextOfLatestToast() : ""));
    }

    /**
     * getNextStartedActivity removes each intent it returns, so the loop empties the queue and a
     * second call prints nothing already printed.
     */
    private static void startedActivities(Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + intent);
        }
    }

    @Test
    public void activity() {
        // setup() runs create, start, postCreate, resume and visible in turn.
        final ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        final MyActivity activity = controller.get();
        System.out.println("MyActivity created and resumed");
        frames("first frames", 10);

        // A tap is a down and an up at the same point, 50 ms apart, which is well under the
        // long-press timeout.
        final long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(touch(now, now, MotionEvent.ACTION_DOWN, 500, 900));
        activity.onTouchEvent(touch(now, now + 50, MotionEvent.ACTION_UP, 500, 900));
        System.out.println("tap at (500, 900)");
        frames("after the tap", 3);

        final long press = SystemClock.uptimeMillis();
        activity.onTouchEvent(touch(press, press, MotionEvent.ACTION_DOWN, 300, 300));
        // The down stays open while the clock passes the long-press timeout plus 100 ms, so the
        // looper runs the delayed long-press callback before the up arrives. The up's time is read
        // after that idle, once the clock has moved.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        activity.onTouchEvent(touch(press, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 300));
        System.out.println("long press: orbital view");
        frames("after the long press", 3);

        // The drag has two moves 20 ms apart, and the up lands where the last move ended.
        final long drag = SystemClock.uptimeMillis();
        activity.onTouchEvent(touch(drag, drag, MotionEvent.ACTION_DOWN, 200, 800));
        activity.onTouchEvent(touch(drag, drag + 20, MotionEvent.ACTION_MOVE, 400, 700));
        activity.onTouchEvent(touch(drag, drag + 40, MotionEvent.ACTION_MOVE, 600, 600));
        activity.onTouchEvent(touch(drag, drag + 60, MotionEvent.ACTION_UP, 600, 600));
        System.out.println("drag from (200, 800) to (600, 600)");
        frames("after the drag", 3);

        // onKeyLongPress is called directly. No key-down is dispatched first.
        activity.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("long Back press");
        startedActivities(activity);
        // Tasks posted to the main looper, such as a toast's show, run here before toasts() counts
        // them.
        idle(0);
        toasts();
        controller.pause().stop().destroy();
        System.out.println("MyActivity paused, stopped and destroyed");
    }

    @Test
    public void wallpaper() {
        // create() runs only the service's onCreate. The engine is made and driven by hand, in the
        // order the wallpaper host would use.
        final MyWallpaperService service = Robolectric.buildService(MyWallpaperService.class).create().get();
        final WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        System.out.println("MyWallpaperService: engine created and made visible");
        frames("first frames", 10);

        final long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(touch(now, now, MotionEvent.ACTION_DOWN, 500, 900));
        engine.onTouchEvent(touch(now, now + 50, MotionEvent.ACTION_UP, 500, 900));
        System.out.println("touch tap at (500, 900)");
        frames("after the touch tap", 3);

        // The fling covers 800 px in 20 ms, so the finger is moving fast to the right when it
        // lifts.
        final long fling = SystemClock.uptimeMillis();
        engine.onTouchEvent(touch(fling, fling, MotionEvent.ACTION_DOWN, 100, 900));
        engine.onTouchEvent(touch(fling, fling + 10, MotionEvent.ACTION_MOVE, 500, 900));
        engine.onTouchEvent(touch(fling, fling + 20, MotionEvent.ACTION_UP, 900, 900));
        System.out.println("fling to the right");
        frames("after the fling", 3);

        // The command carries no extras and asks for no result.
        engine.onCommand(WallpaperManager.COMMAND_TAP, 300, 900, 0, null, false);
        System.out.println("COMMAND_TAP at (300, 900); raw touches are ignored from now on");
        frames("after the command tap", 3);

        // Once the engine is hidden, frames shows how many drawFrame calls still return true.
        engine.onVisibilityChanged(false);
        frames("hidden", 3);
        engine.onDestroy();
        System.out.println("engine destroyed");
    }

    @Test
    public void dream() {
        final MyDreamService dream = Robolectric.buildService(MyDreamService.class).create().get();
        dream.onAttachedToWindow();
        dream.onDreamingStarted();
        // Shadow.extract gives the shadow bound to this service. The cast holds only if
        // HostDreamService is that shadow.
        final android.view.View view = ((HostDreamService) Shadow.extract(dream)).getContentView();
        System.out.println("MyDreamService attached to its window, dreaming started; content view: "
                + view.getClass().getSimpleName());
        frames("first frames", 10);

        final long now = SystemClock.uptimeMillis();
        view.onTouchEvent(touch(now, now, MotionEvent.ACTION_DOWN, 500, 900));
        view.onTouchEvent(touch(now, now + 50, MotionEvent.ACTION_UP, 500, 900));
        System.out.println("touch tap at (500, 900)");
        frames("after the tap", 3);

        dream.onDreamingStopped();
        frames("dreaming stopped", 3);
        dream.onDetachedFromWindow();
        System.out.println("detached from its window");
    }

    @Test
    public void chooser() {
        // Only create() runs. The next line takes a started-for-result intent at once, so the
        // chooser must have started it by then; if it has not, the call returns null and .intent
        // throws.
        final ActivityController<MyWallpaperChooserActivity> controller =
                Robolectric.buildActivity(MyWallpaperChooserActivity.class).create();
        final MyWallpaperChooserActivity activity = controller.get();
        System.out.println("MyWallpaperChooserActivity created");
        final Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("started: " + intent + " naming "
                + intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        toasts();
        // receiveResult matches the intent to the pending request and passes RESULT_OK with null
        // data to the activity's onActivityResult.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        System.out.println("the picker returned; finishing: " + activity.isFinishing());
    }

    @Test
    public void preferences() {
        // setup() carries the activity through create and resume, so by this point onCreate has
        // built its preference screen.
        final PreferenceActivity activity = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        System.out.println("MyPreferencesActivity created");
        print(activity.getPreferenceScreen(), "");
    }

    /**
     * The walk is depth first, and each level of nesting adds two spaces. A category "Display"
     * holding a keyed "Speed" stored as 3 prints "Display", then "  Speed = 3".
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); ++i) {
            final Preference preference = group.getPreference(i);
            // A preference with no key, or one whose key has nothing stored, prints only its
            // title.
            final Object value = preference.getKey() == null ? null
                    : preference.getSharedPreferences().getAll().get(preference.getKey());
            System.out.println(indent + preference.getTitle() + (value == null ? "" : " = " + value));
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}
