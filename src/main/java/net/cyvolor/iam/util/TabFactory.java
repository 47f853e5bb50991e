/*
 * Makes a Tab from a URL through the Tab constructor.
 */
package net.cyvolor.iam.util;

import net.cyvolor.iam.state.Tab;

public final class TabFactory {

  private TabFactory() {}

  public static Tab fromUrl(final String url) {
    return new Tab(url);
  }
}
