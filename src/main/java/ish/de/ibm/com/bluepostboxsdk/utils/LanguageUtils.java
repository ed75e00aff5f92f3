/*
 * Resolves the device locale and handles language bundle files. It builds the remote URL for a
 * bundle and stores downloaded bundle text under the app's files directory. Paths and URLs are
 * assembled with StrUtils.getString from BpbConfig values.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;

import java.io.File;
import java.util.Locale;

public class LanguageUtils {

    public static final String TAG = LanguageUtils.class.getSimpleName();

    /**
     * returns the locale for the device
     */
    public static Locale getDeviceLocale() {

        Locale deviceLocale;
        // From API level N the configuration holds a locale list, and its first entry is the
        // primary one; older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BpbConfig.getContext().getResources();
            deviceLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            BpbConfig.getContext().getResources();
            //noinspection deprecation
            deviceLocale = Resources.getSystem().getConfiguration().locale;
        }
        return deviceLocale;
    }

    /**
     * For api key K, language de and country DE, the name is K_2_de_DE; the 2 is a fixed literal
     * segment.
     */
    private static String getLanguageFileName(final String language, final String country) {
        return StrUtils.getString(
                BpbConfig.getApiKey(), "_",
                2, "_",
                language, "_",
                country);
    }

    public static String getLanguageFileUrl(final String language, final String country) {
        String staticUrl = BpbConfig.getStaticResourcesBaseUrl();

        // No separator is inserted between the base URL and the path, so the base URL must end
        // with a slash for the two to join correctly.
        String url = StrUtils.getString(staticUrl,
                "resources/languages/",
                getLanguageFileName(language, country),
                ".xml");
        LoggingUtil.debug(TAG, String.format("Language bundle file static URL:<<%s>>", url));

        return url;
    }

    /**
     * saves the language file content to the disk
     *
     * @param localeString the string representing the localization
     * @param streamData   the file content
     * @return a local url to the language file
     */
    public static String saveLanguageFileContent(final String localeString, final String streamData) {
        Context context = BpbConfig.getContext();
        String parentDirectory = context.getFilesDir().getAbsolutePath();
        String directoryPath = StrUtils.getString(parentDirectory, File.separator, "language");

        String targetUrl = null;

        // Returns null when the language directory cannot be created. A write failure is only
        // logged, so the path is still returned. getBytes uses the platform default charset.
        if (FileUtils.createDirectory(directoryPath)) {
            targetUrl = StrUtils.getString(directoryPath, File.separator, "strings-" + localeString, ".xml");
            FileUtils.writeContentToFile(targetUrl, streamData.getBytes());
        }
        return targetUrl;

    }

}
