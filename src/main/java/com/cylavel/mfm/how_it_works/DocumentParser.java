/*
 * Turns help configuration text into a list of Documents. parse reads one line ahead into
 * currentLine, then parseDocument and parseSection read headers and bodies. Each method expects
 * currentLine to hold the next unread line and calls advance once it uses that line. Blank lines
 * and lines starting with "#--" are skipped between blocks, and any format error throws a
 * RuntimeException that names the line number and text.
 */
package com.cylavel.mfm.how_it_works;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.cylavel.common.lang.TextUtil.toConstantName;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static java.lang.Character.isWhitespace;
import static java.util.Arrays.asList;

public class DocumentParser {
    /**
     * One name="value" pair; the value cannot contain a double quote, and quotes cannot be
     * escaped.
     */
    private static final String attributeRegex = "(\\w+)\\s*=\\s*\"([^\"]*)\"";
    private static final Pattern separatorPattern = Pattern.compile("^#--(.*|$)");
    private static final Pattern documentPattern = Pattern.compile("^#document(\\s|$)");
    private static final Pattern sectionPattern = Pattern.compile("^#section(\\s|$)");
    private static final Pattern attributePattern = Pattern.compile(attributeRegex);
    /**
     * The whole attribute tail: zero or more pairs, each preceded by whitespace, then optional
     * trailing whitespace. It is used with matches() so that stray text is rejected.
     */
    private static final Pattern attributeListPattern = Pattern.compile("((^|\\s+)" + attributeRegex + ")*\\s*");

    private BufferedReader reader;
    private String currentLine;
    private int lineNumber;

    /**
     * Resetting the reader and line counter lets one parser be reused; an empty or all-blank
     * string yields an empty list.
     */
    public List<Document> parse(String conf) {
        this.reader = new BufferedReader(new StringReader(conf));
        this.lineNumber = 0;
        advance();

        List<Document> docs = new ArrayList<>();
        while (true) {
            Document doc = parseDocument();
            if (doc == null)
                break;

            docs.add(doc);
        }
        return docs;
    }

    private Document parseDocument() {
        skipBlankLines();
        if (currentLine == null)
            return null;

        // A block must open with a #document header; title is optional but targets is required.
        require(documentPattern.matcher(currentLine).find(), "#document expected");
        Map<String, String> atts = readAttributes();
        checkAttributes(atts, "targets", "title");
        Document result = new Document(atts.get("title"));

        String targets = atts.get("targets");
        require(targets != null, "#document targets attribute is required");
        // Example: targets="a, b" splits into two entries, each passed through toConstantName.
        Collections.addAll(result.targetList, splitTargets(targets));

        advance();

        // Sections are read until a line that is not a #section header, such as the next #document
        // or the end of input.
        while (true) {
            Section sec = parseSection(result);
            if (sec == null)
                break;

            result.sectionList.add(sec);
        }

        return result;
    }

    private Section parseSection(Document document) {
        skipBlankLines();
        if (currentLine == null || !sectionPattern.matcher(currentLine).find())
            return null;

        Map<String, String> atts = readAttributes();
        checkAttributes(atts, "targets", "title");

        advance();

        // The body starts on the line after the header; a section without a targets attribute
        // keeps an empty target list.
        Section section = new Section(document, atts.get("title"), readSectionBody());
        String targets = atts.get("targets");
        if (targets != null)
            Collections.addAll(section.targetList, splitTargets(targets));

        return section;
    }

    private static String[] splitTargets(String targets) {
        String[] targetsArray = targets.split(",");
        String[] result = new String[targetsArray.length];
        for (int i = 0; i < targetsArray.length; i++) {
            result[i] = toConstantName(targetsArray[i]);
        }
        return result;
    }

    private String readSectionBody() {
        StringBuilder buf = new StringBuilder();
        // Collects lines up to the next line starting with "#" or the end of input, keeping blank
        // lines. Example: the lines "a", "", "b" give "a\n\nb", and no lines give "".
        while (currentLine != null && !currentLine.startsWith("#")) {
            buf.append('\n').append(currentLine);
            advance();
        }
        return buf.length() > 0 ? buf.substring(1) : "";
    }

    private void checkAttributes(Map<String, String> atts, String... supportedAtts) {
        Collection<String> attSet = asList(supportedAtts);
        for (String att : atts.keySet())
            require(attSet.contains(att), "Unknown attribute " + att);
    }

    private Map<String, String> readAttributes() {
        int i = 0;
        // Skips the header keyword, the first run of non-whitespace, so only the attribute tail is
        // checked.
        while (i < currentLine.length() && !isWhitespace(currentLine.charAt(i)))
            ++i;
        String attLine = currentLine.substring(i);

        require(attributeListPattern.matcher(attLine).matches(), "(name = value)* format expected");

        Matcher attMatcher = attributePattern.matcher(attLine);
        Map<String, String> atts = new HashMap<>();
        while (attMatcher.find()) {
            // put returns the earlier value, which is never null for a matched pair because an
            // empty value is "", so a repeated name always fails.
            require(atts.put(attMatcher.group(1), attMatcher.group(2)) == null,
                    "Duplicated " + attMatcher.group(1) + " attribute");
        }
        return atts;
    }

    private void advance() {
        try {
            // Incremented before reading, so lineNumber is the 1-based number of currentLine in
            // error messages.
            ++lineNumber;
            currentLine = reader.readLine();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void skipBlankLines() {
        while (currentLine != null && (isBlank(currentLine) || separatorPattern.matcher(currentLine).find()))
            advance();
    }

    private void require(boolean condition, String exceptionMessage) {
        if (!condition)
            throw error(exceptionMessage);
    }

    private RuntimeException error(String msg) {
        throw new RuntimeException(msg + " [line #" + lineNumber + ": " + currentLine + "]");
    }
}
