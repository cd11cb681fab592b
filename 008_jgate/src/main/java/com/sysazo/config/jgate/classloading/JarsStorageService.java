/*
 * Server-side registry that maps service names to their jar files and serves them through the two
 * @GateMethod calls. Each jar is identified by the MD5 value from its JarFileInfo, and
 * registerServiceJars replaces any earlier list under the same name.
 */
package com.sysazo.config.jgate.classloading;

import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class JarsStorageService {
	/**
	 * Plain HashMap with no synchronization, keyed by service name.
	 */
	private Map<String, JarFileInfo[]> services = new HashMap<String, JarFileInfo[]>();
	
	@GateMethod
	public String[] getJarsIdsForService(String serviceName) throws Exception {
		// Returns null rather than an empty array for an unknown name; the client treats null as
		// "no list".
		if (!services.containsKey(serviceName)) return null;
		JarFileInfo[] jars = services.get(serviceName);
		String[] ids = new String[jars.length];
		for (int i=0; i<jars.length; i++) {
			ids[i] = jars[i].getMd5();
		}
		return ids;
	}
	
	@GateMethod
	public InputStream getJar(String id, String serviceName) throws Exception {
		if (!services.containsKey(serviceName)) throw new Exception("Service with name \"" + serviceName + "\"not found");
		JarFileInfo[] jars = services.get(serviceName);
		for (JarFileInfo fileInfo : jars) {
			// The first jar with a matching MD5 is returned, so duplicate jars in one service
			// resolve to the earliest entry.
			if (fileInfo.getMd5().equals(id)) {
				return new SizedInputStream(fileInfo.getFile());
			}
		}
		throw new Exception("Jar with id \"" + id + "\"not found");
	}
	
	public void registerServiceJars(String serviceName, File[] jars) throws Exception {
		if (services.containsKey(serviceName)) services.remove(serviceName);
		JarFileInfo[] fileInfos = new JarFileInfo[jars.length];
		for (int i=0; i<jars.length; i++) {
			fileInfos[i] = new JarFileInfo(jars[i]);
		}
		services.put(serviceName, fileInfos);
	}

}
