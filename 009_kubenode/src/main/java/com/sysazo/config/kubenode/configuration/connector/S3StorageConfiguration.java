/*
 * Extends the AES-enabled S3 configuration with a bucket name and an XML form. Both constructors
 * pass url, access key, secret key, region, a null fifth argument and the AES secret to the
 * superclass, then set the bucket. toXml reads these back through superclass getters, taking the
 * key pair from getS3CliConfiguration. It writes them under the same attribute names the Node
 * constructor reads, so the XML round-trips.
 */
package com.sysazo.config.kubenode.configuration.connector;

import com.sysazo.config.api.cloud.config.S3StorageConfigDTO;
import com.sysazo.config.s3cli.AesAwsS3Configuration;
import com.sysazo.config.s3cli.S3CliConfiguration;
import com.sysazo.config.utils.DOMUtils;

import org.w3c.dom.Node;

public class S3StorageConfiguration extends AesAwsS3Configuration implements ConnectorConfiguration {
    private String s3Bucket;

    public S3StorageConfiguration(Node node) {
        super(
            DOMUtils.getParameter(node, "url"),
            DOMUtils.getParameter(node, "accessKey"),
            DOMUtils.getParameter(node, "secretKey"),
            DOMUtils.getParameter(node, "region"),
            null,
            DOMUtils.getParameter(node, "aesSecret")
        );
        this.s3Bucket = DOMUtils.getParameter(node, "s3Bucket");
    }

    /**
     * Mirrors the Node constructor field for field, reading from the DTO without a null check. It
     * is protected so KubeNodeConnectorConfiguration, in the same package, can call it.
     */
    protected S3StorageConfiguration(S3StorageConfigDTO s3storage) {
        super(
                s3storage.getUrl(),
                s3storage.getAccessKey(),
                s3storage.getSecretKey(),
                s3storage.getRegion(),
                null,
                s3storage.getAesSecret()
        );
        this.s3Bucket = s3storage.getS3Bucket();
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();

        sb.append("    <s3storage \n");

        sb.append("            url=\"").append(DOMUtils.stringToEntity(this.getUrl())).append("\"\n");
        // The key pair is read from the superclass's CLI configuration object, not from fields of
        // this class.
        S3CliConfiguration cliConfig = this.getS3CliConfiguration();
        sb.append("            accessKey=\"").append(DOMUtils.stringToEntity(cliConfig.getKey())).append("\"\n");
        sb.append("            secretKey=\"").append(DOMUtils.stringToEntity(cliConfig.getSecret())).append("\"\n");
        sb.append("            region=\"").append(DOMUtils.stringToEntity(this.getRegion())).append("\"\n");
        sb.append("            aesSecret=\"").append(DOMUtils.stringToEntity(this.getAesPassword())).append("\"\n");
        sb.append("            s3Bucket=\"").append(DOMUtils.stringToEntity(s3Bucket)).append("\"\n");

        sb.append("    />");

        return sb.toString();
    }

    public String getS3Bucket() {
        return s3Bucket;
    }

    public void setS3Bucket(String s3Bucket) {
        this.s3Bucket = s3Bucket;
    }
}
