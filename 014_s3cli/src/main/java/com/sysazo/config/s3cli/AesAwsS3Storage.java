/*
 * Each upload encrypts the bytes in memory and sends them as one object, and each download reads
 * the whole object into memory before decrypting it. The client is built once in the constructor
 * from the S3 part of the configuration and is released by close, so every instance must be closed
 * by its owner. The overloads that take no bucket use the configured default bucket.
 */
package com.sysazo.config.s3cli;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

/**
 * Objects in S3 whose contents are AES encrypted with the configured password.
 * <p>
 * Stored layout: 16 bytes salt, 12 bytes IV, then AES-256/GCM cipher text with its 128-bit tag.
 * The key is PBKDF2WithHmacSHA256(password, salt, 65536 iterations, 256 bits).
 */
public class AesAwsS3Storage implements ObjectStorage {

    /**
     * encrypt and decrypt both rely on these values, so changing any of them makes objects that
     * were already stored unreadable.
     */
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int KEY_ITERATIONS = 65536;
    private static final int KEY_BITS = 256;

    /**
     * Salt and IV are drawn fresh for every upload, so the same data uploaded twice is stored as
     * different bytes.
     */
    private static final SecureRandom random = new SecureRandom();

    private final AesAwsS3Configuration configuration;
    private final AmazonS3 client;

    public AesAwsS3Storage(AesAwsS3Configuration configuration) {
        this.configuration = configuration;

        S3CliConfiguration cli = configuration.getS3CliConfiguration();
        this.client = AmazonS3ClientBuilder
            .standard()
            .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(cli.getUrl(), cli.getRegion()))
            .withPathStyleAccessEnabled(true)
            // Plain payloads: some S3-compatible servers store aws-chunked bodies with their chunk signatures.
            .withChunkedEncodingDisabled(true)
            .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(cli.getKey(), cli.getSecret())))
            .build();
    }

    public AesAwsS3Configuration getConfiguration() {
        return configuration;
    }

    // default bucket ---------------------------------------------------------

    public boolean objectExist(String key) {
        return objectExist(configuration.getBucket(), key);
    }

    public void uploadObject(String key, byte[] data) throws GeneralSecurityException {
        uploadObject(configuration.getBucket(), key, data);
    }

    // any bucket -------------------------------------------------------------

    public boolean objectExist(String bucket, String key) {
        return client.doesObjectExist(bucket, key);
    }

    @Override
    public void uploadObject(String bucket, String key, byte[] data) throws GeneralSecurityException {
        byte[] encrypted = encrypt(data);

        ObjectMetadata metadata = new ObjectMetadata();
        // The stored size is the plain size plus 28 bytes of salt and IV and 16 bytes of tag; e.g.
        // 100 bytes of data become 144.
        metadata.setContentLength(encrypted.length);
        metadata.setContentType("application/octet-stream");

        client.putObject(bucket, key, new ByteArrayInputStream(encrypted), metadata);
    }

    @Override
    public byte[] downloadObject(String bucket, String key) throws Exception {
        byte[] encrypted;
        // The object and its content stream are both closed before decryption starts, whatever
        // decrypt then does.
        try (S3Object object = client.getObject(bucket, key); InputStream in = object.getObjectContent()) {
            encrypted = in.readAllBytes();
        }
        // A wrong password or altered bytes fail the tag check with a GeneralSecurityException
        // rather than returning garbled data.
        return decrypt(encrypted);
    }

    @Override
    public void close() {
        client.shutdown();
    }

    // aes --------------------------------------------------------------------

    private byte[] encrypt(byte[] data) throws GeneralSecurityException {
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(salt), new GCMParameterSpec(TAG_BITS, iv));
        byte[] cipherText = cipher.doFinal(data);

        return ByteBuffer.allocate(SALT_LENGTH + IV_LENGTH + cipherText.length)
            .put(salt)
            .put(iv)
            .put(cipherText)
            .array();
    }

    private byte[] decrypt(byte[] stored) throws GeneralSecurityException {
        ByteBuffer buffer = ByteBuffer.wrap(stored);
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        // A stored array shorter than 28 bytes makes these gets throw BufferUnderflowException,
        // which is unchecked and not a GeneralSecurityException.
        buffer.get(salt);
        buffer.get(iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(salt), new GCMParameterSpec(TAG_BITS, iv));
        // Only the bytes after salt and IV are decrypted; e.g. a 144-byte object gives 116 bytes
        // of cipher text and tag, and so 100 bytes of data.
        return cipher.doFinal(stored, SALT_LENGTH + IV_LENGTH, stored.length - SALT_LENGTH - IV_LENGTH);
    }

    private SecretKeySpec key(byte[] salt) throws GeneralSecurityException {
        // The key is derived again on every upload and download from the password and that
        // object's salt; a null password throws NullPointerException here.
        KeySpec spec = new PBEKeySpec(configuration.getAesPassword().toCharArray(), salt, KEY_ITERATIONS, KEY_BITS);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
