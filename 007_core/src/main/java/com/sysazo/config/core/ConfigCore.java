/*
 * Browses configuration items and turns a chosen deployment into runnable or published engines.
 * The constructor folds the primary repository into the list of other repositories and builds a
 * chain of virtual repositories. Each browse step (goInside) builds a fresh ConfigContext over
 * those repositories, asks the chain for the children of a record, and returns both together in a
 * ConfigCoreResponse. Path helpers walk from the root one segment at a time. The engine methods
 * then take the deployment and release from the response's context to write folders and scripts,
 * using the layout that ConfigCoreConfiguration derives from the root.
 */
package com.sysazo.config.core;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.LocalEngineRun;
import com.sysazo.config.api.UserInfoProvider;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.MultipleDownloaderHandler;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.OperatingSystemFactory;
import com.sysazo.config.api.system.OperatingSystemType;
import com.sysazo.config.core.release.SimpleMultipleDownloaderHandler;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.core.repositories.MixedConfigRepository;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigItemRecordType;
import com.sysazo.config.core.virtual.VirtualConfigRepository;
import com.sysazo.config.core.virtual.repositories.BaseVirtualConfigRepository;
import com.sysazo.config.core.virtual.repositories.DeploymentConfigRepository;
import com.sysazo.config.core.virtual.repositories.EditUIVirtualConfigRepository;
import com.sysazo.config.core.virtual.repositories.HideOverriddenSnippetPropertiesConfigRepository;
import com.sysazo.config.core.virtual.repositories.LinkedSnippetPropertiesSolverConfigRepository;
import com.sysazo.config.core.virtual.repositories.MarkBrokenLinkAsErrorVirtualRepository;
import com.sysazo.config.core.virtual.repositories.ModulesUnifierVirtualConfigRepository;
import com.sysazo.config.core.virtual.repositories.MultiplePropertyDefinitionCheckerVirtualConfigRepository;
import com.sysazo.config.core.virtual.repositories.NumberOfPropertiesSolverVirtualRepository;
import com.sysazo.config.core.virtual.repositories.PropertiesNamesAndValuesCheckerVirtualConfigRepository;
import com.sysazo.config.core.virtual.repositories.ReleaseNodeVirtualConfigRepository;
import com.sysazo.config.core.virtual.repositories.SnippetsCheckerVirtualConfigRepository;
import com.sysazo.config.core.virtual.repositories.deploy.DeploymentAssembly;
import com.sysazo.config.settings.InMemorySettings;
import com.sysazo.config.settings.SettingsProvider;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigCore {

	/**
	 * Taken from the primary repository; a value equal to "hub" makes constructConfigContext pass
	 * true as the context's second argument.
	 */
	private final String repositoryId;
	/**
	 * Outermost layer of the virtual repository chain; every listing produced by goInside passes
	 * through it.
	 */
	private VirtualConfigRepository virtualConfigRepository;
	private ConfigRepository primary;
	/**
	 * Repositories handed to MixedConfigRepository. After construction this list also holds
	 * primary, unless setAllRepositories replaces it.
	 */
	private List<ConfigRepository> others;
	private ConfigCoreConfiguration configuration;

	private OperatingSystem operatingSystem;
	private EnginesGround enginesGround;
	private Map<String, String> addHocPasswords = new HashMap<String, String>();

	/**
	 * Settings for an EnginesGround or the operating system helpers: engines are kept in
	 * deploymentsDir; the other values may be null.
	 */
	public static SettingsProvider settingsProvider(File deploymentsDir, String javaPath, String oracleLibPath, String oracleDriverPath)
	    throws IOException {
		InMemorySettings settings = new InMemorySettings();
		settings.setDeploymentsDir(deploymentsDir.getAbsolutePath());
		settings.setJavaPath(javaPath);
		settings.setOracleLibraryPath(oracleLibPath);
		settings.setOracleDriverPath(oracleDriverPath);
		return new SettingsProvider(settings);
	}

	public ConfigCore(ConfigRepository primary, List<ConfigRepository> others, File root, EnginesGround enginesGround,
	    String javaPath, String oracleLibPath, String oracleDriverPath, boolean gui)
	    throws Exception {

		this.configuration = new ConfigCoreConfiguration(root);
		this.enginesGround = enginesGround;
		// The same root serves as the deployments directory for the operating-system settings and
		// as the home directory for ConfigCoreConfiguration.
		operatingSystem = OperatingSystemFactory.getCurrentOperatingSystem(settingsProvider(root, javaPath, oracleLibPath, oracleDriverPath));
		this.primary = primary;
		this.repositoryId = primary.getRepositoryId();

		this.others = others;
		// This appends to the caller's own list, so the caller sees primary added, and
		// getProjectDir and MixedConfigRepository can meet primary a second time through it.
		others.add(primary);

		// chain of virtual repositories, each one processing the output of the one it wraps
		virtualConfigRepository = new ReleaseNodeVirtualConfigRepository(new DeploymentConfigRepository(
		    new MarkBrokenLinkAsErrorVirtualRepository(new SnippetsCheckerVirtualConfigRepository(
		        new PropertiesNamesAndValuesCheckerVirtualConfigRepository(
		            new MultiplePropertyDefinitionCheckerVirtualConfigRepository(
		                new HideOverriddenSnippetPropertiesConfigRepository(
		                    new LinkedSnippetPropertiesSolverConfigRepository(
		                        new ModulesUnifierVirtualConfigRepository(new BaseVirtualConfigRepository()))))))))); 

		// With gui set, two more layers wrap the whole chain: NumberOfPropertiesSolver sits
		// directly around it and EditUI is outermost, so both see the output of every inner layer.
		if (gui) {
			virtualConfigRepository = new EditUIVirtualConfigRepository(
			    (new NumberOfPropertiesSolverVirtualRepository(virtualConfigRepository)));
		}
	}

	/**
	 * Resolves the path by item names and builds a non-project engine named after the path. It
	 * uses an empty type id, no local customisation, no engine number, and a fresh
	 * SimpleMultipleDownloaderHandler for progress.
	 */
	public EngineRun createEngine(String path) throws Exception {
		return createEngine(followPath(path), new SimpleMultipleDownloaderHandler(), new HashMap<String, String>(), path, "", false,
		    null);
	}

	public void publishEngineToProjectFolder(ConfigCoreResponse config, MultipleDownloaderHandler pathDownloaderHandler, String name,
	    String engineTypeId)
	    throws Exception {
		publishEngineToProjectFolder(config, pathDownloaderHandler, name, engineTypeId, null);
	}

	public void publishEngineToProjectFolder(ConfigCoreResponse config, MultipleDownloaderHandler pathDownloaderHandler, String name,
	    String engineTypeId, Integer engineNumber)
	    throws Exception {
		File projectDir = getProjectDir();
		// Project publishing needs a devel LocalConfigRepository; without one, getProjectDir gives
		// null and the call fails before any engine folder is made.
		if (projectDir == null)
			throw new Exception("No project root defined");
		EngineGround engineGround = enginesGround.newProjectEngine(projectDir, name, engineTypeId, engineNumber);
		// Local customisation comes from the registered provider and is chosen by engine number,
		// which may be null through the shorter overload.
		LocalCustomisationProvider localCustomisationProvider = LocalCustomisationProviderRegistry.getProvider();
		Map<String, String> localCustomisation = localCustomisationProvider.getLocalCustomisation(engineNumber);
		ConfigCoreResponse configCoreResponse = config;
		// Writes the deployment into the folder that newProjectEngine created, taking kept
		// directories from dirStorage.
		configCoreResponse.getConfigContext().getDeployment()
		    .publishToFolder(engineGround.getFile(), localCustomisation, pathDownloaderHandler,
		        configuration.getDirStorage());
	}

	/**
	 * Produces an engine in any folder for a chosen operating system without going through
	 * enginesGround. It writes the deployment, the release files, an engine.xml descriptor and
	 * start scripts, and reports each phase through processAll with zero progress.
	 */
	public void publishEngine(ConfigCoreResponse configCoreResponse, MultipleDownloaderHandler pathDownloaderHandler,
	    String name,
	    Map<String, String> localCustormisation, OperatingSystemType operatingSystemType, File folder)
	    throws Exception {

		pathDownloaderHandler.processAll(0, "", "Publishing deployment");
		Deployment deployment = configCoreResponse.getConfigContext().getDeployment().publishToFolder(folder, localCustormisation,
		    pathDownloaderHandler,
		    configuration.getDirStorage());
		pathDownloaderHandler.processAll(0, "", "Deploying release to folder");
		Release release = configCoreResponse.getConfigContext().getRelease();
		// The strings returned by deployToFolder go to createScripts in the same position where
		// the other createScripts call passes the release class path.
		List<String> out = release.deployToFolder(folder, pathDownloaderHandler);

		// Each publish gets a new random engine id, which is written both into engine.xml and into
		// the scripts; the port is always 9876 here.
		String engineId = UUID.randomUUID().toString();
		EngineGround engineGround = new EngineGround();
		engineGround.setName(name);
		engineGround.setEngineId(engineId);
		engineGround.setPort(9876);
		engineGround.setReleaseName(release.getName());

		engineGround.setUserInfo(UserInfoProvider.getUserInfo());
		engineGround.setDeployed(new Date());
		FileUtils.saveBytesToFile(new File(folder, "engine.xml"), engineGround.saveToXml().getBytes("UTF-8"));

		pathDownloaderHandler.processAll(0, "", "Creating scripts");

		// Uses the requested operating system rather than the current one held in operatingSystem.
		// Both path arguments are ".", where the other createScripts call passes absolute engine
		// and persistence paths.
		OperatingSystemFactory.getOperatingSystem(operatingSystemType)
		    .createScripts(engineId, folder, ".", ".", out, true, deployment.getJavaOpts(), null);
	}

	public EngineRun createEngine(ConfigCoreResponse configCoreResponse, MultipleDownloaderHandler pathDownloaderHandler,
	    Map<String, String> localCustormisation, String name, String typeId, boolean project) throws Exception {
		return createEngine(configCoreResponse, pathDownloaderHandler, localCustormisation, name, typeId, project, null);
	}

	public EngineRun createEngine(ConfigCoreResponse configCoreResponse, MultipleDownloaderHandler pathDownloaderHandler,
	    Map<String, String> localCustormisation, String name, String typeId, boolean project, String engineNumberString)
	    throws Exception {

		// A missing or non-numeric engineNumberString leaves engineNumber null; for example, "3"
		// gives 3 but "x" gives null.
		Integer engineNumber = null;
		if (engineNumberString != null && !engineNumberString.isEmpty())
			try {
				engineNumber = Integer.parseInt(engineNumberString);
			} catch (NumberFormatException e) {
			}

		EngineGround engineGround;
		// Project engines are placed in the project directory. Other engines are created by
		// enginesGround from the release's JDK version and engine features.
		if (project)
			engineGround = enginesGround.newProjectEngine(getProjectDir(), name, typeId, engineNumber);
		else
			engineGround = enginesGround.newEngine(null, name, "", null, configCoreResponse.getConfigContext().getRelease().getJdkVersionString(),
			    configCoreResponse.getConfigContext().getRelease().getEngineFeatures());

		Deployment deployment = configCoreResponse.getConfigContext().getDeployment().publishToFolder(engineGround.getFile(),
		    localCustormisation,
		    pathDownloaderHandler,
		    configuration.getDirStorage());
		// A null Deployment from publishToFolder aborts the call before any scripts exist.
		if (deployment == null)
			throw new Exception("Invalid deployment");
		// Scripts here get the absolute engine and persistence paths, the release class path and
		// the current operating system; the returned LocalEngineRun is built with that same
		// operatingSystem.
		operatingSystem.createScripts(engineGround.getEngineId(), engineGround.getFile(), engineGround.getFile()
		    .getAbsolutePath(), engineGround.getPersistenceRoot().getAbsolutePath(), configCoreResponse.getConfigContext()
		    .getRelease().getClassPath(pathDownloaderHandler), false, deployment.getJavaOpts(), null);
		return new LocalEngineRun(operatingSystem, engineGround);
	}

	/**
	 * Returns false as soon as the kept folders, or for a non-devel release the release files,
	 * cannot be ensured. A devel release skips the release check, so the result then depends on
	 * the folders alone.
	 */
	public boolean ensureRelease(ConfigCoreResponse configCoreResponse, MultipleDownloaderHandler pathDownloaderHandler)
	    throws Exception {
		DeploymentAssembly deploymentAssembly = configCoreResponse.getConfigContext().getDeployment();
		if (!deploymentAssembly.ensureAllFolders(pathDownloaderHandler, configuration.getDirStorage())) {
			return false;
		}
		Release release = configCoreResponse.getConfigContext().getRelease();
		if (!release.isDevel()) {
			if (!release.ensureRelease(pathDownloaderHandler)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks names from the root listing and returns the listing inside the last item rather than
	 * the item itself. For example, "/Configurations/scenarios/" becomes two lookups. Null is
	 * returned as soon as one segment has no match.
	 */
	public ConfigCoreResponse followPath(String stringPath) throws Exception {
		String path = normalizePath(stringPath);
		ConfigCoreResponse response = goInside(null);
		String[] pathItems = path.split("/");
		VirtualConfigItemRecord record = null;
		for (String pathItem : pathItems) {
			record = findItemWithName(response, pathItem);
			if (record == null)
				return null;
			response = goInside(record);
		}
		return response;
	}

	/**
	 * Same walk as followPath, but each segment is compared with the item id of an item's last
	 * config record.
	 */
	public ConfigCoreResponse followPathWithIds(String stringPath) throws Exception {
		String path = normalizePath(stringPath);
		ConfigCoreResponse response = goInside(null);
		String[] pathItems = path.split("/");
		VirtualConfigItemRecord record = null;
		for (String pathItem : pathItems) {
			record = findItemWithId(response, pathItem);
			if (record == null)
				return null;
			response = goInside(record);
		}
		return response;
	}

	public VirtualConfigItemRecord findItemByPath(String stringPath) throws Exception {
		return findItemByPath(stringPath, null);
	}

	/**
	 * Unlike followPath, this returns the item found, starts below startingPoint (the root when
	 * null), and accepts a mix of name and {id} segments. For example, "deployments/{12}" finds
	 * "deployments" by name, then the child whose last record has item id "12". A null or blank
	 * path gives null.
	 */
	public VirtualConfigItemRecord findItemByPath(String stringPath, VirtualConfigItemRecord startingPoint) throws Exception {
		String path = normalizePath(stringPath);
		if (path == null || path.isEmpty())
			return null;
		VirtualConfigItemRecord record = startingPoint;
		String[] pathItems = path.split("/");
		for (String pathItem : pathItems) {
			ConfigCoreResponse response = goInside(record);
			// items written as {123} are looked up by id, others by name
			if (pathItem.matches("\\{\\d+\\}")) {
				// Strips the braces, so "{12}" becomes "12".
				String id = pathItem.substring(1, pathItem.length() - 1);
				record = findItemWithId(response, id);
			} else {
				record = findItemWithName(response, pathItem);
			}
			if (record == null)
				return null;
		}
		return record;
	}

	/**
	 * The first item in listing order whose name matches exactly wins; later items with the same
	 * name are never reached.
	 */
	private VirtualConfigItemRecord findItemWithName(ConfigCoreResponse response, String name) {
		if (response == null || response.getItems() == null)
			return null;
		for (VirtualConfigItemRecord item : response.getItems()) {
			if (item.getName().equals(name))
				return item;
		}
		return null;
	}

	/**
	 * Matches on the item id of the item's last config record, not on its name.
	 */
	private VirtualConfigItemRecord findItemWithId(ConfigCoreResponse response, String id) {
		if (response == null || response.getItems() == null)
			return null;
		for (VirtualConfigItemRecord item : response.getItems()) {
			if (item.getLastConfigRecord().getItemId().equals(id))
				return item;
		}
		return null;
	}

	/**
	 * Trims whitespace, then removes all leading and trailing slashes; for example, " //a/b/ "
	 * becomes "a/b". Inner slashes are kept, so "a//b" still yields an empty segment when split.
	 */
	private String normalizePath(String path) {
		if (path == null)
			return null;
		path = path.trim();
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * Replaces the list outright and, unlike the constructor, does not add primary; primary is
	 * still passed to MixedConfigRepository separately.
	 */
	public void setAllRepositories(List<ConfigRepository> configRepositories) throws Exception {
		this.others = configRepositories;
	}

	/**
	 * A null parent becomes a synthetic root record with an empty path. The context is then built
	 * from the parent's chain of config items, so each call creates a fresh MixedConfigRepository.
	 */
	public ConfigCoreResponse goInside(VirtualConfigItemRecord parent) throws Exception {
		if (parent == null) {
			parent = new VirtualConfigItemRecord(VirtualConfigItemRecordType.CONFIG_RECORD, null, new ArrayList<ConfigItemRecord>(),
			    null);
		}
		return goInside(parent, constructConfigContext(parent.getParentConfigItem()));
	}

	/**
	 * Lets callers reuse a context they already hold; the chain's children of parent are paired
	 * with that same context.
	 */
	public ConfigCoreResponse goInside(VirtualConfigItemRecord parent, ConfigContext configContext) throws Exception {
		if (parent == null)
			parent = new VirtualConfigItemRecord(VirtualConfigItemRecordType.CONFIG_RECORD, null, new ArrayList<ConfigItemRecord>(),
			    null);
		return new ConfigCoreResponse(configContext, virtualConfigRepository.goInside(parent, configContext));
	}

	/**
	 * Combines the given path with primary and the other repositories; the flag is true only when
	 * primary's id equals "hub".
	 */
	public ConfigContext constructConfigContext(List<ConfigItemRecord> path) throws Exception {
		MixedConfigRepository configRepository = new MixedConfigRepository(path, primary, others);
		return new ConfigContext(configRepository, repositoryId.equals("hub"),
		    configuration.getJarStorage(),
		    configuration.getModulesStorage());
	}

	public ConfigRepository getPrimaryRepository() {
		return primary;
	}

	public ConfigCoreConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Returns the project root of the first devel LocalConfigRepository, checking primary before
	 * the list, or null when none is devel.
	 */
	public File getProjectDir() throws Exception {
		if (primary instanceof LocalConfigRepository && ((LocalConfigRepository) primary).isDevel()) {
			return ((LocalConfigRepository) primary).getProjectRoot();
		}
		for (ConfigRepository configRepository : others) {
			if (configRepository instanceof LocalConfigRepository && ((LocalConfigRepository) configRepository).isDevel()) {
				return ((LocalConfigRepository) configRepository).getProjectRoot();
			}
		}
		return null;
	}

	public Map<String, String> getAddHocPasswords() {
		return addHocPasswords;
	}

	public void setAddHocPasswords(Map<String, String> addHocPasswords) {
		this.addHocPasswords = addHocPasswords;
	}

	public OperatingSystem getOperatingSystem() {
		return operatingSystem;
	}

	/**
	 * Reloads the record from primary, then climbs through parent ids, loading each parent as a
	 * CONFIGURATOR_FOLDER record, until a parent is null or empty. The list is then reversed so
	 * the root comes first; for example, C under B under A gives [A, B, C].
	 */
	public List<ConfigItemRecord> getPathToRoot(ConfigItemRecord configItemRecord) throws Exception {
		configItemRecord = primary.getItem(configItemRecord, null);
		List<ConfigItemRecord> ret = new ArrayList<ConfigItemRecord>();
		while (configItemRecord.getParent() != null && !configItemRecord.getParent().equals("")) {
			ret.add(configItemRecord);
			configItemRecord = primary.getItem(new ConfigItemRecord(ConfigItemRecordType.CONFIGURATOR_FOLDER, configItemRecord
			    .getParent()), null);
		}
		ret.add(configItemRecord);
		Collections.reverse(ret);
		return ret;
	}

	public ConfigRepository getPrimaryConfigRepository() {
		return primary;
	}
}
