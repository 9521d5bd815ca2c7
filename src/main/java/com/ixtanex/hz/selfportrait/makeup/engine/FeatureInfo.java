package com.ixtanex.hz.selfportrait.makeup.engine;

/**
 * One makeup feature and its intensity 0..100. Types: 3 soften, 4 face slim, 5 big eyes,
 * 7 eye bag, 8 dark circles, 9 eye shine, 10 teeth whitening, 11 spot removal, 12 nose-wing thinning.
 */
public class FeatureInfo {
    final int type;
    public int intensity;

    public FeatureInfo(int type) {
        this.type = type;
    }

    public int GetIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
