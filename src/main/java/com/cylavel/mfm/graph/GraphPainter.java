package com.cylavel.mfm.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.cylavel.ofxclmobile.R;

/**
 * Base class for renderers of various types of graphs.
 */
abstract class GraphPainter {

    /** Color code meaning that nothing will be drawn. Set to the background
     * color when the painter is attached. */
    static int NO_COLOR = -1;

    /** Index into FONTS array for the bold font. */
    static int FONT_BOLD;

    /** Index into FONTS array for the regular font. */
    static int FONT_REGULAR = 1;

    /** Index into FONTS array for the second font. */
    static int FONT_SECOND = 2;

    static int FONT_THIRD = 3;

    static int FONT_FOURTH = 4;

    /** Array of font descriptors. */
    static Typeface[] FONTS = {Typeface.DEFAULT_BOLD, Typeface.DEFAULT, Typeface.DEFAULT, Typeface.DEFAULT,
            Typeface.DEFAULT};

    protected GraphPainter(Context context) {
        this.context = context;
        loadColors();
    }

    static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /** Sets up the color settings. */
    protected void loadColors() {
        backgroundColor         = context.getResources().getColor(R.color.colorBackground);
        titleColor              = context.getResources().getColor(R.color.colorTitle);
        titleShadowColor        = context.getResources().getColor(R.color.colorTitleShadow);
        legendTextColor         = context.getResources().getColor(R.color.colorLegendText);
        // No color: the background color, which NO_COLOR becomes once the painter is attached.
        frameShadowColor =
        frameBorderColor        = backgroundColor;
        frameFaceColor          = context.getResources().getColor(R.color.colorFrameFace);
        vertGradeLineColor      = context.getResources().getColor(R.color.colorVertGradeLines);
        horzGradeLineColor      = context.getResources().getColor(R.color.colorHorzGradeLines);
        axisColor               = context.getResources().getColor(R.color.colorAxis);
        axisGradeMarkColor      = context.getResources().getColor(R.color.colorAxisGradeMark);
        axisLabelColor          = context.getResources().getColor(R.color.colorAxisLabel);
        axisDescColor           = context.getResources().getColor(R.color.colorAxisDesc);
        footerColor             = context.getResources().getColor(R.color.colorFooter);
        legendLineColor =
        legendSampleColor       = backgroundColor;
        legendSampleBorderColor = context.getResources().getColor(R.color.colorLegendSampleBorder);

        colHighlightColors[0]   = context.getResources().getColor(R.color.colorColHilight1);
        colHighlightColors[1]   = context.getResources().getColor(R.color.colorColHilight2);
        colHighlightColors[2]   = context.getResources().getColor(R.color.colorColHilight3);
        colHighlightColors[3]   = context.getResources().getColor(R.color.colorColHilight4);

        colShadowColors[0]      = context.getResources().getColor(R.color.colorColShadow1);
        colShadowColors[1]      = context.getResources().getColor(R.color.colorColShadow2);
        colShadowColors[2]      = context.getResources().getColor(R.color.colorColShadow3);
        colShadowColors[3]      = context.getResources().getColor(R.color.colorColShadow4);

        colFaceColors[0]        = context.getResources().getColor(R.color.colorColFace1);
        colFaceColors[1]        = context.getResources().getColor(R.color.colorColFace2);
        colFaceColors[2]        = context.getResources().getColor(R.color.colorColFace3);
        colFaceColors[3]        = context.getResources().getColor(R.color.colorColFace4);

        lineColors[0]           = context.getResources().getColor(R.color.colorLine1);
        lineColors[1]           = context.getResources().getColor(R.color.colorLine2);
        lineColors[2]           = context.getResources().getColor(R.color.colorLine3);
        lineColors[3]           = context.getResources().getColor(R.color.colorLine4);
    }

    /**
     * Attaches the painter to a surface to draw on, and an outer rectangle
     * representing the extent of the surface. From then on the background
     * color counts as no color.
     * @param canvas    Surface to draw on.
     * @param bounds    Area included in the painting.
     */
    public void attach(Canvas canvas, Bounds bounds) {
        plotArea = bounds;
        this.canvas = canvas;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        NO_COLOR = backgroundColor;
    }

    /**
     * Draws the graph on the attached canvas.
     */
    abstract public void draw();

    /**
     * Cached drawing primitives.
     */
    private Context     context     = null;
    protected Canvas    canvas      = null;
    protected Paint     paint       = null;

    /**
     * Rectangle given by its left and top edges and its size. Can be
     * used as a mutable class.
     */
    static class Bounds {
        public int left;
        public int top;
        public int width;
        public int height;

        public Bounds() {}

        public Bounds(int left, int top, int width, int height) {
            this.left   = left;
            this.top    = top;
            this.width  = width;
            this.height = height;
        }

        public Bounds(Bounds src) {
            left   = src.left;
            top    = src.top;
            width  = src.width;
            height = src.height;
        }

        public void setBounds(int left, int top, int width, int height) {
            this.left   = left;
            this.top    = top;
            this.width  = width;
            this.height = height;
        }

        int getLeft() { return left; }
        int getTop() { return top; }
        int getRight() { return left + width - 1; }
        int getBottom() { return top + height - 1; }

        public void setEmpty() {
            height =
            width  =
            top    =
            left   = 0;
        }

        public boolean isEmpty() {
            return width == 0 || height == 0;
        }

        public void insetAll(int delta) {
            inset(delta, delta, delta, delta);
        }

        public void inset(int deltaLeft, int deltaTop, int deltaRight,
                          int deltaBottom) {
            left += deltaLeft;
            top += deltaTop;
            width -= deltaLeft + deltaRight;
            height -= deltaTop + deltaBottom;
        }

        void offset(int deltaX, int deltaY) {
            left += deltaX;
            top += deltaY;
        }
    }

    /**
     * Class representing a point in device units. Can be used as a mutable
     * class.
     */
    static class Point2 {
        public int x;
        public int y;

        public Point2(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void set(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void copyFrom(Point2 src) {
            x = src.x;
            y = src.y;
        }
    }

    static class Offset {
        public int x;
        public int y;

        public Offset(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Area within which the plot gets laid out.
     */
    protected Bounds plotArea = null;

    /**
     * All purpose generic margin.
     */
    int margin = 16;

    /**
     * Size, in pixels, of the ticks drawn alongside axes.
     */
    int tickSize = 6;

    /**
     * Gap, in pixels, that keeps the x axis labels clear of the tick marks above them.
     */
    int labelSpacing = tickSize;

    /**
     * Colors used throughout the charts.
     */
    protected int       backgroundColor;

    protected int       titleColor;
    protected int       titleShadowColor;

    protected int       legendTextColor;

    protected int       frameBorderColor;
    protected int       frameShadowColor;
    protected int       frameFaceColor;

    protected int       vertGradeLineColor;
    protected int       horzGradeLineColor;

    protected int       axisColor;
    protected int       axisGradeMarkColor;
    protected int       axisLabelColor;
    protected int       axisDescColor;

    protected int       footerColor;

    protected int       legendSampleColor;
    protected int       legendLineColor;
    protected int       legendSampleBorderColor;

    /**
     * Colors for various chart elements, four of each kind.
     */
    protected int[]     colHighlightColors = new int[4];
    protected int[]     colShadowColors    = new int[4];
    protected int[]     colFaceColors      = new int[4];

    /**
     * Single colors for lines, points or simple bars.
     */
    protected int[]     lineColors         = new int[4];

    /**
     * Reusable rectangle for fill operations.
     */
    private final Rect   tempRect   = new Rect();

    /**
     * Axis geometry calculator. Given a range of values to represent on an axis
     * and how many tick marks there need to be, computes the tick spacing,
     * where the ticks would be, how the axis will be labeled, and how much
     * space is needed for the labels. The range is expanded to multiples of
     * the tick step.
     */
    static class AxisScale {
        static final String[]   positiveLabels = {"", "", "", "", "", "", ""};
        static final String[]   negativeLabels = {"", "", "", "", "", "", ""};

        static final double[]   powersOfTen = {1, 10, 100, 1000, 10000, 100000, 1e6, 1e7, 1e8, 1e9, 1e10, 1e11, 1e12};

        /**
         * Returns the range between the expanded bounds computed by
         * computeTicks().
         */
        public double getNiceRange() { return niceMax - niceMin; }

        /**
         * Returns the value difference from one tick to another. This value
         * makes sense only after computeTicks() has been called.
         */
        public double getTickStep() {
            return tickCount > 0 ? getNiceRange() / tickCount : 0;
        }

        /**
         * Constructor given the low and high bounds of the value range.
         * @param lowBound          Lowest value on the axis.
         * @param highBound         Highest value on the axis.
         */
        public AxisScale(double lowBound, double highBound) {
            min = lowBound;
            max = highBound;
        }

        /**
         * Returns the range of the current scale, from the lowest value to the
         * highest one.
         */
        public double getRange() { return max - min; }

        /**
         * Computes which tick values will be visible on the final scale. The
         * range is expanded to the nearest multiples of the tick step.
         * @param desiredCount
         *            Desired count of subdivisions on the scale.
         */
        public void computeTicks(double desiredCount) {
            double    increment, base, multiplier = 1.0;

            if (getRange() > 0) {
                increment = getRange() / desiredCount;
                // The tick step is 1, 2 or 5 times a power of ten.
                findStep:
                {
                    if (increment >= 1.0) {
                        base = 1.0;
                        while (true) {
                            if (base * 2.0 > increment)
                                break findStep;
                            if (base * 5.0 > increment) {
                                multiplier = 2.0;
                                break findStep;
                            }
                            double next = 10.0 * base;
                            if (next > increment)
                                break;
                            base = next;
                        }
                    } else {
                        for (base = 1.0; !(base * 5.0 <= increment); base *= 0.1) {
                            if (base * 2.0 <= increment) {
                                multiplier = 2.0;
                                break findStep;
                            }
                            if (base * 1.0 <= increment)
                                break findStep;
                        }
                    }
                    multiplier = 5.0;
                }

                double step = base * multiplier;
                double first = Math.floor(min / step);
                double last = Math.ceil(max / step);
                niceMin = step * first;
                niceMax = step * last;
                tickCount = (int) last - (int) first;
                computeDigits();
            } else {
                niceMin =
                niceMax = 0;
                tickCount =
                maxExponent =
                decimalPlaces = totalDigits = 0;
            }
        }

        /** Formats a label to use in numeric axes. */
        public String formatLabel(double value) {
            return formatDecimal(scaleByPowerOfTen(value, -maxExponent), decimalPlaces);
        }

        private void computeDigits() {
            // Compute the maximum exponent across the whole range and the
            // number of digits after the decimal point.
            int     exponent, firstExponent;

            if (getRange() > 0) {
                exponent = exponentOf(getTickStep());
                firstExponent = Math.max(exponentOf(niceMin), exponentOf(niceMax));
                maxExponent = firstExponent;
                decimalPlaces = maxExponent - exponent;
                totalDigits = decimalPlaces + 1;

                // Small exponents are shown without scaling.
                if (maxExponent > 0 && maxExponent <= 2) {
                    if (decimalPlaces < maxExponent)
                        totalDigits += maxExponent - decimalPlaces;
                    if (decimalPlaces > maxExponent)
                        decimalPlaces -= maxExponent;
                    else
                        decimalPlaces = 0;
                    maxExponent = 0;
                } else if (maxExponent < 0 && maxExponent >= -1) {
                    totalDigits -= (exponent = maxExponent);
                    decimalPlaces -= exponent;
                    maxExponent = 0;
                }

                // Add extra characters for the decimal point and a potential
                // minus sign.
                if (decimalPlaces > 0)
                    totalDigits++;

                if (niceMin < 0 || niceMax < 0)
                    totalDigits++;
            } else {
                decimalPlaces =
                        totalDigits =
                                maxExponent = 0;
            }
        }

        /** Computes the floored base-10 exponent of the magnitude of the given
         * value. This can be zero or negative for values less than unity, and
         * is a very large negative number for zero. */
        private static int exponentOf(double number) {
            int exponent = 0;

            number = Math.abs(number);
            if (number >= 10) {
                while (number >= 10) {
                    exponent++;
                    number /= 10;
                }
            } else if (number == 0)
                exponent = -999999999;
            else if (number < 1) {
                while (number < 1) {
                    exponent--;
                    number *= 10;
                }
            }

            return exponent;
        }

        /** Formats an integer for axis labels, using the label tables where
         * they cover the value. */
        public static String formatInt(int value) {
            if (value >= 0) {
                if (value < positiveLabels.length)
                    return positiveLabels[value];
                return "" + String.valueOf(value);
            }
            if (-value < negativeLabels.length)
                return negativeLabels[-value];
            return "" + String.valueOf(value);
        }

        /** Multiplies a value by a power of ten. */
        private static double scaleByPowerOfTen(double value, int power) {
            if (Math.abs(power) < powersOfTen.length) {
                if (power >= 0)
                    value *= powersOfTen[power];
                else
                    value /= powersOfTen[-power];
            } else
                for (int i = 0; i < power; i++)
                    value *= 10.0;

            return value;
        }

        /** Formats a number with the given count of decimal places. */
        private static String formatDecimal(double value, int digits) {
            String      asString = String.valueOf(value);
            int         pos = asString.lastIndexOf('.'),
                    fracDigits;

            if (pos < 0) {
                if (digits > 0)
                    asString += "";
                pos = 0;
            }

            fracDigits = asString.length() - pos - 1;
            if (fracDigits > digits)
                asString = asString.substring(0, pos + 1 //includes dot
                        + (digits != 0 ? digits
                        : -1));
            else
                while (fracDigits < digits) {
                    asString += "";
                    fracDigits++;
                }

            return asString;
        }

        /** Edges of the value range. */
        public double min, max;

        /** Edges of the expanded value range (as taken by axis ticks). */
        public double niceMin, niceMax;

        /** Number of tick steps between the edges of the expanded range. */
        public int tickCount;

        /** Base-10 exponent by which the labels are scaled down. */
        public int maxExponent;

        /** Count of decimal places in the labels. */
        public int decimalPlaces;

        /** Total count of characters taken by the numeric labels. */
        public int totalDigits;
    }
    /**
     * Selects the font to use and sets the graph text size.
     * @param styleIndex    Zero-based index into tables of available fonts.
     */
    protected void setFontStyle(int styleIndex) {
        paint.setTypeface(FONTS[styleIndex]);

        //set text size:
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.graph_font_size);
        paint.setTextSize(textSize);
    }

    /**
     * Computes the width in pixels of a string with the currently selected font.
     * @param text  String whose width we aim to measure.
     */
    protected int measureWidth(String text) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.width();
    }

    /**
     * Computes the height in pixels of a string with the currently selected font.
     * @param text  String whose height we aim to measure.
     */
    protected int measureHeight(String text) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.height();
    }

    /**
     * Draws one text string on the device.
     * @param text              Text to draw.
     * @param x                 Left edge of string.
     * @param y                 Baseline of string.
     * @param color             Color to draw with.
     */
    protected void drawText(String text, int x, int y, int color) {
        setColor(color);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Convenience wrapper for low-level line-drawing.
     * @param xMin              Start x coordinate.
     * @param yMin              Start y coordinate.
     * @param xMax              End x coordinate.
     * @param yMax              End y coordinate.
     */
    protected void drawLine(int xMin, int yMin, int xMax, int yMax) {
        canvas.drawLine(xMin, yMin, xMax, yMax, paint);
    }

    protected void drawThickLine(int xMin, int yMin, int xMax, int yMax) {
        paint.setStrokeWidth(5);
        canvas.drawLine(xMin, yMin, xMax, yMax, paint);
    }

    /**
     * Convenience wrapper for low-level rectangle-drawing, using filled rects.
     * @param xMin              Left edge.
     * @param yMin              Top edge.
     * @param xMax              Right edge.
     * @param yMax              Bottom edge.
     * @param color             Color to fill with.
     */
    protected void fillRect(int xMin, int yMin, int xMax, int yMax, int color) {
        paint.setColor(color);

        tempRect.set(xMin, yMin, xMax, yMax);
        canvas.drawRect(tempRect, paint);
    }

    /**
     * Draws a rectangular frame as the superposition of up to three concentric
     * layers in different colors: an upper / left edge, a lower / right edge
     * and a face. The rect is reduced by each edge drawn.
     *
     * @param frameRect         Boundary of the outer edge of the frame.
     * @param highColor         Upper / left frame color, may be NO_COLOR.
     * @param lowColor          Lower / right frame color, may be NO_COLOR.
     * @param faceColor         Color of face of the frame, may be NO_COLOR.
     */
    protected void drawFrame(Bounds frameRect, int highColor, int lowColor, int faceColor) {
        if (highColor != NO_COLOR) {
            fillRect(frameRect.left, frameRect.top, frameRect.getRight(), frameRect.top + 1, highColor); // top
            fillRect(frameRect.left, frameRect.top + 1, frameRect.left + 1, frameRect.getBottom() - 1, highColor); // left
            frameRect.inset(1, 1, 0, 0);
            if (frameRect.isEmpty()) return;
        }
        if (lowColor != NO_COLOR) {
            fillRect(frameRect.getRight() - 1, frameRect.top, frameRect.getRight() + 1, frameRect.getBottom() - 1, lowColor); // right
            fillRect(frameRect.left, frameRect.getBottom() - 1, frameRect.getRight(), frameRect.getBottom() + 1, lowColor); // bottom
            frameRect.inset(0, 0, 1, 1);
            if (frameRect.isEmpty()) return;
        }
        if (faceColor != NO_COLOR)
            fillRect(frameRect.left, frameRect.top, frameRect.getRight(), frameRect.getBottom(), faceColor);
    }

    /**
     * Draws a string upwards along a vertical line.
     *
     * @param sText             String to draw.
     * @param color             Color to draw with.
     * @param centerX           Horizontal position of the line.
     * @param centerY           Vertical start of the line, before adding lineLen.
     * @param lineLen           Length added below centerY.
     * @param alignment         Horizontal offset added to centerX; odd values are rounded up.
     */
    protected void drawRotatedText(String sText, int color, int centerX, int centerY, int lineLen, int alignment) {
        if ((alignment & 0x1) != 0) alignment += 1;

        paint.setColor(color);

        Path path = new Path();
        path.moveTo(centerX + alignment, centerY + lineLen);
        path.lineTo(centerX + alignment, 0);
        canvas.drawTextOnPath(sText, path, 0, 0, paint);
    }

    /** Fills the plot area with a uniform color, then shrinks it.
     * @param fillColor     Color to use.
     * @param insetAmount   Amount to shrink the plot area by on each side.
     */
    protected void fillPlotArea(int fillColor, int insetAmount) {
        fillRect(plotArea.left, plotArea.top, plotArea.getRight(), plotArea.getBottom(), fillColor);

        plotArea.insetAll(insetAmount);
    }

    /**
     * Sets the current drawing color.
     * @param color             Color selected.
     */
    protected void setColor(int color) {
        paint.setColor(color);
    }

    /** Returns the current drawing color. */
    @SuppressWarnings("UnusedDeclaration")
    protected int getColor2() {
        return paint.getColor();
    }

    protected void setStrokeStyle() {
        paint.setStyle(Paint.Style.STROKE);
    }

    protected void setFillStyle() {
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Rounds a number to the nearest integer, halves away from zero.
     * @param f
     *            Floating point number to round.
     * @return Rounded signed integer.
     */
    static int roundHalfAway(double f) {
        return (int) (f + (f >= 0 ? 0.5d : -0.5d));
    }

    /** Cache box for measurements. */
    private final Rect textBounds = new Rect();
}
