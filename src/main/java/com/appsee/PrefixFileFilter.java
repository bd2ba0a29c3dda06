/*
 * Accepts names that are the prefix followed by a dot: with prefix "log", "log.txt" passes but
 * "logs.txt" and "log" fail.
 */
package com.appsee;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFileFilter implements FilenameFilter {
	final String prefix;

	@Override
	public boolean accept(File dir, String name) {
		return name.startsWith( prefix ) && name.length() > prefix.length() && name.charAt( prefix.length() ) == '.';
	}

	PrefixFileFilter( String prefix ) {
		this.prefix = prefix;
	}
}
