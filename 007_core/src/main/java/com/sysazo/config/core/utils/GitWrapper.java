/*
 * Wraps an optional Git so callers need neither null checks nor exception handling. With a null
 * Git every method does nothing or returns null. When a command fails, the exception is logged at
 * WARNING and swallowed, so a null return can mean no git, a failure or empty output.
 */
package com.sysazo.config.core.utils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GitWrapper
{
    private static final Logger log = Logger.getLogger(GitWrapper.class.getName());

    /**
     * May be null, meaning git is not used.
     */
    private final Git git;

    public GitWrapper( Git git )
    {
        this.git = git;
    }
    
    public void add( File file )
    {
        if( git!=null )
        {
            try
            {
                git.add( file );
            }
            catch( Exception e )
            {
                log.log( Level.WARNING , "'git add' error:", e );
            }
        }
    }
    
    public void remove( File file )
    {
        if( git!=null )
        {
            try
            {
                git.remove( file );
            }
            catch( Exception e )
            {
                log.log( Level.WARNING , "'git remove' error:", e );
            }
        }
    }
    
    public String fetch()
    {
        if( git!=null )
        {
            try
            {
                // Returns fetch's standard output, or null when it printed nothing.
                return git.fetch();
            }
            catch( Exception e )
            {
                log.log( Level.WARNING , "'git fetch' error:", e );
                return null;
            }
        }
        else
            return null;
    }
    
    public String revParseCurrent()
    {
        if( git!=null )
        {
            try
            {
                // Returns the full sha1 of the current commit, not the branch name.
                return git.revParseCurrent();
            }
            catch( Exception e )
            {
                log.log( Level.WARNING , "'git rev-parse @{0}' error:", e );
                return null;
            }
        }
        else
            return null;
    }
    
    public String revParseUpstream()
    {
        if( git!=null )
        {
            try
            {
                // Returns the full sha1 of the upstream ref as recorded locally, so it reflects
                // the last fetch rather than the remote's current state.
                return git.revParseUpstream();
            }
            catch( Exception e )
            {
                log.log( Level.WARNING , "'git rev-parse @{u}' error:", e );
                return null;
            }
        }
        else
            return null;
    }
}
