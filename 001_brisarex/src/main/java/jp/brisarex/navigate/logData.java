/*
 * Pending log entry that holds the appended text and its type until it is written out; both fields
 * start as null.
 */
package jp.brisarex.navigate;

/**
 *　出力保留中のログ
 *
 */
class logData {

	private String strAppend;

	private String strType;

	public void setAppend(String strAppend) {
		this.strAppend = strAppend;
	}

	public String getAppend() {
		return this.strAppend;
	}

	public void setType(String strType) {
		this.strType = strType;
	}

	public String getType() {
		return this.strType;
	}

}
