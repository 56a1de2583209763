/*
 * Wraps a single Link. PDFView's tap handling fills exactly one of the link's two fields and
 * leaves the other null.
 */
package com.github.barteksc.pdfviewer.c;

/**
 * A tap on a link of a page, handed to the link handler.
 */
public class a {
    private final Link a;

    public a(Link link) {
        this.a = link;
    }

    public Link a() {
        return a;
    }

    /**
     * A link's target: a URI, or the index of a page of the same document.
     */
    public static class Link {
        private final String uri;
        /**
         * An Integer rather than an int, so null can mark a URI link.
         */
        private final Integer destPageIdx;

        public Link(String uri, Integer destPageIdx) {
            this.uri = uri;
            this.destPageIdx = destPageIdx;
        }

        public String getUri() {
            return uri;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }
    }
}
