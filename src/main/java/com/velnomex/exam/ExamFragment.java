/*
 * Shows one exercise as a page: question text or image, lettered options, related videos and a
 * report dialog. newInstance sets the read-only flag, index and exercise before the view exists;
 * onCreateView then binds the views, fills them from the exercise and builds the report dialog,
 * once per fragment. In answer mode a tapped option goes to the OnAnswerSelectListener along with
 * whether it is correct. When the listener returns true, the choice is stored on the option, a
 * local broadcast is sent and further taps are disabled. In read-only mode, results and videos
 * show at once, and reports are posted to the server with the exercise id.
 */
package com.velnomex.exam;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.net.core.common.RequestType;
import com.android.net.client.HttpClient;
import com.velnomex.net.callback.StringResponseListener;
import com.android.net.listener.common.CallbackCode;
import com.android.net.response.NetResult;
import com.android.net.request.RequestSpec;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.BaseFragment;
import com.velnomex.exam.adapter.AnswerAdapter;
import com.velnomex.exam.adapter.ReportSelectorAdapter;
import com.velnomex.exam.adapter.VideoPointsAdapter;
import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.OptionBean;
import com.velnomex.exam.bean.VideoBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.CustomDialog;
import com.velnomex.util.DialogUtil;
import com.velnomex.util.ImageUtils;

import java.util.List;

public class ExamFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "ExamFragment";

    private View rootView;
    private ExerciseBean exercise;
    private ListView answerListView;
    private ListView videoListView;
    private LinearLayout videoLayout;
    private AnswerAdapter answerAdapter;
    private TextView questionText;
    private ImageView questionImage;
    private ImageView idontKnowView;
    private OnAnswerSelectListener answerSelectListener;
    private FrameLayout titleBar;
    private TextView titleText;

    private Button reportButton;
    private TextView rightSelectorText;

    /**
     * Set once the hint button has revealed the videos, so a later accepted answer does not
     * rebuild the video list again.
     */
    private boolean hintShown = false;
    /**
     * When true, the adapter shows stored results, option taps are ignored and the report button
     * shows from the start.
     */
    private boolean readOnly = false;
    private Dialog reportDialog;
    private LinearLayout otherReasonLayout;
    private EditText otherReasonEdit;
    private Button submitButton;
    /**
     * Holds the last preset reason picked in the report dialog; a typed reason bypasses it and is
     * read straight from the edit box.
     */
    private String reportReason;
    /**
     * Zero-based position of this question, passed unchanged to the answer listener.
     */
    private int questionIndex;
    private CustomDialog unansweredDialog;

    /**
     * State is set through setters rather than fragment arguments, so these values live only in
     * this instance's fields and are read when the view is first created.
     */
    public static ExamFragment newInstance(boolean readOnly, int index, ExerciseBean data) {
        ExamFragment fragment = new ExamFragment();
        fragment.setReadOnly(readOnly);
        fragment.setQuestionIndex(index);
        fragment.setExercise(data);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated and bound only on the first call. Later calls return the same
        // cached view, so state such as a chosen answer or revealed videos is kept rather than
        // rebound from the exercise.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.exam_fragment, null);
            bindViews(rootView);
            bindExercise();
        }
        return rootView;
    }

    /**
     * Option taps, the hint image and the report button all route back to this fragment, and
     * onClick tells them apart by view id.
     */
    private void bindViews(View rootView) {
        videoLayout = (LinearLayout) rootView.findViewById(R.id.exam_fragment_video_layout);
        answerListView = (ListView)rootView.findViewById(R.id.exam_fragment_answer_lv);
        answerListView.setOnItemClickListener(this);
        videoListView = (ListView)rootView.findViewById(R.id.exam_fragment_video_lv);
        questionText = (TextView)rootView.findViewById(R.id.exam_fragment_question_tv);
        questionImage = (ImageView)rootView.findViewById(R.id.exam_fragment_question_img);
        idontKnowView = (ImageView)rootView.findViewById(R.id.iv_idont_know);
        idontKnowView.setOnClickListener(this);
        titleBar = (FrameLayout) rootView.findViewById(R.id.fl_video_title_bar);
        titleText = (TextView) rootView.findViewById(R.id.tv_video_title_bar);
        reportButton = (Button) rootView.findViewById(R.id.btn_question_report);
        reportButton.setOnClickListener(this);
        rightSelectorText = (TextView) rootView.findViewById(R.id.tv_right_selector);
        rightSelectorText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_idont_know:
                // When ExamActivity.isSkipTopic() is true, tapping the hint opens the
                // unanswered-question dialog for ExamActivity.getShouldAnswerIndex() instead of
                // revealing the videos.
                if(ExamActivity.isSkipTopic()){
                    showUnansweredDialog(ExamActivity.getShouldAnswerIndex());
                }else {
                    // Marks the hint as used, so onItemClick will not rebuild the video list after
                    // an answer.
                    hintShown = true;
                    //设置为橙色背景
                    titleBar.setBackground(getResources().getDrawable(R.drawable.orange_rect_top_right_shape));
                    titleText.setText("先学学，再做题");
                    refreshVideoList(true);
                }
                break;
            case R.id.btn_question_report:
                reportDialog.show();
                break;
            // The submit button lives in the report dialog, but setupReportDialog gave it this
            // fragment as its listener, so its clicks arrive here. An empty typed reason shows a
            // toast and keeps the dialog open.
            case R.id.btn_report:
                String result = otherReasonEdit.getText().toString();
                if (TextUtils.isEmpty(result)) {
                    showToast("反馈信息不能为空");
                }else {
                    Log.i(TAG, "onclick() : reason == " + result);
                    reportResult(result);
                    reportDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Builds the endpoint URL from one VelnomexRequest and the POST params (reason text and
     * exercise id) from another, then posts them. Success shows a confirmation dialog and any
     * failure goes to onNetError.
     */
    private void reportResult(String result) {

        RequestSpec spec = new VelnomexRequest(getContext(), "https://api.study.example/")
                .setPath("api/Api/report_result");

        RequestSpec params = new VelnomexRequest(getContext())
                .addParam("result", result)
                .addParam("exercises_id", exercise.id);

        HttpClient.getInstance().url(spec.getUrl()).params(params.getParams()).execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
            @Override
            protected void onStringLoaded(String s) {
                DialogUtil.showHintDialog(getContext(), R.drawable.ic_success, "反馈提交成功，我们将\n尽快处理！");
            }

            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                onNetError(netResult);
            }
        });
    }

    /**
     * index is zero-based, while the message and the return button show index + 1, so index 2
     * reads as question 3. The return button dismisses the dialog and broadcasts the zero-based
     * index locally under the jump action, for a receiver to switch pages.
     */
    private void showUnansweredDialog(final int index) {
        unansweredDialog = new CustomDialog.Builder(getContext())
                .setTitle("温馨提示")
                .setMessage("第" + (index + 1) + "题还没有作答")
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("返回第" + (index + 1) + "题", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent("jump_to_should_answer_topic_action");
                        intent.putExtra("shouldAnswerIndex", index);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    }
                })
                .create();
        unansweredDialog.show();
    }

    /**
     * Shows the video list with a fresh adapter when the exercise has at least one video, and
     * hides the whole video section otherwise. With hideHintButton true the hint image is hidden
     * as well, since the videos it would reveal are now showing or absent.
     */
    private void refreshVideoList(boolean hideHintButton) {
        List<VideoBean> points = exercise.getVideos();
        if (null != points && points.size() > 0) {
            videoLayout.setVisibility(View.VISIBLE);
            videoListView.setAdapter(new VideoPointsAdapter((BaseActivity)getActivity(), points));
        } else {
            videoLayout.setVisibility(View.GONE);
        }
        if (hideHintButton) {
            idontKnowView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs bindViews first, since it fills those views. With no exercise it only logs and
     * returns, leaving the views as inflated and the report dialog unbuilt.
     */
    private void bindExercise() {
        if (null == exercise) {
            Log.e(TAG, "exerciseBean == null");
            return;
        }
        List<OptionBean> answers = exercise.getOptions();

        // Labels are indexed by option position, so the label array must be at least as long as
        // the option list. If several options are marked correct, the last one's label wins.
        String[] labels = getContext().getResources().getStringArray(R.array.exam_answer_label_array);

        for(int i = 0; i < answers.size(); i++){
            if(answers.get(i).optionResult == 1){
                rightSelectorText.setText(labels[i]);
            }
        }

        // Only the exact value TEXT shows text; any other content type loads the image list into
        // the question image.
        if (exercise.contentType.equals("TEXT")) {
            questionText.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.GONE);
            questionText.setText(exercise.exercisesContent);
        } else {
            questionText.setVisibility(View.GONE);
            questionImage.setVisibility(View.VISIBLE);
            ImageUtils.loadImageSafely(getActivity(), exercise.exercisesImgs, questionImage);
        }

        answerAdapter = new AnswerAdapter(getActivity(), exercise);
        // The adapter's result mode mirrors readOnly, so stored or previous answers are marked
        // without coloured borders.
        answerAdapter.setShowResult(readOnly);
        answerListView.setAdapter(answerAdapter);

        List<VideoBean> points = exercise.getVideos();
        boolean isPointsEmpty = points == null || points.size() <= 0;
        // Read-only pages show the report button and videos at once and never offer the hint.
        // Answer pages hide the hint only when there are no videos; otherwise they leave the video
        // section and report button as the layout sets them until the hint or an answer reveals
        // them.
        if (readOnly) {
            reportButton.setVisibility(View.VISIBLE);
            idontKnowView.setVisibility(View.GONE);
            if (null != points && points.size() > 0) {
                videoLayout.setVisibility(View.VISIBLE);
                videoListView.setAdapter(new VideoPointsAdapter((BaseActivity)getActivity(), points));
            } else {
                videoLayout.setVisibility(View.GONE);
            }
        } else {
            if (null == points || points.size() <= 0) {
                idontKnowView.setVisibility(View.GONE);
            }
        }
        // Built last because the reason list depends on whether the exercise has videos.
        setupReportDialog(isPointsEmpty);
    }

    private void setupReportDialog(boolean isPointsEmpty) {
        // The dialog is built once per view and reused, and its edit box is set up for top-aligned
        // multi-line input.
        reportDialog = new Dialog(getContext(), R.style.Dialog_Translucent_Background);
        reportDialog.setContentView(R.layout.dialog_question_report);

        otherReasonLayout = (LinearLayout) reportDialog.findViewById(R.id.ll_other_reason);
        otherReasonEdit = (EditText) reportDialog.findViewById(R.id.et_other_reason);
        otherReasonEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        otherReasonEdit.setGravity(Gravity.TOP);
        otherReasonEdit.setSingleLine(false);
        otherReasonEdit.setHorizontallyScrolling(false);
        submitButton = (Button) reportDialog.findViewById(R.id.btn_report);
        submitButton.setOnClickListener(ExamFragment.this);

        // 问题反馈点击之后显示
        RecyclerView selectorRecyclerView = (RecyclerView) reportDialog.findViewById(R.id.rv_question_selectors);
        selectorRecyclerView.setLayoutManager(new LinearLayoutManager(ExamFragment.this.getContext()));
        ReportSelectorAdapter adapter = new ReportSelectorAdapter(ExamFragment.this.getContext(), isPointsEmpty);
        adapter.setOnReportSelectListener(new ReportSelectorAdapter.OnReportSelectListener() {
            @Override
            public void onReportSelected(int id, boolean isPointsEmpty) {

                String[] reasons = getContext().getResources().getStringArray(R.array.question_report_selectors_text_array);
                //视频列表为空，就没有《我想了解更多知识点》填空选项
                Log.i(TAG, "resultId == " + id);
                // The adapter numbers the shorter no-video list, which lacks one entry, so
                // positions above 2 are shifted by one to index the full reason array. For
                // example, position 3 in the no-video list becomes id 4 and reads reasons[4], and
                // position 4 becomes id 5, the typed-reason case.
                if(isPointsEmpty && id > 2) {
                    id = id + 1;
                }
                boolean otherReason = false;
                // Id 5 opens the typed-reason box and keeps the dialog open, so the text is sent
                // through the submit button. Any other id sends its preset text at once and closes
                // the dialog.
                if (id == 5) {
                    otherReasonLayout.setVisibility(View.VISIBLE);
                    otherReason = true;
                }else{
                    reportReason = reasons[id];
                }

                Log.i(TAG, "finally resultId == " + id + " ; reason == " + reportReason + " ; isOther == " + otherReason);
                // The report button is hidden as soon as any reason is picked.
                reportButton.setVisibility(View.GONE);
                if (!otherReason) {
                    reportDialog.dismiss();
                    reportResult(reportReason);
                }
            }
        });
        selectorRecyclerView.setAdapter(adapter);

        reportDialog.getWindow().setWindowAnimations(R.style.DialogEnterOutAnim);
        reportDialog.setCanceledOnTouchOutside(true);
    }

    public ExerciseBean getExercise() {
        return exercise;
    }

    public void setExercise(ExerciseBean exerciseBean) {
        this.exercise = exerciseBean;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * A tap counts only in answer mode, when the tapped option has no stored answer (getAnswer()
     * below zero) and a listener is set. The listener gets this question's index and whether the
     * option's optionResult is 1. Returning false leaves everything untouched, so another option
     * can be tried.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (readOnly) {
            return;
        }
        OptionBean answerBean = answerAdapter.getAnswers().get(position);
        if (answerBean.getAnswer() < 0 && null != answerSelectListener) {
            if (!answerSelectListener.onAnswerSelect(questionIndex, answerBean.optionResult == 1)) {
                Log.d(TAG,"onAnswerSelectListener return false");
            } else {
                // On acceptance the option stores its own position, which AnswerAdapter compares
                // with the row position to draw the mark and border.
                answerBean.setAnswer(position);
                answerAdapter.notifyDataSetChanged();
                sendAnsweredBroadcast();
                // Removing the item listener locks the question after one accepted answer.
                answerListView.setOnItemClickListener(null);
                // Videos are revealed after answering unless the hint already revealed them.
                if (!hintShown) {
                    refreshVideoList(true);
                }
                reportButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends an action-only local broadcast with no extras, so receivers learn that an answer was
     * given but not for which question.
     */
    private void sendAnsweredBroadcast() {
        Intent intent = new Intent();
        intent.setAction("answered_receiver_action");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public void setOnAnswerSelectListener(OnAnswerSelectListener answerSelectListener) {
        this.answerSelectListener = answerSelectListener;
    }
}
