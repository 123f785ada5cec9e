/*
 * Lists the answer options of one exercise in a RecyclerView. Each option shows a letter label
 * from a string array, the option as text or as an image, and a mark if it is the option the child
 * chose. The options are read from examData.getOptions() when the adapter is built. The chosen
 * option gets a correct or a wrong icon according to its optionResult.
 */
package com.velnomex.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.OptionBean;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ImageUtils;

import java.util.List;

public class ExamAnswerAdapter extends RecyclerView.Adapter<ExamAnswerAdapter.AnswerViewHolder> {
    private ExerciseBean examData;
    private Context context;
    private List<OptionBean> answers;
    private String[] labels;

    public ExamAnswerAdapter(Context context, ExerciseBean examData) {
        this.context = context;
        this.examData = examData;
        answers = examData.getOptions();
        // Labels are indexed by option position, so the array needs at least as many entries as
        // the exercise has options.
        labels = context.getResources().getStringArray(R.array.exam_answer_label_array);
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.exam_answer_list_item, null, false);
        AnswerViewHolder holder = new AnswerViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        OptionBean answer = answers.get(position);
        holder.labelView.setText(labels[position]);
        // Any contentType other than TEXT is treated as an image option.
        if(answer.contentType.equals("TEXT")){
            holder.answerTextView.setVisibility(View.VISIBLE);
            holder.answerTextView.setText(answer.optionContent);
            holder.answerTextImage.setVisibility(View.GONE);
        }else{
            holder.answerTextView.setVisibility(View.GONE);
            holder.answerTextImage.setVisibility(View.VISIBLE);
            // The answer TextView's tag records which position last loaded an image into this
            // holder, so rebinding the same position skips a second load. A new position, or an
            // untagged holder, triggers the load.
            if(holder.answerTextView.getTag() == null || (Integer)holder.answerTextView.getTag() != position){
                ImageUtils.loadImageSafely(context,answer.optionImgs,holder.answerTextImage);
                holder.answerTextView.setTag(position);
            }
        }

        // Only the option whose id equals myAnswerId shows a mark. Every other row hides it, which
        // also clears a mark left behind on a recycled holder.
        if(examData.myAnswerId == answer.id){
            holder.hookImage.setVisibility(View.VISIBLE);
            // 1为正确，0为错误
            if(answer.optionResult == 1){
                holder.hookImage.setImageResource(R.drawable.exam_answer_hook);
            } else {
                holder.hookImage.setImageResource(R.drawable.exam_answer_wrong);
            }
        } else {
            holder.hookImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    public static class AnswerViewHolder extends RecyclerView.ViewHolder{
        TextView labelView;
        ImageView hookImage;
        TextView answerTextView;
        ImageView answerTextImage;

        public AnswerViewHolder(View convertView) {
            super(convertView);
            labelView = (TextView) convertView.findViewById(R.id.exam_answer_label);
            hookImage = (ImageView) convertView.findViewById(R.id.exam_answer_img);
            answerTextView = (TextView) convertView.findViewById(R.id.exam_answer_tv);
            answerTextImage = (ImageView) convertView.findViewById(R.id.exam_answer_text_img);
        }
    }

}
