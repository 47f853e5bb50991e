/*
 * A Cupboard entity: the field names are the columns of the BookmarkItem table, and _id is the row
 * key that put uses to choose between insert and replace.
 */
package net.cyvolor.iam.database.models;

import java.io.Serializable;

/**
 * A bookmark row. Serializable, as it travels in Intents and Bundles.
 */
public class BookmarkItem implements Serializable {

  /**
   * Boxed so that an unsaved item can have no id; getId unboxes it and throws NullPointerException
   * while it is null.
   */
  private Long _id;
  private String title;
  private String url;
  private String favIconUrl;
  private long date;

  public long getId() {
    return _id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public String getFavIconUrl() {
    return favIconUrl;
  }
}
