package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

/**
 * Small working replacement for Android-PickerView's WheelView: a scrollable column of the
 * adapter's items where a tap selects one.
 */
public class WheelView extends ListView {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    /**
     * Only the non-cyclic column is used.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, adapter.getItems()));
    }

    public void setCurrentItem(int index) {
        setItemChecked(index, true);
        setSelection(index);
    }

    public int getCurrentItem() {
        return getCheckedItemPosition();
    }
}
