package com.ixtanex.hz.selfportrait.makeup.engine;

/**
 * A one-key beautify level 1..5. The second flag is ignored: the Java engine renders the
 * same result either way.
 */
public class StyleInfo {
    final int style;

    public StyleInfo(int style, boolean second) {
        this.style = style;
    }
}
