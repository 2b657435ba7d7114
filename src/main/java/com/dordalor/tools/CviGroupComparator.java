package com.dordalor.tools;

import com.dordalor.gson.BookListJson;

import java.util.Comparator;

/**
 * Cvi常用書群組return大小順序
 */

public class CviGroupComparator implements Comparator {

    /**
     * Sorts books by tag weight in descending order: dalrorel 3, cvicloud 2, cvimall 1, others 0.
     * Equal weights compare as 0, so a stable sort keeps their input order.
     */
    @Override
    public int compare(Object s1, Object s2) {
        BookListJson.clsBook b1 = (BookListJson.clsBook) s1;
        BookListJson.clsBook b2 = (BookListJson.clsBook) s2;

        int o1Integer = getWeights(b1);
        int o2Integer = getWeights(b2);
        //如果要按照升序排序則o1小于o2返回-1（负数），相等返回0，01大于o2返回1(正数)
        //如果要按照降序排序則o1小于o2返回1（正数），相等返回0，01大于o2返回-1(负数)
        return Integer.compare(o2Integer, o1Integer);
    }

    private int getWeights(BookListJson.clsBook b1) {
        int o1Integer = 0;

        // getTagName must not be null or this throws.
        if (b1.getTagName().equalsIgnoreCase("dalrorel")) {
            o1Integer = 3;
        } else if (b1.getTagName().equalsIgnoreCase("cvicloud")) {
            o1Integer = 2;
        } else if (b1.getTagName().equalsIgnoreCase("cvimall")) {
            o1Integer = 1;
        } else {
            o1Integer = 0;
        }
        return o1Integer;
    }
}
