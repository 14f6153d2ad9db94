package com.fenbenia.gps.inter;

/**
 * Increments are deltas from the previous size, not the new size.
 */
public interface OnLayoutChangedListener {
    /**
     * TextView控件大小发生改变时调用
     *
     * @param width_increment  控件宽度增量
     * @param height_increment 控件高度增量
     */
    void onLayoutChanged(int width_increment, int height_increment);
}
