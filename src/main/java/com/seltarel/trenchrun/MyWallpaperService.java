/*
 * Runs a live wallpaper in which each engine builds a GL view that draws into the engine's own
 * surface and hands rendering to MyRendererHandler, pausing and resuming it as visibility changes.
 * Outside preview, touches go through a gesture detector: a fling moves a clamped scroll offset in
 * half steps, and an up without a fling counts as a tap. Taps from raw touches or from the
 * launcher's tap command go to handleTap, which counts quick repeats and forwards the rest to the
 * renderer. Offset and tap updates are queued onto the GL view's event queue rather than sent to
 * the renderer directly.
 */
package com.seltarel.trenchrun;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MyWallpaperService extends WallpaperService {
	private final class WallpaperEngine extends WallpaperService.Engine {
        private WallpaperGLSurfaceView mGLSurfaceView;
        private MyRendererHandler mRendererHandler;
        private GestureDetectorCompat mSimpleGestureDetector;
        private SimpleGestureListener mSimpleGestureListener;
        /**
         * Set when the first tap command arrives and never cleared, so after that taps come only
         * from onCommand and are not handled twice.
         */
        private boolean mIgnoreTouches;
        /**
         * Counts taps after the first that each came within the double-tap timeout of the one
         * before; it is reset to 0 by a slower tap.
         */
        private int mConsecutiveTaps;
        private long mDoubleTapTime;

        /**
         * Used to detect flinging across the surface to change the wallpaper offset. Taps that are not part of a
         * fling are passed on to handleTap.
         */
        private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * Offset is a percentage-based coordinate across the wallpaper scrolling surface, where 0.0f is the leftmost
             * position and 1.0f is the rightmost.
             */
            private float mFlingOffset;
            private final float mFlingOffsetIncrement = 0.5f;
            private boolean mIsFlinging;

            /**
             * Not a detector callback: onTouchEvent calls it on ACTION_UP after the detector has
             * seen the same event, so a fling reported on that up suppresses the tap.
             */
            private void onUp(MotionEvent event) {
                if (!mIsFlinging) {
                    handleTap(Math.round(event.getX()), Math.round(event.getY()));
                }
                mIsFlinging = false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes the detector keep tracking the gesture, which it must
                // do to report a fling later.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A rightward fling (positive velocityX) lowers the offset: from 0.5 one right
                // fling gives 0.0, and another gives -0.5, which is clamped back to 0.0, so the
                // offset only takes 0, 0.5 and 1.
                mFlingOffset += (velocityX > 0 ? -1 : 1) * mFlingOffsetIncrement;
                mFlingOffset = Math.max(mFlingOffset, 0.0f);
                mFlingOffset = Math.min(mFlingOffset, 1.0f);
                // The value is copied to a final local so the queued runnable uses the offset from
                // this fling, even if another fling changes the field first.
                final float offset = mFlingOffset;

                mGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRendererHandler.setOffset(offset, isPreview());
                    }
                });

                mIsFlinging = true;
                return true;
            }
        }

        /**
         * With a 300 ms timeout, taps at 0, 200 and 400 ms give counts 0, 1 and 2, so the third
         * calls onTripleTap. The window runs from each tap to the next, because mDoubleTapTime is
         * updated every time. A fourth quick tap makes the count 3 and does not trigger again.
         */
        private void handleTap(final int x, final int y) {
            boolean handled = false;
            long now = System.currentTimeMillis();
            if (now - mDoubleTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                mConsecutiveTaps++;
                // onTripleTap runs on the calling thread, not the GL queue; if it returns false,
                // the tap is still passed on as a normal tap.
                if (mConsecutiveTaps == 2 && mRendererHandler.onTripleTap(isPreview())) {
                    handled = true;
                }
            } else {
                mConsecutiveTaps = 0;
            }
            mDoubleTapTime = now;

            if (!handled) {
                mGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRendererHandler.onTap(x, y);
                    }
                });
            }
        }

        /**
         * Custom view used by MyRendererHandler. Overrides getHolder to return the wallpaper engine's surface holder.
         */
        private final class WallpaperGLSurfaceView extends MyRendererHandler.MyGLSurfaceView {
            public WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            /**
             * Returning the engine's surface holder makes the GL view render into the wallpaper
             * surface instead of a surface of its own.
             */
            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }
        }

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		    // Once taps arrive as commands, raw touch events are no longer used for taps
            if (action.equals(WallpaperManager.COMMAND_TAP)){
                handleTap(x, y);
                mIgnoreTouches = true;
            }
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            Fabric.with(MyWallpaperService.this, new Crashlytics());

            mGLSurfaceView = new WallpaperGLSurfaceView(MyWallpaperService.this);
            mRendererHandler = new MyRendererHandler(MyRendererHandler.Type.WALLPAPER_SERVICE, MyWallpaperService.this, mGLSurfaceView);
            mSimpleGestureListener = new SimpleGestureListener();
            mSimpleGestureDetector = new GestureDetectorCompat(MyWallpaperService.this, mSimpleGestureListener);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mRendererHandler.onDestroy();
            mRendererHandler = null;
            mGLSurfaceView = null;
            mSimpleGestureDetector = null;
            mSimpleGestureListener = null;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // In preview, touches are never used for flings or taps, but they still reach the
            // superclass.
            if (!mIgnoreTouches && !isPreview()) {
                mSimpleGestureDetector.onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mSimpleGestureListener.onUp(event);
                }
            }
            super.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                mRendererHandler.onResume();
            } else {
                mRendererHandler.onPause();
            }
        }
	}

	@Override
    public Engine onCreateEngine() {
        return new MyWallpaperService.WallpaperEngine();
    }
}
