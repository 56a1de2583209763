package com.cylavel.mfm;

import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts HTML to XML. Inserts closing tags if absent or not matching and escapes bare ampersands. Any other content
 * is retained verbatim.
 */
public class MarkupNormalizer {
	/**
	 * An entity is '&', then one or more characters other than whitespace and '&', then ';'.
	 * "&amp;" matches, but the '&' in "a & b" does not.
	 */
	private static final Pattern entityPattern = Pattern.compile("&[^ \\t\\r\\n&]+;");

	private MarkupNormalizer(Reader r, int length) {
		reader = new LookaheadReader(r);
		// Leaves headroom for inserted end tags and escapes, so a length of 1000 reserves 1200
		// chars.
		output = new StringBuilder((int) (length * 1.2));
	}

	private final LookaheadReader reader;
	private final StringBuilder output;

	/**
	 * Returns false at end of input or at an end tag. The end tag is left unread so the enclosing
	 * call can match it.
	 */
	private boolean parseElement() {
		if (!advanceToStartTag())
			return false;

		String name = readTagName();
		if (name == null)
			return true; // Self-closing tag.

		advanceToStartTag();
		int startLength = output.length();
		while (parseElement()) {
			// NOOP
		}
		if (!consumeEndTag(name)) {
			String closeTag = "</" + name + ">";
			// The end tag goes right after the element's leading text, so its children become
			// siblings: "<p>hi<b>x</b>" gives "<p>hi</p><b>x</b>".
			output.insert(startLength, closeTag);
		}
		return true;
	}

	/**
	 * Escapes ampersands that are not part of an entity reference; entity references are kept as they are.
	 */
	private static String escapeBareAmpersands(String chunk) {
		Matcher m = entityPattern.matcher(chunk);
		StringBuilder buf = new StringBuilder();
		int i = 0;
		while (m.find()) {
			buf.append(chunk.substring(i, m.start()).replace("&", "&amp;"));
			buf.append(m.group());
			i = m.end();
		}
		buf.append(chunk.substring(i).replace("&", "&amp;"));
		return buf.toString();
	}

	private boolean advanceToStartTag() {
		for (;;) {
			int chunkStart = output.length();
			boolean done = !seekChar('<');
			// Only text between tags is escaped. Instructions, CDATA, comments and tags are copied
			// as they are.
			if (output.indexOf("&", chunkStart) >= 0) {
				String chunk = output.substring(chunkStart);
				chunk = escapeBareAmpersands(chunk);
				output.replace(chunkStart, output.length(), chunk);
			}
			if (done)
				return false;

			// Peek at the character following the '<'.
			reader.mark(2);
			reader.readChar();
			char c1 = reader.readChar();
			reader.reset();

			switch (c1) {
			case '?':
				skipPast("?>"); // Instructions
				break;

			case '/':
				return false; // End tag

			case '!':
				if (reader.consumeIfMatches("<![CDATA[")) { // Cdata.
					skipPast("]]>");
					break;

				} else if (reader.consumeIfMatches("<!--")) { // Comment.
					skipPast("-->");
					break;

				} else if (reader.consumeIfMatches("<!DOCTYPE") || reader.consumeIfMatches("<!doctype")) { // DOCTYPE.
					readChar(); // The '<'.
					skipQuotedUntil(">");
					break;
				}
				// Fall through.

			default:
				return true;

			}
		}
	}

	private String readTagName() {
		readChar(); // The '<'.

		int start = output.length();
		skipUntilAnyOf(" \t\r\n>/");
		String name = output.substring(start);

		skipQuotedUntil(">");
		// A '/' just before the closing '>' marks a tag such as "<br/>" as self-closing.
		return output.charAt(output.length() - 2) == '/' ? null : name;
	}

	private boolean consumeEndTag(String tagName) {
		reader.markAll();
		int length = output.length();
		try {
			while ('>' != readChar()) {
				// NOOP
			}
			// Matches only an exact "</name>", with the same case and no whitespace. Anything else
			// rolls back the reader and output.
			if (output.length() - length > 3 && //
					'<' == output.charAt(length) && //
					'/' == output.charAt(length + 1) && //
					output.substring(length + 2, output.length() - 1).equals(tagName)) {
				return true;
			}
		} catch (RuntimeException e) {
			// NOOP
		}
		reader.reset();
		output.setLength(length);
		return false;
	}

	/**
	 * Drops an end tag that matches no open element, so the content after it is still parsed.
	 * Returns false at end of input.
	 */
	private boolean skipStrayEndTag() {
		if (!seekChar('<'))
			return false;
		int length = output.length();
		try {
			readChar(); // The '<'.
			skipQuotedUntil(">");
		} catch (RuntimeException e) {
			output.setLength(length);
			return false;
		}
		output.setLength(length);
		return true;
	}

	private boolean seekChar(char seek) {
		int startLength = output.length();
		reader.markAll();
		try {
			while (seek != readChar()) {
				// Nothing to do.
			}
			output.setLength(output.length() - 1);
			reader.reset();
			// Puts the reader back on the '<', which stays unconsumed.
			reader.skip(output.length() - startLength);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private void skipUntilAnyOf(String chars) {
		while (chars.indexOf(reader.peekChar()) <= -1) {
			readChar();
		}
	}

	private void skipPast(CharSequence end) {
		// Copies end.length() chars before testing, so an opening quote already in output cannot
		// count as the closing one.
		copyChars(end.length());
		while (!matchesSuffix(end)) {
			readChar();
		}
	}

	private boolean matchesSuffix(CharSequence end) {
		int endLength = end.length();
		if (output.length() < endLength)
			return false;

		int start = output.length() - endLength;
		for (int i = 0; i < endLength; ++i) {
			if (end.charAt(i) != output.charAt(start + i))
				return false;
		}
		return true;
	}

	/**
	 * Quoted runs are copied whole, so a '>' inside an attribute value does not end the tag.
	 */
	private void skipQuotedUntil(CharSequence end) {
		while (!matchesSuffix(end)) {
			char c = readChar();
			if (c == '"') {
				skipPast("\"");
			}
			if (c == '\'') {
				skipPast("'");
			}
		}
	}

	private void copyChars(int count) {
		reader.appendChars(output, count);
	}

	/**
	 * Every char read is appended, so "skipping" copies input verbatim.
	 */
	private char readChar() {
		char c = reader.readChar();
		output.append(c);
		return c;
	}

	/**
	 * Converts potentially unbalanced HTML to XML. Any text kept <em>verbatim</em> unless it has to be escaped.
	 */
	public static StringBuilder normalize(Reader reader, int length) {
		MarkupNormalizer normalizer = new MarkupNormalizer(reader, length);
		// A stray end tag before the first element is dropped; one after it ends the input, as before.
		for (boolean parsed = false;;) {
			if (normalizer.parseElement())
				parsed = true;
			else if (parsed || !normalizer.skipStrayEndTag())
				break;
		}
		return normalizer.output;
	}
}
