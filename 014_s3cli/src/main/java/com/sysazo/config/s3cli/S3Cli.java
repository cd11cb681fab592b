/*
 * Builds the commons-cli options for the S3 connection: url, key and secret are required, region
 * is optional, and each takes one argument. AesAwsS3Configuration.from reads them by their long
 * names.
 */
package com.sysazo.config.s3cli;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Command line options of the S3 connection, read by {@link AesAwsS3Configuration#from}.
 */
public class S3Cli {

    /**
     * Used both in the help text of the region option and as the value taken when region is not
     * given.
     */
    public static final String DEFAULT_REGION = "us-east-1";

    // A new set is returned on every call, so callers can add their own options to it.
    public static Options getOptions() {
        Options options = new Options();

        // Parsing with these options fails on a missing required option before any configuration
        // is built.
        options.addOption(Option
            .builder("u")
            .longOpt("url")
            .hasArg(true)
            .numberOfArgs(1)
            .argName("url")
            .desc("S3 endpoint url")
            .required(true)
            .build()
        );

        options.addOption(Option
            .builder("k")
            .longOpt("key")
            .hasArg(true)
            .numberOfArgs(1)
            .argName("key")
            .desc("S3 access key")
            .required(true)
            .build()
        );

        options.addOption(Option
            .builder("s")
            .longOpt("secret")
            .hasArg(true)
            .numberOfArgs(1)
            .argName("secret")
            .desc("S3 secret key")
            .required(true)
            .build()
        );

        // A missing region falls back to DEFAULT_REGION in AesAwsS3Configuration.from.
        options.addOption(Option
            .builder("r")
            .longOpt("region")
            .hasArg(true)
            .numberOfArgs(1)
            .argName("region")
            .desc("S3 region (default " + DEFAULT_REGION + ")")
            .required(false)
            .build()
        );

        return options;
    }
}
