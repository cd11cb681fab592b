/*
 * Creates timestamped snapshot releases under one folder of the release hub and removes those
 * older than a time-to-live. run and main turn command-line options into setter calls on a
 * manager, then call buildAndClean, which lists the existing releases, works out the expired ones,
 * builds a new release and finally deletes the expired ones. Releases are recognised only by
 * record type and name prefix. A release's age is read back from its name by parsing the part
 * after the prefix with the same date format used to create it, so prefix and dateFormat must stay
 * the same between runs.
 */
package com.sysazo.config.core.snapshots;

import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.repositories.HubConfigRepository;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Operates on ConfigItems to list, build and clean up stored snapshots.
 */
public class SnapshotsManager
{
    /**
     * Release names are this prefix plus a formatted timestamp; only releases whose names start
     * with it are listed, aged or deleted.
     */
    protected String prefix                   = "snapshot-";
    /**
     * Formats new names and parses ages back out of existing ones; with this pattern names sort
     * lexically in time order, which listReleases relies on.
     */
    protected SimpleDateFormat dateFormat     = new SimpleDateFormat("yyyyMMddHHmmss");
    protected String path                     = "snapshots";
    /**
     * Time-to-live as a count followed by one unit letter, read by getMillisFromTTL.
     */
    protected String ttl                      = "7d";
    /**
     * Stored as the sub-type of each new release record.
     */
    protected String gitIdentifier            = "develop";
    /**
     * When true, progress and the found and expired release lists are printed to standard output.
     */
    protected boolean debug                   = true;

    protected final String username;
    protected final HubConfigRepository hubConfigRepository;
    protected final ConfigCore configCore;

    /**
     * Options not given on the command line fall back to defaults equal to the field defaults
     * here, so every setter receives a value.
     */
    public static void run( String[] args ) throws Exception
    {
        SnapshotsManagerCmdOptions options = SnapshotsManagerCmdOptions.parseArgs( args );
        SnapshotsManager manager = new SnapshotsManager( options.getHubHostname(), options.getHubUsername(), options.getHubPassword() );
        manager.setPath( options.getPath() );
        manager.setPrefix( options.getName() );
        manager.setDateFormat( new SimpleDateFormat( options.getSuffixFormat() ) );
        manager.setTtl( options.getTtl() );
        manager.setGitIdentifier( options.getGitIdentifier() );
        manager.buildAndClean();
    }

    public SnapshotsManager( String url, String username, String password ) throws Exception
    {
        this.username = username;
        hubConfigRepository = createHubConfigRepository( url, username, password );
        // Both constructors root the ConfigCore at the current working directory; it is used for
        // the path lookups in listReleases and buildRelease.
        configCore = createConfigCore(hubConfigRepository,".");
    }

    public SnapshotsManager( HubConfigRepository hubConfigRepository, String username ) throws Exception
    {
        this.username = username;
        this.hubConfigRepository = hubConfigRepository;
        configCore = createConfigCore(this.hubConfigRepository,".");
    }

    public void buildAndClean() throws Exception
    {
        // Both lists are taken before the new release is built, so the new release is never among
        // those aged or deleted in the same run.
        List<ConfigItemRecord> releases = listReleases();
        List<ConfigItemRecord> expiredReleases = getExpiredReleases( releases );

        if( debug )
        {
            System.out.println( "\nFound releases:\n" );
            for( ConfigItemRecord release : releases )
                System.out.println( String.format(" - [%d] %s", release.getId(), release.getName()) );
            System.out.println( "\nExpired releases:\n" );
            for( ConfigItemRecord release : expiredReleases )
                System.out.println( String.format(" - [%d] %s", release.getId(), release.getName()) );
            System.out.println( "" );
        }

        try
        {
            // Two runs within the same formatted timestamp, one second with the default pattern,
            // produce the same name; this check rejects the second before anything is built.
            String newReleaseName = getNewReleaseName();
            for( ConfigItemRecord release : releases )
                if( release.getName().equals(newReleaseName) )
                    throw new Exception( "Release '"+newReleaseName+"' already exists!" );

            // Building comes first, so if it throws, no expired release is deleted.
            buildRelease( newReleaseName );
            // Deletions run in list order and stop at the first failure, leaving later expired
            // releases in place.
            for( ConfigItemRecord expiredRelease : expiredReleases )
                deleteRelease( expiredRelease );

            if( debug )
                System.out.println( "Done!" );
        }
        catch (Exception e)
        {
            if( debug )
                System.out.println( "Failed!" );
            // The exception is rethrown unchanged after the debug message.
            throw e;
        }
    }

    /**
     * @return Latest release or null if none.
     */
    public ConfigItemRecord getLatestRelease() throws Exception
    {
        // Element 0 is the newest only while the date pattern sorts lexically in time order, since
        // listReleases sorts by name.
        List<ConfigItemRecord> releases = listReleases();
        if( releases.isEmpty() )
            return null;
        return releases.get(0);
    }

    public List<ConfigItemRecord> listReleases() throws Exception
    {
        List<ConfigItemRecord> records = new ArrayList<>();
        // Only direct children of the snapshots folder are examined, each judged by its last
        // config record.
        ConfigCoreResponse response = configCore.followPath(this.path);
        for( VirtualConfigItemRecord item : response.getItems() )
        {
            ConfigItemRecord record = item.getLastConfigRecord();
            if( !record.getType().equals(ConfigItemRecordType.RELEASE) || !record.getName().startsWith(this.prefix) )
                continue;
            records.add( record );
        }
        // Descending by name, so with the default pattern a name ending in a later timestamp comes
        // first.
        Collections.sort( records, Comparator.comparing( ConfigItemRecord::getName ).reversed() );
        return records;
    }

    public ConfigItemRecord buildRelease() throws Exception
    {
        return buildRelease( getNewReleaseName() );
    }

    public ConfigItemRecord buildRelease( String name ) throws Exception
    {
        if( debug )
            System.out.println("Building release "+name+"\n");

        // The release becomes a child of the folder found at path, referenced by that folder's
        // item id.
        VirtualConfigItemRecord parentItem =  configCore.findItemByPath(this.path);
        ConfigItemRecord releaseRecord = new ConfigItemRecord();
        releaseRecord.setName( name );
        releaseRecord.setType( ConfigItemRecordType.RELEASE );
        releaseRecord.setParent( parentItem.getLastConfigRecord().getItemId() );
        releaseRecord.setAuthor( username );
        releaseRecord.setSubType( gitIdentifier );

        // The first build command offered by the hub is used; when there is none, null is passed.
        List<String> builders = hubConfigRepository.getProxy().listReleaseBuildCommands();
        String builder = null;
        if( builders!=null && !builders.isEmpty() )
            builder = builders.get(0);

        // The hub returns the new item id, which is written back so the returned record identifies
        // the created item.
        String releaseId = hubConfigRepository.getProxy().newRelease(releaseRecord, ItemsStorageUtils.createPath(releaseRecord) ,builder, null );
        releaseRecord.setItemId( releaseId );

        return releaseRecord;
    }

    public void deleteRelease( ConfigItemRecord releaseRecord ) throws Exception
    {
        if( debug )
            System.out.println("Deleting release "+releaseRecord.getName()+"\n");
        hubConfigRepository.getProxy().doOperation( ConfigItemOperationType.DELETE , releaseRecord , ItemsStorageUtils.createPath(releaseRecord) );
    }

    /**
     * Age is now minus the timestamp parsed from the name, and a release is expired only when that
     * age is strictly greater than the ttl, so with 7d a release exactly seven days old is kept. A
     * suffix that does not parse throws ParseException, which aborts buildAndClean before anything
     * is built.
     */
    private List<ConfigItemRecord> getExpiredReleases( List<ConfigItemRecord> releases ) throws Exception
    {
        Date now = new Date();
        long ttlMillis = getMillisFromTTL( ttl );
        List<ConfigItemRecord> expiredReleases = new ArrayList<>();
        for( ConfigItemRecord release : releases )
        {
            String dateStr = release.getName().substring(prefix.length());
            Date releaseDate = dateFromString( dateStr );
            long releaseMillis = Duration.between( releaseDate.toInstant(), now.toInstant() ).toMillis();
            if( releaseMillis > ttlMillis )
                expiredReleases.add( release );
        }
        return expiredReleases;
    }

    private HubConfigRepository createHubConfigRepository( String url, String username, String password ) throws Exception
    {
        return new HubConfigRepository( url , username , password );
    }

    private ConfigCore createConfigCore( HubConfigRepository hubConfigRepository , String rootDir ) throws Exception
    {
        File root  = new File(rootDir);
        ConfigCore configCore = new ConfigCore( hubConfigRepository , new ArrayList<>() , root , new EnginesGround( ConfigCore.settingsProvider( root , null , null , null ) ) , null , null , null , false );
        return configCore;
    }

    protected String getNewReleaseName()
    {
        return prefix + dateFormat.format( new Date() );
    }

    protected Date dateFromString( String dateStr ) throws ParseException
    {
        return dateFormat.parse(dateStr);
    }

    /**
     * Converts a ttl such as 3w into milliseconds, counting a month as 30 days and a year as 12
     * such months, that is 360 days. Anything other than digits followed by exactly one of d, w, m
     * or y, in either case, throws.
     */
    protected long getMillisFromTTL( String ttl ) throws Exception
    {
        Pattern pattern = Pattern.compile("^(\\d+)([dDwWmMyY])$");
        Matcher matcher = pattern.matcher(ttl);
        if( matcher==null || !matcher.matches() )
            throw new Exception("Unsupported ttl format '"+ttl+"'");
        long num = Long.valueOf(matcher.group(1));
        String type = matcher.group(2);
        // The total is scaled unit by unit: years become months, months become days, weeks add 7
        // days each, and the days are finally multiplied by 86400000. For 7d: 0*12=0, 0*30=0, +7,
        // 7*86400000=604800000. For 1m: 0*12=0, +1, 1*30=30 days, 2592000000.
        long millis = 0;
        if( type.equalsIgnoreCase("y") )
            millis += num;
        millis *= 12;
        if( type.equalsIgnoreCase("m") )
            millis += num;
        millis *= 30;
        if( type.equalsIgnoreCase("w") )
            millis += (num*7);
        if( type.equalsIgnoreCase("d") )
            millis += num;
        millis *= (24*60*60*1000);
        return millis;
    }

    public void setDebug( boolean debug )
    {
        this.debug = debug;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setPrefix( String prefix )
    {
        this.prefix = prefix;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setDateFormat( SimpleDateFormat dateFormat )
    {
        this.dateFormat = dateFormat;
    }

    public SimpleDateFormat getDateFormat()
    {
        return dateFormat;
    }

    public void setPath( String path )
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public void setTtl( String ttl )
    {
        this.ttl = ttl;
    }

    public String getTtl()
    {
        return ttl;
    }

    public void setGitIdentifier( String gitIdentifier )
    {
        this.gitIdentifier = gitIdentifier;
    }

    public String getGitIdentifier()
    {
        return gitIdentifier;
    }

    /**
     * No arguments, or a lone --help or -h, prints usage and exits with status 1 instead of
     * running.
     */
    public static void main( String[] args ) throws Exception
    {
        if( args.length==0 || ( args.length==1 && ( args[0].equals("--help") || args[0].equals("-h") ) ) )
        {
            SnapshotsManagerCmdOptions.printHelp();
            System.exit(1);
        }

        run( args );
    }
}
