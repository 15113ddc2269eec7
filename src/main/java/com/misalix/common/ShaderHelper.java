/*
 * Compiles GLSL vertex and fragment sources through the libGDX GL20 context and links them into a
 * program, using -1 as the failure value throughout. compileShaderProgram calls loadShader once
 * per stage and links only when both succeed. It then deletes whichever shader objects it created,
 * whether or not linking ran.
 */
package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.nio.IntBuffer;

/**
 * OpenGL Shader helper functions.
 */
public class ShaderHelper {
    public static int loadShader(int shaderType, String source) {
        GL20 gl = Gdx.graphics.getGL20();
        IntBuffer intBuffer = IntBuffer.wrap(new int[1]);
        // GL returns 0 when it cannot create a shader, which is mapped to -1 here.
        int shader = gl.glCreateShader(shaderType);
        if(shader == 0) {
            return -1;
        }
        gl.glShaderSource(shader, source);
        gl.glCompileShader(shader);
        gl.glGetShaderiv(shader, GL20.GL_COMPILE_STATUS, intBuffer);
        // A nonzero GL_COMPILE_STATUS means the compile succeeded.
        if(intBuffer.get(0) != 0) return shader;

        gl.glGetShaderInfoLog(shader);

        return -1;
    }

    public static int linkProgram(int vertexShader, int fragmentShader)  {
        GL20 gl = Gdx.graphics.getGL20();
        int program = gl.glCreateProgram();
        if(program == 0) return -1;
        gl.glAttachShader(program, vertexShader);
        gl.glAttachShader(program, fragmentShader);

        gl.glLinkProgram(program);
        IntBuffer intBuffer = IntBuffer.wrap(new int[1]);
        gl.glGetProgramiv(program, GL20.GL_LINK_STATUS, intBuffer);
        // A zero GL_LINK_STATUS means linking failed.
        if(intBuffer.get(0) == 0) {
            return -1;
        }

        return program;
    }

    /**
     * Compile and link an OpenGL program by shader source.
     *
     * @return program handle, or -1 on failure.
     */
    public static int compileShaderProgram(String vertexShaderSource,
                                           String fragShaderSource) {
        int vs = loadShader(GL20.GL_VERTEX_SHADER, vertexShaderSource);
        int fs = loadShader(GL20.GL_FRAGMENT_SHADER, fragShaderSource);

        int program = -1;
        // If either stage returned -1, linking is skipped and program stays -1.
        if(vs > 0 && fs > 0) {
            program = linkProgram(vs, fs);
        }
        // now, the program is linked, can release the shaders.
        GL20 gl = Gdx.graphics.getGL20();
        // Deleting an attached shader only flags it, so the linked program keeps working.
        if(vs > 0) {
            gl.glDeleteShader(vs);
        }
        if(fs > 0) {
            gl.glDeleteShader(fs);
        }

        return program;
    }
}
