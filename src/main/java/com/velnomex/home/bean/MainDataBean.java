/*
 * Parses the home screen response into separate lists: banners, star goods, per-subject learning
 * items under "learn" keyed "7", "8" and "9", and top-level reward time and reward toy entries,
 * plus a child-invalid flag. Callers run parseJson once and then read the lists through getters,
 * which return the live lists. isEmpty reports whether there is any learning or reward content.
 */
package com.velnomex.home.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.log.LongLogger;
import com.android.net.response.JsonResponseHandler;

/**
 * 首页数据
 */
public class MainDataBean extends JsonResponseHandler {

	/**
	 * Every list starts empty and parseJson only appends to it, so parsing twice into one instance
	 * duplicates entries.
	 */
	private List<LearnByDoBean> chineseItems = new ArrayList<LearnByDoBean>();
	private List<LearnByDoBean> mathItems = new ArrayList<LearnByDoBean>();
	private List<LearnByDoBean> englishItems = new ArrayList<LearnByDoBean>();
	private List<PracticeBean> rewardTimes = new ArrayList<PracticeBean>();
	private List<PracticeDetailBean> rewardToys = new ArrayList<PracticeDetailBean>();
	private List<BannerBean> banners = new ArrayList<BannerBean>();
	private List<GoodsBean> stars = new ArrayList<GoodsBean>();
	private boolean childInvalid; // 当前孩子无效

	@Override
	public void parseJson(JSONObject jsonObject) throws JSONException {
		LongLogger.logLong("MainDataBean", "jsonObject=" + jsonObject);
		// Only the value 1 sets the flag; 0, 2 or a missing key leave it false.
		childInvalid = jsonObject.optInt("child_invalid", 0) == 1;
		
		//获取banner
		JSONArray bannerArray = jsonObject.optJSONArray("banner");
		// getJSONObject throws JSONException on a non-object element, which aborts the whole
		// parse; the null check lets a missing array skip the loop.
		for (int i = 0; bannerArray != null && i < bannerArray.length(); ++i) {
			JSONObject item = bannerArray.getJSONObject(i);
			BannerBean bannerBean = new BannerBean();
			bannerBean.parseJson(item);
			banners.add(bannerBean);
		}
		
		//获取小星星
		JSONArray starsArray = jsonObject.optJSONArray("stars");
		for (int i = 0; starsArray != null && i < starsArray.length(); ++i) {
			JSONObject item = starsArray.getJSONObject(i);
			GoodsBean goodsBean = new GoodsBean();
			goodsBean.parseJson(item);
			stars.add(goodsBean);
		}

		// The single reward_time and reward_toy objects under "learn" are attached to every subject
		// item, so all items share the same two instances.
		JSONObject learnObject = jsonObject.optJSONObject("learn");
		// Substituting an empty object keeps the lookups below free of null checks; each lookup
		// then finds nothing.
		if (learnObject == null) {
			learnObject = new JSONObject();
		}
		JSONObject rewardTimeObject = learnObject.optJSONObject("reward_time");
		PracticeBean rewardTime = new PracticeBean();

		// The object is parsed only when it has content; otherwise the bean keeps Java defaults,
		// so type and practiceType stay 0 rather than the 1 that parseJson would give.
		if (rewardTimeObject != null && rewardTimeObject.length() > 0) {
			rewardTime.parseJson(rewardTimeObject);
		}

		JSONObject rewardToyObject = learnObject.optJSONObject("reward_toy");
		PracticeDetailBean rewardToy = new PracticeDetailBean();
		if (rewardToyObject != null && rewardToyObject.length() > 0) {
			rewardToy.parseJson(rewardToyObject);
		}

		// 解析边学边练
		JSONArray chineseArray = learnObject.optJSONArray("7");
		if (chineseArray != null) {
			for (int i = 0; i < chineseArray.length(); ++i) {
				JSONObject item = chineseArray.optJSONObject(i);
				LearnByDoBean task = new LearnByDoBean();
				task.parseJson(item);
				task.setExercise(rewardTime);
				task.setDetail(rewardToy);
				chineseItems.add(task);
			}
		}
		JSONArray mathArray = learnObject.optJSONArray("8");
		if (mathArray != null) {
			for (int i = 0; i < mathArray.length(); ++i) {
				JSONObject item = mathArray.optJSONObject(i);
				LearnByDoBean task = new LearnByDoBean();
				task.parseJson(item);
				task.setExercise(rewardTime);
				task.setDetail(rewardToy);
				mathItems.add(task);
			}
		}

		JSONArray englishArray = learnObject.optJSONArray("9");
		if (englishArray != null) {
			for (int i = 0; i < englishArray.length(); ++i) {
				JSONObject item = englishArray.optJSONObject(i);
				LearnByDoBean task = new LearnByDoBean();
				task.parseJson(item);
				task.setExercise(rewardTime);
				task.setDetail(rewardToy);
				englishItems.add(task);
			}
		}

		// These top-level reward arrays are separate from the single reward objects under "learn"
		// and fill rewardTimes and rewardToys.
		JSONArray rewardTimeArray = jsonObject.optJSONArray("reward_time");
		if (rewardTimeArray != null) {
			for (int i = 0; i < rewardTimeArray.length(); ++i) {
				JSONObject item = rewardTimeArray.optJSONObject(i);
				PracticeBean exercise = new PracticeBean();
				exercise.parseJson(item);
				rewardTimes.add(exercise);
			}
		}

		JSONArray rewardToyArray = jsonObject.optJSONArray("reward_toy");
		if (rewardToyArray != null) {
			for (int i = 0; i < rewardToyArray.length(); ++i) {
				JSONObject item = rewardToyArray.optJSONObject(i);
				PracticeDetailBean detail = new PracticeDetailBean();
				detail.parseJson(item);
				rewardToys.add(detail);
			}
		}
	}

	/**
	 * Banners, star goods and the child flag are ignored, so a response with only banners still
	 * counts as empty.
	 */
	public boolean isEmpty() {
		if (chineseItems.size() == 0 && mathItems.size() == 0
				&& englishItems.size() == 0 && rewardTimes.size() == 0
				&& rewardToys.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public List<LearnByDoBean> getChineseItems() {
		return chineseItems;
	}

	public List<LearnByDoBean> getMathItems() {
		return mathItems;
	}

	public List<LearnByDoBean> getEnglishItems() {
		return englishItems;
	}

	public List<PracticeBean> getRewardTimes() {
		return rewardTimes;
	}

	public List<PracticeDetailBean> getRewardToys() {
		return rewardToys;
	}
	
	public List<BannerBean> getBanners() {
		return banners;
	}
	
	public List<GoodsBean> getStars() {
		return stars;
	}

	public boolean isChildInvalid() {
		return childInvalid;
	}
}
