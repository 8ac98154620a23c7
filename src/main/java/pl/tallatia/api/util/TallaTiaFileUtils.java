/*
 * Builds the app's about text by reading a template from the assets and filling it with the app
 * name and version. Assets are read as whole strings through commons-io.
 */
package pl.tallatia.api.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import pl.tallatia.api.R;

/**
 * Simple utilities to get important info about application from host apk
 */
public class TallaTiaFileUtils {

    /**
     * Method to get information about tallatia app from apk files.
     *
     * @param context application context
     * @return CharSequence with information about tallatia wallet app
     */
    public static CharSequence readAbout(final Context context) {
        String version;
        String appName;
        CharSequence aboutText;

        try {
            PackageInfo pi;
            // Flags 0 ask only for basic package info; a missing package leaves the version empty
            // instead of failing.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, versionName 1.2 and versionCode 15 give "1.2 build 15".
            version = pi.versionName + " build " + pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }

        appName = context.getResources().getString(R.string.app_name);

        try {
            // The template needs format placeholders in the order name, version, name; a bad
            // format specifier throws an unchecked formatting exception, which is not caught here.
            String txtFile = String.format(TallaTiaFileUtils.readTxtFile(context, "about.txt", "UTF-8"),
                    appName, version, appName);
            // Hides carriage return characters, so a template saved with CRLF line endings shows
            // no stray symbols.
            aboutText = HideReturnsTransformationMethod.getInstance().getTransformation(txtFile, null);
        } catch (IOException e1) {
            // A missing or unreadable about.txt gives an empty about text.
            aboutText = "";
        }

        return aboutText;
    }

    public static String readTxtFile(final Context context, final String filePath, final String charset) throws IOException {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("File path cannot be empty");
        }
        final AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filePath, AssetManager.ACCESS_STREAMING);
            return IOUtils.toString(inputStream, charset);
        } finally {
            // Runs whether or not reading threw, and closeQuietly also accepts the null stream
            // left when open fails.
            IOUtils.closeQuietly(inputStream);
        }
    }
}
