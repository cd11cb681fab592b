/*
 * A console download handler: overall progress text is printed to standard output, errors and
 * per-item progress are ignored, and it never asks to stop a download.
 */
package com.sysazo.config.core.release;

import com.sysazo.config.api.hub.MultipleDownloaderHandler;

public class SimpleMultipleDownloaderHandler implements MultipleDownloaderHandler
    {
    public boolean processAll(int percent, String text1, String text2)
        {
        // Joins the two texts with a space; the percent is not shown.
        System.out.println(text1 + " " + text2);
        return true;
        }

    public boolean processItem(int percent)
        {
        return true;
        }

    public void processError(Exception error)
        {
        }

    public boolean callingMethodInProgress(int percent, String message)
        {
        return true;
        }

    public void processFinish()
        {
        }
    }
