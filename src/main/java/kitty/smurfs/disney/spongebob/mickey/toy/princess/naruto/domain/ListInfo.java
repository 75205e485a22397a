/*
 * Serializable pair of a raw JSON string and a total list count; the class stores both as given
 * and never parses the JSON or checks the count against it.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

import java.io.Serializable;

public class ListInfo implements Serializable {

	private static final long serialVersionUID = 8628420508446990176L;

	private String jsonString;

	private int totalListCount;

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public int getTotalListCount() {
		return totalListCount;
	}

	public void setTotalListCount(int totalListCount) {
		this.totalListCount = totalListCount;
	}

}
