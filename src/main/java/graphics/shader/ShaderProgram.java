/*
 * Compiles a vertex and a fragment GLSL source into one linked GL program, logs failures, and
 * leaves that program in use so subclass constructors can look up locations and set uniforms
 * immediately. onBind makes it current again before drawing, onUnbind and the other empty methods
 * are hooks for subclasses, and delete frees the program.
 */
package graphics.shader;

import android.opengl.GLES20;

import java.util.logging.Level;

import logging.Logger;

public abstract class ShaderProgram {
    protected final int program;

    public ShaderProgram(String vertex, String fragment) {
        this.program = GLES20.glCreateProgram();
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertex);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragment);

        GLES20.glAttachShader(this.program, vertexShader);
        GLES20.glAttachShader(this.program, fragmentShader);
        GLES20.glLinkProgram(this.program);

        // A linked program keeps its code, so the shader objects are detached and deleted right
        // after linking.
        GLES20.glDetachShader(this.program, vertexShader);
        GLES20.glDetachShader(this.program, fragmentShader);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(this.program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            String infoLog = GLES20.glGetProgramInfoLog(this.program);
            String vsLog = GLES20.glGetShaderInfoLog(vertexShader);
            String fsLog = GLES20.glGetShaderInfoLog(fragmentShader);
            Logger.log(Level.SEVERE, infoLog + "\n" + vsLog + "\n" + fsLog);
        }
        GLES20.glUseProgram(this.program);
    }

    public void onUnbind() {
    }

    private int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        // Logs the shader's info log when GL reports an error; the handle is returned either way.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Logger.log(Level.SEVERE, GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void onBind() {
        GLES20.glUseProgram(program);
    }


    /**
     * Render-command hooks that a program without them leaves as no-ops.
     */
    public void enable() {
    }

    public void setMode(int mode) {
    }

    public void setBufferIndex(int index) {
    }

    public void delete() {
        GLES20.glDeleteProgram(program);
    }
}
