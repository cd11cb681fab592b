package com.sysazo.config.s3cli;

import org.apache.commons.cli.CommandLine;

/**
 * S3 connection settings, default bucket and the AES password that object contents are
 * encrypted with.
 */
public class AesAwsS3Configuration {

    private final S3CliConfiguration s3CliConfiguration;
    private final String bucket;
    private final String aesPassword;

    public AesAwsS3Configuration(
        String url,
        String accessKey,
        String secretKey,
        String region,
        String bucket,
        String aesPassword
    ) {
        this.s3CliConfiguration = new S3CliConfiguration(url, accessKey, secretKey, region);
        this.bucket = bucket;
        // Kept as given; AesAwsS3Storage derives a fresh key from it for every object.
        this.aesPassword = aesPassword;
    }

    /**
     * Reads the {@link S3Cli} options and the "bucket" and "aes_password" options.
     */
    public static AesAwsS3Configuration from(CommandLine cl) {
        // getOptionValue gives null for an absent option. So bucket and aes_password stay null
        // unless given, while region falls back to DEFAULT_REGION.
        return new AesAwsS3Configuration(
            cl.getOptionValue("url"),
            cl.getOptionValue("key"),
            cl.getOptionValue("secret"),
            cl.getOptionValue("region", S3Cli.DEFAULT_REGION),
            cl.getOptionValue("bucket"),
            cl.getOptionValue("aes_password")
        );
    }

    public String getUrl() {
        return s3CliConfiguration.getUrl();
    }

    public String getRegion() {
        return s3CliConfiguration.getRegion();
    }

    public String getBucket() {
        return bucket;
    }

    public String getAesPassword() {
        return aesPassword;
    }

    /**
     * Holds url, key, secret and region; the storage builds its client from it.
     */
    public S3CliConfiguration getS3CliConfiguration() {
        return s3CliConfiguration;
    }

    // Every call opens a new client; the caller closes it.
    public AesAwsS3Storage getStorage() {
        return new AesAwsS3Storage(this);
    }
}
