/*
 * Resolves a path to a file or an input stream from the local file system, from the classpath, or
 * from local first and then the classpath. A missing file gives null rather than an exception, and
 * that null is what lets LOCAL_OR_CP fall back.
 */
package io.garnozo.platform.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public interface Files {

	File getFile(String filePath);
	
	default InputStream getInputStream(String filePath) {
		try {
			// getFile gives null for a missing file, and FileInputStream then throws
			// NullPointerException, which is caught here so the result is null.
			return new FileInputStream(getFile(filePath));
		} catch (FileNotFoundException | NullPointerException e) {
			return null;
		}
	}
	
	default String getContent(String filePath) {
		return IoUtils.getStreamContent(getInputStream(filePath));
	}
	
	public static final Files LOCAL = new Files() {
		@Override
		public File getFile(String filePath) {
			File absolute = new File(filePath);
			if (absolute.exists()) {
				return absolute;
			}
			return null;
		}

	};
	
	public static final Files CLASSPATH = new Files() {

		@Override
		public File getFile(String filePath) {
			// The file part of the resource URL becomes a File, or the result is null when the
			// resource is absent.
			return Optional2.ofNullSafe(IoUtils.class.getClassLoader().getResource(filePath))
					.map(r -> new File(r.getFile()))
					.get();
		}

		@Override
		public InputStream getInputStream(String filePath) {
			return IoUtils.getFileInputStreamFromClassPath(filePath);
		}
	};
	
	public static final Files LOCAL_OR_CP = new Files() {

		@Override
		public File getFile(String filePath) {
			File file = LOCAL.getFile(filePath);
			if (file == null) {
				return CLASSPATH.getFile(filePath);
			}
			return file;
		}

		@Override
		public InputStream getInputStream(String filePath) {
			InputStream is = LOCAL.getInputStream(filePath);
			if (is == null) {
				return CLASSPATH.getInputStream(filePath);
			}
			return is;
		}
	};
	

}
