/*
 * Builds a local configuration core and engine setup under "./_root" with a fixed repository
 * location, engine name and port 8981. runTests resolves the given path to scenario records: the
 * SCENARIO children of a configurator folder, or the record itself if it is a scenario. It uses
 * only the first scenario's installation to load the engine main class. It then sends two direct
 * commands to the engine, rotateLogs and a log message, and prints the first command's output.
 * createSummary formats a scenario result for reporting, and getLogFileData puts the summary field
 * in front of the inherited log.
 */
package com.sysazo.config.core.cmd;

import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.LocalEngineRun;
import com.sysazo.config.api.MessageHandler;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.OperatingSystemFactory;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.release.MultipleDownloadHandlerToMessageHandler;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.core.scenario.ScenariosResult;
import com.sysazo.config.core.utils.DirectEngineExecutor;
import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.cli.Options;

public class LocalEngineScenariosRunner extends EngineTestsCommandLineTool {

    private static final Logger logger = Logger.getLogger(LocalEngineScenariosRunner.class.getName());

    /**
     * Prepended to the log data by getLogFileData, followed by a separator line.
     */
    private String summary = "";

    @Override
    protected String createUsage() {
        return "Usage...";
    }

    @Override
    protected Options createOptions() {
        return super.createOptions();
    }

    @Override
    protected String getDefaultMailSubjectPrefix() {
        return "Scenarios runner";
    }

    @Override
    protected boolean runTests() throws Exception {
        final long startTimestamp = System.currentTimeMillis();

        String[] args = getCmd().getArgs();
        if (args.length < 1) {
            throw new Exception("Wrong number of arguments!");
        }

        String scenariosPath = args[0];

        File root = new File("./_root");

        LocalConfigRepository develRepo = new LocalConfigRepository(
                new File("/home/developer/workspace/lightbeam/hie-engine/hieengine_config/src/com/sysazo/config/modules"),
                new File("/home/developer/workspace/lightbeam/hie-engine"));

        // The same settings provider arguments are used for both the engines ground and the
        // operating system lookup.
        EnginesGround enginesGround = new EnginesGround(ConfigCore.settingsProvider(root, "", null, null));

        ConfigCore configCore = new ConfigCore(develRepo, new ArrayList<>(), root, enginesGround, "", null, null, false);

        EngineGround engineGround = new EngineGround(enginesGround);
        engineGround.setEngineId("PROJECT_ID");
        engineGround.setFile(new File(root, "run"));
        engineGround.setName("devel");
        engineGround.setPersistenceRoot(new File(configCore.getProjectDir(), "run_persistent"));
        engineGround.setPort(8981);

        OperatingSystem operatingSystem = OperatingSystemFactory.getCurrentOperatingSystem(ConfigCore.settingsProvider(root, "", null, null));
        EngineRun engineRun = new LocalEngineRun(operatingSystem, engineGround);

        // A null parent record means the path is resolved from the top of the local repository.
        VirtualConfigItemRecord vScenariosRecord = configCore.findItemByPath(scenariosPath, null);
        if (vScenariosRecord == null) {
            throw new Exception("Scenarios path '" + scenariosPath + "' not found!");
        }

        ConfigItemRecordType vScenarioRecordType = vScenariosRecord.getConfigRecordType();
        List<VirtualConfigItemRecord> scenarios = new ArrayList<>();
        // For a folder, only its direct SCENARIO children are collected; any other record type
        // that is not a scenario leaves the list empty, and the empty check below then throws.
        if (vScenarioRecordType.equals(ConfigItemRecordType.CONFIGURATOR_FOLDER)) {
            ConfigCoreResponse response = configCore.goInside(vScenariosRecord);
            for (VirtualConfigItemRecord vRecord : response.getItems()) {
                if (vRecord.getConfigRecordType().equals(ConfigItemRecordType.SCENARIO)) {
                    scenarios.add(vRecord);
                }
            }
        } else {
            if (vScenariosRecord.getConfigRecordType().equals(ConfigItemRecordType.SCENARIO)) {
                scenarios.add(vScenariosRecord);
            }
        }

        if (scenarios.isEmpty()) {
            throw new Exception("No scenario found!");
        }

        MessageHandler messageHandler = getMessageHandler();

        // Only the first scenario found is used, even when the folder holds several.
        VirtualConfigItemRecord record = scenarios.get(0);

        ConfigCoreResponse scenarioResponse = configCore.goInside(record);
        // A scenario without an installation item among its children cannot supply an engine main
        // class, so it is rejected.
        VirtualConfigItemRecord installation = VirtualConfigUtils.getInstallation(scenarioResponse.getItems());

        if (installation == null) {
            throw new Exception("Invalid scenario :" + record.getName());
        }

        ConfigCoreResponse installationResponse = configCore.goInside(installation);

        MultipleDownloadHandlerToMessageHandler handler = new MultipleDownloadHandlerToMessageHandler(messageHandler);

        Class engineMainClass = installationResponse.getConfigContext().getRelease().loadEngineMain(handler);

        DirectEngineExecutor directEngineExecutor = new DirectEngineExecutor(engineMainClass, engineRun, "localhost");

        // Commands are sent as XML strings through the direct executor, using root and an empty
        // parameter map.
        String out = directEngineExecutor.execute("<rotateLogs />", root, new HashMap<>());

        System.out.println(" >>>>>>>>>>>>>>>>> OUT: " + out);


        directEngineExecutor.execute("<log message=\"Bla bla bla bla bla\" />", root, new HashMap<>());

        return true;
    }

    /**
     * Reports "Success (n)!" when no scenario failed, otherwise "failed/all FAILED!". For example,
     * 2 errors out of 10 give "2/10 FAILED!". The run time and, on failure, a framed list of the
     * failed scenario names follow.
     */
    protected String createSummary(ScenariosResult result, long time) {
        StringBuilder builder = new StringBuilder();
        if (result.getErrorScenarios().isEmpty()) {
            builder.append("Success (" + result.getAll() + ")!\n");
        } else {
            builder.append(result.getErrorScenarios().size() + "/" + result.getAll() + " FAILED!\n");
        }

        builder.append("Scenarios run time: " + formatInterval(time) + "\n\n");

        if (!result.getErrorScenarios().isEmpty()) {
            builder.append("********************\n");
            builder.append("Error scenarios\n");
            builder.append("********************\n");

            for (String errorScenario : result.getErrorScenarios()) {
                builder.append(errorScenario + "\n");
            }
        }

        return builder.toString();
    }

    @Override
    protected String getLogFileData() {
        String log = super.getLogFileData();
        log = summary + "\n==================================================================\n\n" + log;
        return log;
    }

    public static void main(String[] args) {
        LocalEngineScenariosRunner scenariosRunner = new LocalEngineScenariosRunner();
        scenariosRunner.run(args);
    }
}
