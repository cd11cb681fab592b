/*
 * Immutable holder of the four S3 connection values; AesAwsS3Storage builds its client from them,
 * using url and region as the endpoint and key and secret as static credentials.
 */
package com.sysazo.config.s3cli;

/**
 * S3 connection settings: endpoint url, access key, secret key and region.
 */
public class S3CliConfiguration {

    private final String url;
    private final String key;
    private final String secret;
    private final String region;

    public S3CliConfiguration(String url, String key, String secret, String region) {
        this.url = url;
        this.key = key;
        this.secret = secret;
        this.region = region;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public String getRegion() {
        return region;
    }
}
