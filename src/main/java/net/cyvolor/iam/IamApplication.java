/*
 * Builds the process-wide singletons before any activity runs. ApplicationManager.getInstance and
 * DatabaseManager's getters have nothing to work with until these calls have been made.
 */
package net.cyvolor.iam;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.cyvolor.iam.database.DatabaseManager;
import net.cyvolor.iam.state.ApplicationManager;

/**
 * Sets up the application state, the database and the image loader when the process starts.
 */
public class IamApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    ApplicationManager.init(this);
    DatabaseManager.init(this);
    // ImageLoader needs a configuration set once before any image can be shown through its
    // instance.
    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
  }
}
