package com.sysazo.config.api;

import java.io.Serializable;

/**
 * State of one deployment on a release node as reported to its clients.
 */
public class ReleaseNodeDeploymentInfo implements Serializable {

    /**
     * Serializable so that it can be sent to clients, so every field, state included, must stay
     * serializable.
     */
    private String id;
    private String name;
    private String releaseName;
    private EngineProcessState state;
    /**
     * The pid is kept as text.
     */
    private String pid;
    private boolean ok;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReleaseName() {
        return releaseName;
    }

    public void setReleaseName(String releaseName) {
        this.releaseName = releaseName;
    }

    public EngineProcessState getState() {
        return state;
    }

    public void setState(EngineProcessState state) {
        this.state = state;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * ok has a setter but no getter here.
     */
    public void setOk(boolean ok) {
        this.ok = ok;
    }
}
