/*
 * Command-line batch runner that takes a release and a scenarios path from the first two
 * positional arguments, collects the scenarios to run, optionally reloads the database, and runs
 * them with a ScenariosRunner set up from the reload-db, backup-dir and exclude-tag options.
 * runTests builds a text summary into the summary field before mailing it, and getLogFileData
 * later puts that same summary above the log, so the summary must exist before either use. A run
 * counts as successful only when no scenario ended in error.
 */
package com.sysazo.config.core.cmd;

import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.scenario.ScenariosResult;
import com.sysazo.config.core.scenario.ScenariosRunner;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.cli.Options;

public class BatchScenariosRunner extends EngineTestsCommandLineTool {

    private static final Logger logger = Logger.getLogger(BatchScenariosRunner.class.getName());
    /**
     * Stays empty until runTests finishes a run; sendMail and getLogFileData both read it, so a
     * log written before a run gets only the separator.
     */
    private String summary = "";

    @Override
    protected String createUsage() {
        return "Usage...";
    }

    @Override
    protected Options createOptions() {
        Options options = super.createOptions();
        options.addOption("d", "reload-db", false, "Reload database");
        options.addOption("b", "backup-dir", true, "Directory to backup engines data to");
        options.addOption("x", "exclude-tag", true, "Scenario tag to exclude from tests");
        return options;
    }

    @Override
    protected String getDefaultMailSubjectPrefix() {
        return "Scenarios runner";
    }

    @Override
    protected boolean runTests() throws Exception {
        long start = System.currentTimeMillis();

        /*
        Release path
        Scenarios path
         */
        String[] args = getCmd().getArgs();
        // Fewer than two positional arguments stop the run before any lookup; any arguments beyond
        // the first two are ignored.
        if (args.length < 2) {
            throw new Exception("Wrong number of arguments!");
        }
        String releasePath = args[0];
        String scenariosPath = args[1];

        ConfigCore configCore = getConfigCore();

        SimpleReleaseInfo release = getRelease(releasePath);
        if (release == null) {
            throw new Exception("Release '" + releasePath + "' not found or wrong format!");
        }
        logger.info("Using release '" + release.getRecord().getPath() + "' from '" + release.getRecord().getLastConfigRecord().getDate() + "'");

        {
            // try to check scenarios item
            VirtualConfigItemRecord vScenariosRecord = configCore.findItemByPath(scenariosPath, release.getRecord());
            if (vScenariosRecord == null) {
                throw new Exception("Scenarios path '" + scenariosPath + "' not found!");
            }

            ConfigItemRecordType vScenarioRecordType = vScenariosRecord.getConfigRecordType();
            List<VirtualConfigItemRecord> scenarios = new ArrayList<>();
            // A folder contributes only its direct children of type SCENARIO, skipping other child
            // types; a single SCENARIO item runs alone; any other type leaves the list empty, so
            // the check below throws.
            if (vScenarioRecordType.equals(ConfigItemRecordType.CONFIGURATOR_FOLDER)) {
                ConfigCoreResponse response = configCore.goInside(vScenariosRecord);
                for (VirtualConfigItemRecord vRecord : response.getItems()) {
                    if (vRecord.getConfigRecordType().equals(ConfigItemRecordType.SCENARIO)) {
                        scenarios.add(vRecord);
                    }
                }
            } else if (vScenariosRecord.getConfigRecordType().equals(ConfigItemRecordType.SCENARIO)) {
                scenarios.add(vScenariosRecord);
            }

            if (scenarios.isEmpty()) {
                throw new Exception("No scenario found!");
            }

            // reload database (if required)
            if (getCmd().hasOption("reload-db")) {
                // Only the first collected scenario is passed to reloadDatabase, and the same flag
                // is also given to the ScenariosRunner constructor.
                reloadDatabase(scenarios.get(0));
            }

            // run scenarios
            ScenariosRunner scenariosRunner = new ScenariosRunner(getCmd().hasOption("reload-db"));
            if (getCmd().hasOption("backup-dir")) {
                scenariosRunner.setDataBackupDir(getCmd().getOptionValue("backup-dir"));
            }
            if (getCmd().hasOption("exclude-tag")) {
                // getOptionValues returns every value given, so passing -x smoke -x slow excludes
                // both tags.
                String[] exTags = getCmd().getOptionValues("exclude-tag");
                scenariosRunner.setTagsToExclude(exTags);
            }
            ScenariosResult scenariosResult = scenariosRunner.runScenarios(configCore, scenarios, getCustomisations(), getMessageHandler());
            // The elapsed time counts from the start of runTests, so it includes release lookup
            // and any database reload; summary must be set here because sendMail reads it.
            summary = createSummary(scenariosResult, System.currentTimeMillis() - start);
            sendMail(scenariosResult);
            // True only when the error list is empty; 0 errors out of 12 gives true, 1 out of 12
            // gives false.
            return scenariosResult.getErrorScenarios().isEmpty();
        }
    }

    /**
     * With 3 failing scenarios and getAll() of 20 the first line reads "3/20 FAILED!", followed by
     * the formatted run time and a banner listing each failing entry on its own line; with none
     * failing it reads "Success (20)!" and no list follows.
     */
    protected String createSummary(ScenariosResult result, long time) {
        StringBuilder builder = new StringBuilder();
        if (result.getErrorScenarios().isEmpty()) {
            builder.append("Success (" + result.getAll() + ")!\n");
        } else {
            builder.append((result.getErrorScenarios().size() + "/" + result.getAll()) + " FAILED!\n");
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
        // The summary goes above the inherited log text, divided from it by a rule line.
        String log = super.getLogFileData();
        log = summary + "\n==================================================================\n\n" + log;
        return log;
    }

    private void sendMail(ScenariosResult scenariosResult) throws Exception {
        // mail subject
        String mailSubject;
        // The subject repeats the first summary line without its newline, e.g. "3/20 FAILED!",
        // while the body is the full summary.
        if (scenariosResult.getErrorScenarios().size() == 0) {
            mailSubject = "Success (" + scenariosResult.getAll() + ")!";
        } else {
            mailSubject = (scenariosResult.getErrorScenarios().size() + "/" + scenariosResult.getAll()) + " FAILED!";
        }
        sendSimpleMail(mailSubject, summary);
    }

    public static void main(String[] args) {
        BatchScenariosRunner scenariosRunner = new BatchScenariosRunner();
        scenariosRunner.run(args);
    }
}
