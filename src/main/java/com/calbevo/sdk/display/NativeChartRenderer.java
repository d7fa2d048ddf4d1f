/*
 * OpenGL renderer that draws two signal traces, ECG and respiration, over a fixed grid. Samples
 * arrive through the @Keep methods, which feed two SampleBuffers. update() rescales both buffers
 * into -1..1, and each onDrawFrame advances the scene by the elapsed time, clears the screen and
 * draws every object; each BufferedChartLine uploads its buffer during that advance.
 * onSurfaceCreated links the shaders and builds the scene, so it must run before any frame is
 * drawn, and it rebuilds everything for each new surface.
 */
package com.calbevo.sdk.display;

import android.content.res.AssetManager;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import androidx.annotation.Keep;

import com.calbevo.sdk.display.graphics.HorizontalLineObject;
import com.calbevo.sdk.display.graphics.Material;
import com.calbevo.sdk.display.graphics.Scene;
import com.calbevo.sdk.display.graphics.SceneRenderer;
import com.calbevo.sdk.display.graphics.ShaderLoader;
import com.calbevo.sdk.display.graphics.ShapeFactory;
import com.calbevo.sdk.display.graphics.VerticalLineObject;
import com.calbevo.sdk.display.geometry.Bounds;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.jvm.internal.Intrinsics;

public final class NativeChartRenderer implements GLSurfaceView.Renderer {
    /**
     * System.nanoTime of the previous frame. It is reset at surface creation so the first delta
     * does not span the time since construction.
     */
    private long lastFrameTime;
    /**
     * Streaming shader program shared by both data-line materials.
     */
    private int programId;
    private final ShapeFactory lineFactory;
    private final SceneRenderer sceneRenderer;
    /**
     * Scene holding the grid and both data lines; it is emptied and refilled on each surface
     * creation.
     */
    private final Scene chartGroup;
    private final SampleBuffer respirationSeries;
    private final SampleBuffer ecgSeries;
    private final ShaderLoader shaderLoader;

    @Keep
    public final void addECGSample(float value) {
        // Only every tenth call actually stores a value (see SampleBuffer.addSample).
        ecgSeries.addSample(value);
    }

    @Keep
    public final void addRespirationSample(float value) {
        respirationSeries.addSample(value);
    }

    @Keep
    public final void clearDataSources() {
        // Both counters restart, so after clearing, the tenth sample added is again the first one
        // kept.
        ecgSeries.clear();
        respirationSeries.clear();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Intrinsics.checkNotNullParameter(gl, "gl10");
        long time = System.nanoTime();
        // Nanoseconds to seconds: for example, a gap of 16,666,667 ns gives about 0.0167 s.
        double deltaTime = (time - lastFrameTime) / 1E9;
        lastFrameTime = time;
        // Objects update before drawing, so each data line has uploaded its latest buffer for this
        // frame.
        chartGroup.update(deltaTime);
        GLES10.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        sceneRenderer.draw(chartGroup);
        // glGetError returns one error flag per call, so at most one error is printed per frame,
        // as a hex code padded to width 4.
        int error = GLES20.glGetError();
        if (error != 0) {
            System.out.println("GL error: " + String.format("0x%4X", error));
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Intrinsics.checkNotNullParameter(gl, "gl10");
        // The viewport always covers the whole surface with no aspect correction, so the chart
        // stretches with the surface.
        GLES10.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        Intrinsics.checkNotNullParameter(gl, "gl10");
        Intrinsics.checkNotNullParameter(eglConfig, "eglConfig");
        // A new surface brings a new GL context, whose programs and buffers replace the old ones:
        // the scene is built again from empty.
        chartGroup.getObjects().clear();
        GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        GLES10.glEnable(GLES10.GL_BLEND);
        GLES10.glEnable(GLES10.GL_LINE_SMOOTH);
        GLES10.glHint(GLES10.GL_LINE_SMOOTH_HINT, GLES10.GL_NICEST);
        GLES10.glLineWidth(4.0f);
        // The streaming program serves the two data materials, and the basic program serves the
        // two grid materials.
        programId = shaderLoader.linkProgram("StreamingVert.glsl", "StreamingFrag.glsl");
        int basicProgram = shaderLoader.linkProgram("BasicVert.glsl", "BasicFrag.glsl");
        Material lineMaterial1 = new Material(new Bounds(0.1f, 0.1f, 0.1f, 1.0f), basicProgram);
        Material lineMaterial2 = new Material(new Bounds(0.4f, 0.4f, 0.4f, 1.0f), basicProgram);
        Material ecgMaterial = new Material(new Bounds(0.0f, 1.0f, 0.0f, 1.0f), programId);
        Material respirationMaterial = new Material(new Bounds(1.0f, 1.0f, 0.0f, 1.0f), programId);
        // Grid lines sit at ±0.25, ±0.5 and ±0.75 in both directions, plus the two zero lines. The
        // ±0.5 horizontals and the vertical zero line use lineMaterial2; all the others use
        // lineMaterial1.
        chartGroup.add(new HorizontalLineObject(lineFactory, lineMaterial1, 0.75f));
        chartGroup.add(new HorizontalLineObject(lineFactory, lineMaterial2, 0.5f));
        chartGroup.add(new HorizontalLineObject(lineFactory, lineMaterial1, 0.25f));
        chartGroup.add(new HorizontalLineObject(lineFactory, lineMaterial1, -0.25f));
        chartGroup.add(new HorizontalLineObject(lineFactory, lineMaterial2, -0.5f));
        chartGroup.add(new HorizontalLineObject(lineFactory, lineMaterial1, -0.75f));
        chartGroup.add(new VerticalLineObject(lineFactory, lineMaterial1, 0.75f));
        chartGroup.add(new VerticalLineObject(lineFactory, lineMaterial1, 0.5f));
        chartGroup.add(new VerticalLineObject(lineFactory, lineMaterial1, 0.25f));
        chartGroup.add(new VerticalLineObject(lineFactory, lineMaterial1, -0.25f));
        chartGroup.add(new VerticalLineObject(lineFactory, lineMaterial1, -0.5f));
        chartGroup.add(new VerticalLineObject(lineFactory, lineMaterial1, -0.75f));
        chartGroup.add(new HorizontalLineObject(lineFactory, lineMaterial1, 0.0f));
        chartGroup.add(new VerticalLineObject(lineFactory, lineMaterial2, 0.0f));
        // Both data lines use capacity 200, matching the 200 floats each SampleBuffer allocates.
        // ECG sits at yOffset 0.5 and respiration at -0.5.
        chartGroup.add(new BufferedChartLine(lineFactory, ecgMaterial, 200, 0.5f, ecgSeries));
        chartGroup.add(new BufferedChartLine(lineFactory, respirationMaterial, 200, -0.5f, respirationSeries));
        GLES10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Starting the clock here keeps the first frame's delta to the time since setup.
        lastFrameTime = System.nanoTime();
    }

    @Keep
    public NativeChartRenderer(AssetManager assetManager) {
        Intrinsics.checkNotNullParameter(assetManager, "assetManager");
        shaderLoader = new ShaderLoader(assetManager);
        sceneRenderer = new SceneRenderer();
        chartGroup = new Scene();
        lineFactory = new ShapeFactory();
        ecgSeries = new SampleBuffer();
        respirationSeries = new SampleBuffer();
    }

    @Keep
    public final void update() {
        // Flags 3 sets both bits, so the 0 arguments are replaced by max 1 and min -1 and each
        // buffer's samples are mapped onto -1..1.
        SampleBuffer.normalizeInto(ecgSeries, 0.0f, 0.0f, 3);
        SampleBuffer.normalizeInto(respirationSeries, 0.0f, 0.0f, 3);
    }
}
