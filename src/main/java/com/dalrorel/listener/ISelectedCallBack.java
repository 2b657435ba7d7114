package com.dalrorel.listener;

/**
 * Receives the int of the selected item.
 */
public interface ISelectedCallBack {

    /**
     * Selected Callback Function.
     *
     * @param iNo (int) - Selected Value
     */
    void onSelectedListener(int iNo);
}
