/*
 * A RelativeLayout that also holds one int and one Object, which callers store with the setters
 * and read back later from the view itself. Until they are set, getNo returns 0 and getTmpObject
 * returns null.
 */
package com.dalrorel.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RLayoutClickable extends RelativeLayout {

    private int iNo; // Layout Temp Value.
    private Object mObj; // Layout Temp Object.

    public RLayoutClickable(Context context)
    {
        super(context);
    }

    /**
     * This is the constructor used when the layout is inflated from XML.
     */
    public RLayoutClickable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // Set Layout Temp Value.
    public void setNo(int _iNo)
    {
        this.iNo = _iNo;
    }

    public void setTmpObject(Object _mObj)
    {
        this.mObj = _mObj;
    }

    // Get Layout Temp Value.
    public int getNo()
    {
        return this.iNo;
    }

    public Object getTmpObject()
    {
        return this.mObj;
    }
}
