package com.dalrorel.listener;

/**
 * Receives the int a clickable layout was tagged with.
 */
public interface IClickedCallBack {

    /**
     * Clicked Callback Function.
     *
     * @param iNo (int) - Clicked Value
     */
    void onClickedListener(int iNo);
}
