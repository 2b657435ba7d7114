package com.dalrorel.listener;

/**
 * Receives the tagged int together with the attached object.
 */
public interface IClickedObjectCallBack {

    /**
     * Clicked Callback Function.
     *
     * @param iNo (int) - Clicked Value
     */
    void onClickedObjectListener(int iNo, Object obj);
}
