package com.custom.keyboard;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: sets up the ImageLoader that the native ad views load their pictures
 * with.
 */
public class UIApplication extends Application {

    /** Longest native ad title that its one-line row shows whole. */
    private static final int MAX_TITLE_LENGTH = 25;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any ad view asks ImageLoader for a picture.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * A native ad's name as its one-line title row shows it: a longer name is cut and ended with
     * "...".
     */
    public static String formatTitleText(String title) {
        // A null title is returned as null. A 30-character title becomes its first 25 characters
        // plus "...", 28 characters in all. A title of exactly 25 characters is unchanged.
        if (title != null && title.length() > MAX_TITLE_LENGTH) {
            return title.substring(0, MAX_TITLE_LENGTH) + "...";
        }
        return title;
    }
}
