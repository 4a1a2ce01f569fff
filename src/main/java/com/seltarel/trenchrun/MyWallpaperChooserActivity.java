package com.seltarel.trenchrun;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Only sends the user to the live wallpaper picker, and finishes whenever the picker returns,
 * whatever its result code.
 */
public class MyWallpaperChooserActivity extends Activity
{

	//********************************************************************************************************************
	// Class Constants
	//********************************************************************************************************************
	private static final int REQUEST_CODE = 1; // unique integer to identify our request

	//********************************************************************************************************************
	// Instance Methods
	//********************************************************************************************************************
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// call the parent method first
		super.onActivityResult(requestCode, resultCode, data);

		// handle our returned request
		if (requestCode == REQUEST_CODE)
		{
			// end the activity since we don't need it anymore
			finish();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// call the super method first
		super.onCreate(savedInstanceState);

		// initialize Fabric
		Fabric.with(this, new Crashlytics());

		// attempt to launch the live wallpaper change screen for this wallpaper directly
		try
		{
			// The direct preview for this wallpaper is tried first. If no activity handles it, the
			// generic chooser opens instead, with a toast naming the app so the user can find it.
			final Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this,
				MyWallpaperService.class));
			startActivityForResult(i, REQUEST_CODE);
		} catch (final Exception ex)
		{
			try
			{
				// still couldn't launch the desired activity, so go to the default chooser and inform the user how to
				// select this wallpaper
				Toast.makeText(
					this,
					String.format(getString(R.string.chooser_toast_message), getString(R.string.app_name)),
					Toast.LENGTH_LONG).show();
				// Uses the same request code, so returning from the generic chooser also finishes
				// this activity. If this fails too, only a toast is shown.
				startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), REQUEST_CODE);
			} catch (final Exception e)
			{
				// just inform the user that no live wallpapers are available
				Toast.makeText(this, getString(R.string.chooser_toast_failure_message), Toast.LENGTH_LONG)
					.show();
			}
		}
	}

}
