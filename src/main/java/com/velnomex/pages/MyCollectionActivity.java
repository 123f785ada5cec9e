/*
 * Lists the user's saved questions for the current child and opens one of them in a detail screen.
 * loadCollections posts the child id to the collection endpoint and, depending on the reply, shows
 * either the header and list or the empty-state panel. It runs from onCreate, from a tap on the
 * empty panel, and when a detail screen returns result code 100. Each load builds a new adapter,
 * whose item callback passes three ids on to CollectDetailActivity.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.collect.CollectDetailActivity;
import com.velnomex.home.adapter.MyCollectionAdapter;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.pages.model.WrongTopicBean;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ToolUtils;

public class MyCollectionActivity extends NavigationLoseActivity {
	private static final String TAG = MyCollectionActivity.class
			.getSimpleName();

	private RecyclerView collectionList;// 题目列表
	private RelativeLayout headerLayout;// 题目头部
	private LinearLayout emptyLayout;// 空列表
	private TextView hintText;// 提示文本

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		setTitle("我的收藏");
		initViews();
		loadCollections();
	}

	private void initViews() {
		collectionList = (RecyclerView) findViewById(R.id.lv_my_collection_list);
		headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_state);
		// The empty panel doubles as the retry control for both the no-data state and the
		// failed-request state.
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCollections();
			}
		});
		hintText = (TextView) findViewById(R.id.tv_hint);
	}

	private void loadCollections() {
		showLoading();
		// Read on each load, so a reload after switching child queries the newly selected child.
		int currentChildId = BabyApplication.getInstance()
				.getCurrentChildId();
		RequestSpec spec = new VelnomexRequest(this, "https://api.service.example/")
				.setPath("tpi/paper/collect_item");
		// URL and parameters come from two request objects; only the second supplies child_id.
		RequestSpec specBody = new VelnomexRequest(this).addParam("child_id",currentChildId);
		HttpClient
				.getInstance()
				.url(spec.getUrl())
				.params(specBody.getParams())
				.execute(RequestType.REQUEST_TYPE_POST,
						new ObjectResponseListener<WrongTopicBean>() {
							@Override
							protected void onFinish() {
								hideLoading();
							}

							@Override
							protected void onObjectLoaded(WrongTopicBean topic) {
								// allScores decides emptiness: when isAllZero reports true the
								// list is hidden and the retry hint shown, otherwise typeStats and
								// allScores go to a new adapter.
								if (ToolUtils.isAllZero(topic.allScores)) {
									headerLayout.setVisibility(View.GONE);
									collectionList.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									hintText.setText("暂无收藏,可点击重试");
								} else {
									headerLayout.setVisibility(View.VISIBLE);
									collectionList.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									// A fresh adapter and layout manager replace any earlier ones,
									// so a reload redraws the list entirely from the new reply.
									MyCollectionAdapter adapter = new MyCollectionAdapter(
											MyCollectionActivity.this,
											topic.typeStats, topic.allScores);
									// 给每一项注册点击监听事件
									adapter.setTopicClickListener(new MyCollectionAdapter.OnPracticeSelectedListener() {
										@Override
										public void onPracticeSelected(
												int sysItemId, int subjectId,
												int exercisesTypeId) {
											Intent intent = new Intent(
													MyCollectionActivity.this,
													CollectDetailActivity.class);
											intent.putExtra("num", sysItemId);
											intent.putExtra("subjectId",
													subjectId);
											intent.putExtra("exercisesType",
													exercisesTypeId);
											// Started for a result so that onActivityResult can
											// reload the list when the detail screen finishes with
											// code 100.
											startActivityForResultAllow(intent);
										}
									});
									collectionList
											.setLayoutManager(new LinearLayoutManager(MyCollectionActivity.this));
									collectionList.setAdapter(adapter);
								}
							}

							@Override
							protected void onFailure(CallbackCode callbackCode,
									NetResult netResult) {
								// After the shared handler runs, failure shows the same empty
								// panel as the no-data case but with a network retry hint.
								handleNetResponse(netResult);
								headerLayout.setVisibility(View.GONE);
								collectionList.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
								hintText.setText("当前网络缓慢，请点击重试");
							}
						});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including the cancel code a plain Back returns, leaves the
		// current list as it is.
		if (resultCode == 100) {
			loadCollections();
		}
	}

}
