/*
 * Holds the S3 storage fields of a connector configuration, including its keys and bucket, as a
 * serializable bean. Equality, hash code and the string from getValuesForHash read the same six
 * fields in the same order, and Hashable.getHash passes that string to Hash to build the
 * fingerprint, so any change to a key or the bucket changes the fingerprint.
 */
package com.sysazo.config.api.cloud.config;

import com.sysazo.config.api.dto.Hashable;

import java.io.Serializable;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * S3 storage part of a connector configuration.
 */
public class S3StorageConfigDTO implements Serializable, Hashable {

    private String url;
    private String accessKey;
    private String secretKey;
    private String region;
    private String aesSecret;
    private String s3Bucket;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAesSecret() {
        return aesSecret;
    }

    public void setAesSecret(String aesSecret) {
        this.aesSecret = aesSecret;
    }

    public String getS3Bucket() {
        return s3Bucket;
    }

    public void setS3Bucket(String s3Bucket) {
        this.s3Bucket = s3Bucket;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance is never equal to this one; a null
        // argument returns false here before any field is read.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        S3StorageConfigDTO that = (S3StorageConfigDTO) o;
        return Objects.equals(url, that.url)
            && Objects.equals(accessKey, that.accessKey)
            && Objects.equals(secretKey, that.secretKey)
            && Objects.equals(region, that.region)
            && Objects.equals(aesSecret, that.aesSecret)
            && Objects.equals(s3Bucket, that.s3Bucket);
    }

    @Override
    public int hashCode() {
        // Built from the same six fields as equals, so equal instances always share a hash code.
        return Objects.hash(url, accessKey, secretKey, region, aesSecret, s3Bucket);
    }

    @Override
    public String getValuesForHash() {
        StringJoiner sb = new StringJoiner(";");
        // A null field is joined as the text "null": with only s3Bucket set to "b", the result is
        // "null;null;null;null;null;b".
        sb.add(url).add(accessKey).add(secretKey).add(region).add(aesSecret).add(s3Bucket);
        return sb.toString();
    }
}
