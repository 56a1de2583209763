/*
 * Builds lookup maps from each target id to its Document and to its Section by parsing
 * HowItWorks.txt once per instance. When the path resolves to null, both maps are empty.
 */
package com.cylavel.mfm.how_it_works;

import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.iws.IwsScoped;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import static com.cylavel.common.lang.TextUtil.toConstantName;

@IwsScoped
class HowItWorksIndex {
    @Nonnull
    final Map<String, Document> documentsByTarget;

    @Nonnull
    final Map<String, Section> sectionsByTarget;

    @Inject
    private HowItWorksIndex(StoragePaths storagePaths) {
        // The returned string goes straight to DocumentParser.parse.
        String conf = storagePaths.resolvePath("HowItWorks.txt", null);

        if (conf == null) {
            documentsByTarget = Collections.emptyMap();
            sectionsByTarget = Collections.emptyMap();
            return;
        }

        Iterable<Document> documents = new DocumentParser().parse(conf);
        Map<String, Document> docs = new HashMap<>();
        Map<String, Section> sections = new HashMap<>();
        for (Document doc : documents) {
            // Targets are normalized again with toConstantName; when several documents or sections
            // share a key, the last one parsed wins.
            for (String target : doc.targets)
                docs.put(toConstantName(target), doc);
            for (Section section : doc.sections)
                for (String target : section.targets)
                    sections.put(toConstantName(target), section);
        }

        documentsByTarget = Collections.unmodifiableMap(docs);
        sectionsByTarget = Collections.unmodifiableMap(sections);
    }
}
