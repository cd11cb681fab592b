/*
 * Provides the shared base for command-line tools that run engine tests against a hub repository.
 * doWork gets the repository and calls the subclass's runTests. If an exception escapes, it mails
 * the stack trace. It then deletes any release built during the run, writes the log file and exits
 * with status 1 on failure. The config core and repository come from the util providers and are
 * cached in fields on first use, and getRelease either looks a release up by path or builds a new
 * one. Every message goes through writeMessage, which prints it and appends it to an in-memory log
 * that the log file and the mail attachment reuse.
 */
package com.sysazo.config.core.cmd;

import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.MessageHandler;
import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.cmd.utilproviders.ConfigCoreCommandLineProvider;
import com.sysazo.config.core.cmd.utilproviders.MailerCommandLineProvider;
import com.sysazo.config.core.release.SimpleMultipleDownloaderHandler;
import com.sysazo.config.core.repositories.HubConfigRepository;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigItemRecordDateComparator;
import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.Mailer;
import com.sysazo.config.utils.StreamUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.w3c.dom.Node;

public abstract class EngineTestsCommandLineTool extends CommandLineTool {

    /**
     * Splits a git identifier from the release path in getRelease at the first colon only, so
     * "main:/Releases/R1" gives identifier "main" and path "/Releases/R1".
     */
    private static final String NEW_RELEASE_PATH_DELIMITER = ":";

    private ConfigCore configCore = null;
    private HubConfigRepository hubConfigRepository = null;
    private Map<String,String> customisations = null;
    private MessageHandler messageHandler = null;
    /** The release getRelease returned last; one built in this run is deleted at the end of doWork. */
    private SimpleReleaseInfo release = null;

    /**
     * Holds every line passed to writeMessage; getLogData returns it for the log file and the mail
     * attachment.
     */
    private StringBuilder log = new StringBuilder();


    /**
     * Used as the mail subject when the configured mailer has no subject of its own.
     */
    protected abstract String getDefaultMailSubjectPrefix();
    /**
     * Runs the subclass's tests; returning false or throwing makes doWork exit with status 1.
     */
    protected abstract boolean runTests() throws Exception;

    @Override
    protected Options createOptions() {
        Options options = new Options();
        // The option can be repeated, and loadCustomisations reads every value as an XML file.
        options.addOption("c", "customisation", true, "Engine runtime customisation");
        options.addOption("v", "verbose", false, "Verbose mode");
        options.addOption("l", "logfile", true, "Log file path");
        // When absent or empty, getReleaseBuilder falls back to the first build command the hub
        // proxy lists, or null if there is none.
        options.addOption("b", "releaseBuilder", true, "In case of building new release, this builder will be used");
        return options;
    }

    @Override
    protected Class[] getUtilProviderClasses() {
        // getConfigCore and the mail methods look their providers up by these classes.
        return new Class[]{ConfigCoreCommandLineProvider.class, MailerCommandLineProvider.class};
    }

    @Override
    protected void doWork() {
        // Kept local and set first, so the finally block can tell whether the repository was
        // reached before it tries to delete a release.
        HubConfigRepository hubConfigRepository = null;
        boolean failed;
        try {
            hubConfigRepository = getHubConfigRepository();

            // The release cleaned up below is whichever one runTests last obtained through
            // getRelease.
            failed = !runTests();
        }
        catch (Exception e){
            failed = true;
            e.printStackTrace();
            try{
                // A failure to send the mail is only printed, so it cannot hide the original
                // failure or skip cleanup.
                sendSimpleMail("ERROR", StreamUtils.getExceptionStack(e));
            }
            catch (Exception e2){
                e2.printStackTrace();
            }
        }
        finally {
            // Only a release built in this run (isNew) is deleted, and releases found by path are
            // left alone. Errors during deletion are printed and do not change the exit status.
            if(hubConfigRepository != null && release != null && release.getRecord() != null && release.isNew()){
                try{
                    ConfigItemRecord releaseRecord = release.getRecord().getLastConfigRecord();
                    hubConfigRepository.getProxy().doOperation(ConfigItemOperationType.DELETE, releaseRecord, ItemsStorageUtils.createPath(releaseRecord));
                }
                catch (Exception e2){
                    e2.printStackTrace();
                }
            }
        }

        // Runs after cleanup and before System.exit, so failed runs also leave a log file.
        storeLogFile();

        if(failed){
            // A non-zero status tells the calling script the run failed; on success the method
            // just returns.
            System.exit(1);
        }
    }

    /**
     * Fetched from the provider on first call and cached for the rest of the run.
     */
    protected final ConfigCore getConfigCore() throws Exception{
        if(configCore == null){
            configCore = (ConfigCore)getUtilProvider(ConfigCoreCommandLineProvider.class).get();
        }
        return configCore;
    }

    /**
     * Casts the primary repository to HubConfigRepository, so any other repository type throws
     * ClassCastException here.
     */
    protected final HubConfigRepository getHubConfigRepository() throws Exception{
        if(hubConfigRepository == null){
            ConfigCore configCore = getConfigCore();
            hubConfigRepository = (HubConfigRepository)configCore.getPrimaryRepository();
        }
        return hubConfigRepository;
    }

    /**
     * Built once; the verbose flag is read when the handler is first requested and kept from then
     * on.
     */
    protected MessageHandler getMessageHandler(){
        if(messageHandler == null){
            final boolean verbose = getCmd().hasOption("verbose");
            messageHandler = new MessageHandler(){

                @Override
                public void message(String message, String status) {
                    if(verbose){
                        writeMessage(message);
                    }
                    else{
                        // Without -v, a message is printed only if its status is non-null and not
                        // "", "error", "started" or "stopped".
                        if(status != null && !status.equals("") && !status.equals("error") && !status.equals("started") && !status.equals("stopped")){
                            writeMessage(message);
                        }
                    }
                }
            };
        }
        return messageHandler;
    }

    /**
     * Resolves releasePath to a record and stores the result in the release field for cleanup in
     * doWork. A path containing a colon builds a new release first. A path naming a release-hub
     * folder is replaced by that folder's first item after sorting with the date comparator, and
     * null is returned when the folder is empty.
     */
    protected final SimpleReleaseInfo getRelease(String releasePath) throws Exception{
        boolean isNew = false;
        ConfigCore configCore = getConfigCore();
        HubConfigRepository hubConfigRepository = getHubConfigRepository();

        VirtualConfigItemRecord vReleaseRecord;
        if(releasePath.contains(NEW_RELEASE_PATH_DELIMITER)){
            String[] parts = releasePath.split(NEW_RELEASE_PATH_DELIMITER, 2);
            String gitIdentifier = parts[0];
            releasePath = parts[1];
            String builder = getReleaseBuilder();
            vReleaseRecord = buildRelease(configCore, hubConfigRepository, gitIdentifier, releasePath, builder);
            isNew = true;
        }
        else {
            vReleaseRecord = configCore.findItemByPath(releasePath);
        }

        if(ConfigItemRecordType.RELEASEHUB_FOLDER.equals(vReleaseRecord.getLastConfigRecord().getType())){
            vReleaseRecord = getLatestReleaseFromFolder(configCore, vReleaseRecord);
        }

        if(vReleaseRecord == null){
            return null;
        }

        return release = new SimpleReleaseInfo(vReleaseRecord, isNew);
    }

    /**
     * The -b option wins if it is non-empty; otherwise the first command the hub proxy lists is
     * used, else null.
     */
    private String getReleaseBuilder() throws Exception {
        String builderOpt = getCmd().getOptionValue("releaseBuilder");
        if(builderOpt != null && !builderOpt.isEmpty()){
            return builderOpt;
        }

        List<String> builders = getHubConfigRepository().getProxy().listReleaseBuildCommands();
        if(builders != null && !builders.isEmpty()){
            return builders.get(0);
        }

        return null;
    }

    /**
     * Lists the folder's children with goInside, sorts that list in place with
     * VirtualConfigItemRecordDateComparator and returns the first element. An empty folder yields
     * null.
     */
    private VirtualConfigItemRecord getLatestReleaseFromFolder(ConfigCore configCore, VirtualConfigItemRecord vFolderRecord) throws Exception{
        ConfigCoreResponse response = configCore.goInside(vFolderRecord);
        List<VirtualConfigItemRecord> items = response.getItems();
        if(items.isEmpty()){
            return null;
        }
        else{
            items.sort(new VirtualConfigItemRecordDateComparator());
            return items.get(0);
        }

    }

    /**
     * Starts an engine for the installation inside the deployment, routes its messages through
     * getMessageHandler, runs "db admin_reload" and then deletes the engine. Throws when the
     * deployment holds no installation.
     */
    protected final void reloadDatabase(VirtualConfigItemRecord deployment) throws Exception{

        writeMessage("**************************");
        writeMessage("Reloading database");
        writeMessage("**************************");

        ConfigCore configCore = getConfigCore();

        ConfigCoreResponse deploymentItemsResponse = configCore.goInside(deployment);
        VirtualConfigItemRecord installation = VirtualConfigUtils.getInstallation(deploymentItemsResponse.getItems());
        if(installation == null)
            throw new Exception("Invalid deployment/scenario: " + deployment.getName());

        ConfigCoreResponse installationItemsResponse = configCore.goInside(installation);

        // The customisations loaded from the -c files are passed to the engine here.
        EngineRun engineRun = configCore.createEngine(installationItemsResponse, new SimpleMultipleDownloaderHandler(), getCustomisations(), deployment.getName(), "", false);

        engineRun.registerHandler(getMessageHandler());

        engineRun.executeEngineCommand("db admin_reload");

        engineRun.deleteEngine();

        writeMessage("");
    }

    /**
     * Loaded from the -c files on first call and cached, including the empty map when no file is
     * given.
     */
    protected final Map<String,String> getCustomisations() throws Exception{
        if(customisations == null){
            customisations = loadCustomisations();
        }

        return customisations;
    }

    private final Map<String,String> loadCustomisations() throws Exception{
        Map<String,String> customisations = new HashMap<>();

        // getOptionValues returns null when no -c option was given; the map is then returned
        // empty.
        String[] customisationFiles = getCmd().getOptionValues("customisation");
        if(customisationFiles == null){
            return customisations;
        }
        // Files are read in the order given, so a key defined in several files keeps the value
        // from the last one.
        for(String customisationFile: customisationFiles){
            Node node = DOMUtils.parseFile(customisationFile).getDocumentElement();

            // Each direct child of the root element becomes one entry from element name to its
            // text. When the text is null or empty, the CDATA content is used instead.
            for(Node itemNode: DOMUtils.getNodeChilds(node)){
                String value = DOMUtils.getTextContent(itemNode);
                if(value == null || value.isEmpty()){
                    value = DOMUtils.getCDATATextContent(itemNode);
                }
                customisations.put(itemNode.getNodeName(), value);
            }
        }

        return customisations;
    }

    /**
     * Splits path at its last slash into the parent folder and the release name, so "/Releases/R1"
     * gives folder "/Releases" and name "R1". It creates the release record under that folder,
     * which must already exist, and has the hub proxy build it from gitIdentifier with the chosen
     * builder. Build progress messages go into the log, and the new item is then looked up by its
     * returned id.
     */
    private VirtualConfigItemRecord buildRelease(ConfigCore configCore, HubConfigRepository hubConfigRepository, String gitIdentifier, String path, String builder) throws Exception{
        int lastSlashIndex = path.lastIndexOf("/");
        String releasePath = path.substring(0, lastSlashIndex);
        String releaseName = path.substring(lastSlashIndex + 1);

        VirtualConfigItemRecord vDir = configCore.findItemByPath(releasePath);

        writeMessage("**************************");
        writeMessage("Building release");
        writeMessage("**************************");

        ConfigItemRecord releaseRecord = new ConfigItemRecord();
        releaseRecord.setName(releaseName);
        releaseRecord.setType(ConfigItemRecordType.RELEASE);
        releaseRecord.setParent(vDir.getLastConfigRecord().getItemId());
        releaseRecord.setAuthor(hubConfigRepository.getUser());
        releaseRecord.setSubType(gitIdentifier);
        String releaseId = hubConfigRepository.getProxy().newRelease(releaseRecord, ItemsStorageUtils.createPath(releaseRecord), builder, new SyncMethodHandler() {
            @Override
            public boolean callingMethodInProgress(ProgressType progressType, int percent, String message) throws GateCommException {
                writeMessage(message);
                return true;
            }
        });

        releaseRecord.setItemId(releaseId);

        // The id wrapped in braces is used as the lookup path relative to the parent folder.
        return configCore.findItemByPath("{" + releaseId + "}", vDir);
    }

    /**
     * The subject is the mailer's own subject, or the default prefix, followed by " - " and
     * mailSubject; for example, prefix "Nightly" and "ERROR" give "Nightly - ERROR".
     */
    protected final void sendSimpleMail(String mailSubject, String mailBody) throws Exception{
        Mailer mailer = (Mailer)getUtilProvider(MailerCommandLineProvider.class).get();
        String subject = mailer.getSubject();
        if(subject == null || subject.isEmpty()){
            subject = getDefaultMailSubjectPrefix();
        }

        mailer.setSubject(subject + " - " + mailSubject);
        mailer.setBody(mailBody);
        mailer.sendMail();
    }

    /**
     * Uses the same subject rule as sendSimpleMail. A null body becomes empty, and the whole
     * collected log is attached as log.txt in UTF-8.
     */
    protected final void sendMailWithLog(String mailSubject, String mailBody) throws Exception{
        Mailer mailer = (Mailer)getUtilProvider(MailerCommandLineProvider.class).get();
        String subject = mailer.getSubject();
        if(subject == null || subject.isEmpty()){
            subject = getDefaultMailSubjectPrefix();
        }

        mailer.setSubject(subject + " - " + mailSubject);
        mailer.setBody(mailBody != null ? mailBody : "");
        mailer.addAttachment("log.txt", "plain/text", getLogData().getBytes("UTF-8"));

        mailer.sendMail();
    }

    /**
     * Decides what storeLogFile writes; by default it is the full message log.
     */
    protected String getLogFileData(){
        return getLogData();
    }

    /**
     * Writes only when -l is given and overwrites the file. Write errors are printed and ignored,
     * so doWork still reaches its exit-status check.
     */
    protected final void storeLogFile(){
        CommandLine cmd = getCmd();
        if(!cmd.hasOption("logfile")){
            return;
        }

        String logfile = cmd.getOptionValue("logfile");
        OutputStream out = null;
        try{
            out = new FileOutputStream(logfile);
            out.write(getLogFileData().getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if(out != null){
                try{
                    out.close();
                }
                catch (IOException e){}
            }
        }
    }

    /**
     * Splits millis into hours, then the remaining minutes, then the remaining seconds, and drops
     * any leftover milliseconds. For example, 3725500 gives "01h 02m 05s". Hours are not wrapped
     * at 24.
     */
    protected static final String formatInterval(long millis) {
        long hr = TimeUnit.MILLISECONDS.toHours(millis);
        long min = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hr));
        long sec = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min));
        return String.format("%02dh %02dm %02ds", hr, min, sec);
    }

    /**
     * An override must call this method to keep its output in the log file and the mail
     * attachment, because the log field is private.
     */
    protected void writeMessage(String message){
        System.out.println(message);
        log.append(message).append("\n");
    }

    protected String getLogData(){
        return log.toString();
    }

}
