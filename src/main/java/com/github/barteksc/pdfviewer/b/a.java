package com.github.barteksc.pdfviewer.b;

import android.view.MotionEvent;

/**
 * Holds the registered listeners and forwards events to them when one is set.
 */
public class a {

    /**
     * One slot per listener type; setting one replaces the previous listener, and null turns its
     * dispatch off.
     */
    private d a;
    private c b;
    private f c;
    private h d;
    private e e;
    private g f;
    /**
     * g and h both hold a b: set with a(b) and b(b), read back with b() and c().
     */
    private b g;
    private b h;
    private i i;
    private com.github.barteksc.pdfviewer.a.b j;

    public void a(d listener) {
        this.a = listener;
    }

    public void a(int nbPages) {
        if (a != null) {
            a.a(nbPages);
        }
    }

    public void a(c listener) {
        this.b = listener;
    }

    public c a() {
        return b;
    }

    public void a(f listener) {
        this.c = listener;
    }

    /**
     * Dispatch error to listener if registered
     * @return true if listener existed and error was handled, false otherwise
     */
    public boolean a(int page, Throwable t) {
        if (c != null) {
            c.a(page, t);
            return true;
        }
        // With no listener, false tells the caller the error is still unhandled.
        return false;
    }

    public void a(h listener) {
        this.d = listener;
    }

    public void b(int page) {
        if (d != null) {
            d.a(page);
        }
    }

    public void a(e listener) {
        this.e = listener;
    }

    public void a(int page, int pageCount) {
        if (e != null) {
            e.onPageChanged(page, pageCount);
        }
    }

    public void a(g listener) {
        this.f = listener;
    }

    /**
     * The overloads a(int, int) and a(int, float) differ only in the second argument type; an int
     * argument selects the page-change one.
     */
    public void a(int newPosition, float positionOffset) {
        if (f != null) {
            f.a(newPosition, positionOffset);
        }
    }

    public void a(b listener) {
        this.g = listener;
    }

    public b b() {
        return g;
    }

    public void b(b listener) {
        this.h = listener;
    }

    public b c() {
        return h;
    }

    public void a(i listener) {
        this.i = listener;
    }

    /**
     * Dispatch touch event to listener
     * @return true if listener handled the event, false otherwise
     */
    public boolean a(MotionEvent event) {
        return i != null && i.a(event);
    }

    public void a(com.github.barteksc.pdfviewer.a.b listener) {
        this.j = listener;
    }

    public void a(com.github.barteksc.pdfviewer.c.a link) {
        if (j != null) {
            j.a(link);
        }
    }
}
