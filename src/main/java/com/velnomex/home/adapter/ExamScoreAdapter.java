/*
 * Shows the questions a child answered wrongly in one paper, with their options, a collect toggle
 * and any related videos. The constructor copies from examData every exercise whose chosen option
 * is marked wrong, in Chinese, then math, then English order, and items is fixed after that. Each
 * bind builds a nested ExamAnswerAdapter for the options and, when videos exist, a
 * VideoPointsAdapter. Taps on the collect icon are forwarded to the ResultCollectListener. The
 * icon itself only changes when a bind sees a new childCollect value.
 */
package com.velnomex.home.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnomex.base.BaseActivity;
import com.velnomex.exam.ResultCollectListener;
import com.velnomex.exam.adapter.VideoPointsAdapter;
import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.OptionBean;
import com.velnomex.exam.bean.PaperBean;
import com.velnomex.exam.bean.VideoBean;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamScoreAdapter extends RecyclerView.Adapter<ExamScoreAdapter.ScoreViewHolder> {
    private static final String TAG = ExamScoreAdapter.class.getSimpleName();
    private PaperBean examData;
    private BaseActivity activity;
    /**
     * Starts empty, so a null examData gives a list with no rows.
     */
    private List<ExerciseBean> items = new ArrayList<>();
    private ResultCollectListener resultListener;

    public ExamScoreAdapter(BaseActivity activity,PaperBean examData){
        this.activity = activity;
        this.examData = examData;
        if (examData != null) {
            List<ExerciseBean> ceList = examData.getChineseExercises();
            for (int i = 0; i < ceList.size(); i++) {
                ExerciseBean bean = ceList.get(i);
                // Only wrong answers are kept. An exercise whose myAnswerId matches none of its
                // options, or that has no options, is left out.
                if (isQuestionWrong(bean.getOptions(), bean.myAnswerId)) {
                    items.add(bean);
                }
            }
            List<ExerciseBean> meList = examData.getMathExercises();
            for (int i = 0; i < meList.size(); i++) {
                ExerciseBean bean = meList.get(i);
                if (isQuestionWrong(bean.getOptions(), bean.myAnswerId)) {
                    items.add(bean);
                }
            }
            List<ExerciseBean> eeList = examData.getEnglishExercises();
            for (int i = 0; i < eeList.size(); i++) {
                ExerciseBean bean = eeList.get(i);
                if (isQuestionWrong(bean.getOptions(), bean.myAnswerId)) {
                    items.add(bean);
                }
            }
        }
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.exercise_record_score_list_item, null, false);
        ScoreViewHolder holder = new ScoreViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ScoreViewHolder holder, final int position) {
        final ExerciseBean exercise = items.get(position);
        // A childCollect of 1 shows the collected icon; any other value shows the uncollected one.
        if (exercise.childCollect == 1) {
            holder.collectImage.setImageResource(R.drawable.ic_score_collected);
        } else {
            holder.collectImage.setImageResource(R.drawable.ic_score_uncollected);
        }
        holder.collectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click leaves the icon as it is; for the icon to change, childCollect has to
                // change and the row has to be bound again.
                toggleCollect(position);
            }
        });
        // Numbers count only the wrong questions: the third wrong question is labelled 第 3 题,
        // whatever its place in the paper.
        holder.numberView.setText("第 " + (position + 1) + " 题");
        // Any contentType other than TEXT shows the question image.
        if (exercise.contentType.equals("TEXT")) {
            holder.questionTextView.setVisibility(View.VISIBLE);
            holder.questionImage.setVisibility(View.GONE);
            holder.questionTextView.setText(exercise.exercisesContent);
        } else {
            holder.questionTextView.setVisibility(View.GONE);
            holder.questionImage.setVisibility(View.VISIBLE);
            ImageUtils.loadImageSafely(activity, exercise.exercisesImgs, holder.questionImage);
        }
        // A fresh answer adapter and layout manager are set on every bind, replacing those of a
        // recycled row.
        ExamAnswerAdapter adapter = new ExamAnswerAdapter(activity, exercise);
        holder.answerList.setLayoutManager(new LinearLayoutManager(activity));
        holder.answerList.setAdapter(adapter);
        List<VideoBean> videos = exercise.getVideos();
        // Both a null and an empty video list hide the video section.
        if (videos != null && videos.size() > 0) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            VideoPointsAdapter videoAdapter = new VideoPointsAdapter(activity, videos);
            holder.videoList.setAdapter(videoAdapter);
        } else {
            holder.videoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when some option has the chosen id and an optionResult of 0. For example,
     * with options 5 and 6 and myAnswerId 6, an option 6 result of 0 gives true, while a result of
     * 1 gives false.
     */
    private boolean isQuestionWrong(List<OptionBean> answers, int myAnswerId) {
        if (answers == null || answers.size() == 0) {
            return false;
        }
        for (OptionBean option : answers) {
            if (option.id == myAnswerId && option.optionResult == 0) {
                return true;
            }
        }
        return false;
    }

    public void setOnResultCollectListener(ResultCollectListener l) {
        resultListener = l;
    }

    private void toggleCollect(int position) {
        if (resultListener != null) {
            // Reads items at the position that was captured when the row was bound.
            ExerciseBean exercise = items.get(position);
            resultListener.onResultCollect(exercise);
        }
    }

    public static class ScoreViewHolder extends RecyclerView.ViewHolder{
        TextView numberView;
        ImageView collectImage;
        TextView questionTextView;
        ImageView questionImage;
        RecyclerView answerList;
        LinearLayout videoLayout;
        ListView videoList;

        public ScoreViewHolder(View view){
            super(view);
            numberView = (TextView) view.findViewById(R.id.exam_score_no_tv);
            collectImage = (ImageView) view.findViewById(R.id.exam_score_collect_img);
            questionTextView = (TextView) view.findViewById(R.id.exam_score_question_tv);
            questionImage = (ImageView) view.findViewById(R.id.exam_score_question_img);
            answerList = (RecyclerView) view.findViewById(R.id.exam_score_answer_lv);
            videoLayout = (LinearLayout) view.findViewById(R.id.exam_score_video_layout);
            videoList = (ListView) view.findViewById(R.id.exam_score_video_lv);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
