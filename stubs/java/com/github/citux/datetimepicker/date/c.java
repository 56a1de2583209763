// Stand-in for the citux datetimepicker library, which can't be had here: a working month-list date picker and dialog.
package com.github.citux.datetimepicker.date;

import java.util.Calendar;

/** Marks days of the picker: whether a day is decorated, and its text and background colours. */
public interface c {
    int a();

    int b();

    boolean a(Calendar day);

    boolean c();
}
