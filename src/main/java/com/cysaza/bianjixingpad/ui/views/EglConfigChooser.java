/*
 * Picks an EGL configuration for a GLSurfaceView. chooseConfig asks EGL for every config with at
 * least 4 bits per colour channel and the OpenGL ES 2 renderable bit. findMatchingConfig then
 * returns the first of these whose depth and stencil sizes reach the requested ones and whose red,
 * green, blue and alpha sizes equal the requested ones exactly. When no config matches, null is
 * returned.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static int openglEs2Bit = 4;
    private static int[] configSpec = {
            EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, openglEs2Bit,
            EGL10.EGL_NONE
    };

    /**
     * One-element output array reused by every getConfigAttrib call; each value is copied out
     * before the next query overwrites it.
     */
    private int[] tempValue = new int[1];
    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int alphaSize;
    protected int depthSize;
    protected int stencilSize;

    public EglConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    /**
     * Returns the queried attribute, or defaultValue when eglGetConfigAttrib reports failure.
     * Callers pass 0 as the default, so a failed read counts as zero bits.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attr, int defaultValue) {
        return egl.eglGetConfigAttrib(display, config, attr, tempValue) ? tempValue[0] : defaultValue;
    }

    public EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            // Depth and stencil only need to reach the minimum, so with depthSize 16 a 24-bit
            // depth config passes. Colour sizes must match exactly, so a request for 8,8,8,0 skips
            // an 8,8,8,8 config.
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                    return config;
                }
            }
        }
        return null;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] numConfig = new int[1];
        // The first call passes a null array with size 0 and only counts the configs matching
        // configSpec into numConfig. The second call then fills an array of exactly that size.
        egl.eglChooseConfig(display, configSpec, null, 0, numConfig);

        int numConfigs = numConfig[0];

        // When EGL reports no config for the fixed spec, this throws; it does not return null.
        if (numConfigs <= 0)
            throw new IllegalArgumentException("No configs match configSpec");

        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configSpec, configs, numConfigs, numConfig);

        // Can still return null when configs exist but none has the exact colour sizes requested.
        return findMatchingConfig(egl, display, configs);
    }
}
