package jp.co.pelmetro.squaready;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Overlay blend of the photo (first input) with the colour bitmap (second input, setBitmap): the
 * "normal" colour mode beside the library's hard-light and soft-light blends. Where the photo is
 * dark the colour is multiplied in, where it is light it is screened in.
 */
public class MyGPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {

    public static final String OVERLAY_BLEND_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    mediump vec3 low = 2.0 * base.rgb * overlay.rgb;\n"
            + "    mediump vec3 high = 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - overlay.rgb);\n"
            + "    mediump vec3 blended = mix(low, high, step(0.5, base.rgb));\n"
            + "    gl_FragColor = vec4(mix(base.rgb, blended, overlay.a), base.a);\n"
            + "}";

    public MyGPUImageOverlayBlendFilter() {
        super(OVERLAY_BLEND_FRAGMENT_SHADER);
    }
}
