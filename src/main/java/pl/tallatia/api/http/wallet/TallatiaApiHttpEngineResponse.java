/*
 * Base reply holding two codes: a connection code, which is 200 by default, and an API status,
 * which stays -1 until initializeJsonContent reads the JSON body. Subclasses call
 * initializeJsonContent first and read mJsonObject only when the status is STATUS_OK.
 */
package pl.tallatia.api.http.wallet;

import org.json.JSONException;
import org.json.JSONObject;

public class TallatiaApiHttpEngineResponse {

	public static final int CONNECTION_OK = 200;
	public static final int CONNECTION_ERROR = 500;
	public static final int CONNECTION_TIMEOUT = 408;

	public static final int STATUS_OK = 1;
	public static final int STATUS_OPERATION_FAILED = 2;
	public static final int STATUS_JSON_ERROR = 100;
	public static final int STATUS_SESSION_EXPIRED = 5;
	public static final int STATUS_NO_STATUS = -1;

	public int mConnectionStatus;
	public int mStatus;

	/** JSON encoded response content */
	protected JSONObject mJsonObject;

	public TallatiaApiHttpEngineResponse() {
		mConnectionStatus = CONNECTION_OK;
		mStatus = STATUS_NO_STATUS;
	}

	protected void initializeJsonContent(String json) {
		try {
			mJsonObject = new JSONObject(json);
			// The status is read as text and then parsed, so "1" becomes STATUS_OK.
			setStatus(Integer.parseInt(mJsonObject.getString("status")));
		} catch (JSONException e) {
			// Invalid JSON and a missing "status" field both end as STATUS_JSON_ERROR.
			setStatus(STATUS_JSON_ERROR);
		}
	}

	public void setConnectionStatus(int status) {
		mConnectionStatus = status;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public int getConnectionStatus() {
		return mConnectionStatus;
	}

	public int getStatus() {
		return mStatus;
	}
}
