/*
 * Runs a list of scenarios against one shared engine. It enters the first scenario's installation
 * record, loads the engine main class, and creates and starts a synchronous local engine. It then
 * executes each scenario through a DirectEngineExecutor and records the outcomes in a
 * ScenariosResult supplied by the caller. The engineRun field is set during runScenarioPack and is
 * also read by the public killEngine and deleteEngine. When a backup directory is set, the engine
 * logs are rotated after each scenario, and the configuration files and old logs are copied into a
 * folder named after that scenario.
 */
package com.sysazo.config.core.scenario;

import com.sysazo.config.api.ChainedMessageHandler;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.MessageHandler;
import com.sysazo.config.api.SyncLocalEngineRun;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.release.MultipleDownloadHandlerToMessageHandler;
import com.sysazo.config.core.utils.DirectEngineExecutor;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Node;

public class ScenarioRunner
{
	/**
	 * When true, a pack whose first scenario has the ClearData tag gets a "db admin_reload"
	 * command before the engine is started.
	 */
	private boolean allowDbReload;
	
	/**
	 * Stays null until engine creation succeeds, so the finally block, killEngine and deleteEngine
	 * skip the engine calls when setup failed earlier.
	 */
	private EngineRun engineRun = null;

	private String dataBackupDir = null;
	
	/**
	 * The prefix that backupEngineData matches in log/old_logs. It starts as "log" and, after each
	 * backup, becomes the name returned by the latest rotation.
	 */
	private String logsBaseName = "log";

	public ScenarioRunner(boolean allowDbReload)
	{
		this.allowDbReload = allowDbReload;
	}

	/**
	 * Every scenario in the list runs on the engine built for the first one, so an empty list
	 * fails at get(0) and is handled by the outer catch. An exception that escapes the
	 * per-scenario handling reaches that outer catch, which counts every scenario of the pack and
	 * adds each name to the errors.
	 */
	public void runScenarioPack(ConfigCore core, List<Scenario> scenarios, Map<String, String> localCustomisation, MessageHandler messageHandler, ScenariosResult result) throws Exception
	{
		try
		{
			messageHandler.message("********************************************************************", "scenario");
			for (Scenario s : scenarios)
			{
				messageHandler.message("Run scenario: " + s.getName(), "scenario");
			}
			messageHandler.message("********************************************************************", "scenario");
			long start = System.currentTimeMillis();
			// The first scenario alone decides the installation record, the engine name and
			// whether the database is reloaded.
			Scenario mainScenario = scenarios.get(0);
			messageHandler.message("Going to scenario...", "scenario");
			ConfigCoreResponse response = core.goInside(mainScenario.getInstallationRecord());

			MultipleDownloadHandlerToMessageHandler handler = new MultipleDownloadHandlerToMessageHandler(messageHandler);
			Class engineMainClass = response.getConfigContext().getRelease().loadEngineMain(handler);
			// Durations use integer division, so for example 1999 ms is reported as "1 Sec".
			messageHandler.message("Done in " + (System.currentTimeMillis() - start) / 1000 + " Sec", "scenario");

			messageHandler.message("Deploying engine...", "scenario");
			start = System.currentTimeMillis();
			engineRun = new SyncLocalEngineRun(core.createEngine(response, handler, localCustomisation, mainScenario.getName(), "", false));
			engineRun.registerHandler(messageHandler);
			messageHandler.message("Done in " + (System.currentTimeMillis() - start) / 1000 + " Sec", "scenario");
			// The reload runs after deployment and before runEngine, and only when both conditions
			// hold.
			if(allowDbReload && scenarios.get(0).hasTag("ClearData"))
			{
				messageHandler.message("Reloading database for ClearData tag ...", "scenario");
				engineRun.executeEngineCommand("db admin_reload");
				messageHandler.message("Database reloading finished ...", "scenario");
			}
			messageHandler.message("Starting engine...", "scenario");
			start = System.currentTimeMillis();

			engineRun.runEngine();
			messageHandler.message("Done in " + (System.currentTimeMillis() - start) / 1000 + " Sec", "scenario");
			DirectEngineExecutor directEngineExecutor = new DirectEngineExecutor(engineMainClass, engineRun, "localhost");
			for (Scenario scenario : scenarios)
			{

				ChainedMessageHandler chainedMessageHandler = new ChainedMessageHandler(messageHandler);
				// Every scenario unpacks into the same "scenario" folder under the engine root;
				// mkdir simply returns false when the folder already exists.
				File scenarioTemp = new File(engineRun.getRoot(), "scenario");
				scenarioTemp.mkdir();
				try
				{
					logToEngine(directEngineExecutor, scenarioTemp, "Starting scenario " + scenario.getName());
					scenario.unpackTo(scenarioTemp);

					start = System.currentTimeMillis();
					messageHandler.message("Running scenario " + scenario.getName(), "scenario");

					// A null result is counted as an error without printing FAILED; ERROR prints
					// FAILED and is counted as an error.
					ScenarioStepResultType resultType = scenario.execute(directEngineExecutor, chainedMessageHandler);
					
					if(resultType == null)
					{
						result.addErrorScenario(scenario.getName());						
					}
					else if (resultType == ScenarioStepResultType.OK)
					{
						chainedMessageHandler.message("OK in " + (System.currentTimeMillis() - start) / 1000 + " Sec", "scenario");
					}
					else
					{
						chainedMessageHandler.message("FAILED", "error");
						result.addErrorScenario(scenario.getName());
					}
				}
				catch (Exception e)
				{
					// A failure inside one scenario goes into the chained handler's output and the
					// error list, and the loop moves on to the next scenario.
					e.printStackTrace();
					chainedMessageHandler.message(StreamUtils.getExceptionStack(e), "error");
					result.addErrorScenario(scenario.getName());
				}
				// Sits outside the try so the finish record, carrying the collected output, is
				// sent even after a failure; an exception here leaves the loop for the outer
				// catch.
				logToEngine(directEngineExecutor, scenarioTemp, "Finished scenario " + scenario.getName(), chainedMessageHandler.getOutput());

				if (dataBackupDir != null && !dataBackupDir.isEmpty())
				{
					// Rotation comes first. The backup then zips the old logs starting with the
					// previous prefix, and the name returned by the rotation becomes the prefix
					// for the next scenario.
					String newLogsBaseName = rotateEngineLogs(directEngineExecutor, scenarioTemp);					
					backupEngineData(engineRun.getRoot(), new File(dataBackupDir), scenario.getName(), logsBaseName);
					logsBaseName = newLogsBaseName;
				}
				// Counted once per pass, whatever the outcome.
				result.increaseAll();
			}
		}
		catch (Exception e)
		{
			messageHandler.message(StreamUtils.getExceptionStack(e), "error");
			messageHandler.message("FAILED", "error");
			e.printStackTrace();
			for (Scenario s : scenarios)
			{
				result.increaseAll();
				result.addErrorScenario(s.getName());
			}

		}
		finally
		{
			// The engine is stopped gracefully when possible, killed if stopEngine throws, and
			// deleted in both cases.
			if (engineRun != null)
			{
				messageHandler.message("Stopping engine...", "scenario");
				long start = System.currentTimeMillis();
				try
				{
					engineRun.stopEngine(null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					messageHandler.message("Killing engine...", "scenario");
					engineRun.killEngine();
				}
				messageHandler.message("Stopped in " + (System.currentTimeMillis() - start) / 1000 + " Sec", "scenario");
				engineRun.deleteEngine();
			}
		}
	}

	private void logToEngine(DirectEngineExecutor directEngineExecutor, File root, String message) throws Exception
	{
		logToEngine(directEngineExecutor, root, message, null);
	}

	/**
	 * Builds a single log element, escaped as shown, and sends it to the engine as a command; the
	 * attachment, when present, becomes the element's text.
	 */
	private void logToEngine(DirectEngineExecutor directEngineExecutor, File root, String message, String attachment) throws Exception
	{
		// message goes into an XML attribute, so markup characters are escaped
		String escapedMessage = message.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
		String data = "<log message=\"" + escapedMessage + "\"";
		if (attachment != null)
		{
			// A "]]>" inside the attachment would end the CDATA section early, so it is rewritten
			// as "]]&gt;".
			data += "><![CDATA[" + attachment.replaceAll("]]>", "]]&gt;") + "]]></log>";
		}
		else
		{
			data += "/>";
		}
		directEngineExecutor.execute(data, root, new HashMap<String, Object>());
	}
	
	/**
	 * Expects the engine's reply to be an XML document whose root element text is the new log base
	 * name.
	 */
	private String rotateEngineLogs(DirectEngineExecutor directEngineExecutor, File root) throws Exception
	{
		String out = directEngineExecutor.execute("<rotateLogs />", root, new HashMap<String, Object>());
		Node node = DOMUtils.loadFromString(out).getDocumentElement();
		return DOMUtils.getTextContent(node);
	}	
	
	/**
	 * Copies config.xml, profile.xml and temp/config_trans.xml into dataBackupDir/scenarioName and
	 * writes logs.zip. Any exception is only printed, so a failed backup never stops the run.
	 */
	private void backupEngineData(File engineRoot, File dataBackupDir, String scenarioName, String logsBaseName)
	{
		try
		{
			File scenarioOutDir = new File(dataBackupDir, scenarioName);
			scenarioOutDir.mkdirs();
			FileUtils.copyFile2File(new File(engineRoot, "config.xml"), new File(scenarioOutDir, "config.xml"));
			FileUtils.copyFile2File(new File(engineRoot, "profile.xml"), new File(scenarioOutDir, "profile.xml"));
			FileUtils.copyFile2File(new File(engineRoot, "temp/config_trans.xml"), new File(scenarioOutDir, "config_trans.xml"));

			File[] files = new File(engineRoot, "log/old_logs").listFiles(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					return name.startsWith(logsBaseName);
				}
			});

			FileOutputStream logsOut = new FileOutputStream(new File(scenarioOutDir, "logs.zip"));
			ZipOutputStream logsZipOut = new ZipOutputStream(logsOut);
			// listFiles returns null when log/old_logs is missing; logs.zip is then written with
			// no entries.
			if (files != null)
			{
				for (File file : files)
				{
					ZipEntry zipEntry = new ZipEntry(file.getName());
					logsZipOut.putNextEntry(zipEntry);
					FileInputStream entryIn = new FileInputStream(file);
					StreamUtils.inputStreamToOutputStream(entryIn, logsZipOut);
					entryIn.close();
				}
			}
			logsZipOut.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Does nothing before an engine exists; errors are printed and not rethrown.
	 */
	public void killEngine()
	{
		if (engineRun != null)
		{
			try
			{
				engineRun.killEngine();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void deleteEngine()
	{
		if (engineRun != null)
		{
			try
			{
				engineRun.deleteEngine();
			}
			catch (Exception e)
			{
				e.printStackTrace();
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
	
}
