/*
 * Turns short text into a space-separated string of tokens for speech or, in pronounce mode,
 * rewrites price ranges with a resource format. Each static entry point builds a fresh instance
 * with its mode flags and calls render once. The instance holds the trimmed text and a read
 * position. render pulls tokens from nextToken, which skips brackets and dash characters and then
 * yields single digits or digit groups, single letters or words, or, through nextRunToken, a run
 * of one repeated character. Tokens found in symbolNames are swapped for their resource text.
 */
package com.cylavel.mfm.accessibility;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SpokenTextFormatter {

    /**
     * nextToken skips these characters before each token, so they never reach the output.
     */
    private static final String skippedChars = "()-‑";
    private static final char dashSymbol = '-';
    private static final char dotSymbol = '.';
    private static final char sharpSymbol = '#';
    private static final char percentSymbol = '%';
    private static final char plusSymbol = '+';
    private static final char ampersandSymbol = '&';
    private static final char asteriskSymbol = '*';
    private static final char exclamationSymbol = '!';
    private static final char questionSymbol = '?';
    private static final char atSymbol = '@';
    private static final char underlineSymbol = '_';

    private static final Map<String,String> symbolNames = new HashMap<>();

    static{
        symbolNames.put("YTD", ResourceUtils.getString(R.string.accessibilityYearToDate));
    }
    private static final Map<String,String> rangeFormats = new HashMap<>();
    static{
        // Matches two amounts joined by a dash with an optional single space on each side. Each
        // amount is one non-space character such as a currency sign, then digits, a comma or dot,
        // and lazily matched decimal digits. For "$1.5-$2.5", group 1 is the whole range, groups 2
        // and 4 are "$1.5" and "$2.5", and group 3 is "-". replaceAll makes these groups available
        // to the format.
        rangeFormats.put("((\\S{1}[0-9]+[,.][0-9]{1,2}?)(\\s{0,1}[-]{1}\\s{0,1})(\\S{1}[0-9]+[,.][0-9]{1,2}?))"
                ,ResourceUtils.getString(R.string.accessibilityPriceRangeFormat));
    }

    /**
     * Read index shared by nextToken and nextRunToken. It is never reset, so each instance renders
     * once.
     */
    private int position;
    private final String text;
    // Whether consecutive letters are returned as one word
    // rather than letter by letter.
    private final boolean spellDigits;
    // Whether consecutive digits are returned as one number
    // rather than digit by digit.
    private final boolean groupDigits;
    /**
     * Set only by pronounce. When true, render skips tokenising and applies rangeFormats to the
     * text.
     */
    private final boolean expandRanges;

    private SpokenTextFormatter(String text, boolean spellDigits, boolean groupDigits, boolean expandRanges) {
        // Trimming means leading and trailing spaces never become tokens; a null text throws here.
        this.text = text.trim();
        this.spellDigits = spellDigits;
        this.groupDigits = groupDigits;
        this.expandRanges = expandRanges;
    }

    public static String pronounce(String text){
        // Only ranges are rewritten; other text comes back unchanged apart from trimming.
        return new SpokenTextFormatter(text, false, false, true).render();
    }

    public static String pronounceNumeric(String text){
        // Every digit and letter is spoken singly, e.g. "A10" gives " A 1 zero ".
        return new SpokenTextFormatter(text, false, false, false).render();
    }

    public static String pronounceUnformatted(String text){
        // Letters are grouped into words but digits stay single, e.g. "Ab12" gives " Ab 1 2 ".
        return new SpokenTextFormatter(text, true, false, false).render();
    }

    public static String pronounceFormatted(String text){
        // Both letters and digits are grouped, e.g. "Ab120" gives " Ab 120 ". Grouped digits skip
        // the zero replacement.
        return new SpokenTextFormatter(text, true, true, false).render();
    }

    private String render() {
        if (expandRanges){
            return  applyRangeFormats(text);
        }

        // Output starts with a space and gets another after every token, so it has a leading and
        // trailing space. Empty text returns " ".
        String lastInsert = " ";

        for(String token = nextToken(); token != null; token = nextToken()){

            String surrogate = symbolNames.get(token);
            // Only a token that exactly equals a key is replaced. "YTD" therefore needs letter
            // grouping, because single-letter tokens never match.
            if( surrogate != null && !surrogate.isEmpty()){
                token = surrogate;
            }

            lastInsert = lastInsert.concat(token).concat(" ");

        }

        return lastInsert;
    }

    private String applyRangeFormats(String text){
        String tmp = text;
        Pattern pattern;

        for (Map.Entry<String, String> entry: rangeFormats.entrySet()) {
            pattern = Pattern.compile(entry.getKey());

            // Text without a range is left untouched; otherwise replaceAll rewrites every range in
            // it.
            if(pattern.matcher(tmp).find()){
                tmp = tmp.replaceAll(entry.getKey(), entry.getValue());
            }

        }
        return tmp;
    }

    // Returns the next token: a digit or a group of digits, a letter or a word,
    // a symbol run, or null at the end of input.
    private String nextToken() {

        // Runs of skipped characters are dropped too, so "(555)" yields the same tokens as "555".
        while(position < text.length() && -1 < skippedChars.indexOf(text.charAt(position))){
            position++;
        }

        if (atEnd())
            return null;

        if (Character.isDigit(text.charAt(position))) {
            if (!groupDigits) {
                // A single digit 0 becomes the word zero; other digits stay as numerals.
                return text.substring(position, ++position).replace("0","zero");
            }

            int start = position;
            // The empty-bodied loop advances position to the first non-digit, and the group runs
            // from start up to there.
            while (++position < text.length() && Character.isDigit(text.charAt(position)))
                ;
            return text.substring(start, position);
        }

        if (Character.isLetter(text.charAt(position))) {
            if (!spellDigits){
                return text.substring(position, ++position);
            }

            int start = position;
            while (++position < text.length() && Character.isLetter(text.charAt(position)))
                ;
            return text.substring(start, position);
        }

        // Anything else, spaces included, becomes a symbol token; a single space yields a token of
        // one space.
        return nextRunToken();
    }

    private String nextRunToken(){

        if (atEnd()) return null;
        int start = position;
        char symbol = text.charAt(start);

        do{
            position++;
        }while ( position < text.length() && symbol == text.charAt(position) );

        // A run longer than one is spoken as a count plus a plural name, e.g. "***" gives "3
        // asterisks". A single "*" has no case in symbolName and comes back as "*".
        return position - start > 1
                ? String.valueOf( position - start ).concat( " " ).concat( symbolNamePlural( symbol ) )
                : symbolName( symbol );
    }

    private boolean atEnd() {
        return position >= text.length();
    }

    private String symbolName(char c) {
        switch (c) {
        case atSymbol:
            return "at";
        case percentSymbol:
            return "percent";
        case plusSymbol:
            return "plus";
        case ampersandSymbol:
            return "ampersand";
        case exclamationSymbol:
            return "exclamation";
        case questionSymbol:
            return "question";
        case dotSymbol:
            return "dot";
        case underlineSymbol:
            return "underline";
        case sharpSymbol:
            return "sharp";
        case dashSymbol:
        case '‑':
            return "dash";
        default:
            // Unlisted characters, spaces included, are returned as themselves.
            return String.valueOf(c);
        }
    }

    private String symbolNamePlural(char c) {
        switch (c) {
        case atSymbol:
            return "ats";
        case asteriskSymbol:
            return "asterisks";
        case percentSymbol:
            return "percents";
        case plusSymbol:
            return "pluses";
        case ampersandSymbol:
            return "ampersands";
        case exclamationSymbol:
            return "exclamations";
        case questionSymbol:
            return "questions";
        case dotSymbol:
            return "dots";
        case sharpSymbol:
            return "sharps";
        case dashSymbol:
        case '‑':
            return "dashes";
        case underlineSymbol:
            return "underlines";
        default:
            // Letters and digits never reach this switch, so the fixed phrase covers other
            // repeated characters, e.g. "$$" or two spaces gives "2 mask symbols".
            return "mask symbols";
        }
    }

}
