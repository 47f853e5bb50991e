/*
 * An immutable holder for a download: the file name, the payload, and whether the payload is
 * base64.
 */
package net.cyvolor.iam.extension.emulation.bridge.command.download;

/**
 * An extension's request to save data as a file in Downloads; the data is plain text or base64.
 */
public class DownloadRequest {

  private final String fileName;
  private final String data;
  /**
   * Boxed, so it can be null; using a null in a boolean test throws NullPointerException when it
   * is unboxed.
   */
  private final Boolean base64;

  public DownloadRequest(final String fileName, final String data, final Boolean base64) {
    this.fileName = fileName;
    this.data = data;
    this.base64 = base64;
  }

  public String getFileName() {
    return fileName;
  }

  public String getData() {
    return data;
  }

  public Boolean isBase64() {
    return base64;
  }
}
