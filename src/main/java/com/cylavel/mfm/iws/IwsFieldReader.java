package com.cylavel.mfm.iws;

import com.cylavel.mfm.ConfigNode;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class IwsFieldReader {

	private IwsFieldReader() {
		// Utility class
	}

	/**
	 * Returns "" instead of null when the node or its value is absent.
	 */
	public static String getStringOrEmpty(ConfigNode parent, CharSequence ersNodePath) {
		return getString(parent, ersNodePath, "");
	}

	public static String getString(ConfigNode parent, CharSequence ersNodePath) {
		return getString(parent, ersNodePath, (String)null);
	}

	public static String getString(ConfigNode parent, CharSequence ersNodePath, String defaultValue) {
		ConfigNode child = ConfigNode.find(parent, ersNodePath);
		// A node that exists but has a null value also yields the default.
		return 	(child != null && child.text != null) ? child.text : defaultValue;
	}

	public static Boolean getBoolean(ConfigNode parent, CharSequence ersNodePath, Boolean defaultValue) {
		ConfigNode child = ConfigNode.find(parent, ersNodePath);
		// Any present node that is not "Y" (ignoring case), including a null value, reads as
		// false; only a missing node gives the default.
		return child != null ? Boolean.valueOf("Y".equalsIgnoreCase(child.text)) : defaultValue;
	}

	public static Integer getInteger(ConfigNode parent, CharSequence ersNodePath, Integer defaultValue) {
		ConfigNode child = ConfigNode.find(parent, ersNodePath);
		if (child != null) {
			try {
				// Null or unparsable text leaves the default in place, because the exception is
				// swallowed.
				defaultValue = Integer.parseInt(child.text);
			} catch (Exception ignored) {}
		}
		return defaultValue;
	}

	public static Double getDouble(ConfigNode parent, CharSequence ersNodePath, Double defaultValue) {
		ConfigNode child = ConfigNode.find(parent, ersNodePath);
		if (child != null) {
			try {
				defaultValue = Double.parseDouble(child.text);
			} catch (Exception ignored) {}
		}
		return defaultValue;
	}

	public static DocumentBuilderFactory newDocumentBuilderFactory() {
		// Pins the JDK-internal Xerces implementation by class name and loads it through this
		// class's loader.
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", IwsFieldReader.class.getClassLoader());
		try {
			// Disables external DTD loading and external entities so parsed documents cannot pull
			// in outside content.
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		docBuilderFactory.setNamespaceAware(true);
		return docBuilderFactory;
	}
}
