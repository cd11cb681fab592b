/*
 * Serializable bean holding one pod's name, engine start progress, error text, console output and
 * phase, with no logic beyond its accessors.
 */
package com.sysazo.config.api.cloud;

import com.sysazo.config.api.EngineStartProgress;

import java.io.Serializable;

public class PodStatus implements Serializable {
    private String podName;
    private EngineStartProgress progress;
    private String error;
    private String console;
    private String phase;

    public String getPodName() {
        return podName;
    }

    public void setPodName(String podName) {
        this.podName = podName;
    }

    public EngineStartProgress getProgress() {
        return progress;
    }

    public void setProgress(EngineStartProgress progress) {
        this.progress = progress;
    }

    /**
     * Renders "podName - progress"; progress must be set, since its toString is called.
     */
    public String toString() {
        return podName + " - " + progress.toString();
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getConsole() {
        return console;
    }

    public void setConsole(String console) {
        this.console = console;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }
}
