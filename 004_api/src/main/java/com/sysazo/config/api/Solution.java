/*
 * Serializable data holder for one deployed solution: its deployments, YAML text, release name,
 * container image location, jars, identifier, who deployed it, the image pull secret name and the
 * required secrets. Each field has a plain getter and setter that store and return the given
 * reference with no checks, so the caller and this object share the same list and set instances.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.hub.ContainerImageURL;
import com.sysazo.config.api.hub.JarRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Solution implements Serializable  {
    
    /**
     * Starts as an empty list, while jars and requiredSecrets stay null until they are set.
     */
    private List<Deployment> deployments = new ArrayList<>();
    private String yaml;
    private String releaseName;
    private ContainerImageURL containerImageURL;
    private String name;
    private List<JarRecord> jars;
    private String uuid;
    /**
     * Three separate deployer fields; nothing here requires exactly one of them to be set.
     */
    private String deployedByApp;
    private String deployedByHubUser;
    private String deployedBySystemUser;
    private String imagePullSecretName;
    /**
     * Null until set. Being a Set, it holds each secret name at most once.
     */
    private Set<String> requiredSecrets;

    public List<Deployment> getDeployments() {
        return deployments;
    }

    public void setDeployments(List<Deployment> deployments) {
        this.deployments = deployments;
    }

    public String getYaml() {
        return yaml;
    }

    public void setYaml(String yaml) {
        this.yaml = yaml;
    }

    public String getReleaseName() {
        return releaseName;
    }

    public void setReleaseName(String releaseName) {
        this.releaseName = releaseName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JarRecord> getJars() {
        return jars;
    }

    public void setJars(List<JarRecord> jars) {
        this.jars = jars;
    }

    public ContainerImageURL getContainerImageURL() {
        return containerImageURL;
    }

    public void setContainerImageURL(ContainerImageURL containerImageURL) {
        this.containerImageURL = containerImageURL;
    }

    /**
     * The accessors are named getUUID and setUUID rather than getUuid and setUuid, so bean
     * introspection sees the property as UUID, not uuid.
     */
    public String getUUID() {
        return uuid;
    }
    
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getDeployedByApp() {
        return deployedByApp;
    }


    public void setDeployedByApp(String deployedByApp) {
        this.deployedByApp = deployedByApp;
    }


    public String getDeployedByHubUser() {
        return deployedByHubUser;
    }


    public void setDeployedByHubUser(String deployedByHubUser) {
        this.deployedByHubUser = deployedByHubUser;
    }


    public String getDeployedBySystemUser() {
        return deployedBySystemUser;
    }


    public void setDeployedBySystemUser(String deployedBySystemUser) {
        this.deployedBySystemUser = deployedBySystemUser;
    }

    public String getImagePullSecretName() {
        return imagePullSecretName;
    }

    public void setImagePullSecretName(String imagePullSecretName) {
        this.imagePullSecretName = imagePullSecretName;
    }

    public Set<String> getRequiredSecrets() {
        return requiredSecrets;
    }

    public void setRequiredSecrets(Set<String> requiredSecrets) {
        this.requiredSecrets = requiredSecrets;
    }
    
    

}
