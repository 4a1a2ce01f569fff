package com.seltarel.trenchrun;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Hosts the GL surface. Every gesture is turned into a call on the renderer handler, queued to run
 * on the GL thread rather than the UI thread.
 */
public class MyActivity extends Activity {


    /**
     * This is a gesture listener that can receive scale gestures.
     */
    private final class SimpleScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float mLastSpan = 0;

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

            // The user wants to scale the view.
            // Figure out how much (+ or -) to scale the view.
            final float amount = scaleGestureDetector.getCurrentSpan() - mLastSpan;
            // Queue an execution to change the view scale.
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRendererHandler.zoom(amount);
                }
            });

            mLastSpan = scaleGestureDetector.getCurrentSpan();

            return true;
        }


        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {

            // Resetting the span here keeps the first onScale of a new pinch from including the
            // gap left over from the previous pinch.
            mLastSpan = scaleGestureDetector.getCurrentSpan();

            return true;
        }
    }


    /**
     * This is a gesture listener that can receive gestures.
     */
    private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {

            // Returning true tells Android we got the gesture event.
            return true;
        }


        @Override
        public boolean onDown(MotionEvent motionEvent) {

            // Get the Touch event coordinates.
            final int eventX = Math.round(motionEvent.getX());
            final int eventY = Math.round(motionEvent.getY());

            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRendererHandler.onTap(eventX, eventY);
                }
            });

            // Returning true tells Android we got the gesture event.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Get the Long Press event coordinates.
            final int x = Math.round(e.getX());
            final int y = Math.round(e.getY());

            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRendererHandler.longPress(x, y);
                }
            });
        }


        @Override
        public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, final float distanceX, final float distanceY) {

            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // These are scroll deltas since the previous onScroll, not the total from the
                    // first event.
                    mRendererHandler.drag(distanceX, distanceY);
                }
            });

            // Returning true tells Android we got the gesture event.
            return true;
        }
    }


    // So the onKeyLongPress() and onTouchEvent() methods can use the renderer to do stuff.
    private MyRendererHandler mRendererHandler;
    // Implemented as a field so we only have to create one of these.
    private MyRendererHandler.MyGLSurfaceView mGLSurfaceView;
    // Gesture detectors so we can see if certain gestures were done.
    private GestureDetectorCompat mSimpleGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start Crashlytics.
        Fabric.with(this, new Crashlytics());

        // Create the GLSurfaceView and renderer that will do all the grunt work.
        this.mGLSurfaceView = new MyRendererHandler.MyGLSurfaceView(this);
        // Store the renderer for later.
        this.mRendererHandler = new MyRendererHandler(MyRendererHandler.Type.ACTIVITY, this, this.mGLSurfaceView);
        // We need to also store the gesture detectors for later.
        this.mSimpleGestureDetector = new GestureDetectorCompat(this, new SimpleGestureListener());
        this.mScaleGestureDetector = new ScaleGestureDetector(this, new SimpleScaleGestureListener());

        // Show the GLSurfaceView as the activity content.
        setContentView(this.mGLSurfaceView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The handler is shut down before its references are dropped. Nothing here may run after
        // onDestroy.
        this.mRendererHandler.onDestroy();
        this.mRendererHandler = null;
        this.mGLSurfaceView = null;
        this.mSimpleGestureDetector = null;
        this.mScaleGestureDetector = null;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        this.mRendererHandler.onKeyLongPress(keyCode);

        // Return true to indicate we're processing this.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause and resume are forwarded so the handler can stop and restart its rendering with
        // the activity.
        this.mRendererHandler.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.mRendererHandler.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Every event goes to both detectors, so a pinch can also produce taps and scrolls.
        super.onTouchEvent(motionEvent);

        // Send the events to the gesture detectors to do all the detecting.
        this.mSimpleGestureDetector.onTouchEvent(motionEvent);
        this.mScaleGestureDetector.onTouchEvent(motionEvent);

        // Returning true tells Android we got the various events.
        return true;
    }
}
