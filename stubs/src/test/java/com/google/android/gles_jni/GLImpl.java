package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the platform's native GL10 binding that each EGL context carries; nothing here
 * draws through it (the engine calls GLES20, which Robolectric answers).
 */
public class GLImpl implements GL {
}
