/*
 * Downloads jar files from a remote jar-storage service into a local cache directory, and builds
 * either a file array or a class loader over them. constructJars and constructClassLoader both ask
 * the proxy for the "_GLOBAL_" id list first, and use the per-service list only when the global
 * one is null. Every id goes through getFile, which returns a cached file if one exists or streams
 * the jar down. The cache directory path lives in user Preferences and is read into tempDir on the
 * first download. A global class loader, once built or set, is returned by every later
 * constructClassLoader call.
 */
package com.sysazo.config.jgate.classloading;

import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.prefs.Preferences;

public class JarsRepositoryOnClient {
	/**
	 * Preferences node for the package of the class given to the constructor; it holds the
	 * "TempDir" key.
	 */
	private Preferences preferences;
	/**
	 * Resolved on the first getFile call and then kept for this instance; a later setTempDir only
	 * changes the stored preference, not this field.
	 */
	private String tempDir;
	/**
	 * Set by constructClassLoader when a global id list exists, or by setGlobalClassLoader; while
	 * non-null, constructClassLoader makes no remote call.
	 */
	private ClassLoader globalClassLoader;
	
	public JarsRepositoryOnClient(Class packageClass) {
		preferences = Preferences.userNodeForPackage(packageClass);
	}
	
	/**
	 * Returns null only when neither the global list nor the service list exists. With a cached
	 * global loader, the global ids are downloaded under the caller's serviceName instead of
	 * "_GLOBAL_".
	 */
	public File[] constructJars(String serviceName, GateNodeProxy gateNodeProxy, SyncProgressMethodHandler updateHandler) throws Exception {
		if (globalClassLoader!=null) {
			JarsStorageServiceProxy jarsStorageServiceProxy = (JarsStorageServiceProxy)gateNodeProxy.getProxy("JarsStorageService", false);
			String[] ids = jarsStorageServiceProxy.getJarsIdsForService("_GLOBAL_");
			return getFilesFromIds(ids, jarsStorageServiceProxy, serviceName, updateHandler);
		}
		else {
			JarsStorageServiceProxy jarsStorageServiceProxy = (JarsStorageServiceProxy)gateNodeProxy.getProxy("JarsStorageService", false);
			String[] ids = jarsStorageServiceProxy.getJarsIdsForService("_GLOBAL_");
			if (ids != null) return getFilesFromIds(ids, jarsStorageServiceProxy, "_GLOBAL_", updateHandler);
			ids = jarsStorageServiceProxy.getJarsIdsForService(serviceName);
			if (ids==null) return null;
			return getFilesFromIds(ids, jarsStorageServiceProxy, serviceName, updateHandler);
		}
	}
	
	/**
	 * Only the global loader is cached; a per-service loader is built anew on every call, although
	 * jars already on disk are not downloaded again.
	 */
	public ClassLoader constructClassLoader(String serviceName, GateNodeProxy gateNodeProxy, SyncProgressMethodHandler updateHandler) throws Exception {
		if (globalClassLoader!=null) {
			return globalClassLoader;
		}
		else {
			JarsStorageServiceProxy jarsStorageServiceProxy = (JarsStorageServiceProxy)gateNodeProxy.getProxy("JarsStorageService", false);
			String[] ids = jarsStorageServiceProxy.getJarsIdsForService("_GLOBAL_");
			if (ids != null) {
				globalClassLoader = getClassLoaderFromIds(ids, jarsStorageServiceProxy, "_GLOBAL_", updateHandler);
				return globalClassLoader;
			}
			ids = jarsStorageServiceProxy.getJarsIdsForService(serviceName);
			if (ids==null) return null;
			return getClassLoaderFromIds(ids, jarsStorageServiceProxy, serviceName, updateHandler);
		}
	}
	
	private ClassLoader getClassLoaderFromIds(String[] ids, JarsStorageServiceProxy jarsStorageServiceProxy, String serviceName, SyncProgressMethodHandler updateHandler) throws Exception {
		URL[] urls = new URL[ids.length];
		for (int i=0; i<ids.length; i++) {
			urls[i] = getFile(ids[i], jarsStorageServiceProxy, serviceName, updateHandler).toURI().toURL();
		}
		// The parent is this class's own loader, so under standard parent-first delegation classes
		// it can see take precedence over the jars.
		URLClassLoader urlClassLoader = new URLClassLoader(urls, getClass().getClassLoader());
		return urlClassLoader;
	}
	
	private File[] getFilesFromIds(String[] ids, JarsStorageServiceProxy jarsStorageServiceProxy, String serviceName, SyncProgressMethodHandler updateHandler) throws Exception {
		File[] files = new File[ids.length];
		for (int i=0; i<ids.length; i++) {
			files[i] = getFile(ids[i], jarsStorageServiceProxy, serviceName, updateHandler);
		}
		return files;
	}
	
	/**
	 * Requires a proxy whose getJar result is a SizedInputStream, because the size is read through
	 * a cast.
	 */
	public File getFile(String id, JarsStorageServiceProxy jarsStorageServiceProxy, String serviceName, SyncProgressMethodHandler updateHandler) throws Exception {
		if (tempDir==null) tempDir = getTempDir();
		File fileToOutput = new File(tempDir + "/" + id + ".jar");
		// Canonical paths reject ids that resolve outside the cache directory. For example, with
		// tempDir /tmp/JGate1 the id "../x" gives /tmp/x.jar, which fails the prefix test and
		// throws IOException before anything is written.
		String basePath = new File(tempDir).getCanonicalPath();
		// The trailing separator keeps a sibling such as /tmp/JGate1b from passing the prefix
		// check against /tmp/JGate1.
		if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		if (!fileToOutput.getCanonicalPath().startsWith(basePath)) throw new IOException("Invalid jar id \"" + id + "\"");
		// An existing file is returned without contacting the server; on the server side ids are
		// MD5 values, so the same id names the same content.
		if (fileToOutput.exists()) return fileToOutput;
		InputStream inputStream = jarsStorageServiceProxy.getJar(id, serviceName);
		OutputStream outputStream = null;
		// Stays false on any exception, so the finally block closes and deletes the partial file
		// and a later call's exists() check never returns a truncated jar.
		boolean complete = false;
		try {
			outputStream = new FileOutputStream(fileToOutput);
			GateUtils.inputStreamToOutputStreamWithHandler(inputStream, outputStream, updateHandler, "Downloading " + id + ".jar", ((SizedInputStream) inputStream).getSize(), 30000);
			outputStream.close();
			complete = true;
		} finally {
			if (!complete) {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
				fileToOutput.delete();
			}
			// The remote stream is closed whether or not the copy succeeded.
			inputStream.close();
		}
		return fileToOutput;
	}
	
	/**
	 * An empty string is replaced by a freshly created temp directory. Only the preference is
	 * written, so an instance that has already resolved tempDir keeps using the old path.
	 */
	public void setTempDir(String tempDir) throws IOException {
		if (tempDir.equals("")) tempDir = getTempDirectory().getAbsolutePath();
		preferences.put("TempDir", tempDir);
	}
	
	/**
	 * Creates and stores a new temp directory when no preference exists, then makes sure the
	 * stored path exists; mkdir creates only the last path element, so a missing parent leads to
	 * an IOException.
	 */
	public String getTempDir() throws IOException, ClassNotFoundException {
		String tempDir = preferences.get("TempDir", null);
		if (tempDir == null) {
			File temp = getTempDirectory();
			preferences.put("TempDir", temp.getAbsolutePath());
		}
		tempDir = preferences.get("TempDir", "");
		File tempFile = new File(tempDir + "/");
		if (!tempFile.exists()) {
			if (!tempFile.mkdir()) throw new IOException();
		}
		return tempFile.getAbsolutePath();
	}
	
	private static File getTempDirectory() throws IOException {
		// createTempFile reserves a unique name as a file; that file is deleted and the same name
		// is recreated as a directory.
		File tempFile = File.createTempFile("JGate", "", null);
		tempFile.delete();
		tempFile = new File(tempFile.getAbsolutePath() + "/");
		if (!tempFile.exists()) {
			if (!tempFile.mkdir()) throw new IOException();
		}
		return tempFile;
	}

	public ClassLoader getGlobalClassLoader() {
		return globalClassLoader;
	}

	public void setGlobalClassLoader(ClassLoader globalClassLoader) {
		this.globalClassLoader = globalClassLoader;
	}

}
