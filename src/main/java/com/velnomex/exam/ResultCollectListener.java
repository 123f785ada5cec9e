/*
 * Callback that receives one ExerciseBean when a result is collected.
 */
package com.velnomex.exam;

import com.velnomex.exam.bean.ExerciseBean;

public interface ResultCollectListener {

    public void onResultCollect(ExerciseBean exercise);
}
