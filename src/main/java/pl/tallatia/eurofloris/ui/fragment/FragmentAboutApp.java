/*
 * An About screen fragment. It registers itself as the host menu activity's current fragment and
 * refreshes the options menu. It shows text read from the about.txt asset, filled in with the app
 * name and version. Tapping the partnership image starts the intent built by MenuUtil. A checkbox
 * mirrors and toggles the application-wide BLIND_DATA flag, but it is laid out as GONE. readAbout
 * and readTxtFile are static, so they can build the same text without an instance.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import pl.tallatia.eurofloris.core.EuroflorisApplication;
import pl.tallatia.eurofloris.ui.activity.ActivityMenu;
import pl.tallatia.eurofloris.ui.util.MenuUtil;
import pl.tallatia.euroflorist.R;

public class FragmentAboutApp extends FragmentBase {

    public FragmentAboutApp() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.ef_fragment_about, container, false);

        ((ActivityMenu) getActivity()).setActualFragment(this);
        getActivity().supportInvalidateOptionsMenu();

        TextView textViewApp = (TextView) root.findViewById(R.id.ef_fragment_about_textview_obout);
        textViewApp.setText(readAbout(getActivity()));

        ImageView imageView = (ImageView) root.findViewById(R.id.ef_fragment_aboutapp_imageview_ps);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentAboutApp.this.startActivity(MenuUtil.getOpenPartnershipIntent(getActivity()));
            }
        });


        final CheckBox checkBox = (CheckBox) root.findViewById(R.id.checkbox_test);

        // The checkbox starts from the current global flag. With visibility GONE it takes no space
        // and cannot be reached unless that line changes.
        checkBox.setChecked(EuroflorisApplication.BLIND_DATA);
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // BLIND_DATA is static, so the change applies to the whole application at once.
                // The notice toast appears only when the flag is switched on.
                EuroflorisApplication.BLIND_DATA = isChecked;

                if (isChecked) {
                    String message = "* \u0142\u0105czy si\u0119 z serwerem northwind\n" +
                            "* testowe zamowienia";
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        });


        return root;
    }

    /**
     * Read about file from "assets" directory and returns it as a character sequence with arguments filled in
     */
    public static CharSequence readAbout(Context context) {

        // The version reads as versionName + " build " + versionCode, for example "1.4 build 14".
        // It stays empty if the package lookup fails.
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName + " build " + pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The app name comes from the R class of the pl.tallatia.soap.tasks package, not this
        // app's own R.
        String appName = context.getResources().getString(pl.tallatia.soap.tasks.R.string.app_name);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        CharSequence about = "";
        try {
            String aboutText = readTxtFile(context, "about.txt", "UTF-8");

            // The asset's format specifiers are filled in order with the app name, the version and
            // the app name again. An IOException from reading leaves about as an empty string.
            about = String.format(aboutText, appName, version, appName);
            // Applies the HideReturnsTransformationMethod transformation so that carriage-return
            // characters in the text are hidden when shown.
            about = HideReturnsTransformationMethod.getInstance().getTransformation(about, null);
        } catch (IOException ioex) {
        }
        return about;
    }

    /**
     * A null context throws a NullPointerException and an empty or null path throws an
     * IllegalArgumentException. The asset is opened in streaming mode and read fully with the
     * given charset. A missing asset or a read error reaches the caller as an IOException, while
     * the finally block still closes the stream quietly.
     */
    public static String readTxtFile(Context context, String filePath, String charsetName) throws IOException {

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
            return IOUtils.toString(inputStream, charsetName);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }


}
