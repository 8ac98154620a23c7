/*
 * Checks network connectivity off the UI thread. Only a negative result has an effect: a long
 * toast says there is no internet connection.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.Toast;

import pl.tallatia.euroflorist.R;

public class CheckInetConnectionTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;

    public CheckInetConnectionTask(Context context) {

        this.context = context;

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no default network, which counts as not connected. Otherwise
        // the answer is that network's isConnected state.
        return cm.getActiveNetworkInfo() == null ? false : cm.getActiveNetworkInfo().isConnected();

    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (!result) {
            Toast.makeText(context, R.string.ef_inet_is_not_internet_connection, Toast.LENGTH_LONG).show();
        }
    }
}
