/*
 * Parses command-line arguments for SnapshotsManager with Apache Commons CLI into a holder of
 * strings. The option set is built once in a static field and shared by parseArgs, printHelp and
 * getOptions. parseArgs fills every field, using a default wherever an option is absent, so after
 * parsing the getters never return null.
 */
package com.sysazo.config.core.snapshots;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class SnapshotsManagerCmdOptions
{
    /**
     * The long names added here are the keys parseArgs looks up, so the two must be changed
     * together.
     */
    private static final Options options = createOptions();

    private String hubHostname;
    private String hubUsername;
    private String hubPassword;
    private String name;
    private String suffixFormat;
    private String path;
    private String ttl;
    private String gitIdentifier;

    /**
     * Instances are created only by parseArgs.
     */
    private SnapshotsManagerCmdOptions() {}

    private static Options createOptions()
    {
        Options options = new Options();
        options.addOption("H", "hubHostname", true, "Release hub hostname" );
        options.addOption("U", "hubUsername", true, "Release hub username" );
        options.addOption("P", "hubPassword", true, "Release hub password" );
        options.addOption("n", "name", true, "Snapshot name prefix" );
        options.addOption("s", "suffixFormat", true, "Snapshot name suffix date format" );
        options.addOption("p", "path", true, "Path to snapshots folder" );
        options.addOption("t", "ttl", true, "Snapshots TTL" );
        options.addOption("i", "gitIdentifier", true, "Source git identifier to build snapshot from" );
        return options;
    }

    public static SnapshotsManagerCmdOptions parseArgs( String[] args ) throws ParseException
    {
        // Unknown options, or an option given without its value, make the parser throw
        // ParseException.
        CommandLine cmd = new DefaultParser().parse(options, args);
        SnapshotsManagerCmdOptions sOptions = new SnapshotsManagerCmdOptions();
        sOptions.hubHostname = cmd.getOptionValue("hubHostname" , "https://hub.example:9090/" );
        sOptions.hubUsername = cmd.getOptionValue("hubUsername" , "");
        sOptions.hubPassword = cmd.getOptionValue("hubPassword" , "");
        // The defaults below match the field defaults in SnapshotsManager.
        sOptions.name = cmd.getOptionValue("name" , "snapshot-" );
        sOptions.suffixFormat = cmd.getOptionValue("suffixFormat" , "yyyyMMddHHmmss" );
        sOptions.path = cmd.getOptionValue("path" , "snapshots" );
        sOptions.ttl = cmd.getOptionValue("ttl" , "7d" );
        sOptions.gitIdentifier = cmd.getOptionValue("gitIdentifier" , "develop" );
        return sOptions;
    }

    public static void printHelp()
    {
        HelpFormatter formater = new HelpFormatter();
        // A null comparator keeps options in the order they were added instead of sorting them.
        formater.setOptionComparator(null);
        formater.printHelp( "SnapshotsManager", options, false);
    }

    public static Options getOptions()
    {
        return options;
    }

    public String getHubHostname()
    {
        return hubHostname;
    }

    public String getHubUsername()
    {
        return hubUsername;
    }

    public String getHubPassword()
    {
        return hubPassword;
    }

    public String getName()
    {
        return name;
    }

    public String getSuffixFormat()
    {
        return suffixFormat;
    }

    public String getPath()
    {
        return path;
    }

    public String getTtl()
    {
        return ttl;
    }

    public String getGitIdentifier()
    {
        return gitIdentifier;
    }
}
