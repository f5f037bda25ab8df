/*
 * Creates and destroys the EGL context for a GLSurfaceView. Creation requests client version 2
 * through attribute 12440, the EGL context client version key, and logs EGL errors through
 * CPlayerScreen before and after the call.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class EglContextFactory implements GLSurfaceView.EGLContextFactory {
	private static int contextClientVersion = 12440;

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
		Log.w(CPlayerScreen.TAG, "creating OpenGL ES 2.0 context");
		CPlayerScreen.logEglErrors("Before eglCreateContext", egl);
		// The attribute list holds key/value pairs ended by EGL_NONE. EGL_NO_CONTEXT below means
		// the new context shares objects with no other context.
		int[] attrib_list = {
			contextClientVersion, 2, EGL10.EGL_NONE
		};
		EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
		CPlayerScreen.logEglErrors("After eglCreateContext", egl);
		return context;
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
