/*
 * Mutable record with string fields for picture number, level, best score, finish date and finish
 * times, plus a boxed id and count, exposed only through getters and setters.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

/**
 * Description: 完成的关卡实体类<br/>
 */
public class FinishedLevel {
	/**
	 * Null until set, being boxed.
	 */
	private Integer _id;
	private Integer _count;
	private String picNum;
	private String level;
	/**
	 * A string, so ordering scores numerically needs parsing by the caller; comparing the strings
	 * directly would rank "9" above "10".
	 */
	private String bestScore;
	private String finishDate;
	private String finishTimes;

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

	public String getPicNum() {
		return picNum;
	}

	public void setPicNum(String picNum) {
		this.picNum = picNum;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getBestScore() {
		return bestScore;
	}

	public void setBestScore(String bestScore) {
		this.bestScore = bestScore;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}

	public String getFinishTimes() {
		return finishTimes;
	}

	public void setFinishTimes(String finishTimes) {
		this.finishTimes = finishTimes;
	}

}
