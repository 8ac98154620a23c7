/*
 * Adds three card-photo status codes to the shared response type; the override only passes the
 * text to the parent's JSON parsing.
 */
package pl.tallatia.api.http.wallet;

public class TallatiaApiHttpEngineAddCardPhotoResponse extends
		TallatiaApiHttpEngineResponse {

	public static final int STATUS_BAD_IMAGE = 3;
	public static final int STATUS_CARD_BLOCKED = 4;
	public static final int STATUS_NO_YOURS_CARD = 6;

	@Override
	protected void initializeJsonContent(String jsonContent) {
		super.initializeJsonContent(jsonContent);
	}
}
