/*
 * Serializable holder for share info, an H5 URL, an id and a type. It is built either from
 * explicit values or from a loosely typed map read through MapUtil's typed getters.
 */
package com.lantelor.xiaozaokjmain.rn.model;

import com.lantelor.xiaozaokjmain.module.PayMarker;
import com.lantelor.xiaozaokjmain.api.course.dto.ShareInfo;
import com.lantelor.xiaozaokjmain.util.MapUtil;

import java.io.Serializable;
import java.util.Map;

public class H5DataShareable implements Serializable, PayMarker
{
	public static final String TAG = "";

	/**
	 * Java serialization of this object fails with NotSerializableException unless the ShareInfo
	 * value held here is itself serializable.
	 */
	private ShareInfo share;

	private String h5Url;
	private Long id;

	private Integer type;

	public H5DataShareable(Map<String, Object> params) {
		// The wrapper replaces direct casts: shareTitle, shareCover and shareDesc are read as
		// strings and type as an Integer.
		MapUtil.ParamMap<String, Object> param = MapUtil.wrap(params);
		share = new ShareInfo(param.getString(""), param.getString("shareTitle"), param.getString("shareCover"), param.getString("shareDesc"));
		h5Url = param.getString("");
		id = param.getLongValue("");
		type = param.getInteger("type");
	}

	public String getH5Url() {
		return h5Url;
	}

	public Long getId() {
		return id;
	}

	public ShareInfo getShare() {
		return share;
	}

	public Integer getType() {
		return type;
	}

	public H5DataShareable(ShareInfo share, String h5Url, Long id, Integer type) {
		this.share = share;
		this.h5Url = h5Url;
		this.id = id;
		this.type = type;
	}

	@Override
	public String toString() {
		return "H5DataShareable{" +
				"share=" + share + "" +
				h5Url + "" +
				id +
				", type=" + type +
				'}';
	}
}
