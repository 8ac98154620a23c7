/*
 * Holds the raw result of an HTTP call, its status code and body text; each subclass parses these
 * into typed fields once both are set.
 */
package pl.tallatia.eurofloris.rest.response;

public class RestResponse {

	public static final int STATUS_HTTP_OK = 200;
	public static final int STATUS_HTTP_OK_NO_CONTENT = 204;
	public static final int STATUS_HTTP_ERROR = 400;
	/**
	 * Not an HTTP code: RestResponseDiscountFull puts it in its own status when the body is not
	 * valid JSON.
	 */
	public static final int STATUS_JSON_EXCEPTION = -1;

	private int httpStatus;

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int status) {
		this.httpStatus = status;
	}

	private String httpContent;

	public String getHttpContent() {
		return httpContent;
	}

	public void setHttpContent(String content) {
		this.httpContent = content;
	}
	
}
