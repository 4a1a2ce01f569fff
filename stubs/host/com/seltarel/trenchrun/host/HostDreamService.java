/*
 * Stand-in for the dream host's window under Robolectric, where a created DreamService has none
 * and setContentView would throw. It keeps the content view for starts and tests.
 */
package com.seltarel.trenchrun.host;

import android.service.dreams.DreamService;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DreamService.class)
public class HostDreamService {
    private View mContentView;

    @Implementation
    protected void setContentView(View view) {
        // This only stores the view; the real method puts it into the dream's window.
        mContentView = view;
    }

    public View getContentView() {
        return mContentView;
    }
}
