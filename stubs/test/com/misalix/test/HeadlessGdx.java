// GPU stand-in for tests: libGDX's HeadlessApplication (no window) with a GL20 made by
// java.lang.reflect.Proxy that gives non-zero handles from glGen*/glCreate*, answers "compiled" and
// "linked" to the shader and program status queries, and zeros or nothing otherwise. SpriteBatch,
// Stage and Texture then work without a GPU; nothing is really drawn.
package com.misalix.test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class HeadlessGdx {
    static int handles;

    public static synchronized void start() {
        if (Gdx.gl != null) {
            return;
        }
        new HeadlessApplication(new ApplicationAdapter() {
        });
        GL20 gl = gl();
        Gdx.gl = Gdx.gl20 = gl;
        ((MockGraphics) Gdx.graphics).setGL20(gl);
    }

    /** The GL20 stand-in alone, for a host that brings its own application (Robolectric). */
    public static GL20 gl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (p, m, args) -> {
            String n = m.getName();
            Class<?> r = m.getReturnType();
            if (r == int.class && (n.startsWith("glGen") || n.startsWith("glCreate"))) {
                // Handles only count up and are never given twice, where a real GL may reuse
                // deleted names.
                return ++handles;
            }
            if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv"))
                    && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) args[2]).put(0, 1);
            }
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
        });
    }
}
