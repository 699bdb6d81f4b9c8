// Stands in for the Adobe Creative SDK image editor's ToolsFactory: the editor tools a caller can list.
package com.adobe.creativesdk.aviary.internal.filters;

public class ToolsFactory {
    public enum Tools {
        ENHANCE, EFFECTS, CROP, ADJUST, SHARPNESS, FOCUS, VIGNETTE, ORIENTATION, PERSPECTIVE,
        SPLASH, DRAW, TEXT, MEME, BLEMISH, BLUR, REDEYE, WHITEN
    }
}
