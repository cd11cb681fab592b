/*
 * Runs every scenario record in a list of virtual config items. Each scenario's installation
 * directory is downloaded as a zip into a temporary folder, scenarios with an excluded tag are
 * dropped, and the rest are grouped by a deployment key so that scenarios with the same linked
 * configuration share one engine. Groups are split around ClearData scenarios, ordered with the
 * largest first, and each is handed to a new ScenarioRunner together with the shared result.
 * actualScenarioRunner points at the runner of the current pack for killMyself and deleteEngine.
 * The temporary folder is deleted at the end, even on failure.
 */
package com.sysazo.config.core.scenario;

import com.sysazo.config.api.MessageHandler;
import com.sysazo.config.api.TimestampingMessageHandler;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigItemRecordType;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ScenariosRunner
{
	private boolean allowDbReload;

	private ScenarioRunner actualScenarioRunner;

	private ScenariosResult result;
	
	private String dataBackupDir;	
	
	private String[]tagsToExclude;

	public ScenariosRunner()
	{
		this(false);
	}

	public ScenariosRunner(boolean allowDbReload)
	{
		this.allowDbReload = allowDbReload;
	}

	public ScenariosResult runScenarios(ConfigCore configCore, List<VirtualConfigItemRecord> items, Map<String, String> localCustomisation, MessageHandler messageHandler) throws Exception
	{
		messageHandler = new TimestampingMessageHandler(messageHandler);
		result = new ScenariosResult();
		File scenariosTempDir = Files.createTempDirectory("scenarios").toFile();
		try
		{
			messageHandler.message("Loading scenarios ...", "scenario");
			List<List<Scenario>> scenarioLists = loadScenarioLists(configCore, items, scenariosTempDir);
			
			// Orders larger packs first, and packs of equal size by their first scenario's name;
			// for example sizes 1, 3, 2 run as 3, 2, 1. The size check guards the name comparison
			// against empty lists.
			scenarioLists.sort((o1, o2) ->
			{
				int res = Integer.compare(o2.size(), o1.size());
				if(res == 0 && o1.size() > 0)
				{
					return o1.get(0).getName().compareTo(o2.get(0).getName());
				}
				return res;
			});
			
			for(List<Scenario> scenariosList : scenarioLists)
			{
				// A new runner per pack means engineRun starts empty and the log prefix starts
				// again at "log".
				actualScenarioRunner = new ScenarioRunner(allowDbReload);
				actualScenarioRunner.setDataBackupDir(dataBackupDir);
				actualScenarioRunner.runScenarioPack(configCore, scenariosList, localCustomisation, messageHandler, result);				
			}
		}
		finally
		{
			FileUtils.deleteDir(scenariosTempDir);
		}
		return result;
	}

	/**
	 * Every scenario record is downloaded, even those later excluded by tag. The remaining
	 * scenarios are grouped by the key from getDeploymentHash, each group is sorted, and the
	 * groups are split so that a ClearData scenario starts its own pack.
	 */
	private List<List<Scenario>> loadScenarioLists(ConfigCore configCore, List<VirtualConfigItemRecord> items, File dataDir) throws Exception
	{
		Map<String, List<Scenario>> groups = new HashMap<>();
		for (VirtualConfigItemRecord record : items)
		{
			if (!record.isScenario())
			{
				continue;
			}
			File cachedDir = downloadScenarioDir(configCore, record, dataDir);
			Scenario scenario = new Scenario(configCore, record, cachedDir);
			
			boolean exclude = false;
			if(tagsToExclude != null)
			{
				for(String tagToExclude : tagsToExclude)
				{
					if(scenario.hasTag(tagToExclude))
					{
						exclude = true;
						break;
					}
				}
			}
			if(exclude)
			{
				continue;
			}
			
			
			String hash = getDeploymentHash(record, configCore);
			if (!groups.containsKey(hash))
			{
				groups.put(hash, new ArrayList<Scenario>());
			}
			groups.get(hash).add(scenario);
		}
		List<List<Scenario>> lists = new ArrayList<>();
		for (List<Scenario> group : groups.values())
		{
			sortScenariosGroup(group);
			
			// Only the second position is checked each round. With allowDbReload off, [A,
			// B(ClearData), C] becomes [A] and [B, C]. With it on, [C1, C2, A], where both C1 and
			// C2 have ClearData, becomes [C1] and [C2, A].
			while (group.size() >= 2 && group.get(1).hasTag("ClearData"))
			{
				List<Scenario> tmpList = new ArrayList<>();
				tmpList.add(group.get(0));
				lists.add(tmpList);
				group.remove(0);
			}
			
			lists.add(group);
		}
		return lists;
	}

	/**
	 * When allowDbReload is true, ClearData scenarios sort ahead of the others; otherwise, and
	 * within each kind, scenarios are ordered by name.
	 */
	private void sortScenariosGroup(List<Scenario> scenarios)
	{
		Collections.sort(scenarios, (o1, o2) -> 
		{
			if(allowDbReload)
			{
				if(o1.hasTag("ClearData") && ! o2.hasTag("ClearData"))
				{
					return -1;
				}
				if(! o1.hasTag("ClearData") && o2.hasTag("ClearData"))
				{
					return 1;
				}		
			}
			return o1.getName().compareTo(o2.getName());
		});
	}

	/**
	 * Fetches the installation directory of the scenario's record from the outer repository for
	 * the record's release and writes it to destinationDir as a zip named after the item id's
	 * hashCode, for example "-12345.zip". Both streams are closed in finally, and errors on
	 * closing are ignored.
	 */
	private File downloadScenarioDir(ConfigCore configCore, VirtualConfigItemRecord record, File destinationDir) throws Exception
	{
		ConfigCoreResponse response = configCore.goInside(record);
		Release release = response.getConfigContext().getRelease();
		int recordId = record.getLastConfigRecord().getItemId().hashCode();
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			ConfigCoreResponse recordResponse = configCore.goInside(record);			
			VirtualConfigItemRecord installationRecord = VirtualConfigUtils.getInstallation(recordResponse.getItems());
			// A scenario without an installation item aborts loading with the record name in the
			// message.
			if (installationRecord == null)
			{
				throw new Exception("Invalid scenario :" + record.getName());
			}
			inputStream = response.getConfigContext().getOuterRepository().downloadDir(installationRecord.getNearestConfigItemRecord().getLastConfigRecord(), release.getId());
			File file = new File(destinationDir, String.format("%d.zip", recordId));
			outputStream = new FileOutputStream(file);
			StreamUtils.inputStreamToOutputStream(inputStream, outputStream);
			outputStream.flush();
			return file;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Only CONFIG_RECORD items of the listed types are considered. A linked item adds its original
	 * item id, while any unlinked one yields a random UUID, so that scenario gets a group of its
	 * own. The ids are sorted and joined with trailing commas, so "b" and "a" give "a,b,". No
	 * relevant items gives "", which all such scenarios share.
	 */
	private String getDeploymentHash(VirtualConfigItemRecord root, ConfigCore configCore) throws Exception
	{
		ConfigCoreResponse configCoreResponse = configCore.goInside(root);
		List<String> linkedItems = new ArrayList<>();
		for (VirtualConfigItemRecord record : configCoreResponse.getItems())
		{
			if (record.getType() == VirtualConfigItemRecordType.CONFIG_RECORD)
			{
				ConfigItemRecord configItemRecord = record.getLastConfigRecord();
				ConfigItemRecordType type = configItemRecord.getType();
				if (type != ConfigItemRecordType.DIR && type != ConfigItemRecordType.GENERIC_SNIPPET && type != ConfigItemRecordType.CLASS_SNIPPET && type != ConfigItemRecordType.PROPERTY
						&& type != ConfigItemRecordType.RELEASE && type != ConfigItemRecordType.ARCHITECTURE && type != ConfigItemRecordType.MODULE)
				{
					continue;
				}
				else
				{
					if (configItemRecord.isLinked())
					{
						linkedItems.add(configItemRecord.getOriginalItemId());
					}
					else
					{
						return UUID.randomUUID().toString();
					}
				}
			}
		}
		Collections.sort(linkedItems);
		StringBuilder stringBuilder = new StringBuilder();
		for (String s : linkedItems)
		{
			stringBuilder.append(s).append(",");
		}
		return stringBuilder.toString();
	}

	/**
	 * Reaches only the runner of the current or last pack; before any pack has started it does
	 * nothing.
	 */
	public void killMyself()
	{
		if (actualScenarioRunner != null)
		{
			actualScenarioRunner.killEngine();
		}
	}

	public ScenariosResult getResult()
	{
		return result;
	}

	/**
	 * Any exception from deleting the engine is swallowed.
	 */
	public void deleteEngine()
	{
		if (actualScenarioRunner != null)
		{
			try
			{
				actualScenarioRunner.deleteEngine();
			}
			catch (Exception e)
			{

			}
		}
	}
	
	public void setDataBackupDir(String dataBackupDir)
	{
		this.dataBackupDir = dataBackupDir;
	}


	public String getDataBackupDir()
	{
		return dataBackupDir;
	}
	
	/**
	 * A scenario with any one of these tags is skipped; null means nothing is excluded.
	 */
	public void setTagsToExclude(String[] tagsToExclude)
	{
		this.tagsToExclude = tagsToExclude;
	}	
}
