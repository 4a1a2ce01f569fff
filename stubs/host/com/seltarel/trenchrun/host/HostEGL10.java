/*
 * Stand-in for the device's EGL under Robolectric, which has none. It offers a list of configs,
 * each given as {red, green, blue, alpha, depth, stencil, samples}, and answers
 * eglChooseConfig (every size in the request is a minimum) and eglGetConfigAttrib from them. The
 * GL stand-ins make no context or surface, so every other EGL call is unsupported.
 */
package com.seltarel.trenchrun.host;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class HostEGL10 implements EGL10 {
    private static final int[] ATTRIBUTES = {EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
            EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_SAMPLES};

    private static final class Config extends EGLConfig {
        final int[] mSizes;

        Config(int[] sizes) {
            mSizes = sizes;
        }
    }

    private final EGLDisplay mDisplay = new EGLDisplay() {
    };
    private List<Config> mConfigs;

    /** A phone's usual offer: 565 with depth 16, then 8888 with depth 24 and stencil 8. */
    public HostEGL10() {
        offer(new int[]{5, 6, 5, 0, 16, 0, 0}, new int[]{8, 8, 8, 8, 24, 8, 0});
    }

    public EGLDisplay display() {
        return mDisplay;
    }

    public void offer(int[]... configs) {
        mConfigs = new ArrayList<Config>();
        for (int[] sizes : configs) {
            mConfigs.add(new Config(sizes));
        }
    }

    /** @return {red, green, blue, alpha, depth, stencil, samples} of a config this EGL offered. */
    public static int[] sizes(EGLConfig config) {
        return ((Config) config).mSizes;
    }

    private static int index(int attribute) {
        for (int i = 0; i < ATTRIBUTES.length; ++i) {
            if (ATTRIBUTES[i] == attribute) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize,
            int[] numConfig) {
        int count = 0;
        // Matches come back in the order they were offered; real EGL sorts its matches by its own
        // rules.
        for (Config config : mConfigs) {
            boolean matches = true;
            for (int r = 0; attribList[r] != EGL_NONE; r += 2) {
                final int i = index(attribList[r]);
                // An attribute outside the seven, such as EGL_RENDERABLE_TYPE, is ignored here,
                // whereas real EGL filters on it.
                matches &= i < 0 || config.mSizes[i] >= attribList[r + 1];
            }
            if (matches) {
                if (configs != null && count < configSize) {
                    configs[count] = config;
                }
                ++count;
            }
        }
        numConfig[0] = configs == null ? count : Math.min(count, configSize);
        // This always succeeds, for any display, without eglInitialize.
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        final int i = index(attribute);
        // An attribute outside the seven gives 0 and false here; real EGL answers many more
        // attributes.
        value[0] = i < 0 ? 0 : ((Config) config).mSizes[i];
        return i >= 0;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        // Every native display maps to one shared display.
        return mDisplay;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext,
            int[] attribList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap,
            int[] attribList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow,
            int[] attribList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int eglGetError() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglReleaseThread() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglWaitGL() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        throw new UnsupportedOperationException();
    }
}
