/*
 * Reads the connection status of a SoapEngineResponse, tells the user about a failure with a long
 * Toast, and returns whether the call succeeded. Status 0 is success and shows nothing. Status 1
 * shows a connection error and status 3 an HTTP error that includes the status code; each adds the
 * error message when there is one. Status 2 shows the login status inside a login error. Any other
 * status throws IllegalArgumentException, so callers can only pass these four values.
 */
package pl.tallatia.api.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import pl.tallatia.api.R;
import pl.tallatia.api.soap.SoapEngineResponse;

public class ConnectionErrorHandler {

    /**
     * Method to chck if application soap connection was ok or not
     *
     * @return true if was no problems
     */
    public static boolean checkSoapConnection(final Context context, final SoapEngineResponse soapEngineResponse) {
        //shows information about connection status to user
        switch (soapEngineResponse.getConnectionStatus()) {
            case 0: {
                // everything is ok, do nothing
                return true;
            }
            case 1: {
                // A null or empty message selects the plain text; otherwise the message fills the
                // placeholder in the details string.
                if (TextUtils.isEmpty(soapEngineResponse.getErrorMsg())) {
                    Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
                } else {
                    String msg = context.getString(R.string.connection_error_details, soapEngineResponse.getErrorMsg());
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 2: {
                // Status 2 shows the refused automatic login's status inside the login error text.
                Toast.makeText(context,
                        context.getString(R.string.login_error, soapEngineResponse.getLoginStatus()),
                        Toast.LENGTH_LONG).show();
                break;
            }
            case 3: {
                if (TextUtils.isEmpty(soapEngineResponse.getErrorMsg())) {
                    // For example, status 500 with no message formats http_error with 500 alone,
                    // and with a message formats http_error_details with both values.
                    String msg = context.getString(R.string.http_error, soapEngineResponse.getHttpStatus());
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                } else {
                    String msg = context.getString(R.string.http_error_details, soapEngineResponse.getHttpStatus(), soapEngineResponse.getErrorMsg());
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown connection status " + soapEngineResponse.getConnectionStatus());
            }
        }
        // Reached by statuses 1, 2 and 3 after their Toast has been shown.
        return false;
    }
}
