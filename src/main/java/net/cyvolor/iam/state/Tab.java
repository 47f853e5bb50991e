/*
 * An immutable tab whose URL is fixed when it is built.
 */
package net.cyvolor.iam.state;

/**
 * One browser tab and the address it shows.
 */
public class Tab {

  private final String url;

  public Tab(final String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
