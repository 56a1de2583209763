// Stand-in for the citux datetimepicker library, which can't be had here: a working month-list date picker and dialog.
package com.github.citux.datetimepicker.date;

import java.util.Calendar;

/** The date picker's controller: the selection, its bounds and the listeners that follow it. */
public interface a {
    void a(int year);

    void a(int year, int month, int day);

    void a(b.a listener);

    d.a a();

    int b();

    int c();

    int d();

    Calendar e();

    Calendar f();

    void g();
}
