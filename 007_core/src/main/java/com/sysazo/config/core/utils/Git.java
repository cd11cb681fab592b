/*
 * Runs git commands through CommandExecutor with the repository root as working directory and
 * returns their trimmed standard output. Each command method builds an argument array and passes
 * it to exec, which disables git's terminal prompt and turns any non-zero exit code into an
 * exception carrying stderr. The rev-parse helpers build on one another: revParseCurrent and
 * revParseUpstream pass @{0} or @{u}, revParseAbbrev prepends naming flags and revParse adds the
 * command itself. Empty output is reported as null.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.utils.CommandExecutor;
import com.sysazo.config.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Git
{
    private final String gitPath;
    private final File root;

    public Git( String gitPath, File root )
    {
        this.gitPath = gitPath;
        this.root = root;
    }
    
    public void add( File file) throws Exception
    {
        String[] cmd = new String[]
        {
            gitPath ,
            "add" ,
            file.getAbsolutePath()
        };
        
        exec(cmd);
    }
    
    /**
     * -r lets directories be removed as well as single files.
     */
    public void remove( File file) throws Exception
    {
        String[] cmd = new String[]
        {
            gitPath ,
            "rm" ,
            "-r",
            file.getAbsolutePath()
        };
        
        exec(cmd);
    }
    
    /**
     * @return Output by stdout or null
     */
    public String fetch() throws Exception
    {
        String[] cmd = new String[]
        {
            gitPath ,
            "fetch"
        };
        
        CommandExecutor.Result result = exec(cmd);
        String out = result.getOut().trim();
        if( !out.isEmpty() )
            return out;
        else
            return null;
    }
    
    /**
     * @return Sha1 of current commit or null.
     */
    public String revParseCurrent() throws Exception
    {
        return revParseCurrent( false );
    }
    
    /**
     * @return Short name of current branch if abbrev, otherwise sha1 of current commit; null if empty.
     */
    public String revParseCurrent( boolean abbrev ) throws Exception
    {
        if( abbrev )
            return revParseAbbrev( new String[]{"@{0}"} );
        else
            return revParse( new String[]{"@{0}"} );
    }
    
    /**
     * @return Sha1 of upstream of current branch or null.
     */
    public String revParseUpstream() throws Exception
    {
        return revParseUpstream( false );
    }
    
    /**
     * @return Short name of upstream branch of current branch if abbrev, otherwise its sha1; null if empty.
     */
    public String revParseUpstream( boolean abbrev ) throws Exception
    {
        if( abbrev )
            return revParseAbbrev( new String[]{"@{u}"} );
        else
            return revParse( new String[]{"@{u}"} );
    }
    
    /**
     * @return Short name of ref (not sha1) or null.
     */
    public String revParseAbbrev( String[] args ) throws Exception
    {
        // Example: {"@{u}"} becomes --abbrev-ref --symbolic-full-name @{u}, which prints a branch
        // name such as origin/main instead of a sha1.
        String[] newArgs = new String[args.length+2];
        newArgs[0] = "--abbrev-ref";
        newArgs[1] = "--symbolic-full-name";
        System.arraycopy( args, 0, newArgs, 2, args.length );
        return revParse( newArgs );
    }
    
    /**
     * @return Sha1 of a ref or null.
     */
    public String revParse( String[] args ) throws Exception
    {
        String[] cmd = new String[2+args.length];
        cmd[0] = gitPath;
        cmd[1] = "rev-parse";
        System.arraycopy( args, 0, cmd, 2, args.length );
        
        CommandExecutor.Result result = exec(cmd);
        String out = result.getOut().trim();
        if( !out.isEmpty() )
            return out;
        else
            return null;
    }
    
    /**
     * @return Upstream commit or null.
     */
    public String getUpstreamCommit() throws Exception
    {
        // Without an upstream branch, rev-parse exits non-zero and exec throws here.
        String upRev = revParseUpstream( true );
        // Splits at the first slash only, so origin/feature/x gives remote origin and branch
        // feature/x.
        String[] parts = upRev.split( "/" , 2 );
        String remoteName = parts[0];
        String remoteRef = parts[1];
        String[] cmd = new String[]
        {
            gitPath ,
            "ls-remote" ,
            "--quiet" ,
            "--exit-code",
            remoteName,
            "refs/heads/"+remoteRef
        };
        
        // This asks the remote itself, not the local tracking ref; with --exit-code a missing
        // remote branch gives a non-zero exit, so exec throws instead of returning empty output.
        CommandExecutor.Result result = exec(cmd);
        String out = result.getOut().trim();
        if( !out.isEmpty() )
        {
            // ls-remote prints the sha1, whitespace and the ref name; only the sha1 is returned.
            String[] parts2 = out.split( "\\s" , 2 );
            return parts2[0];
        }
        else
            return null;
    }

    /**
     * Walks from the file up through its parents looking for a .git directory; a .git that is a
     * plain file does not count.
     */
    public static boolean isInRepositorySubtree( File file )
    {
        File parent = file;
        while( parent!=null )
        {
            File gitDir = new File( parent , ".git" );
            if( gitDir.exists() && gitDir.isDirectory() )
                return true;
            parent = parent.getParentFile();
        }
        return false;
    }

    /**
     * synchronized makes commands on one instance run one at a time.
     */
    protected synchronized CommandExecutor.Result exec( String[] cmd ) throws Exception
    {
        Map<String, String> envp = new HashMap<>();
        // GIT_TERMINAL_PROMPT=0 stops git from waiting for credentials on a terminal, so a command
        // that needs them fails instead of hanging.
        envp.put( "GIT_TERMINAL_PROMPT" , "0" );
        // The environment map built above is passed here.
        CommandExecutor.Result result = CommandExecutor.exec( cmd , envp , root );
        if( result.getReturnCode()!=0 )
        {
            String cmdStr = StringUtils.arrayToString( cmd, " " );
            throw new Exception( "Failed execution of command '"+cmdStr+"', stderr:\n"+result.getErr() );
        }
        return result;
    }
}
