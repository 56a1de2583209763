/*
 * Draws a grouped bar chart of up to four data rows onto a GraphPainter surface. Callers fill
 * rows, category names, title and gap through the setters and then call draw. draw scans the
 * values to build an AxisScale, then paints the background, legend, title, axis labels, grid lines
 * and bars in that order. The legend and title each shrink the inherited plotArea as they draw, so
 * later layout steps measure only what remains. The final plot rectangle is published through the
 * static plotBounds.
 */
package com.cylavel.mfm.graph;

import android.content.Context;

final class BarGraph extends GraphPainter
    {
    public BarGraph( Context ctx ) {super( ctx );}

    /**
     *  Sets graph title.
     * @param str Graph title. Optional.
     */
    public void setTitle( String str ) {title = str;}

    /**
     *  Sets group of data items.
     * @param row Item index, starting with 0.
     * @param items Plot values for this group. Use <code>null</code> for empty item.
     * @param label Item name (in legend). Optional.
     */
    public void setRow( int row, double[] items, String label )
        {
        // Only indices 0 to MAX_ROWS-1 are accepted. A null label is stored as an empty string, so
        // the legend draws just an icon for it.
        if ( row < 0 || row >= MAX_ROWS )
            throw new IllegalArgumentException( "Bar Graph data row index out of range." );
        rowLabels[ row ] = label == null ? "" : label;
        // The array reference is kept as given. A null row counts as absent: it gets no legend
        // entry and no bar slot.
        values[ row ] = items;
        }

    /**
     *  Sets category names.
     * @param labels Array of names. Actual number of columns equals the longest row length.
     */
    public void setCategories( String[] labels )
        { if ( labels != null ) categories = labels; else categories = new String[ 0 ]; }

    /**
     *  Sets gap between legend icons, axis labels, etc.
     * @param value Gap, in pixels. Default is 2 pix.
     */
    public void setGap( int value ) {gap = value;}

    /**
     *  Draws graph.
     */
    @Override
    public void draw()
        {
        // Must run first, because it sets columnCount and axisScale, which every later step reads
        // to decide what to draw.
        computeRange(); // finds bounds, calculated derived data

        // Set background
        fillPlotArea( backgroundColor, gap );

        // drawLegend removes its height plus gap from the top of plotArea, and drawTitle then
        // removes the rotated title's height from the left.
        drawLegend(); // this could hide part of the plot area
        drawTitle();

        Point2 xLabelDim = new Point2( 0, 0 );
        Point2 yLabelDim = new Point2( 0, 0 );
        Point2 yDigitDim = new Point2( 0, 0 );

        // Fills the three Point2 objects in place. They stay zero when there is nothing to label.
        measureLayout( xLabelDim, yLabelDim, yDigitDim );

        // Frame area satisfies all dimension constrains.
        Bounds frameArea = new Bounds(
                /* left */ plotArea.left + yLabelDim.x + gap,
                /* top */ plotArea.top + yDigitDim.y / 2,
                /* width */ plotArea.width - yLabelDim.x - gap,
                /* height */ plotArea.height - yDigitDim.y / 2 - xLabelDim.y - margin
        );

        // With a border colour set, the frame loses one pixel at the left and top. With a shadow
        // colour, it loses one at the right and bottom, plus more when grid lines are shown, so
        // later drawing stays inside the frame's edges.
        drawFrame( frameArea, frameBorderColor, frameShadowColor, frameFaceColor );

        // adjust for frame shape
        if ( frameBorderColor != NO_COLOR )
            frameArea.inset( 1, 1, 0, 0 );
        if ( frameShadowColor != NO_COLOR )
            {
            frameArea.inset( 0, 0, 1, 1 );
            if ( horzGradeLineColor != NO_COLOR )
                frameArea.inset( 0, 0, 1, 0 );
            if (vertGradeLineColor != NO_COLOR)
                frameArea.inset( 0, 0, 0, 1 );
            }

        // Normally plot width is the same as frame width. Exception: fewer than 3 columns
        Bounds plotArea = new Bounds( frameArea );
        // Narrows the plot to columnCount thirds of the frame and centres it. For example, a frame
        // width of 300 with one column gives excessWidth 200, deltaLeft 100 and a plot width of
        // 100. Two columns give excessWidth 100, split 50 and 50.
        if ( columnCount < 3 )
            {
            int excessWidth = frameArea.width - frameArea.width * columnCount / 3;
            int deltaLeft = excessWidth / 2;
            plotArea.inset( deltaLeft, 0, excessWidth - deltaLeft, 0 );
            }

        // Category labels sit gap pixels below the plot, across its width. Value labels fill a
        // column of width yLabelDim.x to the left of the frame, spanning its height.
        drawAxisLabels(
                new Bounds( plotArea.left, plotArea.getBottom() + gap, plotArea.width, xLabelDim.y ),
                new Bounds( frameArea.left - gap - yLabelDim.x, frameArea.top, yLabelDim.x, frameArea.height )
        );

        // Vertical lines and column marks follow the possibly narrowed plotArea, while horizontal
        // lines span the whole frame.
        drawGridLines( frameArea, plotArea );

        // save plot boundaries
        plotBounds = new Bounds();
        // This local plotArea hides the inherited field. Its rectangle is copied into the static
        // plotBounds for later use.
        plotBounds.left = plotArea.left;
        plotBounds.top = plotArea.top;
        plotBounds.width = plotArea.width;
        plotBounds.height = plotArea.height;

        // Bars are drawn last so they cover the grid lines.
        drawBars( plotArea );
        }

    private void computeRange()
        {
        // Reset first, so a draw with every row empty leaves columnCount 0 and axisScale null, and
        // the later steps skip their work.
        columnCount = 0;
        axisScale = null;

        // search for first non-null array, set both min & max values
        double max, min;
        boolean hasMinMax = false;
        // The labelled block seeds min and max from the first non-empty row. The assignment after
        // the loop runs only when none is found, and the return below then follows.
        loop:
        {
        for ( double[] anItem : values )
            if ( anItem != null && anItem.length > 0 )
                {
                min = anItem[ 0 ]; max = anItem[ 0 ];
                hasMinMax = true;
                break loop;
                }
            min = Double.MIN_VALUE; max = Double.MIN_VALUE; // to fool javac
        }
        if ( ! hasMinMax ) return;// all rows empty

        // The second pass rescans every row, including the seed row. columnCount becomes the
        // longest row length, and drawBars treats missing entries in shorter rows as 0.
        for ( double[] row : values )
            if ( row != null && row.length > 0 )
                {
                for (double val : row)
                    {
                    if (min > val) min = val;
                    if (max < val) max = val;
                    }
                if ( columnCount < row.length ) columnCount = row.length;
                }

        // keep zero inside the value range
        if ( min > 0 && max > 0 ) min = 0;
        // Forces zero into the range so bars grow from a zero baseline. For example, values 3..8
        // become 0..8, and values -5..-2 become -5..0.
        if ( min < 0 && max < 0) max = 0;
        // A flat range, such as all zeros, is widened to one unit, giving 0..1, so the scale never
        // has zero extent.
        if ( max - min < EPSILON) max = min + 1;
        axisScale = new AxisScale( min, max );
        axisScale.computeTicks( SCALE_FACTOR );
        }

    private void drawTitle()
        {
        String text = title;
        // When the scale reports a nonzero exponent, its formatted text is appended, for example
        // "Sales" becomes "Sales, " followed by the exponent. An empty title shows only the
        // exponent.
        if ( axisScale != null && axisScale.maxExponent != 0 )
            {
            if ( ! isNullOrEmpty( text ) ) text += ", "; // append exponent after title
            text += AxisScale.formatInt( axisScale.maxExponent );
            }
        if ( isNullOrEmpty( "" ) && isNullOrEmpty( text ) ) return;

        setFontStyle( FONT_THIRD );
        int xAxisDescHeight = 0;
        if ( ! isNullOrEmpty( "" ) )
            {
            xAxisDescHeight = measureHeight( "" );
            int x = plotArea.left + (plotArea.width - measureWidth("")) / 2;
            drawText( "", x, plotArea.getBottom(), axisDescColor );
            }

        int yAxisDescWidth = 0;
        if ( ! isNullOrEmpty( text ) )
            {
            // The text is drawn rotated, so its height is the width it takes from plotArea. Its
            // length is centred vertically: with a height of 200 and textLen 80, y is top+60.
            yAxisDescWidth = measureHeight( text );
            int textLen = measureWidth( text );
            int x = plotArea.left, y = plotArea.top + (plotArea.height - textLen) / 2;
            setFontStyle( FONT_THIRD );
            drawRotatedText( text, axisDescColor, x, y, textLen + 1, yAxisDescWidth + 1 );
            }

        // Removes the rotated title's column from the left of plotArea, so measureLayout and the
        // frame start to its right.
        plotArea.inset( yAxisDescWidth, 0, 0, xAxisDescHeight );
        }

    private void drawLegend()
        {
        int rows = countRows();
        // The legend is drawn only when two or more rows are present.
        if ( rows <= 1 ) return;

        // Half the gap with a floor of 1: a gap of 2 gives 1, and a gap of 5 gives 2.
        int miniGap = Math.max( 1, gap / 2 );
        setFontStyle( FONT_REGULAR );
        // The width of "M" serves as the square colour icon's width.
        int rowHeight = measureHeight( "M" ); // "M" is the largest character
        int iconWidth = measureWidth( "M" );
        Bounds[] rowBounds = new Bounds[ MAX_ROWS ];
        int offsetX = 0, offsetY = 0, totalWidth = 0;
        for ( int ii = 0; ii < MAX_ROWS; ++ii )
            if ( values[ ii ] != null )
                {
                // calculate layout
                int rectWidth = ! isNullOrEmpty( rowLabels[ ii ] ) ?
                        iconWidth + miniGap + measureWidth( rowLabels[ ii ] ) : iconWidth;
                // Entries flow left to right, 2*gap apart, and wrap to a new line when one would
                // pass plotArea.width. With width 100, gap 2 and entries 40 wide, the second fits
                // at 44, and the third at 88 wraps. A lone too-wide entry is clipped instead.
                if ( offsetX + rectWidth > plotArea.width )
                    {
                    if ( offsetX > 0 ) { offsetY += rowHeight + miniGap; offsetX = 0; }
                    // else fit one line
                    else rectWidth = plotArea.width - gap * 2; // wider than plotArea.width
                    }
                rowBounds[ ii ] = new Bounds( offsetX, offsetY, rectWidth, rowHeight );
                offsetX += rectWidth + gap * 2;
                // Tracks the right edge of the widest line, which is used to centre the whole
                // legend block.
                if ( totalWidth < rowBounds[ ii ].getRight() + 1 )
                    totalWidth = rowBounds[ ii ].getRight() + 1;
                }
        // offsetY now equals the total legend height: lines times rowHeight, plus miniGap between
        // lines.
        offsetY += rowHeight;

        // Entries were laid out from (0,0) and are shifted here so the block is centred
        // horizontally and top-aligned in plotArea.
        Offset origin = new Offset( plotArea.left + (plotArea.width - totalWidth) / 2, plotArea.top );
        for ( int ii = 0; ii < MAX_ROWS; ++ii )
            if ( values[ ii ] != null )
                {
                rowBounds[ ii ].offset( origin.x, origin.y );
                // The icon sits one pixel inside its cell and uses the row's bar colours, so it
                // matches that row's bars.
                drawFrame( new Bounds(
                        rowBounds[ ii ].left + 1, rowBounds[ ii ].top + 1,
                        iconWidth - 2, rowHeight - 2
                        ),
                        colHighlightColors[ ii ], colShadowColors[ ii ], colFaceColors[ ii ]
                );
                if ( ! isNullOrEmpty( rowLabels[ ii ] ) )
                    {
                    int textX = rowBounds[ ii ].left + iconWidth + miniGap;
                    // The y passed is the entry's bottom edge, like the other drawText calls here
                    // that add the text height to a top coordinate.
                    drawText( rowLabels[ ii ], textX, rowBounds[ ii ].top + rowHeight, legendTextColor );
                    }
                }
        // Removes the legend height plus gap from the top of plotArea.
        plotArea.inset( 0, offsetY + gap, 0, 0 );
        }

    /**
     * Measures printed width and height of axis labels.
     *
     * @param xLabel X rect, size of the category label area
     * @param yMaxLabel Y rect, size of the value label area
     * @param yLabel Y rect, size of a single value label
     */
    private void measureLayout( Point2 xLabel, Point2 yMaxLabel, Point2 yLabel )
        {
        Point2 yMaxLabelDim = yMaxLabel;
        Point2 yDigitDim = yLabel;
        setFontStyle( FONT_SECOND );
        // A per-digit width is estimated from four zeros: (w+3)/3, so w=40 gives 14. totalDigits 5
        // would then reserve 70 pixels for value labels.
        int digitWidth = measureWidth( "0000" );
        int digitHeight = measureHeight( "0000" );
        int digitXPadding = (digitWidth + 3) / 3;
        if ( axisScale != null )
            {
            yMaxLabelDim.set( axisScale.totalDigits * digitXPadding, plotArea.height );
            // The label height is later split, with half reserved above the frame so the top label
            // is not clipped.
            yDigitDim.set( yMaxLabelDim.x, digitHeight );
            }
        else
            {
            yMaxLabelDim.set( 0, 0 );
            yDigitDim.set( 0, 0 );
            }
        // Room for category labels is reserved only when at least one category name is non-empty.
        xLabel.set( 0, 0 );
        for ( String category : categories )
            if ( ! isNullOrEmpty( category ) )
                {
                xLabel.set( plotArea.width - yMaxLabelDim.x, digitHeight );
                break;
                }
        }

    private void drawAxisLabels( Bounds xLabelBounds, Bounds yLabelBounds )
        {
        // This returns early, but the label space reserved by measureLayout is still kept.
        if ( axisLabelColor == NO_COLOR ) return;

        // Draw X-axis (category) labels
        setFontStyle( FONT_SECOND );
        if ( columnCount > 0 )
            {
            // When a label is wider than its cell, only every labelStep-th label is drawn, using
            // the ceiling of labelW/cellWidth. For example, cellWidth 30 and a 70-pixel label give
            // (70+29)/30 = 3.
            int cellWidth = xLabelBounds.width / columnCount;
            int labelW;
            boolean neverUsed = true;
            int labelStep = 1; // display every N label (N = 1, 2, 3, ...)
            int rightExcess;
            // Only columns that have both a data column and a category name are labelled. Extra
            // names are ignored.
            int minCategCount = Math.min( columnCount, categories.length );
            for ( int ii = 0; ii < minCategCount; ++ii)
                {
                labelW = measureWidth( categories[ ii ] );
                if ( labelW > cellWidth )
                    {
                    rightExcess = ( labelW + (cellWidth-1) ) / cellWidth;
                    if ( labelStep < rightExcess )
                        labelStep = rightExcess;
                    // When the last column's label overflows, drawing starts at labelStep/2 and
                    // skips the last column. For example, a step of 3 draws labels 1, 4, 7 and so
                    // on.
                    if ( ii == columnCount - 1 ) neverUsed = false;
                    }
                }

            int initLabel = neverUsed ? 0 : labelStep / 2;
            for ( int ii = initLabel; ii < minCategCount &&
                    ! (ii == columnCount - 1 && ! neverUsed); ii += labelStep )
                {
                // Each label is centred between its column's left and right edges.
                int xA = xLabelBounds.getLeft() + xLabelBounds.width * ii / columnCount;
                int xB = xLabelBounds.getLeft() + xLabelBounds.width * (ii + 1) / columnCount;
                labelW = measureWidth( categories[ ii ] );
                int labelH = measureHeight( categories[ ii ] );
                drawText( categories[ ii ], (xA + xB - labelW) / 2, xLabelBounds.getTop() + labelH + tickSize,
                        axisLabelColor );
                }
            }

        // Draw Y-axis (values) labels
        if ( axisScale != null && axisScale.tickCount > 0 )
            {
            for ( int ii = 0, ss = axisScale.tickCount + 1; ii < ss; ++ii )
                {
                // Ticks are evenly spaced from niceMin across the nice range, giving tickCount+1
                // labels including both ends.
                double value = axisScale.niceMin + axisScale.getNiceRange() * ii / axisScale.tickCount;
                String text = axisScale.formatLabel( value );
                int textLen = measureWidth( text );
                int labelH = measureHeight( text );

                // Uses the same y as the horizontal grid lines, shifted by half the label height
                // so the text centres on its line.
                drawText( text,
                        yLabelBounds.getRight() - textLen,
                        yLabelBounds.getBottom() - 1 -
                                ( yLabelBounds.height - 1 ) * ii / axisScale.tickCount -
                                labelH / 2 + labelH,
                        axisLabelColor );
                }
            }
        }

    /**
     * Draw grid lines and axis grade marks.
     *
     * @param frameBounds bounds of the frame area
     * @param plotBounds width may differ from frameArea if columnCount < 3
     */
    private void drawGridLines( Bounds frameBounds, Bounds plotBounds )
        {
        // draw vertical grid lines (separate category groups)
        if ( vertGradeLineColor != NO_COLOR && columnCount > 0 )
            {
            // Draws columnCount+1 lines that bound each column. The last one lands at width-1,
            // inside the plot.
            for ( int ii = 0; ii <= columnCount; ++ii)
                {
                int xA = plotBounds.left + (plotBounds.width - 1) * ii / columnCount;
                fillRect( xA, frameBounds.top, xA + 1, frameBounds.getBottom() + 1, vertGradeLineColor );
                }
            }

        // draw horizontal grid lines
        if ( horzGradeLineColor != NO_COLOR && axisScale != null && axisScale.getNiceRange() != 0.0 )
            for ( int ii = 0; ii <= axisScale.tickCount; ++ii )
                {
                int yA = frameBounds.getBottom() - 1 - (frameBounds.height - 1) * ii / axisScale.tickCount;
                fillRect( frameBounds.getLeft(), yA, frameBounds.getRight(), yA + 1, horzGradeLineColor );
                }

        // draw axis grade marks
        if ( axisGradeMarkColor != NO_COLOR )
            {
            // Marks stick out gap pixels below the frame for columns, and gap pixels left of it
            // for value ticks.
            if ( columnCount > 0 )
                for ( int ii = 0; ii <= columnCount; ++ii)
                    {
                    int xA = plotBounds.left + (plotBounds.width - 1) * ii / columnCount;
                    fillRect( xA, frameBounds.getBottom(), xA + 1, frameBounds.getBottom() + gap,
                            axisGradeMarkColor );
                    }
            if ( axisScale != null && axisScale.getNiceRange() != 0.0 )
                for ( int ii = 0; ii <= axisScale.tickCount; ++ii )
                    {
                    int yA = frameBounds.getBottom() - 1 - (frameBounds.height - 1) * ii / axisScale.tickCount;
                    fillRect( frameBounds.getLeft() - gap, yA, frameBounds.getLeft(), yA + 1,
                            axisGradeMarkColor );
                    }
            }

        // draw Y axis and horizontal axis line
        if ( axisColor != NO_COLOR )
            {
            fillRect( frameBounds.left, plotBounds.top, frameBounds.left + 1, plotBounds.getBottom(),
                    axisColor );
            // ii is the tick nearest zero. Because computeRange keeps zero in range, the baseline
            // lands on a tick row. For example, niceMin -10 with a tick step of 5 gives ii=2.
            int ii = axisScale != null ? roundHalfAway( (0.0 - axisScale.niceMin) / axisScale.getTickStep() ) : 0;
            int yA = axisScale != null ?
                    frameBounds.getBottom() - 1 - (frameBounds.height - 1) * ii / axisScale.tickCount :
                    frameBounds.getBottom() - 1;
            fillRect( frameBounds.getLeft(), yA, frameBounds.getRight(), yA + 1, axisColor );
            }
        }

    private void drawBars( Bounds bounds )
        {
        // When columnCount is positive, computeRange has also built axisScale, which the lines
        // below rely on.
        if ( columnCount <= 0 ) return;

        // find scale factor = pixels per data point
        double dPPP = (bounds.height - 1) / axisScale.getNiceRange();
        // calc data Y coord of zero
        int dMinPix = (bounds.height - 1) * roundHalfAway( (0.0 - axisScale.niceMin) / axisScale.getTickStep() ) / axisScale.tickCount;
        // dPPP is pixels per data unit. dMinPix is zero's pixel offset from the bottom, snapped to
        // the same tick as the drawn baseline. Widths then shrink for spacing: 300/3 = 100, then
        // 99, 98 and 94. Two rows give 47 each.
        int itemWidth = bounds.width / columnCount;
        if ( itemWidth > 2 ) itemWidth--;
        if ( itemWidth > 3 ) itemWidth--;
        if ( itemWidth > 10 ) itemWidth -= 4; // shrink width to get visually sparce item sequence
        int rows = countRows();
        // Divides by present rows only, including rows with empty arrays.
        itemWidth /= rows;
        for ( int colA = bounds.left, ii = 0; ii < columnCount; ++ii )
            {
            int colB = bounds.getLeft() + (bounds.width - 1) * (ii + 1) / columnCount;
            // Centres the group of row bars within the column, between colA and colB.
            int x = colA + (colB - colA - itemWidth * rows) / 2; // round item position within col step
            Bounds uBounds = new Bounds( 0, 0, 0, 0 );
            // x advances only past present rows, so absent rows leave no hole in the group.
            for ( int jj = 0; jj < MAX_ROWS; x += values[ jj ] != null ? itemWidth : 0, ++jj )
                {
                if ( values[ jj ] == null ) continue;
                // The bar's pixel offset from the zero line. For example, niceMin -10, range 30
                // and height 301 give dPPP 10. With 6 ticks, dMinPix is 100. A value of 5 gives
                // 150-100 = 50 pixels above the baseline.
                int dBarHeight =
                        (int) (((( values[ jj ].length > ii ) ? values[ jj ][ ii ] : 0.0) - axisScale.niceMin) * dPPP) - dMinPix;
                // Positive bars rise from the baseline, negative bars hang below it, and
                // zero-height bars are skipped.
                if ( dBarHeight > 0 )
                    uBounds.setBounds( x, bounds.getBottom() - 1 - (dBarHeight + dMinPix), itemWidth,
                            dBarHeight );
                else if ( dBarHeight < 0 )
                    uBounds.setBounds( x, bounds.getBottom() - 1 - (dMinPix - 1), itemWidth, -dBarHeight );
                else
                    uBounds.setEmpty();

                if ( ! uBounds.isEmpty() )
                    drawFrame( uBounds, colHighlightColors[ jj ], colShadowColors[ jj ], colFaceColors[ jj ] );
                }
            // The next column starts where this one ended, so integer rounding never opens gaps.
            colA = colB;
            }
        }

    /**
     * Counts non-null rows. This drives legend visibility and the width of each bar.
     */
    private int countRows()
        {
        int rows = 0;
        for ( double[] anItem : values )
            if ( anItem != null ) rows++;
        return rows;
        }

    private static final int MAX_ROWS = 4;
    private String title = "";
    /**
     * setCategories replaces this array, turning null into an empty array.
     */
    private String[] categories = new String[ MAX_ROWS ];
    private final String[] rowLabels = new String[ MAX_ROWS ];
    private final double[][] values = new double[ MAX_ROWS ][];
    private int columnCount = 0; // number of categories (axis coordinates)
    private AxisScale axisScale = null;
    /**
     * Static, so setGap on any graph changes the gap for every BarGraph.
     */
    private static int gap = 2;

    /**
     * The smallest value range treated as non-flat before it is widened to one unit.
     */
    private static final double EPSILON = 0.0000001;
    private static final double SCALE_FACTOR = 2.3;
    /**
     * Static, holding the plot rectangle of whichever graph drew last.
     */
    public static Bounds plotBounds;
    }
