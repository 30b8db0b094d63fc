/*
 * Turns a list into one parameter whose value joins the items' toString results with commas and
 * skips null items.
 */
package com.lantelor.xiaozaokjmain.network.callback.result;

import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.util.ListUtil;

import java.util.List;

/**
 * 列表转化为键值对
 */
public class ListParam implements NameValueParam {

    private final String name;
    private final List<?> list;

    public ListParam(String name, List<?> list) {
        this.name = name;
        this.list = list;
    }

    public List<?> getList() {
        return list;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        // A null or empty list gives a null value, not an empty string.
        if (ListUtil.isNullOrEmpty(list)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        final int count = list.size();
        for (int i = 0; i < count; ++i) {
            Object item = list.get(i);
            if (null != item) {
                // The comma goes before each kept item except the first, so [1, null, 3] gives
                // "1,3" and [null, null] gives "".
                if (sb.length() != 0) {
                    sb.append(',');
                }
                sb.append(item.toString());
            }
        }
        return sb.toString();
    }
}
