/*
 * Loads a scenario definition from a zipped directory and runs its steps against an engine
 * executor. The constructor resolves the scenario item and the installation whose release is used
 * for downloading. reload then reads scenario.xml, either from a cached zip file or from a
 * repository download, and fills the description, tags and steps. unpackTo must run before execute
 * or executeStep, because steps use the unpacked directory as their root. Both execute and
 * executeStep share one context map that steps read and write throughout a run.
 */
package com.sysazo.config.core.scenario;

import com.sysazo.config.api.EngineExecutor;
import com.sysazo.config.api.MessageHandler;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.StreamUtils;
import com.sysazo.config.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

public class Scenario {

	private ConfigCore core;
	private VirtualConfigItemRecord item;
	private VirtualConfigItemRecord installationRecord;
	private File cachedDir;
	private File unpackedDir;
	private String description;
	private Set<String> tags = new HashSet<String>();
	private List<ScenarioStep> steps = new ArrayList<ScenarioStep>();
	private Map<String, Object> context = new HashMap<String, Object>();

	public Scenario(ConfigCore core, VirtualConfigItemRecord item) throws Exception {
		this(core, item, null);
	}

	public Scenario(ConfigCore core, VirtualConfigItemRecord item, File cachedDir) throws Exception {

		// A package item is treated as the installation itself, and the scenario is the nearest
		// config item record above it.
		if (item.isPck()) {
			this.installationRecord = item;
			item = item.getNearestConfigItemRecord();
		}

		if (item.getConfigRecordType() != ConfigItemRecordType.SCENARIO && item.getConfigRecordType() != ConfigItemRecordType.MULTI_SCENARIO) {
			throw new Exception("Item has to be of type scenario or multi_scenario. Received '" + item.getConfigRecordType().getHumanName() + "'.");
		}

		this.core = core;
		this.item = item;
		this.cachedDir = cachedDir;
		// The installation is only looked up through the deployment when a package item did not
		// already supply it.
		if (this.installationRecord == null) {
			this.installationRecord = getInstallationItem(item);
		}

		reload();
	}

	public void reload() throws Exception {
		// Clearing first makes reload replace the previous definition instead of appending to it;
		// this also drops context values left by earlier runs.
		this.context.clear();
		this.tags.clear();
		this.steps.clear();

		InputStream inputStream = null;

		try {
			// cachedDir is opened as a single zip file stream; if it is unset or missing, the zip
			// is downloaded instead.
			if (this.cachedDir != null && this.cachedDir.exists()) {
				inputStream = new FileInputStream(this.cachedDir);
			} else {
				inputStream = downloadDir();
			}

			// Only the scenario.xml entry is read here, and a null result means the archive has no
			// such entry.
			byte[] scenarioData = ZipUtil.unpackZipEntry(inputStream, "scenario.xml");

			if (scenarioData == null) {
				throw new Exception("scenario.xml not found for '" + getName() + "'");
			}

			Node rootNode = DOMUtils.loadFromString(new String(scenarioData, StandardCharsets.UTF_8)).getDocumentElement();
			this.description = DOMUtils.getOneNodeChildTextContent(rootNode, "description");

			List<Node> tagNodes = DOMUtils.getNodeChilds(rootNode, "tag");
			for (Node tagNode: tagNodes) {
				this.tags.add(DOMUtils.getTextContent(tagNode));
			}

			List<Node> nodes = DOMUtils.getNodeChilds(DOMUtils.getOneNodeChild(rootNode, "steps"));
			for (Node node: nodes) {

				// Elements named flow become parallel, repeating flow steps; every other element
				// becomes a plain step.
				if (node.getNodeName().equals("flow")) {
					this.steps.add(new BasicFlowScenarioStep(node));
				} else {
					this.steps.add(new ScenarioStep(node));
				}
			}
		} finally {
			if (inputStream != null) {
				try {
					// Close failures are ignored so that they cannot replace a parse exception
					// already on its way out.
					inputStream.close();
				} catch (Exception e) { }
			}
		}
	}

	public void unpackTo(File destination) throws Exception {
		InputStream inputStream = null;

		try {
			if (this.cachedDir != null && this.cachedDir.exists()) {
				inputStream = new FileInputStream(this.cachedDir);
			} else {
				inputStream = downloadDir();
			}

			ZipUtil.unpackZip(inputStream, destination, false);

			// This is set only after unpacking succeeds, so a failed unpack leaves execute
			// refusing to run.
			this.unpackedDir = destination;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {}
			}
		}
	}

	public ScenarioStepResultType execute(EngineExecutor engineExecutor, MessageHandler handler) {

		if (this.unpackedDir == null) {
			throw new ScenarioRuntimeException("Scenario has to be unpacked to directory before running steps!");
		}

		// Put on every run so that steps can read the scenario name from the context.
		this.context.put("_testName", this.item.getName());

		for (int i = 0; i < this.steps.size(); i++) {
			ScenarioStep step = this.steps.get(i);

			// Manual steps are skipped here; they run only when passed directly to executeStep.
			if (step.isManual()) {
				continue;
			}

			// Flow steps report their own per-step messages through the handler. For every kind of
			// step, the first ERROR ends the scenario, and the remaining steps never run.
			if (step instanceof FlowScenarioStep) {

				FlowScenarioStep flowStep = (FlowScenarioStep) step;
				ScenarioStepResultType res = flowStep.executeStep(engineExecutor, this.context, this.unpackedDir, handler);

				if (res == ScenarioStepResultType.ERROR) {
					handler.message(step.getResultLabel(), "error");
					handler.message(step.getResultBody(), "error");

					return ScenarioStepResultType.ERROR;
				}
			} else {

				// Numbering is one-based and counts skipped manual steps, so the third listed step
				// prints as "Executing step: 3. label".
				handler.message("Executing step: " + (i + 1) + ". " + step.getLabel(), null);

				ScenarioStepResultType res = executeStep(step, engineExecutor);

				if (res == ScenarioStepResultType.ERROR) {
					handler.message(step.getResultLabel(), "error");
					handler.message(step.getResultBody(), "error");

					return ScenarioStepResultType.ERROR;
				} else {
					handler.message(step.getResultLabel(), null);
				}
			}
		}

		return ScenarioStepResultType.OK;
	}

	/**
	 * Runs any step, manual or not. A flow step's XML result string is recorded through setResult
	 * just like a plain step's engine output.
	 */
	public ScenarioStepResultType executeStep(ScenarioStep scenarioStep, EngineExecutor engineExecutor) {

		if (this.unpackedDir == null) {
			throw new ScenarioRuntimeException("Scenario has to be unpacked to directory before running steps!");
		}

		this.context.put("_testName", this.item.getName());

		try {
			String res = null;

			if (scenarioStep instanceof FlowScenarioStep) {
				FlowScenarioStep flowStep = (FlowScenarioStep) scenarioStep;
				res = flowStep.executeStep(engineExecutor, this.context, this.unpackedDir);
			} else {
				res = engineExecutor.execute(scenarioStep.getXmlContent(), this.unpackedDir, this.context);
			}
			scenarioStep.setResult(res);
		} catch (Exception e) {
			e.printStackTrace();
			scenarioStep.setResultType(ScenarioStepResultType.ERROR);
			scenarioStep.setResultBody(StreamUtils.getExceptionStack(e));
		}

		return scenarioStep.getResultType();
	}

	private InputStream downloadDir() throws Exception {
		// Entering the installation record gives the release and the outer repository; the zip is
		// fetched for the item's last config record at that release id.
		ConfigCoreResponse response = this.core.goInside(this.installationRecord);
		Release release = response.getConfigContext().getRelease();
		return response.getConfigContext().getOuterRepository().downloadDir(this.item.getLastConfigRecord(), release.getId());
	}

	private VirtualConfigItemRecord getInstallationItem(VirtualConfigItemRecord scenarioRecord) throws Exception {

		VirtualConfigItemRecord deploymentRecord = null;
		// A SCENARIO item serves as its own deployment record, while a MULTI_SCENARIO is searched
		// for its first DEPLOYMENT child.
		if (scenarioRecord.getConfigRecordType() == ConfigItemRecordType.SCENARIO) {
			deploymentRecord = scenarioRecord;
		} else if (scenarioRecord.getConfigRecordType() == ConfigItemRecordType.MULTI_SCENARIO) {
			ConfigCoreResponse response = this.core.goInside(scenarioRecord);
			Iterator<?> iterator = response.getItems().iterator();
			while (iterator.hasNext()) {
				VirtualConfigItemRecord item = (VirtualConfigItemRecord) iterator.next();
				if (item.getConfigRecordType() == ConfigItemRecordType.DEPLOYMENT) {
					deploymentRecord = item;
					break;
				}
			}
		}

		if (deploymentRecord == null) {
			// getName already works here because the constructor assigns item before calling this
			// method.
			throw new Exception("Deployment for item '" + getName() + "' not found!");
		}

		ConfigCoreResponse response = this.core.goInside(deploymentRecord);
		// The installation is picked by VirtualConfigUtils from the deployment's children, and
		// null means none was found.
		VirtualConfigItemRecord installationRecord = VirtualConfigUtils.getInstallation(response.getItems());

		if (installationRecord == null) {
			throw new Exception("Invalid scenario '" + getName() + "' - Installation item not found!");
		}

		return installationRecord;
	}

	public String getName() {
		return this.item.getName();
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * Returns the live list, so changes made by callers affect later runs until the next reload.
	 */
	public List<ScenarioStep> getSteps() {
		return this.steps;
	}

	public Map<String, Object> getContext() {
		return this.context;
	}

	public VirtualConfigItemRecord getInstallationRecord() {
		return this.installationRecord;
	}

	public boolean hasTag(String name) {
		return this.tags.contains(name);
	}
}
