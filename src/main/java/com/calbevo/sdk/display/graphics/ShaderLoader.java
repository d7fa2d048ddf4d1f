/*
 * Builds GL shader programs from text files under the Shaders/ asset folder. linkProgram reads
 * both sources, compiles each one, attaches them to a new program and links it. Compile or link
 * failures are printed and reported as id 0. All of this needs a current GL context on the calling
 * thread.
 */
package com.calbevo.sdk.display.graphics;

import android.content.res.AssetManager;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.IntBuffer;

public class ShaderLoader {
    private AssetManager assets;

    public ShaderLoader(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Returns the shader id on success, or 0 after printing the info log when compilation fails.
     */
    private int compileShader(String source, int shaderType) {
        int shaderId = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shaderId, source);
        GLES20.glCompileShader(shaderId);

        IntBuffer status = IntBuffer.allocate(1);
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, status);

        if (status.get(0) == GLES20.GL_FALSE) {
            String errorLog = GLES20.glGetShaderInfoLog(shaderId);

            System.out.println("Shader link error:");
            if (errorLog != null && !errorLog.equals("")) {
                System.out.println(errorLog);
            } else {
                System.out.println("No error message received from GPU");
            }
            return 0;
        }

        System.out.println("Shader compiled");
        return shaderId;
    }

    /**
     * Reads the whole asset into one string and does not throw: on an IOException it prints the
     * error and returns an empty string.
     */
    private String readShaderSource(String file) {
        String path = "Shaders/" + file;

        try {
            InputStream stream = this.assets.open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a newline is added back after each line to
                // keep the GLSL line structure and preprocessor directives intact.
                builder.append(line).append("\n");
            }

            reader.close();
            stream.close();
            System.out.println("Loaded shader file: " + path);
            return builder.toString();
        } catch (IOException exception) {
            System.out.println("Error loading " + file + " : " + exception);
            return "";
        }
    }

    /**
     * Both file names are relative to Shaders/. The returned id is what Material stores and
     * SceneRenderer passes to glUseProgram, and 0 means linking failed.
     */
    public int linkProgram(String vertex, String fragment) {
        String vertexSource = readShaderSource(vertex);
        String fragmentSource = readShaderSource(fragment);
        int vertexId = compileShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        int fragmentId = compileShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);

        int id = GLES20.glCreateProgram();
        GLES20.glAttachShader(id, vertexId);
        GLES20.glAttachShader(id, fragmentId);
        GLES20.glLinkProgram(id);

        IntBuffer status = IntBuffer.allocate(1);
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status);

        if (status.get(0) == GLES20.GL_FALSE) {
            String errorLog = GLES20.glGetProgramInfoLog(id);

            System.out.println("Program link error:");
            if (errorLog != null && !errorLog.equals("")) {
                System.out.println(errorLog);
            } else {
                System.out.println("No error message received from GPU");
            }
            return 0;
        }

        System.out.println("Program compiled");
        return id;
    }
}
