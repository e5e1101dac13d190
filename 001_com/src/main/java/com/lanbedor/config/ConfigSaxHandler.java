/*
 * Turns SAX events into a list of ConfigEntry objects. startDocument makes a fresh list, and
 * startElement opens an entry at the entry tag, records every element's name and clears the text
 * buffer. characters collects text, and endElement copies it into the matching field and appends
 * the entry when the entry tag closes. setEntryTag must be called before parsing, and getConfigs
 * returns null until a document has started.
 */
package com.lanbedor.config;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigSaxHandler extends DefaultHandler {

	private List<ConfigEntry> configs;
	private ConfigEntry current;
	private String currentTag;
	private String entryTag;
	private StringBuilder text = new StringBuilder();

	public List<ConfigEntry> getConfigs() {
		return configs;
	}

	public void setEntryTag(String entryTag) {
		this.entryTag = entryTag;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// A parser may hand one text over in several chunks; endElement sets the field once.
		if (currentTag != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (currentTag != null) {
			String value = text.toString();
			// A repeated field element overwrites the earlier value, and an unknown element name
			// sets nothing.
			if ("clientId".equals(currentTag)) {
				current.setClientId(value);
			} else if ("channelId".equals(currentTag)) {
				current.setChannelId(value);
			} else if ("sdkVersionMin".equals(currentTag)) {
				current.setSdkVersionMin(value);
			} else if ("sdkVersionMax".equals(currentTag)) {
				current.setSdkVersionMax(value);
			} else if ("oldClass".equals(currentTag)) {
				current.setOldClass(value);
			} else if ("newClass".equals(currentTag)) {
				current.setNewClass(value);
			} else if ("dexFileName".equals(currentTag)) {
				current.setDexFileName(value);
			} else if ("remoteDexPath".equals(currentTag)) {
				current.setRemoteDexPath(value);
			} else if ("checkCode".equals(currentTag)) {
				current.setCheckCode(value);
			}
		}
		if (entryTag.equals(localName)) {
			configs.add(current);
			current = null;
		}
		// Clearing the tag keeps whitespace between elements and text after a closing tag out of
		// the buffer. For <e><clientId>7</clientId></e> with entry tag e, clientId gets 7, and the
		// closing e sets no field before the entry is added.
		currentTag = null;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws IOException, SAXException {
		// external entities are never loaded
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		configs = new ArrayList<ConfigEntry>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (entryTag.equals(localName)) {
			current = new ConfigEntry();
		}
		currentTag = localName;
		text.setLength(0);
	}

}
