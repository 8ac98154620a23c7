/*
 * Downloads a JSON array of banners when constructed, saves it as banner.txt in the app cache
 * directory, reads it back and turns each element into a Banner. All of this network and file work
 * runs inside the constructor on the calling thread, so construction blocks until it ends.
 * getBanners then returns the list that was filled.
 */
package pl.tallatia.eurofloris.type;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerJson {

    private static final String URL = "https://banners.example/download/mobilna/baner.json";
    private ArrayList<Banner> banners = new ArrayList<>();

    public BannerJson(Context context) {
        try {
            // A system property with the same name as the default host can replace that host
            // prefix of the address.
            URL url = new URL(URL.replace("https://banners.example", System.getProperty("banners.example", "https://banners.example")));
            File fileTemp = new File(context.getCacheDir(), "banner.txt");
            FileUtils.copyURLToFile(url, fileTemp);
            String str = FileUtils.readFileToString(fileTemp);
            initJson(str);
        } catch (MalformedURLException e) {
            // On any failure the stack trace is printed and the list stays empty.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initJson(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            // Each element needs img, type and id keys; the first bad element ends the loop, and
            // the banners already added stay.
            for ( int i = 0; i < jsonArray.length(); i++ ) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String url = jsonObject.getString("img");
                String type = jsonObject.getString("type");
                String id = jsonObject.getString("id");
                Banner banner = new Banner(url, type, id);
                banners.add(banner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }
}
