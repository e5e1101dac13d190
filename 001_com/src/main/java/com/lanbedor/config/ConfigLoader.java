/*
 * Reads the config file at the path FixerPaths gives and parses it with ConfigSaxHandler, whose
 * entry element name is chosen by configType. A missing file yields an empty list, while a read or
 * parse failure is only printed and yields null, so a caller must handle both.
 */
package com.lanbedor.config;

import android.content.Context;

import com.lanbedor.storage.FixerPaths;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ConfigLoader {

	public static List<ConfigEntry> load(Context context, int configType) {
		String configFile = FixerPaths.getConfigFilePath(context);
		File file = new File(configFile);
		if (!file.exists()) {
			return new ArrayList<ConfigEntry>();
		}
		List<ConfigEntry> configs = null;
		// The stream is closed also when the parser throws.
		try (FileInputStream in = new FileInputStream(configFile)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handler matches on localName, which SAX fills in reliably only when namespace
			// processing is on.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			ConfigSaxHandler handler = new ConfigSaxHandler();
			handler.setEntryTag(FixerPaths.getConfigClassName(configType));
			parser.parse(in, handler);
			configs = handler.getConfigs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return configs;
	}

}
