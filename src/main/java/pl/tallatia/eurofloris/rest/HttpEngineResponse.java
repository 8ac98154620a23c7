package pl.tallatia.eurofloris.rest;

/**
 * HTTP status and body text of one request made by HttpEngine.
 */
public class HttpEngineResponse {

	private int status;
	private String content;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
