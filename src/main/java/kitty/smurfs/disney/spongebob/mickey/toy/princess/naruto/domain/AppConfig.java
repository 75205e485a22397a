/*
 * Mutable holder for application settings such as name, version, announcement text and a picture
 * limit, with plain getters and setters and no validation.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

/**
 * Description: 应用程序设置实体类<br/>
 */
public class AppConfig {
	/**
	 * Boxed, so an unset id or count reads null, while the primitive maxPicNum reads 0.
	 */
	private Integer _id;
	private Integer _count;
	private String appName;
	private String versionCode;
	private String announcement;
	private int maxPicNum;
	/**
	 * Kept as a string, not a boolean, and the class imposes no format, so readers and writers
	 * must agree on its values.
	 */
	private String ifShowAnnouncement;

	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	public Integer get_count() {
		return _count;
	}

	public void set_count(Integer _count) {
		this._count = _count;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public int getMaxPicNum() {
		return maxPicNum;
	}

	public void setMaxPicNum(int maxPicNum) {
		this.maxPicNum = maxPicNum;
	}

	public String getIfShowAnnouncement() {
		return ifShowAnnouncement;
	}

	public void setIfShowAnnouncement(String ifShowAnnouncement) {
		this.ifShowAnnouncement = ifShowAnnouncement;
	}

}
