/*
 * Brings a release's jars into a jar cache and verifies them. download fetches from the hub proxy
 * every jar the cache lacks, reporting progress to an optional handler that can cancel between
 * jars, attaches each file to its JarRecord, and runs ReleaseVerifier over the whole list only
 * after that succeeds. The downloader also serves as the progress callback for each single jar
 * transfer.
 */
package com.sysazo.config.core.release;

import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.hub.MultipleDownloaderHandler;
import com.sysazo.config.api.hub.ReleaseHubServerProxy;
import com.sysazo.config.api.release.ReleaseVerificationException;
import com.sysazo.config.api.release.ReleaseVerifier;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.List;

import org.xml.sax.SAXException;

public class ReleaseDownloader implements ServiceCallMethodHandler
    {
    private List<JarRecord> jars;
    private TransferableFileStorage jarCache;
    private ReleaseHubServerProxy proxy;
    private MultipleDownloaderHandler handler;
    /**
     * Set when the handler declines a jar; later jars are then skipped and the download reports
     * failure.
     */
    private boolean stopped;

    public ReleaseDownloader(MultipleDownloaderHandler handler, List<JarRecord> jars, TransferableFileStorage jarCache, ReleaseHubServerProxy proxy)
        {
        this.jars = jars;
        this.jarCache = jarCache;
        this.proxy = proxy;
        this.handler = handler;
        }


    public boolean download() throws ReleaseVerificationException, SAXException, IOException, CertificateException
        {
        boolean res = doDownload();
        if (!res)
            return false;

        // Reached only when no jar was cancelled, failed or interrupted, so each record has its
        // file attached.
        ReleaseVerifier.verify(jars);

        return true;
        }

    private boolean doDownload()
        {
        try
            {
            // The size of the cache's filtered list is the denominator for the overall percent.
            int numberOfAll = jarCache.filter(jars).size();
            int counter = 0;
            for (int i = 0; i < jars.size(); i++)
                {
                if (!stopped)
                    {
                    JarRecord jarRecord = jars.get(i);
                    File file = jarCache.get(jarRecord);

                    if (file == null)
                        {
                        // The percent counts jars finished before this one: with 4 to fetch, the
                        // first reports 0, the second ceil(25.0) = 25, the fourth 75.
                        int percent = (int)Math.ceil((double)counter / (double)numberOfAll * 100d);
                        counter++;
                        // With no handler every missing jar is fetched; a handler returning false
                        // stops the loop, and this object is passed as the progress callback for
                        // the transfer.
                        if (handler == null || handler.processAll(percent, "Downloading release", "Downloading " + jarRecord.getName()))
                            file = jarCache.put(jarRecord, proxy.getJar(jarRecord), this);
                        else
                            stopped = true;
                        }

                    // Files already in the cache and freshly stored ones alike are attached to
                    // their record.
                    jarRecord.setJarFile(file, false);

                    // Thread.interrupted also clears the interrupt flag; this exit returns false
                    // without calling the handler.
                    if (Thread.interrupted())
                        return false;
                    }
                }
            }
        catch (Exception e)
            {
            // On any exception the handler gets the error and then the finish call.
            if (handler != null)
                {
                handler.processError(e);
                handler.processFinish();
                }
            return false;
            }

        if (handler != null)
            handler.processFinish();

        return !stopped;
        }

    public boolean callingMethodInProgress(int percent, String message)
        {
        // Per-item progress goes to processItem and its answer is handed back; with no handler the
        // transfer is told to continue.
        if (handler != null)
            return handler.processItem(percent);
        else
            return true;
        }
    }
