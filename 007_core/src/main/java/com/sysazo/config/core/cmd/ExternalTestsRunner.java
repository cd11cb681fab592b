/*
 * Deploys an engine for a release's deployment or scenario record, runs a given external command
 * against it, and reports the command's exit code by mail. The external command is taken from the
 * arguments after the last "--" in modifyInitialArguments and kept in a field that runTests
 * requires to be set. runTests resolves the release and record, optionally reloads the database,
 * deploys and starts the engine, runs the scenario for SCENARIO records, and then starts the
 * command, optionally feeding it the serialized scenario context. The engine is always stopped
 * afterwards, and with backup-dir its data is backed up and the engine deleted.
 */
package com.sysazo.config.core.cmd;

import com.sysazo.config.api.AsyncEngineProcess;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.RuntimeProcessMessageHandler;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.api.UserInfoProvider;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.release.MultipleDownloadHandlerToMessageHandler;
import com.sysazo.config.core.scenario.Scenario;
import com.sysazo.config.core.scenario.ScenarioContextSerializer;
import com.sysazo.config.core.scenario.ScenarioStepResultType;
import com.sysazo.config.core.utils.DirectEngineExecutor;
import com.sysazo.config.core.utils.EngineUtils;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.utils.RuntimeUtils;
import com.sysazo.config.utils.StringUtils;

import java.io.File;
import java.io.StringWriter;
import java.util.Map;

import org.apache.commons.cli.Options;

public class ExternalTestsRunner extends EngineTestsCommandLineTool {

    /**
     * Passed as the start timeout to startProcess; 5 * 60000 gives 300000.
     */
    private final static int ENGINE_START_TIMEOUT = 5 * 60000;

    /**
     * Filled by modifyInitialArguments from the tokens after the last "--"; it stays null when
     * there is no separator, and runTests then throws.
     */
    private String[] externalCommand = null;

    @Override
    protected Options createOptions() {
        Options options = super.createOptions();
        options.addOption("d", "reload-db", false, "Reload database");
        options.addOption("b", "backup-dir", true, "Directory to backup engines data to");
        options.addOption("e", "external-cmd-root", true, "External command root directory");
        options.addOption("w", "write-context", false, "Write serialized scenario context to input of external command");
        return options;
    }

    @Override
    protected String createUsage() {
        return "Usage...";
    }

    @Override
    protected String getDefaultMailSubjectPrefix() {
        return "External tests runner";
    }

    @Override
    protected boolean runTests() throws Exception {
        // Both are declared outside the try so the finally block can stop the process and back up
        // the engine even when a later step throws.
        EngineRun engineRun = null;
        AsyncEngineProcess asyncEngineProcess = null;

        try {
            String[] args = getCmd().getArgs();
            // The two positional arguments are the release path and the deployment path inside
            // that release.
            if (args.length < 2) {
                throw new Exception("Wrong number of arguments!");
            }

            if (externalCommand == null) {
                throw new Exception("External command is not defined!");
            }

            String releasePath = args[0];
            String deploymentPath = args[1];

            System.out.println("");
            System.out.println("Release path: '" + releasePath + "'");
            System.out.println("Deployment path: '" + deploymentPath + "'");
            System.out.println("External command: '" + StringUtils.arrayToString(externalCommand, " ") + "'");
            System.out.println("");

            ConfigCore configCore = getConfigCore();

            SimpleReleaseInfo release = getRelease(releasePath);
            if (release == null) {
                throw new Exception("Release '" + releasePath + "' not found or wrong format!");
            }

            // The deployment path is resolved relative to the release's record, not from the root.
            VirtualConfigItemRecord vDeploymentRecord = configCore.findItemByPath(deploymentPath, release.getRecord());
            if (vDeploymentRecord == null) {
                throw new Exception("Deployment path '" + deploymentPath + "' not found!");
            }

            ConfigItemRecordType vDeploymentRecordType = vDeploymentRecord.getConfigRecordType();
            // Only DEPLOYMENT and SCENARIO records can be deployed here; any other record type is
            // rejected before anything is deployed.
            if (!vDeploymentRecordType.equals(ConfigItemRecordType.DEPLOYMENT) && !vDeploymentRecordType.equals(ConfigItemRecordType.SCENARIO)) {
                throw new Exception("Deployment '" + deploymentPath + "' is not deployment or scenario!");
            }

            // The database reload happens before deployment, so the engine starts on the reloaded
            // data.
            if (getCmd().hasOption("reload-db")) {
                reloadDatabase(vDeploymentRecord);
            }

            engineRun = EngineUtils.deployEngine(configCore, vDeploymentRecord, getCustomisations(), getMessageHandler());

            asyncEngineProcess = new AsyncEngineProcess(engineRun);
            asyncEngineProcess.startProcess(null, ENGINE_START_TIMEOUT);

            Map<String, Object> context = null;

            // Only SCENARIO records produce a context; for a DEPLOYMENT record it stays null.
            if (vDeploymentRecordType.equals(ConfigItemRecordType.SCENARIO)) {
                context = runScenario(configCore, engineRun, vDeploymentRecord);
            }

            String input = null;
            // Input is sent to the external command only when write-context is given and a
            // scenario context exists, so write-context has no effect for DEPLOYMENT records.
            if (getCmd().hasOption("write-context") && context != null) {
                StringWriter writer = new StringWriter();
                new ScenarioContextSerializer(writer).serialize(context);
                input = writer.toString();
            }

            // By default the command runs in the deployed engine's root directory;
            // external-cmd-root replaces that working directory.
            File eRoot = engineRun.getRoot();
            if (getCmd().hasOption("external-cmd-root")) {
                eRoot = new File(getCmd().getOptionValue("external-cmd-root"));
            }

            writeMessage("");
            writeMessage("Ext cmd root: '" + eRoot.getAbsolutePath() + "'");
            writeMessage("Ext cmd: '" + StringUtils.arrayToString(externalCommand, " ") + "'");
            writeMessage("");

            // The command's output goes through the tool's message handler, and input, when not
            // null, is passed as the command's input.
            int ret = RuntimeUtils.runCmd(externalCommand, null, eRoot, new RuntimeProcessMessageHandler(getMessageHandler()), input);

            writeMessage("");
            writeMessage("Ext cmd ret code: " + String.valueOf(ret));
            writeMessage("");

            // Any non-zero exit code counts as failure: a "Failure" mail is sent and false
            // returned, while exit code 0 gives a "Success" mail and true.
            if (ret != 0) {
                sendMailWithLog("Failure", "");
                return false;
            }

            sendMailWithLog("Success", "");
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            // Stopping the engine needs both the deployed run and the started process; if
            // deployment itself failed, nothing is cleaned up.
            if (engineRun != null) {
                if (asyncEngineProcess != null) {
                    UserInfo userInfo = UserInfoProvider.getUserInfo();

                    asyncEngineProcess.stopProcess(userInfo);
                }

                // Without backup-dir the deployed engine is left in place; with it, the data is
                // backed up first and only then is the engine deleted.
                if (getCmd().hasOption("backup-dir")) {
                    engineRun.backupData(getCmd().getOptionValue("backup-dir"));
                    engineRun.deleteEngine();
                }
            }
        }
    }

    /**
     * Unpacks the scenario under a "scenario" directory in the engine root and loads the engine
     * main class through the scenario's installation record. It then executes the scenario
     * directly against the running engine. It returns the scenario context only when the result is
     * OK; a null or other result is logged and thrown as an exception. Elapsed time uses integer
     * division, so 2500 ms is reported as "OK in 2 Sec".
     */
    protected Map<String, Object> runScenario(ConfigCore configCore, EngineRun engineRun, VirtualConfigItemRecord record) throws Exception {
        File scenarioTemp = new File(engineRun.getRoot(), "scenario");
        scenarioTemp.mkdir();
        File cacheDir = new File(scenarioTemp, "_cache");
        scenarioTemp.mkdir();

        Scenario scenario = new Scenario(configCore, record, cacheDir);

        scenario.unpackTo(scenarioTemp);

        // Going inside the installation record gives the config context whose release supplies the
        // engine main class.
        ConfigCoreResponse response = configCore.goInside(scenario.getInstallationRecord());

        MultipleDownloadHandlerToMessageHandler handler = new MultipleDownloadHandlerToMessageHandler(getMessageHandler());

        Class<?> engineMainClass = response.getConfigContext().getRelease().loadEngineMain(handler);

        DirectEngineExecutor directEngineExecutor = new DirectEngineExecutor(engineMainClass, engineRun, "localhost");
        long start = System.currentTimeMillis();
        getMessageHandler().message("Running scenario " + scenario.getName(), "scenario");
        ScenarioStepResultType resultType = scenario.execute(directEngineExecutor, getMessageHandler());
        if (resultType == null) {
            getMessageHandler().message("NULL RESULT", "error");
            throw new Exception("Scenario null result");
        } else {
            if (resultType == ScenarioStepResultType.OK) {
                getMessageHandler().message("OK in " + ((System.currentTimeMillis() - start) / 1000) + " Sec", "scenario");
                return scenario.getContext();
            } else {
                getMessageHandler().message("FAILED", "error");
                throw new Exception("Scenario failed");
            }
        }
    }

    /**
     * Splits the arguments at the last "--" and keeps the tokens after it as the external command.
     * For example, ["a","b","--","x","y"] counts two trailing tokens, returns ["a","b"] and stores
     * ["x","y"]. Without any "--" the count equals the array length, so the arguments are returned
     * unchanged and no command is stored.
     */
    @Override
    protected String[] modifyInitialArguments(String[] args) {
        int extCmdLen = 0;
        for (int i = args.length - 1; i >= 0; i--) {
            if (args[i].equals("--")) {
                break;
            }

            extCmdLen = extCmdLen + 1;
        }

        if (extCmdLen == args.length) {
            return args;
        }

        String[] newArgs = new String[args.length - extCmdLen - 1];
        System.arraycopy(args, 0, newArgs, 0, newArgs.length);

        String[] extCmd = new String[extCmdLen];
        // The command starts one slot past the kept arguments, which skips the "--" itself.
        System.arraycopy(args, newArgs.length + 1, extCmd, 0, extCmdLen);

        this.externalCommand = extCmd;

        return newArgs;
    }

    public static void main(String[] args) throws Exception {
        ExternalTestsRunner scenariosRunner = new ExternalTestsRunner();
        scenariosRunner.run(args);
    }
}
