package com.ixtanex.hz.selfportrait.makeup.engine;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.detect.FaceLandmarkDetector;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

/**
 * Beautify effects in plain Java on the photo's pixels. The first makeEffect after a reset takes
 * its bitmap as the source; every later makeEffect renders all features set (one per type) and the
 * one-key style afresh from that source, so a new intensity replaces the old one.
 */
public class MakeupEngine {

    // Clean-up first, then tone, then the warps that move pixels.
    private static final int[] ORDER = {11, 3, 7, 8, 9, 10, 4, 12, 5};

    private static FaceInfo sFace;
    private static int sFaceWidth, sFaceHeight;

    private final SparseArray<FeatureInfo> mFeatures = new SparseArray<>();
    private StyleInfo mStyle;
    private int[] mSource;
    private int mW, mH;

    public void setFeature(FeatureInfo info) {
        mFeatures.put(info.type, info);
    }

    public void setStyle(StyleInfo info) {
        mStyle = info;
    }

    /** Forgets the source, the features and the style. */
    public void reset() {
        mFeatures.clear();
        mStyle = null;
        mSource = null;
    }

    public boolean hasEffect() {
        for (int i = 0; i < mFeatures.size(); i++) {
            if (mFeatures.valueAt(i).intensity > 0) {
                return true;
            }
        }
        return mStyle != null;
    }

    /** Takes the user's corrected landmarks for images of this bitmap's size. */
    public static void ReloadFaceInfo(Bitmap bmp, FaceInfo info) {
        sFace = info;
        sFaceWidth = bmp.getWidth();
        sFaceHeight = bmp.getHeight();
    }

    /** The landmarks used on this bitmap: the reloaded ones if they fit its size, else detected. */
    public static FaceInfo getFaceInfo(Bitmap bmp) {
        FaceInfo f = sFace;
        if (f != null && sFaceWidth == bmp.getWidth() && sFaceHeight == bmp.getHeight()) {
            return f;
        }
        return FaceLandmarkDetector.detect(bmp);
    }

    public void makeEffect(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (mSource == null || w != mW || h != mH) {
            mW = w;
            mH = h;
            mSource = new int[w * h];
            bmp.getPixels(mSource, 0, w, 0, 0, w, h);
        }
        int[] px = mSource.clone();
        FaceInfo f = getFaceInfo(bmp);
        for (int type : ORDER) {
            FeatureInfo info = mFeatures.get(type);
            if (info != null && info.intensity > 0) {
                render(type, px, f, Math.min(info.intensity, 100) / 100f);
            }
        }
        if (mStyle != null) {
            float level = Math.max(1, Math.min(5, mStyle.style));
            // Soften rising to full at level 5, and the whole photo lightened 4% a level.
            render(3, px, f, level / 5f);
            for (int i = 0; i < px.length; i++) {
                px[i] = brighten(px[i], 0.04f * level);
            }
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }

    private void render(int type, final int[] px, FaceInfo f, float t) {
        float fw = f.face.width();
        float fcx = f.face.exactCenterX();
        float fcy = f.face.exactCenterY();
        switch (type) {
            case 3: { // soften: blur over the face, less where the blur would cross an edge
                int[] blur = boxBlur(px, Math.max(1, Math.round(fw / 40)));
                mix(px, i -> lerp(px[i], blur[i], Math.max(0, 1 - Math.abs(luma(px[i]) - luma(blur[i])) / 40f)),
                        fcx, fcy, fw / 2, f.face.height() / 2f, t);
                break;
            }
            case 11: { // spots: pixels far from their neighbourhood's median take the median
                int[] median = median(px, f.face, Math.max(2, Math.round(fw / 60)));
                mix(px, i -> Math.abs(luma(px[i]) - luma(median[i])) > 20 ? median[i] : px[i],
                        fcx, fcy, fw / 2, f.face.height() / 2f, t);
                break;
            }
            case 4: // slim: the cheeks move towards the face's middle
                warpMove(px, f.leftCheek, 0.3f * fw, 0.08f * fw * t);
                warpMove(px, f.rightCheek, 0.3f * fw, -0.08f * fw * t);
                break;
            case 12: // nose wings move towards the nose
                warpMove(px, f.leftNoseWing, 0.1f * fw, 0.04f * fw * t);
                warpMove(px, f.rightNoseWing, 0.1f * fw, -0.04f * fw * t);
                break;
            case 5: // big eyes
                warpZoom(px, f.leftEye, 0.17f * fw, 0.35f * t);
                warpZoom(px, f.rightEye, 0.17f * fw, 0.35f * t);
                break;
            case 10: // teeth: only the light, not reddish pixels of the mouth
                mix(px, i -> whitenTooth(px[i]), f.mouth.x, f.mouth.y, 0.17f * fw, 0.06f * f.face.height(), t);
                break;
            default:
                aroundEye(type, px, f.leftEye, fw, t);
                aroundEye(type, px, f.rightEye, fw, t);
                break;
        }
    }

    /** Eye bag (7) and dark circles (8) under the eye, eye shine (9) on it. */
    private void aroundEye(int type, final int[] px, PointF eye, float fw, float t) {
        float underY = eye.y + 0.12f * fw;
        if (type == 7) { // smooth under the eye
            int[] blur = boxBlur(px, Math.max(1, Math.round(fw / 50)));
            mix(px, i -> blur[i], eye.x, underY, 0.12f * fw, 0.06f * fw, t);
        } else if (type == 8) { // lift under the eye
            mix(px, i -> brighten(px[i], 0.35f), eye.x, underY, 0.12f * fw, 0.06f * fw, t);
        } else if (type == 9) { // the iris brighter and crisper
            mix(px, i -> brighten(contrast(px[i], 1.2f), 0.2f), eye.x, eye.y, 0.07f * fw, 0.05f * fw, t);
        }
    }

    /** Mixes each pixel of the ellipse towards target(i) by amount, fading out at the rim. */
    private void mix(int[] px, IntUnaryOperator target, float cx, float cy, float rx, float ry, float amount) {
        int x0 = Math.max(0, (int) (cx - rx)), x1 = Math.min(mW - 1, (int) (cx + rx) + 1);
        int y0 = Math.max(0, (int) (cy - ry)), y1 = Math.min(mH - 1, (int) (cy + ry) + 1);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float dx = (x - cx) / rx, dy = (y - cy) / ry;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                if (d >= 1) {
                    continue;
                }
                int i = y * mW + x;
                px[i] = lerp(px[i], target.applyAsInt(i), amount * (d < 0.6f ? 1 : (1 - d) / 0.4f));
            }
        }
    }

    /** Moves the content of a disc by dx, most at its centre and not at all at its rim. */
    private void warpMove(int[] px, PointF c, float radius, float dx) {
        int[] src = px.clone();
        float r2 = radius * radius, m2 = dx * dx;
        forDisc(c, radius, (x, y, d2) -> {
            float k = (r2 - d2) / (r2 - d2 + m2);
            px[y * mW + x] = sample(src, x - k * k * dx, y);
        });
    }

    /** Magnifies a disc around its centre by up to 1 / (1 - a), blending into the rim. */
    private void warpZoom(int[] px, PointF c, float radius, float a) {
        int[] src = px.clone();
        float r2 = radius * radius;
        forDisc(c, radius, (x, y, d2) -> {
            float s = 1 - a * (1 - d2 / r2);
            px[y * mW + x] = sample(src, c.x + (x - c.x) * s, c.y + (y - c.y) * s);
        });
    }

    private interface DiscPixel {
        void at(int x, int y, float d2);
    }

    private void forDisc(PointF c, float radius, DiscPixel op) {
        float r2 = radius * radius;
        int x0 = Math.max(0, (int) (c.x - radius)), x1 = Math.min(mW - 1, (int) (c.x + radius) + 1);
        int y0 = Math.max(0, (int) (c.y - radius)), y1 = Math.min(mH - 1, (int) (c.y + radius) + 1);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float d2 = (x - c.x) * (x - c.x) + (y - c.y) * (y - c.y);
                if (d2 < r2) {
                    op.at(x, y, d2);
                }
            }
        }
    }

    /** Bilinear sample, clamped to the image. */
    private int sample(int[] src, float x, float y) {
        x = Math.max(0, Math.min(mW - 1, x));
        y = Math.max(0, Math.min(mH - 1, y));
        int ix = (int) x, iy = (int) y;
        int jx = Math.min(ix + 1, mW - 1), jy = Math.min(iy + 1, mH - 1);
        int top = lerp(src[iy * mW + ix], src[iy * mW + jx], x - ix);
        int bottom = lerp(src[jy * mW + ix], src[jy * mW + jx], x - ix);
        return lerp(top, bottom, y - iy);
    }

    /** Separable box blur of radius r, edges clamped. */
    private int[] boxBlur(int[] src, int r) {
        int[] tmp = new int[src.length];
        int[] out = new int[src.length];
        blurPass(src, tmp, mH, mW, mW, 1, r);
        blurPass(tmp, out, mW, mH, 1, mW, r);
        return out;
    }

    /**
     * Median of radius r inside the box (a row pass, then a column pass; each takes the pixel of
     * middle brightness), so specks smaller than the window go and larger shapes keep their edges.
     */
    private int[] median(int[] src, Rect box, int r) {
        int[] rows = src.clone();
        int[] out = src.clone();
        int x0 = Math.max(0, box.left), x1 = Math.min(mW - 1, box.right);
        int y0 = Math.max(0, box.top), y1 = Math.min(mH - 1, box.bottom);
        int[] keys = new int[2 * r + 1];
        for (int pass = 0; pass < 2; pass++) {
            int[] in = pass == 0 ? src : rows;
            int[] dst = pass == 0 ? rows : out;
            int step = pass == 0 ? 1 : mW;
            int[] lumas = new int[in.length];
            for (int i = 0; i < in.length; i++) {
                lumas[i] = luma(in[i]);
            }
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    int pos = pass == 0 ? x : y, len = pass == 0 ? mW : mH;
                    for (int k = -r; k <= r; k++) {
                        int j = Math.max(0, Math.min(len - 1, pos + k)) - pos;
                        keys[k + r] = lumas[y * mW + x + j * step] << 16 | (j + 0x8000);
                    }
                    Arrays.sort(keys);
                    dst[y * mW + x] = in[y * mW + x + ((keys[r] & 0xffff) - 0x8000) * step];
                }
            }
        }
        return out;
    }

    private static void blurPass(int[] in, int[] out, int lines, int len, int lineStep, int step, int r) {
        int n = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int[] sum = new int[4];
            for (int k = -r; k <= r; k++) {
                add(sum, in[base + Math.max(0, Math.min(len - 1, k)) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
                add(sum, in[base + Math.max(0, i - r) * step], -1);
                add(sum, in[base + Math.min(len - 1, i + r + 1) * step], 1);
            }
        }
    }

    private static void add(int[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * (c >> 16 & 255);
        sum[2] += sign * (c >> 8 & 255);
        sum[3] += sign * (c & 255);
    }

    private static int lerp(int a, int b, float t) {
        int r = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 255, cb = b >>> shift & 255;
            r |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return r;
    }

    private static int luma(int c) {
        return ((c >> 16 & 255) * 299 + (c >> 8 & 255) * 587 + (c & 255) * 114) / 1000;
    }

    private static int brighten(int c, float k) {
        return lerp(c, c | 0x00ffffff, k);
    }

    private static int contrast(int c, float k) {
        int r = c & 0xff000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int v = Math.round(128 + ((c >> shift & 255) - 128) * k);
            r |= Math.max(0, Math.min(255, v)) << shift;
        }
        return r;
    }

    /** A light grey of the pixel's own brightness, weighted by how tooth-like (not red) it is. */
    private static int whitenTooth(int c) {
        int y = luma(c);
        int grey = brighten(c & 0xff000000 | y << 16 | y << 8 | y, 0.25f);
        float greenToRed = (c >> 8 & 255) / ((c >> 16 & 255) + 1f);
        return lerp(c, grey, Math.max(0, Math.min(1, (greenToRed - 0.65f) / 0.2f)));
    }
}
