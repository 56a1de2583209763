// Stand-in for the Vertifi image processing library, which can't be had here: finds, straightens and binarizes check images on their pixels.
package com.vertifi.imageproc;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;
import java.util.function.IntBinaryOperator;

public class ImageProcessing {
    public static final String ISSUE_NO_CHECK = "NoCheckFound";
    public static final String ISSUE_ASPECT_RATIO = "AspectRatio";
    public static final String ISSUE_TOO_DARK = "TooDark";
    public static final String ISSUE_TOO_LIGHT = "TooLight";
    public static final String ISSUE_UPSIDE_DOWN = "UpsideDown";

    private static final int GRID = 400;

    private final boolean front;
    private int[] luma;
    private int width;
    private int height;

    public ImageProcessing(boolean front) {
        this.front = front;
    }

    /**
     * Finds the check in an NV21 preview frame, searching the crop area (fractions of the frame),
     * and writes its corners in frame pixels as top-left, top-right, bottom-right, bottom-left x/y
     * pairs; with no check found the corners are those of the crop area.
     */
    public static void onCropImageYUV(byte[] yuv, Rect imageRect, RectF cropArea, int[] corners) {
        int w = imageRect.width();
        Rect area = scale(cropArea, imageRect.width(), imageRect.height());
        int[] found = locate((x, y) -> yuv[y * w + x] & 0xFF, area);
        System.arraycopy(found != null ? found : rectCorners(area), 0, corners, 0, 8);
    }

    /**
     * Finds the check in the picture inside the crop area (fractions of pictureRect) and returns that
     * part of the picture; corners receives the check's corners in the returned bitmap.
     */
    public Bitmap onProcessImageCropLocate(Bitmap source, Point[] corners, List<String> issues, List<String> notes,
            RectF cropArea, Rect pictureRect) {
        Rect area = scale(cropArea, source.getWidth(), source.getHeight());
        int[] found = locate((x, y) -> luminance(source.getPixel(x, y)), area);
        if (found == null) {
            issues.add(ISSUE_NO_CHECK);
            return null;
        }
        int left = Math.min(found[0], found[6]), right = Math.max(found[2], found[4]);
        int top = Math.min(found[1], found[3]), bottom = Math.max(found[5], found[7]);
        Rect bounds = new Rect(left, top, right + 1, bottom + 1);
        for (int i = 0; i < 4; i++) {
            corners[i] = new Point(found[2 * i] - left, found[2 * i + 1] - top);
        }
        int[] pixels = new int[bounds.width() * bounds.height()];
        source.getPixels(pixels, 0, bounds.width(), bounds.left, bounds.top, bounds.width(), bounds.height());
        return Bitmap.createBitmap(pixels, bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
    }

    /** Maps the quadrilateral at corners (top-left, top-right, bottom-right, bottom-left) onto a rectangle. */
    public Bitmap onProcessImageCropTransform(Bitmap source, Point[] corners, List<String> issues, List<String> notes) {
        int w = (int) Math.round(Math.max(dist(corners[0], corners[1]), dist(corners[3], corners[2])));
        int h = (int) Math.round(Math.max(dist(corners[0], corners[3]), dist(corners[1], corners[2])));
        if (w < 2 || h < 2) {
            issues.add(ISSUE_NO_CHECK);
            return source;
        }
        double ratio = (double) w / h;
        if (ratio < 1.6 || ratio > 3.2) {
            issues.add(ISSUE_ASPECT_RATIO);
        }
        double[] m = homography(new double[]{0, 0, w - 1, 0, w - 1, h - 1, 0, h - 1},
                new double[]{corners[0].x, corners[0].y, corners[1].x, corners[1].y,
                        corners[2].x, corners[2].y, corners[3].x, corners[3].y});
        int sw = source.getWidth(), sh = source.getHeight();
        int[] in = new int[sw * sh];
        source.getPixels(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double d = m[6] * x + m[7] * y + 1;
                double sx = (m[0] * x + m[1] * y + m[2]) / d;
                double sy = (m[3] * x + m[4] * y + m[5]) / d;
                out[y * w + x] = bilinear(in, sw, sh, sx, sy);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    public void onProcessImageBWBindImage(Bitmap image) {
        width = image.getWidth();
        height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = luminance(pixels[i]);
        }
        luma = pixels;
    }

    public Bitmap onProcessImageBWDrawImageAuto(List<String> issues) {
        return onProcessImageBWDrawImage(50, issues);
    }

    /**
     * Black and white by a local-mean threshold; brightness runs from 0 (darker) to 100 (lighter),
     * 50 being neutral. Reports an image that comes out mostly black, nearly blank, or (front side)
     * with its dense code line at the top.
     */
    public Bitmap onProcessImageBWDrawImage(int brightness, List<String> issues) {
        if (luma == null) {
            throw new IllegalStateException("No image bound");
        }
        int w = width, h = height;
        long[] integral = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += luma[y * w + x];
                integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + row;
            }
        }
        int r = Math.max(7, Math.min(w, h) / 16);
        double k = 0.15 + (brightness - 50) / 250.0;
        int[] out = new int[w * h];
        int black = 0, blackTop = 0, blackBottom = 0;
        int band = Math.max(1, h / 8);
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - r), y1 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r), x1 = Math.min(w, x + r + 1);
                long sum = integral[y1 * (w + 1) + x1] - integral[y0 * (w + 1) + x1]
                        - integral[y1 * (w + 1) + x0] + integral[y0 * (w + 1) + x0];
                double mean = (double) sum / ((y1 - y0) * (x1 - x0));
                boolean dark = luma[y * w + x] < mean * (1 - k);
                out[y * w + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
                if (dark) {
                    black++;
                    if (y < band) {
                        blackTop++;
                    } else if (y >= h - band) {
                        blackBottom++;
                    }
                }
            }
        }
        double share = (double) black / (w * h);
        if (share > 0.25) {
            issues.add(ISSUE_TOO_DARK);
        } else if (share < 0.003) {
            issues.add(ISSUE_TOO_LIGHT);
        } else if (front && blackTop > 1.5 * blackBottom && blackTop > 0.02 * band * w) {
            issues.add(ISSUE_UPSIDE_DOWN);
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    public void onProcessImageDestroy() {
        luma = null;
    }

    /**
     * The largest bright region in the area (the check against a darker background), sampled on a
     * grid; its corners as top-left, top-right, bottom-right, bottom-left x/y pairs, or null when no
     * region covers a fifth of the area.
     */
    private static int[] locate(IntBinaryOperator lumaAt, Rect area) {
        int step = Math.max(1, Math.max(area.width(), area.height()) / GRID);
        int gw = area.width() / step, gh = area.height() / step;
        if (gw < 4 || gh < 4) {
            return null;
        }
        int[] g = new int[gw * gh];
        int[] histogram = new int[256];
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                int v = lumaAt.applyAsInt(area.left + x * step, area.top + y * step);
                g[y * gw + x] = v;
                histogram[v]++;
            }
        }
        int threshold = otsu(histogram, g.length);
        int[] label = new int[g.length];
        int[] queue = new int[g.length];
        int best = 0, bestLabel = 0;
        for (int start = 0, next = 1; start < g.length; start++) {
            if (label[start] != 0 || g[start] <= threshold) {
                continue;
            }
            int head = 0, tail = 0;
            queue[tail++] = start;
            label[start] = next;
            while (head < tail) {
                int p = queue[head++], px = p % gw, py = p / gw;
                int[] around = {px > 0 ? p - 1 : -1, px < gw - 1 ? p + 1 : -1, py > 0 ? p - gw : -1,
                        py < gh - 1 ? p + gw : -1};
                for (int q : around) {
                    if (q >= 0 && label[q] == 0 && g[q] > threshold) {
                        label[q] = next;
                        queue[tail++] = q;
                    }
                }
            }
            if (tail > best) {
                best = tail;
                bestLabel = next;
            }
            next++;
        }
        if (best < g.length / 5) {
            return null;
        }
        int[] c = new int[8];
        int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE, minDiff = Integer.MAX_VALUE, maxDiff = Integer.MIN_VALUE;
        for (int p = 0; p < g.length; p++) {
            if (label[p] != bestLabel) {
                continue;
            }
            int x = area.left + (p % gw) * step, y = area.top + (p / gw) * step;
            if (x + y < minSum) { minSum = x + y; c[0] = x; c[1] = y; }
            if (x - y > maxDiff) { maxDiff = x - y; c[2] = x; c[3] = y; }
            if (x + y > maxSum) { maxSum = x + y; c[4] = x; c[5] = y; }
            if (x - y < minDiff) { minDiff = x - y; c[6] = x; c[7] = y; }
        }
        return c;
    }

    private static int otsu(int[] histogram, int total) {
        long sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += (long) i * histogram[i];
        }
        long sumBelow = 0;
        int countBelow = 0, threshold = 0;
        double bestVariance = -1;
        for (int t = 0; t < 256; t++) {
            countBelow += histogram[t];
            sumBelow += (long) t * histogram[t];
            int countAbove = total - countBelow;
            if (countBelow == 0 || countAbove == 0) {
                continue;
            }
            double meanBelow = (double) sumBelow / countBelow, meanAbove = (double) (sumAll - sumBelow) / countAbove;
            double variance = (double) countBelow * countAbove * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (variance > bestVariance) {
                bestVariance = variance;
                threshold = t;
            }
        }
        return threshold;
    }

    /** The projective map taking the four from points onto the four to points, as its eight coefficients. */
    private static double[] homography(double[] from, double[] to) {
        double[][] a = new double[8][9];
        for (int i = 0; i < 4; i++) {
            double x = from[2 * i], y = from[2 * i + 1], u = to[2 * i], v = to[2 * i + 1];
            a[2 * i] = new double[]{x, y, 1, 0, 0, 0, -x * u, -y * u, u};
            a[2 * i + 1] = new double[]{0, 0, 0, x, y, 1, -x * v, -y * v, v};
        }
        for (int col = 0; col < 8; col++) {
            int pivot = col;
            for (int row = col + 1; row < 8; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            for (int row = 0; row < 8; row++) {
                if (row != col && a[col][col] != 0) {
                    double f = a[row][col] / a[col][col];
                    for (int k = col; k < 9; k++) {
                        a[row][k] -= f * a[col][k];
                    }
                }
            }
        }
        double[] m = new double[8];
        for (int i = 0; i < 8; i++) {
            m[i] = a[i][i] == 0 ? 0 : a[i][8] / a[i][i];
        }
        return m;
    }

    private static int bilinear(int[] pixels, int w, int h, double x, double y) {
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        int x0 = (int) x, y0 = (int) y, x1 = Math.min(w - 1, x0 + 1), y1 = Math.min(h - 1, y0 + 1);
        double fx = x - x0, fy = y - y0;
        int result = 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            double top = (1 - fx) * (pixels[y0 * w + x0] >> shift & 0xFF) + fx * (pixels[y0 * w + x1] >> shift & 0xFF);
            double bottom = (1 - fx) * (pixels[y1 * w + x0] >> shift & 0xFF) + fx * (pixels[y1 * w + x1] >> shift & 0xFF);
            result |= ((int) Math.round((1 - fy) * top + fy * bottom)) << shift;
        }
        return result;
    }

    private static int luminance(int color) {
        return ((color >> 16 & 0xFF) * 299 + (color >> 8 & 0xFF) * 587 + (color & 0xFF) * 114) / 1000;
    }

    private static double dist(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static Rect scale(RectF fractions, int w, int h) {
        Rect r = new Rect(Math.round(fractions.left * w), Math.round(fractions.top * h),
                Math.round(fractions.right * w), Math.round(fractions.bottom * h));
        r.intersect(0, 0, w, h);
        return r;
    }

    private static int[] rectCorners(Rect r) {
        return new int[]{r.left, r.top, r.right - 1, r.top, r.right - 1, r.bottom - 1, r.left, r.bottom - 1};
    }
}
