package com.jalnelix.android.lib.media.mediakit.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares GL programs between filters with the same shaders: create() links a program once per
 * shader pair and counts its users, release() deletes it when the last user lets go. GL thread
 * only.
 */
final class ProgramCache {
    private static final String TAG = "ProgramCache";

    private static final Map<String, Integer> programs = new HashMap<>();
    private static final Map<Integer, String> keys = new HashMap<>();
    private static final Map<Integer, Integer> users = new HashMap<>();

    private ProgramCache() {
    }

    static synchronized int create(String vertexShader, String fragmentShader) {
        String key = vertexShader + '\u0000' + fragmentShader;
        Integer program = programs.get(key);
        if (program == null) {
            program = link(vertexShader, fragmentShader);
            if (program <= 0) {
                return program;
            }
            programs.put(key, program);
            keys.put(program, key);
            users.put(program, 0);
        }
        users.put(program, users.get(program) + 1);
        return program;
    }

    static synchronized void release(int program) {
        Integer count = users.get(program);
        if (count == null) {
            return;
        }
        if (count > 1) {
            users.put(program, count - 1);
            return;
        }
        users.remove(program);
        programs.remove(keys.remove(program));
        GLES20.glDeleteProgram(program);
    }

    private static int link(String vertexShader, String fragmentShader) {
        int vs = compile(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (vs == 0 || fs == 0) {
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
