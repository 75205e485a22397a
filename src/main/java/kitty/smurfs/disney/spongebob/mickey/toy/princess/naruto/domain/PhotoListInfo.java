/*
 * Carries no fields; it is only a Serializable type, and the fixed serialVersionUID lets a
 * serialized copy be read back.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

import java.io.Serializable;

/**
 * Description: 图片列表信息实体类<br/>
 * Serializable, so PhotoListParcel can write it with writeValue and read it back with readValue.
 */
public class PhotoListInfo implements Serializable {

	private static final long serialVersionUID = 2793415624581273856L;

}
