/*
 * Holds one parsed help document: a title, its target ids and an ordered list of sections. The
 * public lists are read-only views over lists that only code in this package fills.
 */
package com.cylavel.mfm.how_it_works;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Document {
    final List<String> targetList = new ArrayList<>();
    public final List<String> targets = Collections.unmodifiableList(targetList);
    final List<Section> sectionList = new ArrayList<>();
    final List<Section> sections = Collections.unmodifiableList(sectionList);
    public final String title;

    public Document(String title) {
        this.title = title;
    }

    /**
     * Builds a one-off document bound to a single target id, whose only section reuses the
     * document title.
     */
    static Document createSingleSection(String targetId, String title, String body) {
        Document doc = new Document(title);
        doc.targetList.add(targetId);
        Section sec = new Section(doc, title, body);
        doc.sectionList.add(sec);
        return doc;
    }
}
