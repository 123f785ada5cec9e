/*
 * Turns an exercise's options into list rows, each with a label from a string array, text or image
 * content, and an optional mark. Each option's stored answer is compared with its own row position
 * to decide whether it is the chosen one. In result mode a chosen option gets only a hook or cross
 * icon, and an option matching the exercise's myAnswerId also counts as chosen. In answer mode a
 * chosen option also gets a blue or red border. The fragment that owns the adapter changes the
 * options and calls notifyDataSetChanged to redraw.
 */
package com.velnomex.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.OptionBean;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ImageUtils;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {

    private Context context;
    private List<OptionBean> answers;
    private String[] labels;
    private ExerciseBean exercise;
    private boolean showResult = false;

    public AnswerAdapter(Context context, ExerciseBean exercise) {
        this.context = context;
        this.exercise = exercise;
        // Keeps the list returned by getOptions, so changes the fragment makes to these option
        // objects show on the next redraw.
        this.answers = exercise.getOptions();
        labels = context.getResources().getStringArray(R.array.exam_answer_label_array);
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AnswerViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.exam_answer_list_item, parent, false);
            holder = new AnswerViewHolder();
            holder.labelText = (TextView) convertView.findViewById(R.id.exam_answer_label);
            holder.answerImage = (ImageView) convertView.findViewById(R.id.exam_answer_img);
            holder.answerText = (TextView) convertView.findViewById(R.id.exam_answer_tv);
            holder.answerTextImage = (ImageView) convertView.findViewById(R.id.exam_answer_text_img);
            holder.answerLayout = (LinearLayout) convertView.findViewById(R.id.ll_answer_layout);
            convertView.setTag(holder);
        } else {
            holder = (AnswerViewHolder) convertView.getTag();
        }
        OptionBean answer = answers.get(position);
        holder.labelText.setText(labels[position]);
        if (answer.contentType.equals("TEXT")) {
            holder.answerText.setVisibility(View.VISIBLE);
            holder.answerText.setText(answer.optionContent);
            holder.answerTextImage.setVisibility(View.GONE);
        } else {
            holder.answerText.setVisibility(View.GONE);
            holder.answerTextImage.setVisibility(View.VISIBLE);
            // The answer text view's tag records the position whose image was last loaded into
            // this row. Rebinding the same position skips the reload, while a row recycled from
            // another position loads again.
            if(null == holder.answerText.getTag() || ((Integer) holder.answerText.getTag()).intValue() != position) {
                ImageUtils.loadImageSafely(context, answer.optionImgs, holder.answerTextImage);
                holder.answerText.setTag(Integer.valueOf(position));
            }
        }
        int chosenPosition = answer.getAnswer();
        // This reset is needed because rows are recycled, and a reused row could otherwise keep a
        // previous mark or border.
        holder.answerImage.setVisibility(View.GONE);
        holder.answerLayout.setBackgroundResource(0);
        // In result mode a row is marked if it matches the stored answer or its id equals
        // myAnswerId. The icon is a hook when optionResult is 1 and a cross otherwise, with no
        // border.
        if (showResult) {
            boolean chosen = chosenPosition == position;
            if (!chosen) {
                //试题列表表示否有传入进来的数据
                if (null != exercise) {
                    if (exercise.myAnswerId == answer.id) {
                        chosen = true;
                    }
                }
            }
            if (chosen) {
                holder.answerImage.setVisibility(View.VISIBLE);
                if (answer.optionResult == 1) {
                    holder.answerImage.setImageResource(R.drawable.exam_answer_hook);
                } else {
                    holder.answerImage.setImageResource(R.drawable.exam_answer_wrong);
                }
            }
        } else {
            // In answer mode only the stored choice is marked. For example, position 1 stored on a
            // wrong option gets the cross and the red border, while a right option gets the hook
            // and the blue border.
            if (chosenPosition == position) {
                holder.answerImage.setVisibility(View.VISIBLE);
                if (answer.optionResult == 1) {
                    holder.answerImage.setImageResource(R.drawable.exam_answer_hook);
                    holder.answerLayout.setBackgroundResource(R.drawable.bg_stroke_blue_radius_3);
                } else {
                    holder.answerImage.setImageResource(R.drawable.exam_answer_wrong);
                    holder.answerLayout.setBackgroundResource(R.drawable.bg_stroke_red);
                }
            }
        }
        return convertView;
    }

    public List<OptionBean> getAnswers() {
        return answers;
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    public static class AnswerViewHolder {
        TextView labelText;
        ImageView answerImage;
        TextView answerText;
        ImageView answerTextImage;
        LinearLayout answerLayout;
    }
}
