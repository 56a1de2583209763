/*
 * One page of a help document: an HTML body, an optional title, target ids filled by the parser
 * and a reference to the owning Document.
 */
package com.cylavel.mfm.how_it_works;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Section {
    final List<String> targetList = new ArrayList<>();
    public final List<String> targets = Collections.unmodifiableList(targetList);
    public final Document document;
    public final String title;
    public final String body;

    Section(Document document, String title, String body) {
        this.document = document;
        this.title = title;
        this.body = body;
    }
}
