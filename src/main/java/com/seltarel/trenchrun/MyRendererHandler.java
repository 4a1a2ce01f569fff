package com.seltarel.trenchrun;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.sytevel.input.AccelerometerListener;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Ties a GLSurfaceView, its renderer, the sound player and accelerometer input to an activity,
 * wallpaper or dream lifecycle, and picks the render mode from the performance preference. It
 * registers for preference changes in the constructor and unregisters in onDestroy.
 */
public class MyRendererHandler implements OnSharedPreferenceChangeListener
{

	//********************************************************************************************************************
	// Class Constants
	//********************************************************************************************************************
	private static final String TAG = MyRendererHandler.class.getSimpleName();

	//********************************************************************************************************************
	// Custom View Classes
	//********************************************************************************************************************
	/**
	 * This is a custom GLSurfaceView we must use so that we can properly pass destruction events to our renderer.
	 */
	public static class MyGLSurfaceView extends GLSurfaceView
	{
		//****************************************************************************************************************
		// Constructor
		//****************************************************************************************************************
		/**
		 * Defaults to same constructor as {@link GLSurfaceView}.
		 * 
		 * @param context The Context to use.
		 */
		public MyGLSurfaceView(final Context context)
		{
			super(context);
		}

		//****************************************************************************************************************
		// Instance Methods
		//****************************************************************************************************************
		/**
		 * Performs the same functionality as {@link #onDetachedFromWindow()} but exposes it as a publicly callable
		 * method rather than an overridden protected method.
		 */
		public void onDestroy()
		{
			// When a GLSurfaceView is detached it shuts down its rendering thread. This method
			// lets the owner trigger that teardown directly instead of waiting for the view to
			// leave the window.
			super.onDetachedFromWindow();
		}

	}

	//********************************************************************************************************************
	// Enums
	//********************************************************************************************************************
	public enum Performance
	{
		/**
		 * Framerates are frames per second for the timer-driven modes. HIGH_PERFORMANCE's 0 is
		 * never used as a rate, because setRenderMode renders that mode continuously and never
		 * divides by it.
		 */
		HIGH_PERFORMANCE("high_performance", 0), BALANCED("balanced", 50), BATTERY_SAVER("battery_saver", 35);

		//****************************************************************************************************************
		// Class Methods
		//****************************************************************************************************************
		/**
		 * @param preferenceValue The preference value matching the {@link Performance} enum.
		 * @return The corresponding {@link Performance} enum, defaulting to {@link #HIGH_PERFORMANCE} if no match is
		 * found.
		 */
		public static Performance getPerformance(final String preferenceValue)
		{
			// parse all possible performance modes for one that matches
			for (final Performance performance : values())
			{
				// A null or unknown preference value matches nothing, so it falls through to
				// HIGH_PERFORMANCE.
				if (performance.mPreferenceValue.equals(preferenceValue)) { return performance; }
			}

			// use a sensible default just in case
			return HIGH_PERFORMANCE;
		}

		//****************************************************************************************************************
		// Instance Variables
		//****************************************************************************************************************
		private final long mFramerate;
		private final String mPreferenceValue;

		//****************************************************************************************************************
		// Constructor
		//****************************************************************************************************************
		/**
		 * @param preferenceValue String that corresponds to this performance mode and should match the preference value
		 * to select it.
		 * @param framerate Best framerate to aim for if using a rendering mode that does so.
		 */
		private Performance(final String preferenceValue, final long framerate)
		{
			mPreferenceValue = preferenceValue;
			mFramerate = framerate;
		}

		//****************************************************************************************************************
		// Instance Methods
		//****************************************************************************************************************
		public long getFramerate()
		{
			return (mFramerate);
		}

	}

	//********************************************************************************************************************
	// Classes - Nested
	//********************************************************************************************************************
	/**
	 * Code for supporting the requesting of frame renders. Requests a frame each time the timer fires.
	 */
	private final class RenderTask extends TimerTask
	{
		//****************************************************************************************************************
		// Instance Methods
		//****************************************************************************************************************
		@Override
		public void run()
		{
			// Runs on the Timer thread. requestRender only flags a frame for the GL thread and may
			// be called from any thread.
			mGLSurfaceView.requestRender();
		}
	}

	//********************************************************************************************************************
	// EGL Config Chooser
	//********************************************************************************************************************
	/**
	 * See: {@link GLSurfaceView.EGLConfigChooser} for more information.
	 */
	public final class ConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		//****************************************************************************************************************
		// Inner Classes
		//****************************************************************************************************************
		private final class Config
		{
			int Red;
			int Green;
			int Blue;
			int Alpha;
			int Depth;
			int Stencil;
			int Samples;

			//************************************************************************************************************
			// Constructor
			//************************************************************************************************************
			private Config()
			{}

			/**
			 * Holds the red, green, blue and alpha bit sizes, the depth and stencil sizes, and the
			 * sample count, as EGL reports them.
			 */
			private Config(final int red, final int green, final int blue, final int alpha, final int depth,
				final int stencil, final int samples)
			{
				Red = red;
				Green = green;
				Blue = blue;
				Alpha = alpha;
				Depth = depth;
				Stencil = stencil;
				Samples = samples;
			}

		}

		private final class ConfigChooserFailureError extends Error
		{
			//************************************************************************************************************
			// Constructor
			//************************************************************************************************************
			public ConfigChooserFailureError(final String message)
			{
				super(message);
			}

		}

		//****************************************************************************************************************
		// Private Instance Methods
		//****************************************************************************************************************
		private EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display, final EGLConfig[] configs,
			final Config preferredConfig, final boolean atLeastColor, final boolean atLeastDepth,
			final boolean atLeastStencil, final boolean atLeastAlpha, final boolean atLeastSamples)
		{
			// Each atLeast flag turns its attribute from an exact match into a minimum, and the
			// color flag covers red, green and blue together. Returns the first config in EGL's
			// order that passes, or null if none does. For example, preferred 8/8/8 with depth 16,
			// with only atLeastDepth set, accepts 8/8/8 with depth 24 but not 5/6/5.
			for (final EGLConfig config : configs)
			{
				final Config currentConfig = getConfigFromEGLConfig(egl, display, config);
				if (currentConfig == null)
						continue;
				if (!atLeastColor)
				{
					if (currentConfig.Red != preferredConfig.Red)
							continue;
					if (currentConfig.Green != preferredConfig.Green)
							continue;
					if (currentConfig.Blue != preferredConfig.Blue)
							continue;
				}
				if (!atLeastDepth && (currentConfig.Depth != preferredConfig.Depth))
						continue;
				if (!atLeastStencil && (currentConfig.Stencil != preferredConfig.Stencil))
						continue;
				if (!atLeastAlpha && (currentConfig.Alpha != preferredConfig.Alpha))
						continue;
				if (!atLeastSamples && (currentConfig.Samples != preferredConfig.Samples))
						continue;
				if (atLeastColor && (currentConfig.Red < preferredConfig.Red))
						continue;
				if (atLeastColor && (currentConfig.Green < preferredConfig.Green))
						continue;
				if (atLeastColor && (currentConfig.Blue < preferredConfig.Blue))
						continue;
				if (atLeastDepth && (currentConfig.Depth < preferredConfig.Depth))
						continue;
				if (atLeastStencil && (currentConfig.Stencil < preferredConfig.Stencil))
						continue;
				if (atLeastAlpha && (currentConfig.Alpha < preferredConfig.Alpha))
						continue;
				if (atLeastSamples && (currentConfig.Samples < preferredConfig.Samples))
						continue;
				return (config);
			}
			return (null);
		}

		/**
		 * A read that throws leaves that field at 0, so the config is still compared rather than
		 * skipped.
		 */
		private Config getConfigFromEGLConfig(final EGL10 egl, final EGLDisplay display, final EGLConfig config)
		{
			final int[] value = new int[1];
			final Config result = new Config();
			try
			{
				egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, value);
				result.Red = value[0];
			} catch (final Exception ex)
			{}
			try
			{
				egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, value);
				result.Green = value[0];
			} catch (final Exception ex)
			{}
			try
			{
				egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, value);
				result.Blue = value[0];
			} catch (final Exception ex)
			{}
			try
			{
				egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, value);
				result.Alpha = value[0];
			} catch (final Exception ex)
			{}
			try
			{
				egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, value);
				result.Depth = value[0];
			} catch (final Exception ex)
			{}
			try
			{
				egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, value);
				result.Stencil = value[0];
			} catch (final Exception ex)
			{}
			try
			{
				egl.eglGetConfigAttrib(display, config, EGL10.EGL_SAMPLES, value);
				result.Samples = value[0];
			} catch (final Exception ex)
			{}
			return (result);
		}

		private void logConfig(final EGL10 egl, final EGLDisplay display, final EGLConfig config,
			final boolean successful)
		{
			getConfigFromEGLConfig(egl, display, config);
		}

		//****************************************************************************************************************
		// Instance Methods
		//****************************************************************************************************************
		@Override
		public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display)
		{
			final int[] num_config = new int[1];
			// renderable type 1 is the OpenGL ES 1.x bit
			final int[] configSpec = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, 1, EGL10.EGL_NONE };
			// Two-pass query: the first call, with a null array, only reports how many configs
			// match, and the second fills an array of that size. The configSpec sizes are
			// minimums, so matches may have more color bits or a deeper depth buffer.
			if (!egl.eglChooseConfig(display, configSpec, null, 0, num_config)) { throw new ConfigChooserFailureError(
				"Unable to get EGL config list"); }
			final int numConfigs = num_config[0];
			// Guarantees configs is non-empty, which the configs[0] fallback at the end relies on.
			if (numConfigs == 0) { throw new ConfigChooserFailureError("No valid EGL configs available"); }
			final EGLConfig[] configs = new EGLConfig[numConfigs];
			if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config)) { throw new ConfigChooserFailureError(
				"Unable to fill EGL config list"); }
			for (final EGLConfig config : configs)
			{
				logConfig(egl, display, config, false);
			}
			// Fallback ladder. It starts with 888 color, no alpha, stencil or multisampling, and
			// depth exactly 16, then loosens depth, stencil, alpha and samples cumulatively. The
			// same steps follow for exact 565, then again with color only required to be at least
			// 565. Each step runs only while nothing has been found.
			EGLConfig config = null;
			// Try an exact 888 configuration with a 16bit depth buffer first.
			if (null == config)
			{
				config = chooseConfig(egl, display, configs, new Config(8, 8, 8, 0, 16, 0, 0), false, false, false,
					false, false);
			}
			if (null == config)
			{
				// Allow at least a 16bit depth buffer
				config = chooseConfig(egl, display, configs, new Config(8, 8, 8, 0, 16, 0, 0), false, true, false,
					false, false);
			}
			if (null == config)
			{
				// Also allow any stencil size
				config = chooseConfig(egl, display, configs, new Config(8, 8, 8, 0, 16, 0, 0), false, true, true, false,
					false);
			}
			if (null == config)
			{
				// Also allow any alpha size
				config = chooseConfig(egl, display, configs, new Config(8, 8, 8, 0, 16, 0, 0), false, true, true, true,
					false);
			}
			if (null == config)
			{
				// Also allow any sample count
				config = chooseConfig(egl, display, configs, new Config(8, 8, 8, 0, 16, 0, 0), false, true, true, true,
					true);
			}
			if (null == config)
			{
				// Try falling back to 565
				config = chooseConfig(egl, display, configs, new Config(5, 6, 5, 0, 16, 0, 0), false, false, false,
					false, false);
			}
			if (null == config)
			{
				// Try 565 with at least 16 depth
				config = chooseConfig(egl, display, configs, new Config(5, 6, 5, 0, 16, 0, 0), false, true, false, false,
					false);
			}
			if (null == config)
			{
				// Try 565 with any stencil size
				config = chooseConfig(egl, display, configs, new Config(5, 6, 5, 0, 16, 0, 0), false, true, true, false,
					false);
			}
			if (null == config)
			{
				// Try 565 with any alpha size
				config = chooseConfig(egl, display, configs, new Config(5, 6, 5, 0, 16, 0, 0), false, true, true, true,
					false);
			}
			if (null == config)
			{
				// Try 565 with any alpha size and sample count
				config = chooseConfig(egl, display, configs, new Config(5, 6, 5, 0, 16, 0, 0), false, true, true, true,
					true);
			}
			if (null == config)
			{
				// Try at least 565 color
				config = chooseConfig(egl, display, configs, new Config(5, 6, 5, 0, 16, 0, 0), true, false, false,
					false, false);
			}
			if (null == config)
			{
				// Try at least 565 color with at least 16 depth
				config = chooseConfig(egl, display, configs, new Config(5, 6, 5, 0, 16, 0, 0), true, true, false, false,
					false);
			}
			if (null == config)
			{
				// Try at least 565 color with any stencil size
				config = chooseConfig(egl, display, configs, new Config(5, 6, 5, 0, 16, 0, 0), true, true, true, false,
					false);
			}
			if (null == config)
			{
				// Try at least 565 color with any alpha size
				config = chooseConfig(egl, display, configs, new Config(5, 6, 5, 0, 16, 0, 0), true, true, true, true,
					false);
			}
			if (null == config)
			{
				// Try at least 565 color with any alpha size and sample count
				config = chooseConfig(egl, display, configs, new Config(5, 6, 5, 0, 16, 0, 0), true, true, true, true,
					true);
			}
			// Fall back to the first available config
			if (config == null)
			{
				// Every config here already meets the configSpec minimums, so even this fallback
				// has at least 5/6/5 color and a 16-bit depth buffer.
				config = configs[0];
			}
			logConfig(egl, display, config, true);
			return (config);
		}
	}

	//********************************************************************************************************************
	// Instance Variables
	//********************************************************************************************************************
	private AccelerometerListener mAccelerometerListener;
	private Context mContext;
	private Timer mTimer;
	private RenderTask mRenderTask;
	private boolean mEasyPreferences;
	private Performance mPerformance;
	private MyGLSurfaceView mGLSurfaceView;
	private MyRenderer mRenderer;
	private SoundPlayer mSoundPlayer;
	private Type mType;

	//********************************************************************************************************************
	// Constructor
	//********************************************************************************************************************
	/**
	 * @param type The type to specify where this {@link MyRendererHandler} will be used.
	 * @param context The Context to use.
	 * @param glSurfaceView The {@link GLSurfaceView} to use for rendering.
	 */
	public MyRendererHandler(final Type type, final Context context, final MyGLSurfaceView glSurfaceView)
	{
		// store parameters
		mType = type;
		mContext = context;
		mGLSurfaceView = glSurfaceView;

		// create the renderer
		mRenderer = new MyRenderer(mContext);

		// set the appropriate OpenGL ES version
		final ActivityManager activityManager = (ActivityManager) mContext
			.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
		// 16, so 0x20000 means 2.0. The client version has to be set before setRenderer, which
		// GLSurfaceView enforces.
		if (configurationInfo.reqGlEsVersion >= 0x20000)
		{
			// Request an OpenGL ES 2.0 compatible context.
			mGLSurfaceView.setEGLContextClientVersion(2);
		}

		// the config chooser, like the client version, has to be set before setRenderer
		mGLSurfaceView.setEGLConfigChooser(new ConfigChooser());

		// set the renderer
		mGLSurfaceView.setRenderer(mRenderer);

		// preserve the GLSurfaceView state
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Only available from Honeycomb. It keeps the EGL context, and whatever was loaded
			// into it, across onPause where the device allows.
			mGLSurfaceView.setPreserveEGLContextOnPause(true);
		}

		// make sure everything is paused
		mGLSurfaceView.onPause();

		// create the sound player
		mSoundPlayer = new SoundPlayer(mContext);

		// create the accelerometer listener
		mAccelerometerListener = new AccelerometerListener(mContext);

		// configure callbacks now that everything is created
		mRenderer.setAccelerometerListener(mAccelerometerListener);

		// configure initial preferences
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The explicit call with a null key loads every preference once at startup, since the
		// handler rereads all values and ignores the key. It must come after the renderer and
		// sound player exist, because it pushes preferences into both.
		preferences.registerOnSharedPreferenceChangeListener(this);
		this.onSharedPreferenceChanged(preferences, null);
	}

	//********************************************************************************************************************
	// Private Instance Methods
	//********************************************************************************************************************
	private void setRenderMode(final boolean paused)
	{
		// cancel and purge any leftover timer task
		if (mTimer != null)
		{
			// A cancelled Timer cannot be rescheduled, so a fresh one is created whenever a timed
			// mode is needed. purge drops the cancelled task from the old queue.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		mRenderTask = null;

		// Of the three branches (paused, HIGH_PERFORMANCE, timed), only the last uses a timer, so
		// HIGH_PERFORMANCE's framerate of 0 never reaches the division below.
		if (paused)
		{
			// set the surface rendering
			mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
		else if (mPerformance == Performance.HIGH_PERFORMANCE)
		{
			// set the surface rendering
			mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
		else
		{
			// set the surface rendering
			mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

			// create a new timer and start the new rendering task
			mTimer = new Timer();
			mRenderTask = new RenderTask();
			// The period is in whole milliseconds: BALANCED gives 1000 / 50 = 20 ms, and
			// BATTERY_SAVER gives 1000 / 35 = 28 ms, about 35.7 frames a second. At a fixed rate,
			// runs delayed by a stall are made up in quick succession.
			mTimer.scheduleAtFixedRate(mRenderTask, 0, 1000 / mPerformance.getFramerate());
		}
	}

	private void startPreferences()
	{
		try
		{
			final Intent intent = new Intent(mContext, MyPreferencesActivity.class);
			// NEW_TASK is needed because mContext may be a service rather than an activity. Any
			// failure to open the screen is swallowed.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (final Exception ex)
		{}
	}

	//********************************************************************************************************************
	// Instance Methods
	//********************************************************************************************************************
	public void drag(final float dx, final float dy)
	{
		// drag, longPress, onTap, setOffset and zoom null-check, so they do nothing once onDestroy
		// has cleared the fields. onPause and onResume do not check and must not run after it.
		if (mRenderer != null)
		{
			mRenderer.drag(dx, dy);
		}
	}

	/**
	 * Handles long presses on the {@link MyGLSurfaceView}.
	 *
	 * @param x The x-coordinate of the long press.
	 * @param y The y-coordinate of the long press.
	 */
	public void longPress(final int x, final int y)
	{
		if (mRenderer != null)
		{
			mRenderer.longPress(x, y);
		}
	}

	/**
	 * Clean up and cut our ties to information from the past.
	 */
	public void onDestroy()
	{
		// cancel any existing rendering and disconnect the shared preferences listener
		setRenderMode(true);
		// Cancelling the timer first keeps RenderTask from touching mGLSurfaceView after it is
		// cleared below. Unregistering keeps preference changes from reaching the released
		// renderer and sound player.
		PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(this);

		// destroy all resources
		mRenderer.onDestroy();
		mRenderer = null;
		mGLSurfaceView.onDestroy();
		mGLSurfaceView = null;
		mSoundPlayer.onDestroy();
		mSoundPlayer = null;
		mAccelerometerListener.onDestroy();
		mAccelerometerListener = null;

		// remove all timer variables
		mTimer = null;
		mRenderTask = null;

		// break all our ties to anything else
		mContext = null;
	}

	/**
	 * Handles key long presses.
	 *
	 * @param keyCode The keyCode that triggered the long press.
	 */
	public void onKeyLongPress(final int keyCode)
	{
		// Only the activity opens preferences on a long back press; wallpaper and dream instances
		// ignore it.
		if ((mType == Type.ACTIVITY) && (keyCode == KeyEvent.KEYCODE_BACK)) // (we don't want the wallpaper trying to
																																					// show preferences)
		{
			startPreferences();
		}
	}

	/**
	 * Pause any and all processing while the app is inactive.
	 */
	public void onPause()
	{
		// disable all processors and renderers
		mSoundPlayer.onPause();
		// The timer is cancelled before the renderer and surface pause, so no timed render request
		// follows them into the paused state.
		setRenderMode(true); // handle the timer task if necessary
		mRenderer.onPause();
		mGLSurfaceView.onPause();
	}

	/**
	 * Resume processing that was paused while the app was inactive.
	 */
	public void onResume()
	{
		// re-enable all processors and renderers
		mGLSurfaceView.onResume();
		mRenderer.onResume();
		// The surface and renderer resume before the render mode is set, so the timer's first
		// request, sent with a delay of 0, finds them running.
		setRenderMode(false); // handle the timer task if necessary
		mSoundPlayer.onResume();
	}

	/**
	 * A performance change is only stored here. It takes effect at the next setRenderMode, which
	 * means the next pause or resume. The easy-preferences default is a string resource, so only
	 * the exact text "true" turns it on.
	 */
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		// determine if easy preferences are enabled
		mEasyPreferences = sharedPreferences.getBoolean(mContext.getString(R.string.easy_preferences_key),
			mContext.getString(R.string.easy_preferences_default).equals("true"));

		// determine the current performance mode
		mPerformance = Performance.getPerformance(sharedPreferences.getString(
			mContext.getString(R.string.performance_key), mContext.getString(R.string.performance_default)));

		// propagate those preferences of interest
		mRenderer.setPreferences(sharedPreferences);
		mSoundPlayer.setPreferences(sharedPreferences);
	}

	/**
	 * Handles taps on the {@link MyGLSurfaceView}.
	 *
	 * @param x The x-coordinate of the tap.
	 * @param y The y-coordinate of the tap.
	 */
	public void onTap(final int x, final int y)
	{
		if (mRenderer != null)
		{
			mRenderer.onTap(x, y);
		}
		if (mSoundPlayer != null)
		{
			mSoundPlayer.onTap(x, y);
		}
	}

	/**
	 * @param preview True for a preview engine, which never opens the preferences here.
	 * @return Whether an easy preferences tap was reacted to.
	 */
	public boolean onTripleTap(final boolean preview)
	{
		// if easy preferences is active...
		if ((mType == Type.WALLPAPER_SERVICE) && !preview && mEasyPreferences)
		{
			// ...launch the preferences screen
			startPreferences();
			// Returns true only for a wallpaper service with easy preferences on that is not a
			// preview.
			return (true);
		}

		// not an easy preferences tap
		return (false);
	}

	public void setOffset(final float xOffset, final boolean preview)
	{
		if (mRenderer != null)
		{
			mRenderer.setOffset(xOffset, preview);
		}
	}

	public void zoom(final float zoomFactor)
	{
		if (mRenderer != null)
		{
			mRenderer.zoom(zoomFactor);
		}
	}

	//********************************************************************************************************************
	// Enums
	//********************************************************************************************************************
	public enum Type {
		/**
		 * DREAM_SERVICE opens preferences from neither a long back press nor a triple tap.
		 */
		ACTIVITY, WALLPAPER_SERVICE, DREAM_SERVICE
	};

}
