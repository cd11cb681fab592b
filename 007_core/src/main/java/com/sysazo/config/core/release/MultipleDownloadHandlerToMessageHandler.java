/*
 * Adapts download progress callbacks to a MessageHandler: overall progress text and errors become
 * messages, per-item progress is ignored, and no callback ever asks to stop.
 */
package com.sysazo.config.core.release;

import com.sysazo.config.api.MessageHandler;
import com.sysazo.config.api.hub.MultipleDownloaderHandler;
import com.sysazo.config.utils.StreamUtils;

public class MultipleDownloadHandlerToMessageHandler implements MultipleDownloaderHandler
    {

    private MessageHandler handler;

    public MultipleDownloadHandlerToMessageHandler(MessageHandler handler)
        {
        this.handler = handler;
        }

    public boolean processAll(int percent, String text1, String text2)
        {
        // The two texts are joined with a space and sent with a null type; the percent is dropped.
        handler.message(text1 + " " + text2, null);

        return true;
        }

    public boolean processItem(int percent)
        {
        return true;
        }

    public void processError(Exception error)
        {
        // Errors are sent as full stack trace text with the type "error".
        handler.message(StreamUtils.getExceptionStack(error), "error");
        }

    public boolean callingMethodInProgress(int percent, String message)
        {
        return true;
        }

    public void processFinish()
        {
        }
    }
