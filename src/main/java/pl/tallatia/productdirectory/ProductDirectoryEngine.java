/*
 * Downloads a JSON product list over HTTP and turns each entry of its "results" array into a
 * Product. Test credentials are added only in the test environment. Every parse or network
 * exception makes the method return null instead of a list. The client's connection manager is
 * shut down in a finally block after each call.
 */
package pl.tallatia.productdirectory;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.tallatia.util.io.http.HttpEngine;

public class ProductDirectoryEngine {

    private static final String TAG = ProductDirectoryEngine.class.getSimpleName();

    private final String mUrl, mUserAgent;
    private final boolean mTestEnv;

    public ProductDirectoryEngine(String url, String userAgent, boolean testEnv) {
        mUrl = url;
        mUserAgent = userAgent;
        mTestEnv = testEnv;
    }

    public ArrayList<Product> downloadPhoneCharge() {
        HttpGet httpGet = HttpEngine.createHttpGet(mUrl, mUserAgent);
        if (mTestEnv) {
            HttpEngine.addTestEnvCredentials(httpGet);
        }

        HttpClient httpClient = HttpEngine.createHttpClient();

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);

            try {
                HttpEntity httpEntity = httpResponse.getEntity();
                String response = null;
                if (httpEntity != null) {
                    response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                }
                JSONObject jso = new JSONObject(response);

                JSONArray jsaResults = jso.getJSONArray("results");
                // Sized up front to the number of JSON entries, since each entry adds exactly one
                // product.
                ArrayList<Product> results = new ArrayList<Product>(jsaResults.length());
                for (int i = 0; i < jsaResults.length(); i++) {
                    JSONObject jsoResult = jsaResults.getJSONObject(i);

                    Product product = new Product();
                    product.setName(jsoResult.getString("name"));
                    product.setPrice(jsoResult.getInt("price"));
                    // Parses the payment string at once, so a malformed range such as "a-b" throws
                    // here and the whole download returns null.
                    product.setTypeOfPayment(jsoResult.getString("typeOfPayment"));
                    product.setDescription(jsoResult.getString("description"));
                    product.setType(Product.Type.get(jsoResult.getString("type")));
                    product.setItemId(jsoResult.getString("itemId"));
                    product.setIconUrl(jsoResult.getString("img"));
                    // A missing "sold" becomes 0.
                    product.setSold(jsoResult.optInt("sold"));
                    // Seconds become milliseconds in long arithmetic. For example, 1500 gives
                    // 1500000, and a missing "ends" gives 0.
                    product.setEndTime(jsoResult.optInt("ends") * 1000L);
                    // Gives null instead of an empty string when "userId" is absent.
                    product.setUserId(jsoResult.optString("userId", null));

                    results.add(product);
                }
                return results;
            } catch (Exception ex) {
                return null;
            }

        } catch (Exception e) {
            return null;
        } finally {
            // Runs on both the success path and the error paths, after the return value has been
            // worked out.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
