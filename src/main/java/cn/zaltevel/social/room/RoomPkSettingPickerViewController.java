/*
 * Navigation page with a single non-cyclic wheel picker over a list of string options and a
 * confirm button in the title bar. Confirming reports the wheel's current index to the listener
 * and then pops this page off the navigation stack.
 */
package cn.zaltevel.social.room;

import android.app.Activity;
import android.view.View;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.NavigationItemViewController;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;

public class RoomPkSettingPickerViewController extends NavigationItemViewController {

    private WheelView mPicker;

    private OnConfirmListener mOnConfirmListener;

    public RoomPkSettingPickerViewController(Activity activity, String title, ArrayList<String> options) {
        super(activity);
        mTitle.setText(title);

        mRightImageBtn.setImageDrawable(mContext.getDrawable(R.drawable.confirm));
        mRightImageBtn.setVisibility(View.VISIBLE);
        mRightImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the pop and is called without a null check, so it must
                // be set before the page is shown.
                mOnConfirmListener.onConfirm(mPicker.getCurrentItem());
                getNavigationViewController().popViewController();
            }
        });

        mPicker = mView.findViewById(R.id.picker);
        mPicker.setCyclic(false);
        mPicker.setAdapter(new ArrayWheelAdapter(options));
    }

    @Override
    protected int getLayout() {
        return R.layout.view_room_pk_setting_picker;
    }

    /**
     * Takes an index into the options list passed to the constructor.
     */
    public void setSelectedIndex(int index) {
        mPicker.setCurrentItem(index);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.mOnConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm(int index);
    }

}
