/*
 * Reads typed values from a config tree: each getter finds a child ConfigNode by path and converts
 * its text, falling back to the caller's default when the node is absent or, for numbers, when
 * parsing fails. newDocumentBuilderFactory builds a namespace-aware XML parser factory with
 * external DTD and entity loading turned off where the parser accepts those features.
 */
package com.cylavel.mfm.iws;

import com.cylavel.mfm.ConfigNode;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class IwsFieldReader {

	private IwsFieldReader() {
		// Utility class
	}

	public static String getStringOrEmpty(ConfigNode parent, CharSequence ersNodePath) {
		return getString(parent, ersNodePath, "");
	}

	public static String getString(ConfigNode parent, CharSequence ersNodePath) {
		// The cast selects the three-argument overload, so a missing node gives null.
		return getString(parent, ersNodePath, (String)null);
	}

	public static String getString(ConfigNode parent, CharSequence ersNodePath, String defaultValue) {
		ConfigNode child = ConfigNode.find(parent, ersNodePath);
		// A node that exists but has null text also yields the default.
		return 	(child != null && child.text != null) ? child.text : defaultValue;
	}

	public static Boolean getBoolean(ConfigNode parent, CharSequence ersNodePath, Boolean defaultValue) {
		ConfigNode child = ConfigNode.find(parent, ersNodePath);
		// A present node gives TRUE only for Y in any case ("y" is TRUE; "N", "true" or null text
		// are FALSE); the default comes back only when the node is missing.
		return child != null ? Boolean.valueOf("Y".equalsIgnoreCase(child.text)) : defaultValue;
	}

	public static Integer getInteger(ConfigNode parent, CharSequence ersNodePath, Integer defaultValue) {
		ConfigNode child = ConfigNode.find(parent, ersNodePath);
		if (child != null) {
			try {
				// Any failure, such as null text, "12a" or " 12" (parseInt does not trim), leaves
				// the default untouched.
				defaultValue = Integer.parseInt(child.text);
			} catch (Exception ignored) {}
		}
		return defaultValue;
	}

	public static Double getDouble(ConfigNode parent, CharSequence ersNodePath, Double defaultValue) {
		ConfigNode child = ConfigNode.find(parent, ersNodePath);
		if (child != null) {
			try {
				// Double.parseDouble trims whitespace, so " 1.5" parses here although " 12" fails
				// in getInteger.
				defaultValue = Double.parseDouble(child.text);
			} catch (Exception ignored) {}
		}
		return defaultValue;
	}

	public static DocumentBuilderFactory newDocumentBuilderFactory() {
		// Uses the platform's default parser implementation.
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			// If one setFeature call throws, the later calls in this block are skipped.
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Android's own parser takes none of these features and reads no external DTD or
			// entity, so it is used as it is.
		}
		// Set outside the try so it applies whether or not the features were accepted.
		docBuilderFactory.setNamespaceAware(true);
		return docBuilderFactory;
	}
}
