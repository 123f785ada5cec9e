/*
 * Lets the host accept or reject an answer, given the question index and whether the answer is
 * correct.
 */
package com.velnomex.exam;

public interface OnAnswerSelectListener {
    public abstract boolean onAnswerSelect(int question, boolean isAnswerRight);
}
