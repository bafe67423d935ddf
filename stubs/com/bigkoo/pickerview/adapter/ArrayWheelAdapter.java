package com.bigkoo.pickerview.adapter;

import java.util.List;

/**
 * Small working replacement for Android-PickerView's ArrayWheelAdapter: the items a WheelView shows.
 */
public class ArrayWheelAdapter<T> {

    private final List<T> mItems;

    public ArrayWheelAdapter(List<T> items) {
        mItems = items;
    }

    public List<T> getItems() {
        return mItems;
    }
}
