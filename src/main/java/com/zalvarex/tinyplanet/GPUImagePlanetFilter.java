/*
 * Maps a rectangular photo onto a disc, a tiny planet, in a GPU fragment shader. For each output
 * pixel, the angle around the center picks the source column and the distance from the center
 * picks the source row. Zoom, rotation, an optional linear radius, a horizon tilt and a blend
 * across the seam where the strip's ends meet all adjust that mapping. Each setter stores its
 * value in a field and passes it to a shader uniform. onInit looks up the uniform locations once
 * the program exists and replays every field, so values set before initialization still reach the
 * shader.
 */
package com.zalvarex.tinyplanet;

import android.graphics.Point;
import android.opengl.GLES20;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImagePlanetFilter extends GPUImageFilter {
    private float blur = 0.5f;
    private boolean fromTop = false;
    /**
     * Default size until setSize supplies the bitmap's real width and height; the shader computes
     * in these pixel units.
     */
    private float height = 4000.0f;
    private float horizont = 0.0f;
    private boolean linear = false;
    private float orientation = 0.0f;
    private float rotate = 0.0f;
    private float width = 4000.0f;
    private float zoom = 2.5f;

    /**
     * Uniform handles are filled in onInit, which then sends every stored value again.
     */
    private int blurLocation;
    private int fromTopLocation;
    private int heightLocation;
    private int horizontLocation;
    private int linearLocation;
    private int orientationLocation;
    private int rotateLocation;
    private int widthLocation;
    private int zoomLocation;


    /**
     * Passes the position and texture coordinate through unchanged; all of the mapping happens in
     * the fragment shader.
     */
    public static final String PLANET_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform float orientation;\n" +
            "void main()\n" +
            "{\n" +

            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * For each pixel, xSd and ySd are its offset from the center in source pixels. The angle is
     * 1.5π, plus rotate in radians, plus the atan of that offset; π is taken off for the left
     * half, and 2π is taken off once the angle passes 2π. The source x works out to (angle +
     * blur)/(2π + blur), so with blur 0 an angle of π reads the middle column. The source y is
     * r/height, flipped unless fromTop is set. Within blur of 2π, a second sample from the strip's
     * start is mixed in with weight 1 − (2π − angle)/blur. A nonzero orientation swaps width with
     * height, and swaps the sampled x with y.
     */
    public static final String PLANET_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform highp sampler2D inputImageTexture;\n" +
            "uniform highp float orientation;\n" +
            "uniform highp float width;\n" +
            "uniform highp float height;\n" +
            "uniform highp float zoom;\n" +
            "uniform highp float rotate;\n" +
            "uniform highp float blur;\n" +
            "uniform highp float linear;\n" +
            "uniform highp float fromTop;\n" +
            "uniform highp float horizont;\n" +
            "\n" +
            "void main()\n" +
            " {\n" +
            "    highp float _width = 0.0;    highp float _height = 0.0;    if (orientation != 0.0){        _width = height;        _height = width;    } else {        _width = width;        _height = height;    }    highp float ratio = _width/_height;\n" +
            "    highp float MPI = 3.14159265358979323846;\n" +
            "    highp float xSd = _height*ratio/2.0 - textureCoordinate.x * _height*ratio;\n" +
            "    highp float ySd = _height/2.0 - textureCoordinate.y * _height;\n" +
            "    highp float angle = MPI * 1.5 + rotate * MPI/180.0 + atan(ySd / xSd);\n" +

            "     \n" +
            "    if (xSd < 0.0)\n" +
            "    {\n" +
            "        angle -= MPI ;\n" +
            "    }\n" +
            "    if (angle > MPI * 2.0){\n" +
            "        angle -= MPI * 2.0;\n" +
            "    }\n" +

            "     \n" +
            "    highp float r = sqrt(xSd * xSd + ySd * ySd);\n" +
            "     \n" +
            "    if (linear == 0.0){\n" +
            "        r-= r*(r/(_height * 2.0));\n" +
            "    }\n" +
            " \n" +
            "    if ((r  > (_height / zoom)) && (zoom > 1.0))\n" +
            "    {\n" +
            "        r = (((_height - zoom) - (r * zoom - _height) / 7.0));\n" +
            "    }\n" +
            "    else\n" +
            "    {\n" +
            "        r *= zoom;\n" +
            "    }\n" +
            " \n" +
            "    highp float parts = r * 8.0;\n" +
            "    highp float partsPixels = _width/parts;\n" +
            "    highp float angleShift1 = ((MPI * 2.0 + blur) / parts);\n" +
            "    highp float ownPart1 = (angle +blur) / angleShift1;\n" +
            "    highp float y = r/_height;\n" +
            "     if (horizont  > 0.0){\n" +
            "         y -= (horizont * angle * r/(MPI*2.0)) / _height;\n" +
            "     }\n" +
            "     if (horizont < 0.0){\n" +
            "         y -= (horizont * angle * (_height - r)/(MPI*2.0)) / _height;\n" +
            "     }\n" +
            "\n" +
            "    if (fromTop < 1.0){\n" +
            "        y =  1.0 - y;\n" +
            "    }\n" +
            "    if (angle > MPI*2.0 - blur)\n" +
            "    {\n" +
            "        highp float angle1 = angle + blur - MPI * 2.0;\n" +
            "        highp float y1 = r/_height;\n" +
            "        if (horizont  > 0.0){\n" +
            "y1 -= (horizont * (angle1 - blur) * r/(MPI*2.0)) / _height;\n" +
            "        }\n" +
            "if (horizont < 0.0){\n" +
            "y1 -= (horizont * (angle1 - blur) * (_height - r)/(MPI*2.0)) / _height;\n" +
            "        }\n" +
            "        if (fromTop < 1.0){\n" +
            "y1 =  1.0- y1;\n" +
            "        }\n" +
            "\n" +
            "        highp float ownPart2 = angle1 / angleShift1;\n" +
            "        highp float blurStrange = (MPI*2.0 - angle)/blur;\n" +
            "        if (orientation != 0.0){   " +
            "        gl_FragColor = (texture2D(inputImageTexture, vec2(y, (ownPart1 * partsPixels)/_width))*blurStrange) + (texture2D(inputImageTexture, vec2(y1,(ownPart2 * partsPixels)/_width))*(1.0-blurStrange)); \n" +
            "        } else {   " +
            "        gl_FragColor = (texture2D(inputImageTexture, vec2((ownPart1 * partsPixels)/_width, y))*blurStrange) + (texture2D(inputImageTexture, vec2((ownPart2 * partsPixels)/_width, y1))*(1.0-blurStrange));\n" +
            "        }" +
            "    }else {\n" +
            "        if (orientation != 0.0){   " +
            "        gl_FragColor = texture2D(inputImageTexture, vec2(y, (ownPart1 * partsPixels)/_width));\n" +
            "        } else {   " +
            "        gl_FragColor = texture2D(inputImageTexture, vec2((ownPart1 * partsPixels)/_width, y));\n" +
            "        }" +
            "    }\n" +
            " }";

    /**
     * Runs once the shader program exists. Each uniform is looked up by name, then every setter is
     * called with its current field, so earlier values such as the size from setSize reach the
     * shader.
     */
    @Override
    public void onInit() {
        super.onInit();

        orientationLocation = GLES20.glGetUniformLocation(getProgram(), "orientation");
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        zoomLocation = GLES20.glGetUniformLocation(getProgram(), "zoom");
        rotateLocation = GLES20.glGetUniformLocation(getProgram(), "rotate");
        blurLocation = GLES20.glGetUniformLocation(getProgram(), "blur");
        linearLocation = GLES20.glGetUniformLocation(getProgram(), "linear");
        fromTopLocation = GLES20.glGetUniformLocation(getProgram(), "fromTop");
        horizontLocation = GLES20.glGetUniformLocation(getProgram(), "horizont");
        setOrientation(orientation);
        setHeight(height);
        setWidth(width);
        setZoom(zoom);
        setRotate(rotate);
        setBlur(blur);
        setLinear(linear);
        setFromTop(fromTop);
        setHorizont(horizont);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        Log.i("Mnill", "onOutputSizeChanged " + width + " " + height + "  localwidth" + this.width );
        super.onOutputSizeChanged(width, height);
    }

    /**
     * Only passes the two shader sources to the base filter; compiling happens later, when the
     * filter is initialized and onInit runs.
     */
    public GPUImagePlanetFilter() {
        super(PLANET_VERTEX_SHADER, PLANET_FRAGMENT_SHADER);
    }

    /**
     * x is the bitmap width and y its height, in pixels; the shader derives its aspect ratio and
     * radius scale from them.
     */
    public void setSize(Point point) {
        Log.i("Mnill", "Set size " + point.x + "x" + point.y);
        setWidth(point.x);
        setHeight(point.y);
    }

    public void setOrientation(float f) {
        orientation = f;
        setFloat(orientationLocation, orientation);
    }

    public void setWidth(float f) {
        width = f;
        setFloat(widthLocation, width);
    }

    public void setHeight(float f) {
        height = f;
        setFloat(heightLocation, height);
    }

    /**
     * The 0.1 floor keeps the shader's height/zoom finite. Within height/zoom of the center, r is
     * multiplied by zoom. Beyond that, when zoom is above 1, r becomes (height − zoom) − (r·zoom −
     * height)/7, which compresses the outer rim.
     */
    public void setZoom(float f) {
        zoom = f;
        if (zoom < 0.1f) {
            zoom = 0.1f;
        }
        setFloat(zoomLocation, zoom);
    }

    /**
     * Given in degrees. The shader converts it with π/180 and adds it to every pixel's angle, so
     * 90 turns the planet a quarter turn.
     */
    public void setRotate(float f) {
        rotate = f;
        setFloat(rotateLocation, rotate);
    }

    /**
     * Width in radians of the seam blend. It also shifts where the strip starts: blur 0.45 makes
     * angle 0 read x ≈ 0.067 instead of 0.
     */
    public void setBlur(float f) {
        blur = f;
        setFloat(blurLocation, blur);
    }

    /**
     * Sent as 1 or 0. At 0 the shader shrinks r by r·r/(2·height) before zoom, so r = height/2
     * becomes 0.375·height. At 1, r stays proportional to the distance from the center.
     */
    public void setLinear(boolean b) {
        linear = b;
        setFloat(linearLocation, linear ? 1 : 0);
    }
    /**
     * Sent as 1 or 0. At 0 the shader uses 1 − y, which flips the edge of the strip that lands at
     * the center.
     */
    public void setFromTop(boolean b) {
        fromTop = b;
        setFloat(fromTopLocation, fromTop ? 1 : 0);
    }
    /**
     * A positive value subtracts horizont·angle·r/(2π·height) from y. A negative value uses
     * (height − r) in place of r, which raises y. Either way the shift grows with the angle around
     * the disc, and 0 leaves y unchanged.
     */
    public void setHorizont(float f) {
        horizont = f;
        setFloat(horizontLocation, horizont);
    }
}
