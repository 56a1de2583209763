/*
 * Paints a line chart of up to four numeric series through the drawing helpers inherited from
 * GraphPainter. Callers fill rows, labels, a title and optional x ticks, then draw() rebuilds both
 * axis scales from the data and carves the legend and captions off plotArea. It then sizes the
 * label margins and paints tick labels, per-column fills, grid lines and finally the thick series
 * lines on top. Series state sits in parallel arrays indexed by slot 0 to 3, while padding and
 * lastBounds are static and therefore shared by every instance.
 */
package com.cylavel.mfm.graph;

import android.content.Context;

class LineGraph extends GraphPainter {
    /**
     * Used as the start of the rotated y caption; the y exponent is appended after a comma.
     */
    private String title = "";
    /**
     * Static, so setPadding changes the spacing of every LineGraph, not just one instance.
     */
    private static int padding = 2;
    /**
     * rowLabels and rows are parallel by series slot; a null row means the slot is unused and is
     * skipped by the legend, the ranges and the painting.
     */
    private final String[] rowLabels = new String[SERIES_COUNT];
    private final double[][] rows = new double[SERIES_COUNT][];
    /**
     * Number of x positions, the longest row length or the highest tick index plus one;
     * computeRanges sets it to zero when no row holds a usable value, and the painting methods
     * then return early.
     */
    private int pointCount = 0;
    /**
     * Both scales are rebuilt at the start of every draw; yAxis stays null when no usable value
     * exists.
     */
    private AxisScale xAxis = null;
    private AxisScale yAxis = null;
    static class Tick {
        public int index;
        public String label;
    }
    /**
     * When non-null, x positions are spread evenly by point index and these ticks replace the
     * numeric x axis labels and grid.
     */
    private Tick[] xTicks = null;
    /**
     * computeRanges reads longestRow only when rangeMin and rangeMax both differ from the
     * missing-value marker, so the index must be valid whenever they do.
     */
    private int longestRow = -1;
    private double rangeMin = Double.MIN_VALUE;
    private double rangeMax = Double.MIN_VALUE;
    // No series area is filled: the background color is NO_COLOR once the painter is attached.
    private final int[] seriesColors = {backgroundColor, backgroundColor, backgroundColor, backgroundColor};
    private static final double EPSILON= 0.0000001;
    // marks a missing value in a data row
    private static final double MIN_POSITIVE = Double.MIN_VALUE;
    /**
     * Passed to AxisScale.computeTicks for both axes.
     */
    private static final double axisScale= 2.3;
    private static final int SERIES_COUNT= 4;
    /**
     * Static copy of the inner plot rectangle from the most recent draw of any instance,
     * overwritten on each call.
     */
    public static Bounds lastBounds;

    LineGraph(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        this.title= title;
    }

    /**
     * Stores the caller's array reference, so later edits to it appear on the next draw; passing
     * null data frees the slot.
     */
    public void setRow(int index, double[] data, String label) {
        if (index < 0 || index >= SERIES_COUNT)
            throw new IllegalArgumentException("Line Graph data row index out of range.");
        rowLabels[index] = label==null ? "" : label;
        rows[index]= data;
    }

    /**
     * Ticks whose label is missing, null or empty keep their index but get an empty label, which
     * is neither drawn nor counted as a label.
     */
    public void setXTicks(int[] indices, String[] labels) {
        if (indices != null && indices.length > 0) {
            xTicks = new Tick [indices.length];
            for (int i= 0; i < indices.length; ++i) {
                xTicks[i]= new Tick();
                xTicks[i].index= indices[i];
                if (labels==null || labels.length <= i || isNullOrEmpty(labels[i])) {
                    xTicks[i].label= "";
                } else {
                    xTicks[i].label= labels[i];
                }
            }
            // Resets the explicit x range so computeRanges derives the x extent from row lengths
            // and tick indices.
            longestRow= -1;
            rangeMin= rangeMax= MIN_POSITIVE;
        } else {
            // A null or empty index array switches back to the numeric x axis.
            xTicks= null;
        }
    }

    public static void setPadding(int padding) {
        LineGraph.padding = padding;
    }

    @Override
    public void draw() {
        // Order matters: scales must exist before layout, and drawLegend and drawCaptions shrink
        // plotArea before measureLayout and the bounds below read it.
        computeRanges();

        fillPlotArea(backgroundColor, padding);
        drawLegend();
        drawCaptions();

        Point2 xLabelSize= new Point2(0,0);
        Point2 yLabelSize= new Point2(0,0);
        Point2 topYLabelSize= new Point2(0,0);
        measureLayout(xLabelSize, yLabelSize, topYLabelSize);

        // Leaves room for y labels on the left, half a label height on top so the top y label is
        // not clipped, and x labels plus margin at the bottom; e.g. plotArea 10,0,300,200 with y
        // labels 30 wide, top label 12 high, x labels 12 high, padding 2 and margin 4 gives
        // 42,6,268,178.
        Bounds bounds = new Bounds(
                plotArea.left + yLabelSize.x + padding,
                plotArea.top + topYLabelSize.y/2,
                plotArea.width - yLabelSize.x - padding,
                plotArea.height - topYLabelSize.y/2 - xLabelSize.y - margin);

        // Reserves room on the right so the centred last x label does not spill past the plot, at
        // least padding pixels.
        bounds.inset(0,0,Math.max(padding, computeXOffset(bounds)),0);
        drawFrame(bounds, frameBorderColor, frameShadowColor, frameFaceColor);
        // Steps inside the one-pixel frame border and shadow, plus a further pixel on the shadow
        // side when grade lines are drawn, so the series do not overwrite the frame.
        if (frameBorderColor!=NO_COLOR) bounds.inset(1,1,0,0);
        if (frameShadowColor!=NO_COLOR) {
            bounds.inset(0,0,1,1);
            if (horzGradeLineColor != NO_COLOR) bounds.inset(0,0,1,0);
            if (vertGradeLineColor != NO_COLOR) bounds.inset(0,0,0,1);
        }

        // The x label strip sits padding pixels under the plot and the y label strip ends padding
        // pixels left of it, both aligned with the plot edges.
        Bounds xLabels= new Bounds(bounds.left, bounds.getBottom() + padding, bounds.width, xLabelSize.y);
        Bounds yLabels= new Bounds(bounds.left - padding - yLabelSize.x, bounds.top, yLabelSize.x, bounds.height);

        drawTickLabels(xLabels, yLabels);
        drawSeries(bounds);
        drawGridLines(bounds);
        // A fresh Bounds is built so later changes to the local bounds cannot reach the static
        // copy.
        lastBounds = new Bounds();
        lastBounds.left= bounds.left;
        lastBounds.top= bounds.top;
        lastBounds.width= bounds.width;
        lastBounds.height= bounds.height;
        // Drawn last so the thick series lines lie above the fills and grid lines.
        drawSeriesLines(bounds);
    }

    private void drawLegend() {
        // A legend appears only when at least two series slots are filled.
        if (countRows() <= 1) return;
        // Half the padding, never below 1; padding 2 or 0 both give 1.
        int markPadding= Math.max(1, padding/2);

        setFontStyle(FONT_REGULAR);
        int seriesMarkWidth= measureWidth("M");
        int lineHeight= measureHeight("M");
        Bounds[] seriesLabels = new Bounds[SERIES_COUNT];
        int start= 0;
        int top= 0;
        int rowWidth= 0;
        for (int i= 0; i < SERIES_COUNT; ++i) {
            if (rows [i]==null) continue;
            int itemWidth= seriesMarkWidth;
            if (!isNullOrEmpty(rowLabels[i])) itemWidth+= markPadding + measureWidth(rowLabels[i]);
            // Wraps to a new legend line when the item does not fit; e.g. width 100, items 40
            // wide, padding 2: items start at 0 and 44, the third would end at 128 so it moves to
            // x 0 one line lower.
            if (start + itemWidth > plotArea.width) {
                if (start>0) {
                    start= 0;
                    top+= lineHeight + markPadding;
                } else {
                    // An item too wide even for an empty line is clipped to the plot width minus
                    // both paddings.
                    itemWidth= plotArea.width - padding*2;
                }
            }
            seriesLabels[i]= new Bounds(start, top, itemWidth, lineHeight);
            start+= itemWidth + padding*2;
            // rowWidth tracks the rightmost item edge over all lines and is used to centre the
            // whole legend block.
            if (rowWidth < seriesLabels[i].getRight()+1) rowWidth= 1+seriesLabels[i].getRight();
        }
        int height= top + lineHeight;
        // Positions are computed relative to 0,0 first, then shifted so the block is centred
        // horizontally at the top of plotArea.
        Offset offset= new Offset(plotArea.left + (plotArea.width-rowWidth)/2, plotArea.top);
        for (int i= 0; i < SERIES_COUNT; ++i) {
            if (rows [i]==null) continue;
            seriesLabels[i].offset(offset.x, offset.y);
            drawFrame(
                    new Bounds(seriesLabels [i].left+1, seriesLabels[i].top+1, seriesMarkWidth, lineHeight-2),
                    legendSampleBorderColor, legendSampleBorderColor, lineColors[i]);
            if (!isNullOrEmpty(rowLabels [i])) {
                int left= seriesLabels[i].left + seriesMarkWidth + markPadding;
                drawText(rowLabels[i], left, seriesLabels[i].top + lineHeight,
                        legendTextColor);
            }
        }
        // Removes the legend height from the top of plotArea for the steps that follow.
        plotArea.inset(0, height + padding, 0, 0);
    }

    private void drawCaptions() {
        String xName= "";
        // An x caption exists only on the numeric x axis and only when its scale has a non-zero
        // exponent.
        if (xTicks == null && xAxis != null && xAxis.maxExponent != 0) {
            if (!isNullOrEmpty(xName)) xName+= ", ";
            xName+= AxisScale.formatInt(xAxis.maxExponent);
        }
        String yName= title;
        // The y caption is the title, followed by the scale exponent when it is non-zero.
        if (yAxis!=null && yAxis.maxExponent != 0) {
            if (!isNullOrEmpty(yName)) yName+= ", ";
            yName+= AxisScale.formatInt(yAxis.maxExponent);
        }
        if (isNullOrEmpty(xName) && isNullOrEmpty(yName)) return;

        setFontStyle(FONT_THIRD);
        int yBottomOffset= 0;
        if (!isNullOrEmpty(xName)) {
            int captionWidth= measureWidth(xName);
            int captionLeft= plotArea.left + (plotArea.width - captionWidth)/2;
            drawText(xName, captionLeft, plotArea.getBottom(), axisDescColor);
            yBottomOffset= measureHeight(xName);
        }

        int xLeftOffset= 0;
        if (!isNullOrEmpty(yName)) {
            int captionWidth= measureWidth(yName);
            xLeftOffset= measureHeight(yName);
            int captionLeft= plotArea.left;
            int captionTop= plotArea.top + (plotArea.height - captionWidth)/2;
            // The y caption is drawn rotated, vertically centred along the left edge of plotArea.
            drawRotatedText(yName, axisDescColor, captionLeft, captionTop, captionWidth+1, xLeftOffset+1);
        }
        // Takes the rotated caption height from the left and the x caption height from the bottom
        // of plotArea.
        plotArea.inset(xLeftOffset, 0, 0, yBottomOffset);
    }

    private void measureLayout(Point2 xLabelSize, Point2 yLabelSize, Point2 topYLabelSize) {
        setFontStyle(FONT_SECOND);
        int digitWidth = measureWidth("0000");
        int digitHeight = measureHeight("0000");
        // Width per digit derived from a four-digit sample; e.g. a sample 24 pixels wide gives 9
        // per digit, so a y axis needing 5 digits reserves 45 pixels.
        int digitList= (digitWidth+3)/3;
        if (yAxis != null) {
            yLabelSize.set(yAxis.totalDigits*digitList, plotArea.height);
            topYLabelSize.set(yLabelSize.x, digitHeight);
        } else {
            yLabelSize.set(0,0);
            topYLabelSize.set(0,0);
        }

        // X labels take space on a numeric axis, or with ticks only if at least one tick has a
        // non-empty label.
        boolean hasXLabels= true;
        if (xTicks!=null) {
            hasXLabels= false;
            for (Tick tick : xTicks) {
                if (!isNullOrEmpty(tick.label)) {
                    hasXLabels= true;
                    break;
                }
            }
        } else if (xAxis == null) {
            hasXLabels= false;
        }
        if (hasXLabels) {
            // The x label strip spans the width left after the y labels and is one digit line
            // high.
            xLabelSize.set(plotArea.width - yLabelSize.x, digitHeight);
        } else {
            xLabelSize.set(0,0);
        }
    }

    private int computeXOffset(Bounds bounds) {
        // Returns 0 when axis labels are hidden, so no right margin beyond padding is reserved.
        if (axisLabelColor==NO_COLOR) return 0;
        setFontStyle(FONT_SECOND);

        if (xTicks!=null) {
            if (pointCount > 1) {
                Tick lastTick= xTicks[xTicks.length-1];
                if (!isNullOrEmpty(lastTick.label)) {
                    int fullWidth = measureWidth(lastTick.label);
                    // Right edge of the centred last tick label; e.g. width 201, 11 points, last
                    // index 10 and a 30-pixel label: 200 + 15 = 215, so 14 pixels overhang.
                    int x = (bounds.width - 1) * lastTick.index / (pointCount - 1) + fullWidth / 2;
                    return Math.max(0, x - bounds.width);
                }
            }
            return 0;
        }

        // On a numeric axis the top label is centred on the right edge, so half its width
        // overhangs.
        return measureWidth(xAxis.formatLabel(xAxis.niceMax)) / 2;
    }

    private void drawTickLabels(Bounds xLabels, Bounds yLabels) {
        if (axisLabelColor==NO_COLOR) return;
        setFontStyle(FONT_SECOND);

        if (xTicks!=null) {
            if (pointCount > 0) {
                int stride= 1;
                if (pointCount > 1) {
                    // widen the stride until neighbouring x labels no longer overlap
                    for (boolean done= false; !done;) {
                        done= true;
                        int left= xLabels.left + (xLabels.width-1) * xTicks[0].index / (pointCount-1);
                        int width= measureWidth(xTicks[0].label);
                        for (int i= stride; i < xTicks.length; i+= stride) {
                            int left2= xLabels.left + (xLabels.width-1) * xTicks[i].index / (pointCount-1);
                            int width2= measureWidth(xTicks[i].label);
                            // Neighbouring labels overlap when half their summed widths exceed
                            // their spacing; e.g. ticks 20 pixels apart with 30-pixel labels
                            // overlap, so the stride rises to 2 and the pass repeats until a full
                            // pass finds no overlap.
                            if ((width+width2)/2 > left2-left) {
                                ++stride;
                                done= false;
                            }
                            left= left2;
                            width= width2;
                        }
                    }
                }
                // Only every stride-th tick is labelled, always including the first.
                for (int i= 0; i < xTicks.length; i+= stride) {
                    if (isNullOrEmpty(xTicks[i].label)) continue;
                    Tick tick= xTicks[i];
                    int width= measureWidth(tick.label);
                    int height= measureHeight(tick.label);
                    int offset= width/2;
                    int left;
                    if (pointCount > 1) {
                        left= xLabels.left + (xLabels.width-1) * tick.index / (pointCount - 1);
                    } else {
                        left= xLabels.left;
                    }
                    // Centres the label on the tick position.
                    left-= offset;
                    drawText(tick.label,
                            left, xLabels.top + height + labelSpacing, axisLabelColor);
                }
            }
        } else if (xAxis!=null && xAxis.tickCount > 0) {
            int tickCount = xAxis.tickCount;
            int labelCount = tickCount + 1;
            String minLabel = xAxis.formatLabel(xAxis.niceMin);
            String maxLabel = xAxis.formatLabel(xAxis.niceMax);
            int xLabelWidth = Math.max(measureWidth(minLabel), measureWidth(maxLabel));
            // Labels are thinned to fit; e.g. width 200 with 5 ticks gives 40 pixels per step, and
            // a 90-pixel widest label gives a stride of (90+39)/40 = 3.
            int labelStep = xLabels.width / tickCount;
            int xLabelStride = 1;
            if (xLabelWidth > labelStep) {
                xLabelStride = (xLabelWidth + (labelStep - 1)) / labelStep;
            }

            for (int i = 0; i < labelCount; i += xLabelStride) {
                // Label values run evenly from niceMin to niceMax across tickCount+1 positions.
                double value = xAxis.niceMin + i * xAxis.getNiceRange() / tickCount;
                String label= xAxis.formatLabel(value);
                int width= measureWidth(label);
                int height= measureHeight(label);
                int left= xLabels.left + (xLabels.width-1)*i/tickCount - width/2;
                drawText(label, left, xLabels.top + height + labelSpacing, axisLabelColor);
            }
        }

        if (yAxis!=null && yAxis.tickCount > 0) {
            int labelCount= 1 + yAxis.tickCount;
            for (int i= 0; i < labelCount; ++i) {
                double value= yAxis.niceMin + i * yAxis.getNiceRange() / yAxis.tickCount;
                String label= yAxis.formatLabel(value);
                int width= measureWidth(label);
                int height= measureHeight(label);
                // Grid rows run bottom to top; subtracting half the label height centres each
                // label on its grid line, and the text is right-aligned to the strip.
                int top= yLabels.getBottom()-1 - (yLabels.height-1) * i / yAxis.tickCount - height/2;
                drawText(label, yLabels.getRight()-width, top + height, axisLabelColor);
            }
        }
    }

    private void drawGridLines(Bounds bounds) {
        // Vertical grid lines go at each tick index in tick mode, or at each of the tickCount+1
        // numeric ticks.
        if (vertGradeLineColor != NO_COLOR) {
            if (xTicks!=null) {
                if (pointCount > 0) {
                    for (Tick tick : xTicks) {
                        int left = bounds.left;
                        if (pointCount > 1)
                            left += (bounds.width - 1) * tick.index / (pointCount - 1);
                        fillRect(left, bounds.top, left + 1, bounds.getBottom() + 1,
                                vertGradeLineColor);
                    }
                }
            } else if (xAxis!=null && xAxis.tickCount > 0) {
                for (int i= 0; i <= xAxis.tickCount; ++i) {
                    int left= bounds.left + (bounds.width-1) * i / xAxis.tickCount;
                    fillRect(left, bounds.top, left + 1, bounds.getBottom() + 1,
                            vertGradeLineColor);
                }
            }
        }
        // Horizontal grid lines share the y positions used by the y labels.
        if (horzGradeLineColor != NO_COLOR && yAxis!=null && yAxis.tickCount > 0) {
            for (int i= 0; i <= yAxis.tickCount; ++i) {
                int top= bounds.getBottom()-1 - (bounds.height-1) * i / yAxis.tickCount;
                fillRect(bounds.getLeft(), top, bounds.getRight(), top +1, horzGradeLineColor);
            }
        }
        // Short marks of padding length hang below the plot for x ticks and left of it for y
        // ticks.
        if (axisGradeMarkColor != NO_COLOR) {
            if (xTicks!=null) {
                if (pointCount > 0) {
                    for (Tick tick : xTicks) {
                        int left = bounds.left;
                        if (pointCount > 1)
                            left += (bounds.width - 1) * tick.index / (pointCount - 1);
                        fillRect(left, bounds.getBottom(), left + 1, bounds.getBottom() + padding,
                                axisGradeMarkColor);
                    }
                }
            } else if (xAxis!=null && xAxis.tickCount > 0) {
                int count= xAxis.tickCount+1;
                for (int i= 0; i < count; ++i) {
                    int left= bounds.left + (bounds.width-1)*i/xAxis.tickCount;
                    fillRect(left, bounds.getBottom(), left+1, bounds.getBottom()+padding,
                            axisGradeMarkColor);
                }
            }
            if (yAxis!=null && yAxis.tickCount > 0) {
                for (int i= 0; i <= yAxis.tickCount; ++i) {
                    int top= bounds.getBottom()-1 - (bounds.height-1) * i / yAxis.tickCount;
                    fillRect(bounds.getLeft()-padding, top, bounds.getLeft(), top +1,
                            axisGradeMarkColor);
                }
            }
        }
        // The y axis line sits on the left edge in tick mode; on a numeric axis it sits at the
        // tick nearest to zero.
        if (axisColor != NO_COLOR) {
            if (xTicks != null) {
                fillRect(bounds.left, bounds.top, bounds.left+1, bounds.getBottom(), axisColor);
            } else {
                int left;
                if (xAxis!=null && xAxis.tickCount > 0) {
                    // Tick index of zero; e.g. niceMin -20, step 10, 5 ticks, width 101 gives
                    // index 2 and x offset 100*2/5 = 40.
                    double logicalLeft = (0.0 - xAxis.niceMin) / xAxis.getTickStep();
                    left = bounds.left + (bounds.width-1) * roundHalfAway(logicalLeft) / xAxis.tickCount;
                } else {
                    left= bounds.left;
                }
                fillRect(left, bounds.getTop(), left+1, bounds.getBottom(), axisColor);
            }
            int top;
            if (yAxis!=null) {
                double logicalTop= (0.0 - yAxis.niceMin) / yAxis.getTickStep();
                // The x axis line likewise sits on the y tick nearest zero, counted up from the
                // bottom.
                top= bounds.getBottom()-1 - (bounds.height-1) * roundHalfAway(logicalTop) / yAxis.tickCount;
            } else {
                top= bounds.getBottom()-1;
            }
            fillRect(bounds.getLeft(), top, bounds.getRight(), top+1, axisColor);
        }
    }

    private void drawSeries(Bounds bounds) {
        if (pointCount <= 0) return;

        double stepX, factorY;
        double offsetX;

        // Pixels per y unit; e.g. height 101 and nice range 0 to 50 gives 2, so value 20 lands 40
        // pixels above the bottom row.
        factorY= (bounds.height-1) / yAxis.getNiceRange();
        // Shifts x so the data minimum lines up with its place on the rounded axis.
        offsetX= (bounds.width-1)* (xAxis.min-xAxis.niceMin) / xAxis.getNiceRange();
        if (pointCount > 1)
            stepX = (bounds.width-1) * xAxis.getRange() / (pointCount-1) / xAxis.getNiceRange();
        else
            stepX = 0.0;

        // Pixel row of value zero; each point's column is drawn and filled between here and the
        // point.
        int zeroY = bounds.getBottom()-1 - (int)((0.0-yAxis.niceMin) * factorY);
        int countRows= rows.length;
        for (int rowIndex= 0; rowIndex < countRows; ++rowIndex) {
            setColor(NO_COLOR);
            double [] row= rows[rowIndex];
            // Slots whose fill colour is NO_COLOR are skipped entirely.
            if (row==null || row.length <= 0 || seriesColors[rowIndex]==NO_COLOR) continue;
            boolean validVal0= row[0]!=MIN_POSITIVE;
            double val0= row[0];
            // A missing first value starts the series at zero.
            if (!validVal0) val0= 0.0;
            int x0= bounds.left;
            int y0= bounds.getBottom()-1 - (int)((val0-yAxis.niceMin) * factorY);

            for (int pointIndex= 1; pointIndex < row.length; ++pointIndex) {
                double val1= row[pointIndex];
                boolean validVal1= val1 != MIN_POSITIVE;

                int x1= bounds.left;
                if (pointCount > 1) {
                    if (xTicks == null)
                        x1+= (int)(pointIndex*stepX+offsetX);
                    else
                        x1+= (bounds.width-1) * pointIndex / (pointCount-1);
                }
                // A missing value keeps the previous height, so the path runs flat through the
                // gap.
                int y1= val1!=MIN_POSITIVE
                        ? bounds.getBottom()-1 - (int)((val1-yAxis.niceMin) * factorY)
                        : y0;

                // A segment touching a missing value uses legendLineColor instead of the series
                // colour.
                int lineColor= validVal0 && validVal1 ? seriesColors[rowIndex] : legendLineColor;
                // When the colour changes, the column at x0 is filled in the previous colour
                // between zero and the point before switching.
                if (getColor2() != lineColor) {
                    int deltaY0= y0-zeroY;
                    Bounds area0 = null;
                    if (deltaY0 < 0)
                        area0 = new Bounds(x0, y0, 1, -deltaY0);
                    else if (deltaY0 > 0)
                        area0 = new Bounds(x0, zeroY, 1, deltaY0);
                    if (area0!=null)
                        fillRect(area0.left, area0.top, area0.getRight(), area0.getBottom(), getColor2());
                    setColor(lineColor);
                }
                drawLine(x0,zeroY, x0,y0);
                drawLine(x0,y0, x1,y1);
                drawLine(x1,y1, x1,zeroY);

                // The last point's column is filled too, since no later colour change would reach
                // it.
                if (pointIndex == row.length-1) {
                    int deltaY1= y1-zeroY;
                    Bounds area= null;
                    if (deltaY1<0) area= new Bounds(x1, y1, 1, -deltaY1);
                    else if (deltaY1>0) area= new Bounds(x1, zeroY, 1, deltaY1);
                    if (area!=null) fillRect(area.left, area.top, area.getRight(), area.getBottom(), getColor2());
                }

                x0= x1;
                y0= y1;
                validVal0= validVal1;
            }
        }
    }

    /**
     * Repeats the geometry of drawSeries but draws only thick lines between points in lineColors,
     * with setStrokeStyle active for the duration.
     */
    private void drawSeriesLines(Bounds bounds) {
        if (pointCount <= 0) return;
        setColor(NO_COLOR);
        setStrokeStyle();

        double stepX, factorY, offsetX;
        factorY= (bounds.height-1) / yAxis.getNiceRange();
        offsetX= (bounds.width-1)* (xAxis.min-xAxis.niceMin) / xAxis.getNiceRange();
        if (pointCount > 1) {
            stepX= (bounds.width-1) * xAxis.getRange() / (pointCount-1) / xAxis.getNiceRange();
        } else {
            stepX = 0.0;
        }

        int countRows= rows.length;
        for (int rowIndex= 0; rowIndex < countRows; ++rowIndex) {
            double [] row= rows[rowIndex];
            if (row==null || row.length <= 0 || lineColors[rowIndex]==NO_COLOR) continue;
            boolean validVal0= row[0]!=MIN_POSITIVE;
            double val0= row[0];
            if (!validVal0) val0= 0.0;
            int x0= bounds.left;
            int y0= bounds.getBottom()-1 - (int)((val0-yAxis.niceMin) * factorY);

            for (int pointIndex= 1; pointIndex < row.length; ++pointIndex) {
                double val1= row[pointIndex];
                boolean validVal1= val1 != MIN_POSITIVE;

                int x1= bounds.left;
                if (pointCount > 1) {
                    if (xTicks == null)
                        x1+= (int)(pointIndex*stepX+offsetX);
                    else
                        x1+= (bounds.width-1) * pointIndex / (pointCount-1);
                }
                int y1= val1!=MIN_POSITIVE
                        ? bounds.getBottom()-1 - (int)((val1-yAxis.niceMin) * factorY)
                        : y0;

                // Segments touching a missing value use legendSampleColor.
                int lineColor= validVal0 && validVal1 ? lineColors[rowIndex] : legendSampleColor;
                if (getColor2() != lineColor) setColor(lineColor);

                drawThickLine(x0,y0, x1,y1);

                x0= x1;
                y0= y1;
                validVal0= validVal1;
            }
        }
        // Restores fill style for later drawing.
        setFillStyle();
    }

    private void computeRanges() {
        // Clears the old scales first, so a failed pass leaves them null rather than stale.
        xAxis= yAxis= null;
        pointCount= 0;

        double minX, maxX;
        // Explicit x range branch: the range is widened in proportion when another row is longer
        // than the reference row.
        if (rangeMin != MIN_POSITIVE && rangeMax != MIN_POSITIVE && rows[longestRow]!=null && rows[longestRow].length > 0) {
            minX = rangeMin;
            maxX = rangeMax;

            double fullRange = maxX - minX;
            double longestRowLength = rows[longestRow].length;
            int newLongestRow = longestRow;
            for (int i = 0; i < rows.length; ++i) {
                if (rows[i] == null) {
                    continue;
                }
                if (i != newLongestRow) {
                    // E.g. range 0 to 10 over a 5-value row and an 8-value row gives 10*8/5 = 16,
                    // so maxX becomes minX + 16.
                    double newMax = fullRange * rows[i].length / longestRowLength;
                    if (newMax > fullRange) {
                        maxX = minX + newMax;
                        newLongestRow = i;
                        longestRowLength = rows[newLongestRow].length;
                        fullRange = newMax;
                    }
                }
                if (pointCount < rows[i].length) {
                    pointCount = rows[i].length;
                }
            }
        } else {
            // Default x extent runs from 0 to the longest row length.
            minX = 0.0;
            maxX = 0.0;
            for (double[] row : rows) {
                if (row==null) continue;
                if (maxX < row.length) maxX = row.length;
                if (pointCount < row.length) pointCount = row.length;
            }
            // Ticks beyond the data stretch the axis; a tick at index 12 with 10-value rows gives
            // maxX 12 and pointCount 13.
            if (xTicks!=null) {
                for (Tick tick : xTicks) {
                    if (tick==null) continue;
                    if (maxX < tick.index) maxX= tick.index;
                    if (pointCount <= tick.index) pointCount= tick.index+1;
                }
            }
        }
        xAxis= new AxisScale(minX, maxX);
        // With ticks, the x scale keeps the raw extent and a single tick instead of rounded
        // values.
        if (xTicks==null) {
            xAxis.computeTicks(axisScale);
        } else {
            xAxis.niceMin= minX;
            xAxis.niceMax= maxX;
            xAxis.tickCount= 1;
        }

        boolean found= false;
        double minY= 0.0;
        double maxY= 0.0;
        // Scans every usable value for the y extent, skipping missing ones.
        for (double [] row : rows) {
            if (row==null || row.length <= 0) continue;
            for (double val : row) {
                if (val==MIN_POSITIVE) continue;
                if (found) {
                    if (minY > val) minY = val;
                    if (maxY < val) maxY = val;
                } else {
                    maxY = minY = val;
                    found = true;
                }
            }
            if (pointCount < row.length) pointCount = row.length;
        }
        // No usable value: nothing is plotted and yAxis stays null.
        if (!found) {
            pointCount= 0;
            return;
        }

        // All-positive data starts at zero, and near-flat data is stretched; e.g. 100 to 103 has a
        // ratio under 1.05, so the range becomes 0 to 110.
        if (minY > 0.0 && maxY > 0.0) {
            if (maxY / minY < 1.05) maxY= minY*1.1;
            minY= 0.0;
        }
        // All-negative data ends at zero.
        if (minY < 0.0 && maxY < 0.0) maxY= 0.0;
        // A flat range is given height 1; e.g. all zeros become 0 to 1.
        if (maxY - minY < EPSILON) maxY= 1.0 + minY;
        yAxis= new AxisScale(minY, maxY);
        yAxis.computeTicks(axisScale);
    }

    /**
     * Counts filled series slots; drawLegend uses it to skip the legend for a single series.
     */
    private int countRows() {
        int count= 0;
        for (double [] row : rows) if (row!=null) count++;
        return count;
    }
}
