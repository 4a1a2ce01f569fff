package com.seltarel.trenchrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.service.dreams.DreamService;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * DreamService requires API 17, Jelly Bean MR1.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MyDreamService extends DreamService {


    /**
     * This is a gesture listener that can receive gestures.
     */
    private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {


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
    }


    /**
     * Touches are caught by the view itself and fed to the tap detector. Only taps are recognised
     * while dreaming.
     */
    private final class DreamGLSurfaceView extends MyRendererHandler.MyGLSurfaceView {


        public DreamGLSurfaceView(Context context) {
            super(context);
        }


        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            super.onTouchEvent(motionEvent);

            // Send the events to the gesture detectors to do all the detecting.
            mSimpleGestureDetector.onTouchEvent(motionEvent);

            // Always consumes the event, whatever the detector or the superclass returned.
            return true;
        }
    }


    // So the onTouchEvent() method can send events to the GLRenderer implementation to do stuff.
    private MyRendererHandler mRendererHandler;
    // Implemented as a field so we only have to create one of these.
    private DreamGLSurfaceView mGLSurfaceView;
    // Gesture detectors so we can see if certain gestures were done.
    private GestureDetectorCompat mSimpleGestureDetector;


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Start Crashlytics.
        Fabric.with(this, new Crashlytics());

        // Create the GLSurfaceView and renderer that will do all the grunt work.
        this.mGLSurfaceView = new DreamGLSurfaceView(this);
        // Store the renderer for later.
        this.mRendererHandler = new MyRendererHandler(MyRendererHandler.Type.DREAM_SERVICE, this, this.mGLSurfaceView);
        // We need to also store the gesture detector for later.
        this.mSimpleGestureDetector = new GestureDetectorCompat(this, new SimpleGestureListener());

        // Our new GLSurfaceView will replace the dream view.
        setContentView(this.mGLSurfaceView);
        // Just to make sure, set these properties.
        setFullscreen(true);
        // An interactive dream passes touches to the view instead of ending the dream.
        setInteractive(true);
        setScreenBright(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Mirrors the activity's onDestroy. Nothing may use the handler after detaching.
        this.mRendererHandler.onDestroy();
        this.mRendererHandler = null;
        this.mGLSurfaceView = null;
        this.mSimpleGestureDetector = null;
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();

        // Rendering runs only between dreaming start and stop, matching an activity's resume and
        // pause.
        this.mRendererHandler.onResume();
    }

    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();

        this.mRendererHandler.onPause();
    }
}
