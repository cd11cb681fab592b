package com.sysazo.config.api.hub;

/**
 * Class defines information about file transferable in cache behavior. Cache name should be unique for example:
 * %filename%-%file-hash%
 */
public interface TransferableFileInfo {

  /**
   * Returns hash in hex String.
   * @return hash.
   */
  String getHash();

  /**
   * In bytes.
   * @return size.
   */
  long getSize();

  /**
   * Returns a key that should be unique per file content, such as name plus hash.
   */
  String toCacheName();
}
