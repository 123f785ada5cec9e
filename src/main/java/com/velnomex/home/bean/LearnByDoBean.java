/*
 * Holds one learning video item parsed from JSON and makes it Parcelable, so it can travel between
 * Android components. Only the seven JSON-parsed fields go through the Parcel. The exercise and
 * detail beans are attached afterwards by setters and are not written, so a copy rebuilt by
 * CREATOR has both as null.
 */
package com.velnomex.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 边学边练 
 */
public class LearnByDoBean extends JsonResponseHandler implements Parcelable {

	public int id;			//资源id
	public String title;	//视频标题
	public String description;	// "描述",
	public String url;		//视频url
	public String size;		//视频大小
	public String cover;
	public String teacher;	//老师名称
	private PracticeBean exercise;		//奖励玩乐时间
	private PracticeDetailBean detail;	// 奖励玩具
	
	@Override
	public void parseJson(JSONObject jsonObject) throws JSONException {
		// Fields come from video_-prefixed keys, except cover; a missing id becomes -1.
		id = jsonObject.optInt("id", -1);
		title = jsonObject.optString("video_title", "");
		description = jsonObject.optString("video_desc", "");
		url = jsonObject.optString("video_url", "");
		size = jsonObject.optString("video_size", "");
		cover = jsonObject.optString("cover", "");
		teacher = jsonObject.optString("video_teacher", "");
	}

	public PracticeBean getExercise() {
		return exercise;
	}

	public void setExercise(PracticeBean exercise) {
		this.exercise = exercise;
	}

	public PracticeDetailBean getDetail() {
		return detail;
	}

	public void setDetail(PracticeDetailBean detail) {
		this.detail = detail;
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
	
	/**
	 * 实现Parcelable接口
	 */
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readBean field for field: id, then cover, description, size,
		// teacher, title and url.
		dest.writeInt(id);
		dest.writeString(cover);
		dest.writeString(description);
		dest.writeString(size);
		dest.writeString(teacher);
		dest.writeString(title);
		dest.writeString(url);
	}
	
	/**
	 * Parcelable requires this public static field under exactly this name.
	 */
	public static final Parcelable.Creator<LearnByDoBean> CREATOR = new Creator<LearnByDoBean>() {

		@Override
		public LearnByDoBean createFromParcel(Parcel source) {
			return readBean(source);
		}

		@Override
		public LearnByDoBean[] newArray(int size) {
			return createBeanArray(size);
		}

		public LearnByDoBean readBean(Parcel source) {
			// Uses the no-argument constructor and fills the fields directly, without calling
			// parseJson.
			LearnByDoBean bean = new LearnByDoBean();
			bean.id = source.readInt();
			bean.cover = source.readString();
			bean.description = source.readString();
			bean.size = source.readString();
			bean.teacher = source.readString();
			bean.title = source.readString();
			bean.url = source.readString();
			return bean;
		}

		public LearnByDoBean[] createBeanArray(int size) {
			return new LearnByDoBean[size];
		}
	};
}
