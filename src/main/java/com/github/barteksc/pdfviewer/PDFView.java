/*
 * Opens a PDF through a read-only ParcelFileDescriptor and PdfRenderer, lays all pages out top to
 * bottom scaled by the fit policy, and draws only the pages that intersect the view, using an LRU
 * cache of rendered bitmaps. The scroll state is a single vertical offset: drags, flings, page
 * jumps and the scroll handle all go through scrollTo, which clamps it and lets updatePage work
 * out the current page. Layout needs a nonzero view size, so both load and onSizeChanged rerun
 * layoutPages. recycle tears everything down on reload and on detach.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.RenderParams;
import android.graphics.pdf.content.PdfPageGotoLinkContent;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF file as a vertical run of pages rendered with {@link PdfRenderer}. Set it up with
 * a(File), then the configurator's setters and its a() to load.
 */
public class PDFView extends RelativeLayout {
    private static final String TAG = PDFView.class.getSimpleName();

    private final com.github.barteksc.pdfviewer.b.a callbacks = new com.github.barteksc.pdfviewer.b.a();
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    /**
     * Bitmaps keyed by page index; it is emptied whenever the layout scale changes, because cached
     * bitmaps match the old sizes.
     */
    private final LruCache<Integer, Bitmap> pageCache;

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    /**
     * Unscaled page sizes in PDF points; the scaled arrays and pageTops share the same indexes and
     * are rebuilt by layoutPages.
     */
    private float[] pageWidths = new float[0];
    private float[] pageHeights = new float[0];
    private float[] scaledWidths = new float[0];
    private float[] scaledHeights = new float[0];
    /**
     * Top edge of each page in document pixels, in ascending order.
     */
    private float[] pageTops = new float[0];
    private float documentHeight;
    /**
     * Document pixels scrolled past the top, kept within 0 to maxOffset() by scrollTo.
     */
    private float offsetY;
    /**
     * -1 means no page has been reported yet, so the next updatePage always fires the page-change
     * reports.
     */
    private int currentPage = -1;
    private int defaultPage;
    private int spacingPx;
    private boolean annotationRendering;
    private FitPolicy fitPolicy = FitPolicy.WIDTH;
    private com.github.barteksc.pdfviewer.d.b scrollHandle;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this call no pages would be drawn.
        setWillNotDraw(false);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling, so a drag starts from the current offset.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so adding it scrolls further
                // down the document.
                scrollTo(offsetY + distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because the offset grows as the finger moves up; the
                // fling is bounded to 0 to maxOffset(), and computeScroll applies each step.
                scroller.fling(0, Math.round(offsetY), 0, Math.round(-velocityY), 0, 0, 0, Math.round(maxOffset()));
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!callbacks.a(e)) {
                    tapLink(e.getX(), e.getY());
                }
                return true;
            }
        });
        // One eighth of the heap limit, capped at Integer.MAX_VALUE because LruCache takes an int;
        // a 256 MiB maxMemory gives 32 MiB of page bitmaps.
        int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        pageCache = new LruCache<Integer, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(Integer page, Bitmap bitmap) {
                // The limit is in bytes, not pages; an ARGB_8888 page of 1080×1400 costs 6,048,000
                // bytes.
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Nothing is applied until a() on the returned object runs.
     */
    public a a(File file) {
        return new a(file);
    }

    /** Scrolls to the top of the page. */
    public void a(int page) {
        // Out-of-range pages are ignored, including every page before a document has been laid
        // out.
        if (page >= 0 && page < pageTops.length) {
            // Cancels any fling first, or computeScroll would move the offset away again.
            scroller.forceFinished(true);
            scrollTo(pageTops[page]);
        }
    }

    /** Scrolls to a position, 0 at the top of the document and 1 at its end. */
    public void a(float position) {
        scroller.forceFinished(true);
        // position is not clamped here; scrollTo clamps the product, so values outside 0 to 1 land
        // at the top or the bottom.
        scrollTo(position * maxOffset());
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void load(File file) {
        // Releases any previous document first, so its descriptor and cached bitmaps do not stay
        // open across loads.
        recycle();
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | SecurityException e) {
            // Closes a descriptor that opened before PdfRenderer failed, leaving the view empty.
            recycle();
            if (callbacks.a() != null) {
                callbacks.a().a(e);
            } else {
                Log.e(TAG, "load pdf error", e);
            }
            return;
        }
        int count = renderer.getPageCount();
        pageWidths = new float[count];
        pageHeights = new float[count];
        for (int i = 0; i < count; i++) {
            // Only one page may be open at a time, so each page is closed before the next one
            // opens.
            try (PdfRenderer.Page page = renderer.openPage(i)) {
                pageWidths[i] = page.getWidth();
                pageHeights[i] = page.getHeight();
            }
        }
        // Resetting currentPage makes the first updatePage report the page again.
        offsetY = 0;
        currentPage = -1;
        if (scrollHandle != null) {
            scrollHandle.a(this);
        }
        callbacks.a(count);
        // Before the view has a size the scale would be zero, so layout waits for onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            layoutPages();
            // An out-of-range defaultPage makes a() do nothing, so the explicit updatePage below
            // still reports a page.
            a(defaultPage);
            updatePage();
        }
        invalidate();
    }

    private void layoutPages() {
        int count = pageWidths.length;
        scaledWidths = new float[count];
        scaledHeights = new float[count];
        pageTops = new float[count];
        float top = 0;
        for (int i = 0; i < count; i++) {
            // Each page gets its own scale; with WIDTH, a 612×792 page in a view 1080 px wide gets
            // a scale of about 1.765 and a height of about 1398.
            float scale = fitScale(pageWidths[i], pageHeights[i]);
            scaledWidths[i] = pageWidths[i] * scale;
            scaledHeights[i] = pageHeights[i] * scale;
            pageTops[i] = top;
            // Spacing goes only between pages: three pages 1000 high with 20 px spacing give tops
            // of 0, 1020 and 2040 and a document height of 3040.
            top += scaledHeights[i] + (i < count - 1 ? spacingPx : 0);
        }
        documentHeight = top;
        // Cached bitmaps were rendered at the old scale, so all of them are dropped.
        pageCache.evictAll();
    }

    private float fitScale(float width, float height) {
        float toWidth = getWidth() / width;
        float toHeight = getHeight() / height;
        switch (fitPolicy) {
            // HEIGHT can make pages wider than the view; onDraw centres them, so both sides are
            // cut off equally.
            case HEIGHT:
                return toHeight;
            case BOTH:
                return Math.min(toWidth, toHeight);
            default:
                return toWidth;
        }
    }

    private float maxOffset() {
        // Zero when the whole document fits, which turns off scrolling and flinging.
        return Math.max(0, documentHeight - getHeight());
    }

    private void scrollTo(float y) {
        // Every scroll path passes through here, so this is the only place the offset is clamped.
        offsetY = Math.max(0, Math.min(y, maxOffset()));
        updatePage();
        invalidate();
    }

    private void updatePage() {
        if (pageTops.length == 0) {
            return;
        }
        // The current page is the last one whose top is at or above the middle of the view; with
        // tops 0, 1020 and 2040, a view 800 high and offsetY 700, the middle is 1100, giving page
        // 1.
        float middle = offsetY + getHeight() / 2f;
        int page = 0;
        while (page < pageTops.length - 1 && pageTops[page + 1] <= middle) {
            page++;
        }
        float max = maxOffset();
        // Guards the division when nothing can scroll; the position is then 0.
        float position = max == 0 ? 0 : offsetY / max;
        // The position is reported on every call; the page is reported only when its index
        // changes.
        callbacks.a(page, position);
        if (scrollHandle != null) {
            scrollHandle.a(position);
        }
        if (page != currentPage) {
            currentPage = page;
            callbacks.a(page, pageTops.length);
            if (scrollHandle != null) {
                // The handle counts pages from 1, while indexes here start at 0.
                scrollHandle.a(page + 1);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer != null && w > 0 && h > 0) {
            // Keeps the visible page across a resize, falling back to defaultPage if no page has
            // been reported yet.
            int page = currentPage >= 0 ? currentPage : defaultPage;
            layoutPages();
            // Reset so that updatePage reports the page even when the index stays the same.
            currentPage = -1;
            a(page);
            updatePage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because onDown returns true, the detector consumes the whole gesture from its first
        // event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame takes the scroller's next offset and schedules another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null || getWidth() == 0) {
            return;
        }
        for (int i = 0; i < pageTops.length; i++) {
            float top = pageTops[i] - offsetY;
            // Pages are in ascending order, so once one starts below the view, all later ones do
            // too.
            if (top >= getHeight()) {
                break;
            }
            if (top + scaledHeights[i] <= 0) {
                continue;
            }
            Bitmap bitmap = pageBitmap(i);
            if (bitmap == null) {
                // A page that failed to render is left blank and tried again on the next draw,
                // since nothing was cached for it.
                continue;
            }
            float left = (getWidth() - scaledWidths[i]) / 2f;
            canvas.drawBitmap(bitmap, left, top, null);
            // The hooks get a canvas moved to the page's corner; restoreToCount undoes the
            // translation and any saves a hook left unbalanced.
            if (callbacks.b() != null || callbacks.c() != null) {
                int save = canvas.save();
                canvas.translate(left, top);
                if (callbacks.b() != null) {
                    callbacks.b().a(canvas, scaledWidths[i], scaledHeights[i], i);
                }
                if (callbacks.c() != null) {
                    callbacks.c().a(canvas, scaledWidths[i], scaledHeights[i], i);
                }
                canvas.restoreToCount(save);
            }
        }
    }

    private Bitmap pageBitmap(int index) {
        Bitmap bitmap = pageCache.get(index);
        if (bitmap != null) {
            return bitmap;
        }
        // Sizes are rounded to whole pixels and kept at least 1, because createBitmap rejects
        // zero.
        int width = Math.max(1, Math.round(scaledWidths[index]));
        int height = Math.max(1, Math.round(scaledHeights[index]));
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Filled white first, so areas the renderer leaves unpainted show as white rather than
            // transparent.
            bitmap.eraseColor(Color.WHITE);
            Matrix matrix = new Matrix();
            // Scales each axis to the rounded bitmap size, so rounding never leaves an unpainted
            // edge.
            matrix.setScale(width / pageWidths[index], height / pageHeights[index]);
            // RenderParams and its annotation flags exist only from API 35; older versions ignore
            // annotationRendering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                RenderParams.Builder params = new RenderParams.Builder(RenderParams.RENDER_MODE_FOR_DISPLAY);
                if (annotationRendering) {
                    params.setRenderFlags(RenderParams.FLAG_RENDER_TEXT_ANNOTATIONS
                            | RenderParams.FLAG_RENDER_HIGHLIGHT_ANNOTATIONS);
                }
                page.render(bitmap, null, matrix, params.build());
            } else {
                page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        } catch (RuntimeException | OutOfMemoryError e) {
            if (!callbacks.a(index, e)) {
                Log.e(TAG, "Cannot open page " + index, e);
            }
            return null;
        }
        pageCache.put(index, bitmap);
        return bitmap;
    }

    /** Hands a tap on a page's link to the link handler; page links are read from API 35 on. */
    private void tapLink(float x, float y) {
        if (renderer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        // Converts the tap to document coordinates, then looks for the page under it.
        float docY = y + offsetY;
        for (int i = 0; i < pageTops.length; i++) {
            if (docY < pageTops[i] || docY > pageTops[i] + scaledHeights[i]) {
                continue;
            }
            // Maps view pixels back to PDF points by removing the horizontal centring and dividing
            // by the scale; with scale 2, a left margin of 40 and x of 240, px is 100.
            float scale = scaledWidths[i] / pageWidths[i];
            float px = (x - (getWidth() - scaledWidths[i]) / 2f) / scale;
            float py = (docY - pageTops[i]) / scale;
            com.github.barteksc.pdfviewer.c.a.Link link = null;
            try (PdfRenderer.Page page = renderer.openPage(i)) {
                for (PdfPageLinkContent content : page.getLinkContents()) {
                    // A later matching URI link replaces an earlier one.
                    if (contains(content.getBounds(), px, py)) {
                        link = new com.github.barteksc.pdfviewer.c.a.Link(content.getUri().toString(), null);
                    }
                }
                for (PdfPageGotoLinkContent content : page.getGotoLinks()) {
                    // Goto links count only when no URI link matched, so URI links win where their
                    // areas overlap.
                    if (link == null && contains(content.getBounds(), px, py)) {
                        link = new com.github.barteksc.pdfviewer.c.a.Link(null, content.getDestination().getPageNumber());
                    }
                }
            }
            if (link != null) {
                callbacks.a(new com.github.barteksc.pdfviewer.c.a(link));
            }
            // Stops after the first page that contains the tap, whether or not a link was found; a
            // tap in the gap between pages matches no page.
            return;
        }
    }

    private static boolean contains(Iterable<RectF> bounds, float x, float y) {
        for (RectF rect : bounds) {
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    private void recycle() {
        pageCache.evictAll();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
            descriptor = null;
        }
        // All five fields share one empty array, which is never written to because load and
        // layoutPages always allocate new arrays.
        pageWidths = pageHeights = scaledWidths = scaledHeights = pageTops = new float[0];
        documentHeight = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detaching, renderer is null, so nothing is drawn until another load.
        recycle();
        super.onDetachedFromWindow();
    }

    /** Collects the settings of one document; a() loads it. */
    public class a {
        private final File file;
        /**
         * Values are held here and copied to the view only in a(), so a configuration that is
         * never applied changes nothing.
         */
        private int defaultPage;
        private com.github.barteksc.pdfviewer.b.e onPageChangeListener;
        private boolean annotationRendering;
        private com.github.barteksc.pdfviewer.d.b scrollHandle;
        /**
         * In dp; a() converts it with the display density, so 10 dp at a density of 2.75 becomes
         * 28 px.
         */
        private int spacing;
        private FitPolicy fitPolicy = FitPolicy.WIDTH;

        private a(File file) {
            this.file = file;
        }

        public a a(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public a a(com.github.barteksc.pdfviewer.b.e onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public a a(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public a a(com.github.barteksc.pdfviewer.d.b scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** Space between pages, in dp. */
        public a b(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public a a(FitPolicy fitPolicy) {
            this.fitPolicy = fitPolicy;
            return this;
        }

        public void a() {
            // Everything is stored before load(file) runs, because load reads scrollHandle,
            // defaultPage, spacingPx and fitPolicy.
            callbacks.a(onPageChangeListener);
            callbacks.a(new com.github.barteksc.pdfviewer.a.a(PDFView.this));
            PDFView.this.defaultPage = defaultPage;
            PDFView.this.annotationRendering = annotationRendering;
            PDFView.this.scrollHandle = scrollHandle;
            PDFView.this.spacingPx = Math.round(spacing * getResources().getDisplayMetrics().density);
            PDFView.this.fitPolicy = fitPolicy;
            load(file);
        }
    }
}
