/*
 * Stand-in for the GL thread and surface of android.opengl.GLSurfaceView under Robolectric, which
 * has no GPU. It keeps what the app hands the view (renderer, config chooser, render mode, pause
 * state, queued events, render requests) and, when a start or test asks for a frame, does the GL
 * thread's part in its order: a new surface (the chooser picks from HostEGL10's configs, then
 * onSurfaceCreated), onSurfaceChanged when the size is new, the queued events, then onDrawFrame
 * while the view is resumed and continuous or asked to render. HostGLES20 answers the GL calls;
 * nothing is drawn. Building the view makes the device report OpenGL ES 2.0 unless a version was
 * set before.
 */
package com.seltarel.trenchrun.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;

@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends ShadowSurfaceView {
    private static HostGLSurfaceView sLatest;

    @RealObject
    private GLSurfaceView mRealView;
    private GLSurfaceView.Renderer mRenderer;
    private GLSurfaceView.EGLConfigChooser mConfigChooser;
    private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean mPaused;
    private boolean mDetached;
    private final AtomicInteger mRenderRequests = new AtomicInteger();
    private final AtomicBoolean mRenderRequested = new AtomicBoolean();
    private final ConcurrentLinkedQueue<Runnable> mEvents = new ConcurrentLinkedQueue<Runnable>();
    private final HostEGL10 mEgl = new HostEGL10();
    private EGLConfig mChosenConfig;
    private boolean mSurfaceCreated;
    private boolean mSizeChanged;
    /**
     * This is a fixed size, not the view's layout size.
     */
    private int mWidth = 1080;
    private int mHeight = 1920;

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void __constructor__(Context context);
    }

    /** @return the GL surface view made last. */
    public static HostGLSurfaceView latest() {
        return sLatest;
    }

    @Implementation
    protected void __constructor__(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager.getDeviceConfigurationInfo().reqGlEsVersion == 0) {
            final ConfigurationInfo configurationInfo = new ConfigurationInfo();
            configurationInfo.reqGlEsVersion = 0x20000;
            ((ShadowActivityManager) Shadow.extract(activityManager)).setDeviceConfigurationInfo(configurationInfo);
        }
        reflector(GLSurfaceViewReflector.class, mRealView).__constructor__(context);
        sLatest = this;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        // This only stores the renderer; the real view starts its GL thread here and throws when a
        // renderer was already set.
        mRenderer = renderer;
    }

    @Implementation
    protected void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser configChooser) {
        mConfigChooser = configChooser;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return mRenderMode;
    }

    @Implementation
    protected void requestRender() {
        // Nothing wakes up here; the request waits for the next drawFrame.
        mRenderRequests.incrementAndGet();
        mRenderRequested.set(true);
    }

    @Implementation
    protected void queueEvent(Runnable runnable) {
        // The event runs on the next drawFrame, after any surface callbacks, rather than on a GL
        // thread.
        mEvents.add(runnable);
    }

    @Implementation
    protected void onPause() {
        mPaused = true;
    }

    @Implementation
    protected void onResume() {
        mPaused = false;
    }

    /** The GL thread ends with the window, and with it the surface. */
    @Implementation
    protected void onDetachedFromWindow() {
        // This flag is never cleared, so a view attached again draws no more frames, whereas the
        // real view restarts its GL thread on attach.
        mDetached = true;
    }

    /**
     * Does the GL thread's part for one frame.
     *
     * @return whether onDrawFrame ran.
     */
    public boolean drawFrame() {
        if (mRenderer == null || mPaused || mDetached) {
            return false;
        }
        if (!mSurfaceCreated) {
            // Without a chooser the renderer gets a null config; the real view picks a default
            // one.
            mChosenConfig = mConfigChooser == null ? null
                    : mConfigChooser.chooseConfig(mEgl, mEgl.display());
            // The GL10 argument is always null here.
            mRenderer.onSurfaceCreated(null, mChosenConfig);
            mSurfaceCreated = true;
            mSizeChanged = true;
        }
        final boolean newSize = mSizeChanged;
        if (mSizeChanged) {
            mRenderer.onSurfaceChanged(null, mWidth, mHeight);
            mSizeChanged = false;
        }
        for (Runnable event; (event = mEvents.poll()) != null; ) {
            event.run();
        }
        final boolean requested = mRenderRequested.getAndSet(false);
        if (mRenderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY && !requested && !newSize) {
            return false;
        }
        mRenderer.onDrawFrame(null);
        return true;
    }

    /** The next frame gets a surface of this size. */
    public void setSurfaceSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mSizeChanged = true;
    }

    /** The GL context is lost: the next frame gets a new surface and onSurfaceCreated again. */
    public void loseSurface() {
        mSurfaceCreated = false;
    }

    public HostEGL10 getEgl() {
        return mEgl;
    }

    public EGLConfig getChosenConfig() {
        return mChosenConfig;
    }

    public int getRenderRequests() {
        return mRenderRequests.get();
    }

    public boolean isPaused() {
        return mPaused;
    }
}
