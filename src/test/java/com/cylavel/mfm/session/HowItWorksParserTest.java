/*
 * Runs DocumentParser directly on small texts, without Robolectric. It checks how #document and
 * #section lines split the input into documents, how the targets attribute becomes identifiers,
 * and which malformed lines make parse throw.
 */
package com.cylavel.mfm.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.how_it_works.Document;
import com.cylavel.mfm.how_it_works.DocumentParser;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The rules of the How it works file: documents, their targets, and the errors that name the bad line. */
public class HowItWorksParserTest {
    @Test
    public void documentsSplitAtSeparatorsWithNormalisedTargets() {
        // The first document ends at the #-- line, and a blank line comes before the next
        // #document; the second #section has no attributes. Targets are split at commas, trimmed,
        // upper-cased and have spaces turned into underscores: "Transfer, RDC root" gives TRANSFER
        // and RDC_ROOT.
        List<Document> docs = new DocumentParser().parse("#document targets=\"Transfer, RDC root\" title=\"Money\"\n"
                + "#section title=\"One\"\nfirst line\nsecond line\n#--\n\n#document targets=\"Login\"\n#section\nbody\n");
        assertEquals(2, docs.size());
        assertEquals(Arrays.asList("TRANSFER", "RDC_ROOT"), docs.get(0).targets);
        assertEquals("Money", docs.get(0).title);
        assertEquals(Arrays.asList("LOGIN"), docs.get(1).targets);
    }

    @Test
    public void malformedLinesAreRejectedWithTheirLineNumber() {
        RuntimeException unknown = assertThrows(RuntimeException.class,
                () -> new DocumentParser().parse("#document targets=\"A\"\n#section colour=\"red\"\nx\n"));
        assertTrue(unknown.getMessage(), unknown.getMessage().contains("Unknown attribute colour") && unknown.getMessage().contains("line #2"));
        RuntimeException noTargets = assertThrows(RuntimeException.class, () -> new DocumentParser().parse("#document title=\"A\"\n"));
        assertTrue(noTargets.getMessage(), noTargets.getMessage().contains("targets attribute is required"));
        RuntimeException stray = assertThrows(RuntimeException.class, () -> new DocumentParser().parse("text before any document\n"));
        assertTrue(stray.getMessage(), stray.getMessage().contains("#document expected") && stray.getMessage().contains("line #1"));
    }
}
