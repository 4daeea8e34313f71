/*
 * Wraps one page of items of type T with a total count and a current count, and Data starts empty.
 */
package com.evtavio.ljsc.entities;

import java.util.ArrayList;
import java.util.List;

public class ListResultVo<T> {
    public int TotalCount;
    public int CurrentCount;
    public List<T> Data = new ArrayList<T>();
}
