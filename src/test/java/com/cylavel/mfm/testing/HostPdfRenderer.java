/*
 * Reads a PDF as ISO-8859-1 text so that each byte stays one char. Every "N G obj … endobj" body
 * is indexed by object number. The trailer's /Root object gives the /Pages tree, which addPages
 * walks depth-first to list page sizes. openPage builds a framework Page, whose shadow reads its
 * size back from that list through the renderer's shadow. Rendering and link queries return
 * nothing.
 */
package com.cylavel.mfm.testing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.RenderParams;
import android.graphics.pdf.content.PdfPageGotoLinkContent;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Android's PDF renderer (android.graphics.pdf.PdfRenderer and its Page), whose native PDF engine
 * Robolectric lacks: a plain renderer that reads the document's page tree from the file (the pages in their order,
 * each with its media box as its size in points; plain PDF files with a classic cross-reference, no object streams)
 * and draws each page as a blank page of that size, with no links.
 */
@Implements(PdfRenderer.class)
public class HostPdfRenderer {
    /**
     * The reluctant body match ends at the first following endobj. Generation numbers are ignored,
     * so only the object number keys the map.
     */
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    /**
     * Captures the four box corners: llx, lly, urx, ury.
     */
    private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer renderer;
    /** Width and height of each page, in points. */
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The descriptor stays the caller's: the stream is not closed.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        // Anything not starting with the PDF header is refused before parsing.
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("not a PDF file");
        }
        Map<String, String> objects = new HashMap<>();
        Matcher m = OBJECT.matcher(pdf);
        // When an object number appears twice, the later body overwrites the earlier, so objects
        // appended after the original take effect.
        while (m.find()) {
            objects.put(m.group(1), m.group(2));
        }
        // Only text after the last "trailer" is searched. If there is none, lastIndexOf gives -1
        // and the whole file is searched.
        Matcher root = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R").matcher(pdf.substring(Math.max(0, pdf.lastIndexOf("trailer"))));
        // String.valueOf turns a missing root object into "null", which has no /Pages, so that
        // case also ends in the exception below.
        Matcher tree = root.find() ? Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R").matcher(String.valueOf(objects.get(root.group(1)))) : null;
        if (tree == null || !tree.find()) {
            throw new IOException("no page tree");
        }
        // Pages with no media box anywhere up the tree get 612 by 792 points.
        addPages(objects, tree.group(1), new int[]{612, 792});
    }

    /** The pages under a node of the page tree, in order; a page without a media box takes its parent's. */
    private void addPages(Map<String, String> objects, String number, int[] inherited) throws IOException {
        String node = objects.get(number);
        if (node == null) {
            throw new IOException("page tree object " + number + " missing");
        }
        Matcher box = BOX.matcher(node);
        // Size is upper-right minus lower-left, rounded: [0 0 595.28 841.89] gives 595 by 842.
        int[] size = box.find() ? new int[]{
                Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))} : inherited;
        Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(node);
        // Only a /Pages node with a Kids array is descended, each child in array order, passing
        // this node's size down. Every other node counts as one page.
        if (node.matches("(?s).*/Type\\s*/Pages\\b.*") && kids.find()) {
            Matcher ref = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(kids.group(1));
            while (ref.find()) {
                addPages(objects, ref.group(1), size);
            }
        } else {
            pages.add(size);
        }
    }

    @Implementation
    protected int getPageCount() {
        return pages.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The page index must lie in [0, page count).
        if (index < 0 || index >= pages.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        // Calling Page's real constructor routes, under Robolectric, to the Page shadow's
        // constructor below, which needs this renderer to find its size.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    /** A page of the stand-in renderer: its size from the file; rendering leaves the bitmap blank. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {
        /**
         * Set once by the constructor. size is the same array held in the renderer's page list.
         */
        private int index;
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            // Reads the size from the renderer's shadow, which parsed the file; the index was
            // range-checked in openPage.
            this.size = ((HostPdfRenderer) Shadow.extract(renderer)).pages.get(index);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        /**
         * Both render methods leave the destination bitmap unchanged.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, RenderParams params) {
        }

        @Implementation
        protected List<PdfPageLinkContent> getLinkContents() {
            return Collections.emptyList();
        }

        @Implementation
        protected List<PdfPageGotoLinkContent> getGotoLinks() {
            return Collections.emptyList();
        }

        @Implementation
        protected void close() {
        }
    }
}
