// Stand-in for the Cast framework's TextTrackStyle (com.google.android.gms.cast): how the
// receiver draws subtitles.
package com.google.android.gms.cast;

public class TextTrackStyle {
    public static final int EDGE_TYPE_OUTLINE = 1;
    public static final int FONT_STYLE_NORMAL = 0;
    private int foregroundColor;
    private int backgroundColor;
    private int windowColor;
    private int edgeType;
    private int edgeColor;
    private String fontFamily;
    private float fontScale = 1.0f;
    private int fontStyle;

    public int getForegroundColor() { return foregroundColor; }
    public void setForegroundColor(int foregroundColor) { this.foregroundColor = foregroundColor; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public int getWindowColor() { return windowColor; }
    public void setWindowColor(int windowColor) { this.windowColor = windowColor; }
    public int getEdgeType() { return edgeType; }
    public void setEdgeType(int edgeType) { this.edgeType = edgeType; }
    public int getEdgeColor() { return edgeColor; }
    public void setEdgeColor(int edgeColor) { this.edgeColor = edgeColor; }
    public String getFontFamily() { return fontFamily; }
    public void setFontFamily(String fontFamily) { this.fontFamily = fontFamily; }
    public float getFontScale() { return fontScale; }
    public void setFontScale(float fontScale) { this.fontScale = fontScale; }
    public int getFontStyle() { return fontStyle; }
    public void setFontStyle(int fontStyle) { this.fontStyle = fontStyle; }
}
