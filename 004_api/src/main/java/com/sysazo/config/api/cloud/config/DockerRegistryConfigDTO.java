package com.sysazo.config.api.cloud.config;

import com.sysazo.config.api.dto.Hashable;

import java.io.Serializable;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Docker registry part of a connector configuration.
 */
public class DockerRegistryConfigDTO implements Serializable, Hashable {

    private String url;
    private String user;
    private String password;
    private String hardCodedRelease;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHardCodedRelease() {
        return hardCodedRelease;
    }

    public void setHardCodedRelease(String hardCodedRelease) {
        this.hardCodedRelease = hardCodedRelease;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DockerRegistryConfigDTO that = (DockerRegistryConfigDTO) o;
        // equals, hashCode and getValuesForHash use the same four fields. A new field must go into
        // all three.
        return Objects.equals(url, that.url)
            && Objects.equals(user, that.user)
            && Objects.equals(password, that.password)
            && Objects.equals(hardCodedRelease, that.hardCodedRelease);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, user, password, hardCodedRelease);
    }

    @Override
    public String getValuesForHash() {
        StringJoiner sb = new StringJoiner(";");
        // A null field is written as "null", and values are not escaped. So a ";" inside a value
        // cannot be told apart from the separator.
        sb.add(url).add(user).add(password).add(hardCodedRelease);
        return sb.toString();
    }
}
