/*
 * Shows the outline tree of one course so the user can pick their current study position, under a
 * header with the book version, the subject and the current child's grade and term. onCreate reads
 * the ids from the launching intent, binds the views, fills the header and then posts child_id and
 * outline_id to the outline_detail endpoint. The response's tree array is parsed into OutlineItem
 * objects that back an OutlineAdapter. The adapter marks outlineDetailId as selected and reports a
 * pick through onOutlineSelected, which passes the chosen id to finishWithResult.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.net.client.HttpClient;
import com.android.net.request.RequestSpec;
import com.android.net.listener.common.CallbackCode;
import com.android.net.response.NetResult;
import com.android.net.core.common.RequestType;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.exam.adapter.OutlineAdapter;
import com.velnomex.login.model.ChildBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.pages.model.OutlineItem;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面名称： 学习进度设置 {@linkplain com.velnomex.pages.StudyProgressSetActivity}
 */
public class StudyProgressSetActivity extends BaseActivity implements
        View.OnClickListener, OutlineSelectListener {
    private ListView lessonsList;
    private OutlineAdapter outlineAdapter;
    private ImageView backButton;
    private TextView subjectProgressView, levelTermView, bookVersionView;
    private String pressName;
    private int outlineDetailId;
    private int outlineId;
    private int subjectId;
    /**
     * Taken once when the activity is constructed; supplies the current child for both the header
     * and the request.
     */
    private BabyApplication application = BabyApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_progress_set);
        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setTranslucentStatus(true, this);

        Intent intent = getIntent();
        pressName = intent.getStringExtra("pressName");
        // Missing ints default to 0. outlineId goes into the request and the adapter, while
        // outlineDetailId only marks the initially selected item.
        outlineDetailId = intent.getIntExtra("outlineDetailId", 0);
        outlineId = intent.getIntExtra("outlineId", 0);
        subjectId = intent.getIntExtra("subjectId", 0);
        // Views must be bound before showHeader and the request callback write to them.
        initViews();
        showHeader();
        loadOutline();
    }


    /**
     * 绑定控件
     */
    private void initViews() {
        subjectProgressView = (TextView) findViewById(R.id.tv_subject_study_progress);
        levelTermView = (TextView) findViewById(R.id.tv_level_term);
        bookVersionView = (TextView) findViewById(R.id.tv_book_version);
        lessonsList = (ListView) findViewById(R.id.lv_lessons);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
    }

    /**
     * 显示页面
     */
    private void showHeader() {
        // A null or empty pressName leaves whatever text the layout gives this view.
        if (!TextUtils.isEmpty(pressName)) {
            bookVersionView.setText(pressName);
        }
        // Any subjectId other than 7, 8 or 9 leaves the subject heading unchanged.
        if (subjectId == 7) {
            subjectProgressView.setText("语文学习进度");
        } else if (subjectId == 8) {
            subjectProgressView.setText("数学学习进度");
        } else if (subjectId == 9) {
            subjectProgressView.setText("英语学习进度");
        }
        ChildBean currentChild = application.getCurrentChildBean();
        if (currentChild != null) {
            // Any semester other than exactly "UP", including null, shows the other term label.
            // With no current child the grade line is left as laid out.
            levelTermView.setText(currentChild.gradeName + " " + ("UP".equals(currentChild.semester) ? "上学期" : "下学期"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;
        }
    }

    /**
     * OutlineSelectListener设置学习进度接口
     *
     * @param id
     */
    @Override
    public void onOutlineSelected(int id) {
        // The adapter calls this with the chosen item's id. The page ends at once, and nothing is
        // sent to the server from here.
        finishWithResult(id);
    }

    /**
     *获取并更新当前课纲在界面上的显示
     */
    private void loadOutline() {
        int childId = application.getCurrentChildId();
        showLoading();
        // Only the URL is taken from this request and only the params from the next one, so the
        // endpoint and the post body are built separately.
        RequestSpec request = new VelnomexRequest(this,
                "https://api.example/").setPath("tpi/Course/outline_detail");
        RequestSpec extra = new VelnomexRequest(this).addParam("child_id", childId)
                .addParam("outline_id", outlineId);
        HttpClient.getInstance().url(request.getUrl()).params(extra.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
                    @Override
                    protected void onFinish() {
                        // Hides the loading indicator shown just before the request was sent.
                        hideLoading();
                    }

                    @Override
                    protected void onStringLoaded(String response) {
                        List<OutlineItem> outlineItems = new ArrayList<OutlineItem>();
                        // A malformed body makes the JSONObject constructor throw, so the list
                        // stays empty. A missing or non-array tree gives null from optJSONArray
                        // and also leaves the list empty.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray arrays = jsonObject.optJSONArray("tree");
                            if (arrays != null) {
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject object = arrays.optJSONObject(i);
                                    OutlineItem catalogTree = new OutlineItem();
                                    catalogTree.parseJson(object);
                                    outlineItems.add(catalogTree);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // With no items no adapter is set, so the list keeps what it showed
                        // before, which is nothing on the first load.
                        if (outlineItems != null && outlineItems.size() > 0) {
                            outlineAdapter = new OutlineAdapter(StudyProgressSetActivity.this,
                                    subjectId, outlineId, outlineItems);
                            outlineAdapter.setOnOutlineSelectListener(StudyProgressSetActivity.this);
                            // The id passed here comes from the intent and marks the current
                            // progress; outlineId was given to the constructor.
                            outlineAdapter.setSelectedOutlineId(outlineDetailId);
                            lessonsList.setAdapter(outlineAdapter);
                        }

                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult errorInfo) {
                        //显示相应错误的信息
                        handleNetResponse(errorInfo);
                    }
                });
    }
}
