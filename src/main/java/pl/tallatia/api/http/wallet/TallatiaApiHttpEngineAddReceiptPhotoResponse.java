/*
 * Parses the reply to a receipt photo upload. The parent's parsing runs first. Then the same
 * "photos" object is walked again into this class's own fields, which hide the parent's fields of
 * the same names.
 */
package pl.tallatia.api.http.wallet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TallatiaApiHttpEngineAddReceiptPhotoResponse extends TallatiaApiHttpEngineAddDocumentPhotoResponse {

	private ArrayList<String> ids;
	private HashMap<String, String> hashMapPhotos;

	@Override
	protected void initializeJsonContent(String json) {
		super.initializeJsonContent(json);
		hashMapPhotos = new HashMap<String, String>();
		ids = new ArrayList<String>();
		int status = getStatus();

		try {
			if (status == TallatiaApiHttpEngineResponse.STATUS_OK) {
				JSONObject photosObject = mJsonObject.getJSONObject("photos");
				Iterator<?> keys = photosObject.keys();

				String id = "";
				String name = "";
				// Each pass overwrites id and name, so only the last entry visited survives. An OK
				// reply therefore always gives exactly one id, even when "photos" has no entries.
				while (keys.hasNext()) {
					JSONObject keyObject = photosObject.getJSONObject((String) keys.next());
					id = keyObject.getString("id");
					name = keyObject.getString("name");
				}
				hashMapPhotos.put(id, name);
				ids.add(id);
			}
		} catch (JSONException e) {
			setStatus(TallatiaApiHttpEngineResponse.STATUS_JSON_ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Returns this class's one-element list, not the list the parent filled.
	 */
	@Override
	public ArrayList<String> getIds() {
		return ids;
	}

}
