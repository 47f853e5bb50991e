/*
 * A Cupboard entity for the HistoryItem table with getters only, so its values come from rows
 * through Cupboard's field mapping.
 */
package net.cyvolor.iam.database.models;

/**
 * A visited page.
 */
public class HistoryItem {

  private Long _id;
  private String name;
  private String url;
  private String favIconUrl;
  private long date;

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  public String getFavIconUrl() {
    return favIconUrl;
  }

  public long getDate() {
    return date;
  }
}
