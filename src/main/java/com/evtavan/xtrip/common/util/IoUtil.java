/*
 * Converts between File and URL, checks and opens resources, and copies or clears files, mostly by
 * handing the work to Commons IO. url2file links these: isResourceExists uses it for file and jar
 * URLs and opens a stream for any other URL.
 */
package com.evtavan.xtrip.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File, URL and stream helpers. jar: URLs are served through {@link JarResource}.
 */
public final class IoUtil {

	private static final Logger log = LoggerFactory.getLogger(IoUtil.class);

	private IoUtil() {
	}

	public static URL file2url(File file) throws MalformedURLException {
		// Going through toURI escapes characters such as spaces in the path.
		return file.toURI().toURL();
	}

	public static File url2file(URL url) {
		if ("jar".equals(url.getProtocol())) {
			return new JarResource(url.toString());
		}
		// FileUtils.toFile returns null for any protocol other than file.
		return FileUtils.toFile(url);
	}

	public static boolean isResourceExists(URL url) {
		if ("file".equals(url.getProtocol()) || "jar".equals(url.getProtocol())) {
			return url2file(url).exists();
		}
		// For other protocols, the resource exists if its stream can be opened; try-with-resources
		// closes the stream at once.
		try (InputStream in = getResourceInputStream(url)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Opens the resource without the URL cache, so that no jar stays locked.
	 */
	public static InputStream getResourceInputStream(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setUseCaches(false);
		return connection.getInputStream();
	}

	/**
	 * Copies the input to the output; closes neither.
	 */
	public static void copyStream(InputStream in, OutputStream out, int bufSize) throws IOException {
		// bufSize is the buffer length in bytes and must be greater than zero.
		IOUtils.copyLarge(in, out, new byte[bufSize]);
	}

	public static void copyFile(File src, File dst, boolean preserveDate) throws IOException {
		FileUtils.copyFile(src, dst, preserveDate);
	}

	/**
	 * Deletes the contents of the folder and keeps the folder.
	 *
	 * @return true on success and for a missing folder
	 */
	public static boolean emptyFolder(File folder) {
		if (!folder.exists()) {
			return true;
		}
		try {
			// A path that is a file rather than a folder fails here and returns false; after a
			// failure, part of the contents may already be deleted.
			FileUtils.cleanDirectory(folder);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			log.warn("Can't empty folder " + folder, e);
			return false;
		}
	}
}
