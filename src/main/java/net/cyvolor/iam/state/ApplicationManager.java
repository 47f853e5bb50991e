/*
 * A process-wide singleton created by init; getInstance returns null until then. It keeps one
 * TabManager for the life of the process. It also holds a static single-thread executor shared by
 * all callers, so background jobs run one at a time in the order they were submitted. The version
 * getters read the package manager and the default preferences on each call.
 */
package net.cyvolor.iam.state;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application-wide state: versions, the browser's tabs and the shared background executor.
 */
public class ApplicationManager {

  /**
   * One thread means tasks run strictly in turn. Waiting on an empty task submitted last therefore
   * proves that every earlier task has finished.
   */
  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
  private static ApplicationManager instance;

  private final Context context;
  private final TabManager tabManager = new TabManager();

  private ApplicationManager(final Context context) {
    this.context = context;
  }

  public static void init(final Context context) {
    // Keeps the application context, not an activity, in static state.
    instance = new ApplicationManager(context.getApplicationContext());
  }

  public static ApplicationManager getInstance() {
    return instance;
  }

  public String getApplicationVersion() {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // Callers get null when the package can't be found.
      return null;
    }
  }

  /**
   * The version the extension stored under "extension_version"; null while none is stored.
   */
  public String getExtensionVersion() {
    // Read on every call, so a value stored later shows up on the next call.
    return PreferenceManager.getDefaultSharedPreferences(context).getString("extension_version", null);
  }

  public TabManager getTabManager() {
    return tabManager;
  }

  public ExecutorService getExecutor() {
    return EXECUTOR;
  }
}
