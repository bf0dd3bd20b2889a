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
    public void setForegroundColor(int c) { foregroundColor = c; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int c) { backgroundColor = c; }
    public int getWindowColor() { return windowColor; }
    public void setWindowColor(int c) { windowColor = c; }
    public int getEdgeType() { return edgeType; }
    public void setEdgeType(int t) { edgeType = t; }
    public int getEdgeColor() { return edgeColor; }
    public void setEdgeColor(int c) { edgeColor = c; }
    public String getFontFamily() { return fontFamily; }
    public void setFontFamily(String f) { fontFamily = f; }
    public float getFontScale() { return fontScale; }
    public void setFontScale(float s) { fontScale = s; }
    public int getFontStyle() { return fontStyle; }
    public void setFontStyle(int s) { fontStyle = s; }
}
