package net.cyvolor.iam.state;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's open tabs. It starts with one blank tab, so there is always a current tab.
 */
public class TabManager {

  private final List<Tab> tabs = new ArrayList<>();
  private Tab currentTab;

  public TabManager() {
    openTab(new Tab("about:blank"));
  }

  public Tab getCurrentTab() {
    return currentTab;
  }

  /**
   * Adds the tab and makes it the current one.
   */
  public void openTab(final Tab tab) {
    tabs.add(tab);
    currentTab = tab;
  }
}
