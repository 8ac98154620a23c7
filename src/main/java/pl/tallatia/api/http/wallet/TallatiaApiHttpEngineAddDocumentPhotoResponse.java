/*
 * Parses the reply to a photo upload. After the base class reads the status, an OK reply's
 * "photos" object is walked. Each entry's id goes into the list returned by getIds, and each
 * id-to-name pair goes into a map.
 */
package pl.tallatia.api.http.wallet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TallatiaApiHttpEngineAddDocumentPhotoResponse extends TallatiaApiHttpEngineResponse {

	public final static int STATUS_BAD_IMAGE = 3;

	private ArrayList<String> ids;
	private HashMap<String, String> hashMapPhotos;

	@Override
	protected void initializeJsonContent(String json) {
		super.initializeJsonContent(json);
		hashMapPhotos = new HashMap<String, String>();
		ids = new ArrayList<String>();
		int status = getStatus();

		try {
			// Any other status leaves both collections empty rather than null, since they were
			// created above.
			if (status == TallatiaApiHttpEngineResponse.STATUS_OK) {
				JSONObject photosObject = mJsonObject.getJSONObject("photos");
				Iterator<?> keys = photosObject.keys();
				while (keys.hasNext()) {
					JSONObject keyObject = photosObject.getJSONObject((String) keys.next());
					String id = keyObject.getString("id");
					String name = keyObject.getString("name");
					// A repeated id replaces its name in the map but is added twice to the list.
					hashMapPhotos.put(id, name);
					ids.add(id);
				}
			}
		} catch (JSONException e) {
			// Pairs read before the failing entry stay in the collections.
			setStatus(TallatiaApiHttpEngineResponse.STATUS_JSON_ERROR);
			e.printStackTrace();
		}
	}

	public ArrayList<String> getIds() {
		return ids;
	}

}
