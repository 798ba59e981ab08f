package com.evtavan.xtrip.common.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file that resides inside a JAR file.
 * <p/>
 * An instance of this class is used to represent a file that resides
 * inside a Java Archive (JAR) file, that is a resource inside the JAR archive.
 */
public class JarResource extends File {

	private static final long serialVersionUID = 9139366493902409164L;

	/**
	 * The archive file on disk; open() and list() reopen it on every lookup they do.
	 */
	private final File jar;

	/**
	 * Cached entry found by open(); it stays null while the entry is missing, so each query on a
	 * missing entry rereads the archive.
	 */
	private volatile ZipEntry zipEntry;

	/**
	 * Every entry of the archive, loaded by the first list() and handed to child and parent
	 * resources so they don't rescan the archive.
	 */
	private volatile List<ZipEntry> zipEntries;

	private final String jarPath;

	/**
	 * Entry path inside the archive, using '/' and no leading slash; an empty value means the
	 * archive root.
	 */
	private final String localPath;

	/**
	 * Set to true only by open(), when the path is empty or an entry named path + "/" exists.
	 */
	private volatile boolean dir;

	private JarResource(File jar, List<ZipEntry> zipEntries, String path) {
		// File's own path is left empty; every path method is overridden to use jarPath and
		// localPath instead.
		super("");
		String lp = path;
		if (lp.startsWith("/")) {
			lp = lp.substring(1);
		}
		this.localPath = lp;
		this.jar = jar;
		this.zipEntries = zipEntries;
		this.jarPath = encodeJarPath(jar.getAbsolutePath());
	}

	/**
	 * Conctuctor which creates a new JarResource.
	 * @param pathName the path of the resource starting with jar: for
	 *        example jar:file:/path/to/file.jar!/org/jugder/Utils.class
	 */
	JarResource(String pathName) {
		super("");
		String jarFile = pathName;
		if (!jarFile.startsWith("jar:")) {
			throw new IllegalArgumentException();
		}
		// Example: "jar:file:/a/b.jar!/org/x/" becomes "file:/a/b.jar!/org/x/", then splits at
		// "!/" into the archive URL "file:/a/b.jar" and localPath "org/x".
		jarFile = jarFile.substring(4);
		int p = jarFile.indexOf("!/");
		if (p != -1) {
			String lp = jarFile.substring(p + 2);
			if (separatorChar != '/') {
				lp = lp.replace(separatorChar, '/');
			}
			if (lp.startsWith("/")) {
				lp = lp.substring(1);
			}
			if (lp.endsWith("/")) {
				lp = lp.substring(0, lp.length() - 1);
			}
			localPath = lp;
			jarFile = jarFile.substring(0, p);
		} else {
			// With no "!/" the resource is the archive root.
			localPath = "";
		}
		try {
			// Going through URI turns the URL into a plain file path; a malformed URL becomes
			// IllegalArgumentException.
			jar = new File(new URL(jarFile).toURI().getPath());
		} catch (MalformedURLException | URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
		jarPath = encodeJarPath(jar.getAbsolutePath());
	}

	private JarResource(String child, JarResource parent) {
		// A child of the root is just the name; otherwise it becomes parent path + "/" + name,
		// e.g. "org" and "x" give "org/x".
		this(parent.jar, parent.zipEntries, !"".equals(parent.localPath) ? parent.localPath + "/" + child : child);
	}

	private String getJarFileUrl(String path) {
		String sp = slashify(path, false);
		if (!sp.startsWith("//")) {
			if (!sp.startsWith("/")) {
				sp = "/" + sp;
			}
			sp = "//" + sp;
		}
		return "file:" + sp + "!/";
	}

	/**
	 * Directories get a trailing slash, so a directory's URL ends in "/".
	 */
	private static String slashify(String path, boolean isDirectory) {
		String p = path;
		if (separatorChar != '/') {
			p = p.replace(separatorChar, '/');
		}
		if (!p.endsWith("/") && isDirectory) {
			p = p + "/";
		}
		return p;
	}

	private String encodeJarPath(String path) {
		return "jar:" + getJarFileUrl(path);
	}

	@Override
	public String getName() {
		// localPath always uses '/' as the separator
		int index = localPath.lastIndexOf('/');
		return index >= 0 ? localPath.substring(index + 1) : localPath;
	}

	@Override
	public String getParent() {
		int index = localPath.lastIndexOf('/');
		// For "org/x" the parent is jarPath + "org"; a top-level entry's parent is the folder
		// holding the archive, not the archive itself.
		return index >= 0 ? jarPath + localPath.substring(0, index) : jar.getParent();
	}

	@Override
	public File getParentFile() {
		int index = localPath.lastIndexOf('/');
		return index >= 0 ? new JarResource(jar, zipEntries, localPath.substring(0, index)) : jar.getParentFile();
	}

	@Override
	public String getPath() {
		return jarPath + localPath;
	}

	@Override
	public boolean isAbsolute() {
		return jar.isAbsolute();
	}

	@Override
	public String getAbsolutePath() {
		return encodeJarPath(jar.getAbsolutePath()) + localPath;
	}

	@Override
	public File getAbsoluteFile() {
		return new JarResource(jar.getAbsoluteFile(), zipEntries, localPath);
	}

	@Override
	public String getCanonicalPath() throws IOException {
		return encodeJarPath(jar.getCanonicalPath()) + localPath;
	}

	@Override
	public File getCanonicalFile() throws IOException {
		return new JarResource(jar.getCanonicalFile(), zipEntries, localPath);
	}

	@Override
	public URL toURL() throws MalformedURLException {
		// isDirectory() runs open(), so building a URL may read the archive.
		return new URL("jar", "", getJarFileUrl(jar.getAbsolutePath()) + slashify(localPath, isDirectory()));
	}

	@Override
	public URI toURI() {
		try {
			// The three-argument URI constructor quotes characters that are illegal in a URI; a
			// syntax failure is rethrown as Error.
			return new URI("jar", getJarFileUrl(jar.getAbsolutePath()) + slashify(localPath, isDirectory()), null);
		} catch (URISyntaxException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean canRead() {
		// Both the archive must be readable and the entry must exist.
		return jar.canRead() && exists();
	}

	@Override
	public boolean canWrite() {
		return false;
	}

	/**
	 * Returns at once after an entry has been found. The directory form is tried first because zip
	 * stores directories with a trailing slash: for "org/x" it looks up "org/x/", then "org/x". An
	 * IOException leaves zipEntry null, so the entry reads as missing.
	 */
	protected void open() {
		if (null != zipEntry) {
			return;
		}
		try (ZipFile zipFile = new ZipFile(jar)){
			// The root has no real entry, so an empty-named one stands for it; list() then matches
			// every entry against the empty prefix.
			ZipEntry ze = localPath.isEmpty() ? new ZipEntry("") : zipFile.getEntry(localPath + "/");
			if (ze != null) {
				zipEntry = ze;
				dir = true;
			} else {
				zipEntry = zipFile.getEntry(localPath);
			}
		} catch (IOException ignore) {
			// ignore
		}
	}

	@Override
	public boolean exists() {
		// Checked first so that open() is not run on an archive that is absent.
		if (!jar.exists()) {
			return false;
		}
		open();
		return zipEntry != null;
	}

	@Override
	public boolean isDirectory() {
		open();
		return dir;
	}

	@Override
	public boolean isFile() {
		open();
		return zipEntry != null && !dir;
	}

	@Override
	public boolean isHidden() {
		return jar.isHidden();
	}

	@Override
	public long lastModified() {
		open();
		// ZipEntry.getTime() and getSize() give -1 when the archive doesn't record the value, as
		// for the root's synthetic entry.
		return zipEntry != null ? zipEntry.getTime() : 0L;
	}

	@Override
	public long length() {
		open();
		return zipEntry != null ? zipEntry.getSize() : 0L;
	}

	@Override
	public boolean createNewFile() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean delete() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteOnExit() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String[] list() {
		// Files and missing entries return null, as File.list() does for non-directories.
		if (!isDirectory()) {
			return null;
		}
		if (null == zipEntries) {
			List<ZipEntry> entries = new ArrayList<ZipEntry>();
			try (ZipFile zipFile = new ZipFile(jar)) {
				for (Enumeration<? extends ZipEntry> c = zipFile.entries(); c.hasMoreElements(); ) {
					ZipEntry entry = c.nextElement();
					entries.add(entry);
				}
			} catch (IOException ignore) {
				// On a read error the cache stays unset, so a later call tries again.
				return null;
			}
			zipEntries = entries;
		}
		List<String> result = new ArrayList<String>();
		// Example with prefix "org/x/": "org/x/A.class" yields "A.class", "org/x/y/" yields "y",
		// "org/x/y/B.class" is skipped as a deeper level, and "org/x/" itself is skipped as empty.
		// Subdirectories appear only if the archive holds an explicit entry for them.
		String name = zipEntry.getName();
		int len = name.length();
		for (ZipEntry entry : zipEntries) {
			if (!entry.getName().startsWith(name)) {
				continue;
			}
			String localName = entry.getName().substring(len);
			if (localName.length() == 0) {
				continue;
			}
			int p = localName.indexOf('/');
			if (p != -1) {
				if (p != localName.length() - 1) {
					continue;
				}
				localName = localName.substring(0, localName.length() - 1);
			}
			result.add(localName);
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public File[] listFiles() {
		String[] ss = list();
		if (ss == null) {
			return null;
		}
		int n = ss.length;
		File[] fs = new File[n];
		for (int i = 0; i < n; i++) {
			// Each child gets this resource as its parent, so it shares the cached entry list.
			fs[i] = new JarResource(ss[i], this);
		}
		return fs;
	}

	@Override
	public File[] listFiles(FilenameFilter filter) {
		String[] ss = list();
		if (ss == null) {
			return null;
		}
		ArrayList<File> v = new ArrayList<File>();
		for (String s : ss) {
			// A null filter accepts every name; otherwise the filter gets this directory and the
			// bare child name.
			if ((filter == null) || filter.accept(this, s)) {
				v.add(new JarResource(s, this));
			}
		}
		return v.toArray(new File[v.size()]);
	}

	@Override
	public File[] listFiles(FileFilter filter) {
		String[] ss = list();
		if (ss == null) {
			return null;
		}
		ArrayList<File> v = new ArrayList<File>();
		for (String s : ss) {
			File f = new JarResource(s, this);
			// Unlike the FilenameFilter variant, the child is built first so the filter can query
			// it.
			if ((filter == null) || filter.accept(f)) {
				v.add(f);
			}
		}
		return v.toArray(new File[v.size()]);
	}

	@Override
	public boolean mkdir() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean mkdirs() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean renameTo(File dest) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setLastModified(long time) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setReadOnly() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setWritable(boolean writable, boolean ownerOnly) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setWritable(boolean writable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setReadable(boolean readable, boolean ownerOnly) {
		// Changes the permissions of the whole archive file, not of one entry.
		return jar.setReadable(readable, ownerOnly);
	}

	@Override
	public boolean setReadable(boolean readable) {
		return jar.setReadable(readable);
	}

	@Override
	public boolean setExecutable(boolean executable, boolean ownerOnly) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setExecutable(boolean executable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canExecute() {
		return false;
	}

	@Override
	public long getTotalSpace() {
		return jar.getTotalSpace();
	}

	@Override
	public long getFreeSpace() {
		return jar.getFreeSpace();
	}

	@Override
	public long getUsableSpace() {
		return jar.getUsableSpace();
	}

	@Override
	public int compareTo(File pathname) {
		boolean isJar = pathname instanceof JarResource;
		File main = isJar ? ((JarResource)pathname).jar : pathname;
		// Archives are compared first, so entries are grouped by archive.
		int result = jar.compareTo(main);
		if (result != 0) {
			return result;
		}
		// Against a plain File for the same archive, the entry always sorts after it; two entries
		// of one archive fall back to File.compareTo.
		return isJar ? super.compareTo(pathname) : 1;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixes in the archive and entry path so entries of one archive get different hashes.
		result = prime * result + ((jar == null) ? 0 : jar.hashCode());
		result = prime * result + ((localPath == null) ? 0 : localPath.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return getPath();
	}

}
