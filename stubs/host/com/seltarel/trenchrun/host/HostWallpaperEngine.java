/*
 * Stand-in for the wallpaper host's side of WallpaperService.Engine under Robolectric, where no
 * system binds the engine and isPreview would throw. isPreview answers a flag that a start or test
 * sets; it starts false, as for the wallpaper on the home screen.
 */
package com.seltarel.trenchrun.host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class HostWallpaperEngine {
    private boolean mPreview;

    @Implementation
    protected boolean isPreview() {
        // This reads the flag; the real engine reads what the system passed when attaching it.
        return mPreview;
    }

    public void setPreview(boolean preview) {
        mPreview = preview;
    }
}
