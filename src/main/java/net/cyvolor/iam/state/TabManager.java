/*
 * Holds only the current tab, with no list of tabs, so opening a tab replaces the previous one.
 */
package net.cyvolor.iam.state;

/**
 * The browser's current tab. It starts as a blank tab, so there is always a current tab.
 */
public class TabManager {

  private Tab currentTab;

  public TabManager() {
    openTab(new Tab("about:blank"));
  }

  public Tab getCurrentTab() {
    return currentTab;
  }

  /**
   * Opens the tab and makes it the current one.
   */
  public void openTab(final Tab tab) {
    currentTab = tab;
  }
}
