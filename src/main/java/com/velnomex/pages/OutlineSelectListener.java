package com.velnomex.pages;

/**
 * 目录选择监听。
 */
public interface OutlineSelectListener {

    /**
     * 目录被选中时回调
     * @param outlineId 目录ID
     */
    void onOutlineSelected(int outlineId);
}
