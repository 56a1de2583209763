/*
 * Parses markup into a tree of element nodes linked by parent, firstChild and nextSibling fields.
 * Parsing first normalizes HTML-like text with MarkupNormalizer, then parses it with a DOM builder
 * and converts the root element recursively. Lookup methods walk the child lists; some match names
 * case-sensitively and some ignore case. toXml writes the tree back as indented tags.
 */
package com.cylavel.mfm;

import com.cylavel.common.lang.FileIoUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.iws.IwsFieldReader;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.input.CharSequenceReader;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A DOM-like node of markup data with useful methods for locating nodes deep in the tree.
 */
public final class ConfigNode {
	public String name;
	/** The stripped text directly inside this element, or null if blank. */
	public String text;
	public ConfigNode parent;
	/**
	 * Children form a singly linked list: appendChild walks it to the end on each call.
	 */
	public ConfigNode firstChild, nextSibling;

	public ConfigNode() {
	}

	/**
	 * Consumes the DOM element by removing each child once it is handled. Every non-element
	 * child's text content is concatenated and then stripped, so "<a> x <b/>y </a>" gives text "x
	 * y".
	 */
	private ConfigNode(Node node) {
		com.google.common.base.Preconditions.checkArgument(node.getNodeType() == Node.ELEMENT_NODE);

		name = node.getLocalName();

		StringBuilder b = new StringBuilder();
		while (node.hasChildNodes()) {
			Node n = node.getFirstChild();
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				appendChild(new ConfigNode(n));
			} else {
				String s = n.getTextContent();
				if (s != null) {
					b.append(s);
				}
			}
			node.removeChild(n);
		}
		text = StringUtils.stripToNull(b.toString());
	}

	/** Returns null if text is null. */
	public static ConfigNode parse(String text) {
		if (text == null) {
			return null;
		}
		// The string length is passed on as the expected size of the input.
		return parse(new CharSequenceReader(text), text.length());
	}

	/**
	 * Parses the markup to a tree.
	 * 
	 * @throws RuntimeException On incorrectly formatted markup or IO error.
	 */
	public static ConfigNode parse(Reader reader, int length) {
		try {
			return parseDocument(reader, length);
		} catch (Exception e) {
			// Unchecked exceptions are rethrown as they are, and checked ones are wrapped.
			com.google.common.base.Throwables.throwIfUnchecked(e);
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("resource")
	public static ConfigNode parseDocument(Reader reader, int length) throws IOException, ParserConfigurationException,
			SAXException {
		// Normalizing first lets the DOM parser accept unbalanced HTML. For example, "<p>a & b"
		// becomes "<p>a &amp; b</p>".
		StringBuilder s = MarkupNormalizer.normalize(reader, length);
		reader = new CharSequenceReader(s);
		Document doc;
		try {
			InputSource is = new InputSource(reader);
			DocumentBuilderFactory factory = IwsFieldReader.newDocumentBuilderFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(is);
		} finally {
			FileIoUtils.deleteQuietly(null);
			// The reader is closed even when parsing throws.
			reader.close();
		}
		// Only the root element is converted, so anything outside it is dropped.
		return new ConfigNode(doc.getDocumentElement());
	}

	private void appendChild(ConfigNode child) {
		child.parent = this;
		if (firstChild != null) {
			ConfigNode c = firstChild;
			while (c.nextSibling != null) {
				c = c.nextSibling;
			}
			c.nextSibling = child;
		} else {
			firstChild = child;
		}
	}

	@Nullable
	public String getChildText(String childPath) {
		ConfigNode node = findElement(childPath, false, false);
		return node == null ? null : node.text;
	}

	@Nullable
	public String getLastChildText(CharSequence name) {
		ConfigNode child = findLastChild(name);
		return child == null ? null : child.text;
	}

	/** All descendents (not only direct children). */
	@Nullable
	public ConfigNode findDescendant(String name) {
		return findElement(name, true);
	}

	/** Direct children or, optionally, all descendants. */
	@Nullable
	public ConfigNode findElement(String name, boolean recurse) {
		return findElement(name, recurse, true);
	}

	@Nullable
	public ConfigNode findElement(String name, boolean recurse, boolean caseSensitive) {
		// Searches depth-first, so a match inside an earlier child beats a later direct child. For
		// example, with children A(containing B) and B, a recursive search for "B" returns the B
		// inside A.
		for (ConfigNode ref = firstChild; ref != null; ref = ref.nextSibling) {
			if (matchesName(ref, name, caseSensitive)) {
				return ref;

			} else if (recurse) {
				ConfigNode found = ref.findElement(name, true, caseSensitive);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Nullable
	public static ConfigNode findLastChild(ConfigNode node, CharSequence name) {
		return node == null ? null : node.findLastChild(name);
	}

	/** Last direct child with the given name, ignoring case. */
	@Nullable
	public ConfigNode findLastChild(CharSequence name) {
		// Each match overwrites the last one, so the last match wins after a full scan.
		ConfigNode node = null;
		for (ConfigNode ref = firstChild; ref != null; ref = ref.nextSibling) {
			if (StringUtils.equalsIgnoreCase(ref.name, name)) {
				node = ref;
			}
		}
		return node;
	}

	/** First direct child with the given name, ignoring case; null for a null node. */
	@Nullable
	public static ConfigNode child(ConfigNode node, String name) {
		return node == null ? null : node.findElement(name, false, false);
	}

	@Nullable
	public static ConfigNode findChild(ConfigNode node, String name) {
		return node == null ? null : node.findElement(name, false);
	}

	/**
	 * Returns the last matching child, unlike child, which returns the first.
	 */
	@Nullable
	public static ConfigNode find(ConfigNode node, CharSequence name) {
		return findLastChild(node, name);
	}

	public static List<ConfigNode> children(ConfigNode node, String name) {
		return getChildren(node, name);
	}

	public static List<ConfigNode> getChildren(ConfigNode node, CharSequence name) {
		// A null node gives an empty list. The instance method always returns a new list.
		return node == null ? Collections.<ConfigNode>emptyList() : node.getChildren(name);
	}

	/** Direct children. */
	@Nonnull
	public List<ConfigNode> getChildren(CharSequence name) {
		List<ConfigNode> nodes = new ArrayList<>();
		for (ConfigNode ref = firstChild; ref != null; ref = ref.nextSibling) {
			if (StringUtils.equalsIgnoreCase(ref.name, name)) {
				nodes.add(ref);
			}
		}
		return nodes;
	}

	@Nullable
	public ConfigNode findNextSibling(CharSequence name) {
		for (ConfigNode ref = nextSibling; ref != null; ref = ref.nextSibling) {
			if (matchesName(ref, name, false)) {
				return ref;
			}
		}
		return null;
	}

	/** Searches the nodes following this one in the tree, and their descendants, for an element with this node's name. */
	public ConfigNode findNextSibling() {
		return searchFollowing(name);
	}

	private static boolean matchesName(ConfigNode node, CharSequence name, boolean caseSensitive) {
		String n = node.name;
		// The case-sensitive branch uses equals, so it matches only a String name with the same
		// characters. The other branch compares the contents of any CharSequence.
		return caseSensitive ? ObjectUtils.equals(n, name) : StringUtils.equalsIgnoreCase(n, name);
	}

	/**
	 * Returns the next sibling, or else the next sibling of the nearest ancestor that has one, and
	 * null at the end of the tree. It never goes down into children.
	 */
	private ConfigNode nextInTree() {
		if (nextSibling != null) {
			return nextSibling;
		}
		ConfigNode node = this;
		while (node != null) {
			node = node.parent;
			if (node != null) {
				ConfigNode next = node.nextSibling;
				if (next != null) {
					return next;
				}
			}
		}
		return null;
	}

	private ConfigNode searchFollowing(String tag) {
		// Checks each following node and then its descendants, case-sensitively. In
		// <r><a><x/></a><b><a/></b></r>, starting at the first a, this skips b and finds the a
		// inside it.
		ConfigNode ref = this;
		while ((ref = ref.nextInTree()) != null) {
			if (matchesName(ref, tag, true)) {
				return ref;
			}
			ConfigNode node = ref.findDescendant(tag);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Returns an indented representation of the node tree.
	 */
	public String toXml() {
		StringBuilder b = new StringBuilder();
		writeXml(b, 0);
		return b.toString();
	}

	private void writeXml(StringBuilder buf, int indentLevel) {
		// Each level is indented by four spaces.
		final String indent = TextUtil.repeat(' ', indentLevel * 4);

		buf.append(indent);
		buf.append('<').append(name).append('>');
		// Text is appended without escaping and always comes before the children.
		buf.append(text != null ? text : "");
		if (firstChild == null) {
			buf.append("</").append(name).append(">\n");
			return;
		}
		buf.append('\n');
		for (ConfigNode ref = firstChild; ref != null; ref = ref.nextSibling) {
			ref.writeXml(buf, indentLevel + 1);
		}
		buf.append(indent).append("</").append(name).append(">\n");
	}
}
