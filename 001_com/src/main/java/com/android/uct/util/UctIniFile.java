package com.android.uct.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * An ini file (such as the update server's uctcfg.ini): "[section]" lines, then "key=value" lines;
 * lines starting with ';' or '#' are comments. It is read as GBK text.
 */
public class UctIniFile {
	private final HashMap<String, String> values = new HashMap<String, String>();

	/** An unreadable file holds no keys. */
	public UctIniFile(File file) {
		String section = "";
		try {
			for (String line : Files.readAllLines(file.toPath(), Charset.forName("GBK"))) {
				line = line.trim();
				int equals = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
				} else if (equals > 0 && !line.startsWith(";") && !line.startsWith("#")) {
					values.put(section + "\n" + line.substring(0, equals).trim(), line.substring(equals + 1).trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** @return the value of key in section, or defaultValue when there is none */
	public String get(String section, String key, String defaultValue) {
		String value = values.get(section + "\n" + key);
		return value != null ? value : defaultValue;
	}
}
