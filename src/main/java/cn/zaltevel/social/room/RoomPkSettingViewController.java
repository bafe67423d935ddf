/*
 * Navigation page showing the user's three PK settings (PK duration, punishment duration and who
 * may send invites), each changed through a picker page. The constructor sends a GET for the
 * current config and fills the three labels from the reply. Tapping a row opens
 * RoomPkSettingPickerViewController with that row's options and the current value preselected.
 * Confirming updates the label and posts only the changed field to the config endpoint. Each label
 * stays empty until the config arrives, and taps on its row are ignored until then.
 */
package cn.zaltevel.social.room;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.NavigationItemViewController;
import cn.zaltevel.social.common.Network;
import cn.zaltevel.social.common.model.RequestModel;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class RoomPkSettingViewController extends NavigationItemViewController {

    /**
     * The labels double as state: their text is matched against the option lists to preselect the
     * picker.
     */
    private TextView mPkTime;
    private TextView mPkPunishTime;
    private TextView mPkAccept;

    public RoomPkSettingViewController(Activity activity) {
        super(activity);

        mTitle.setText("PK设置");

        mPkTime = mView.findViewById(R.id.pk_time);
        mPkPunishTime = mView.findViewById(R.id.pk_punish_time);
        mPkAccept = mView.findViewById(R.id.pk_accept);

        // Option strings must match the text the config reply writes; a reply of 300 shows "300",
        // which is index 1 here.
        ArrayList<String> pkTimeOptions = new ArrayList<>();
        pkTimeOptions.add("120");
        pkTimeOptions.add("300");
        pkTimeOptions.add("600");
        pkTimeOptions.add("900");

        mView.findViewById(R.id.pk_time_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text means the config has not loaded yet, so there is no current value to
                // preselect.
                if (mPkTime.getText().toString().isEmpty()) {
                    return;
                }
                RoomPkSettingPickerViewController roomPkSettingPickerViewController = new RoomPkSettingPickerViewController(mContext, "我发起的PK时长", pkTimeOptions);
                // indexOf returns -1 if the loaded value is not one of the options.
                roomPkSettingPickerViewController.setSelectedIndex(pkTimeOptions.indexOf(mPkTime.getText().toString()));
                roomPkSettingPickerViewController.setOnConfirmListener(new RoomPkSettingPickerViewController.OnConfirmListener() {
                    @Override
                    public void onConfirm(int index) {
                        // The label is set before the post is sent and does not wait for the
                        // server's reply.
                        mPkTime.setText(pkTimeOptions.get(index));
                        RequestModel postModel = new RequestModel(mContext);
                        postModel.setUri("pk/setMyConfig");
                        postModel.addParam("pkTime", pkTimeOptions.get(index));
                        // The post carries only this one field; the other settings are not resent.
                        Network.post(postModel);
                    }
                });
                getNavigationViewController().pushViewController(roomPkSettingPickerViewController);
            }
        });

        ArrayList<String> pkPunishTimeOptions = new ArrayList<>();
        pkPunishTimeOptions.add("60");
        pkPunishTimeOptions.add("90");
        pkPunishTimeOptions.add("120");
        pkPunishTimeOptions.add("150");

        mView.findViewById(R.id.pk_punish_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPkPunishTime.getText().toString().isEmpty()) {
                    return;
                }
                RoomPkSettingPickerViewController roomPkSettingPickerViewController = new RoomPkSettingPickerViewController(mContext, "我发起的PK惩罚时长", pkPunishTimeOptions);
                roomPkSettingPickerViewController.setSelectedIndex(pkPunishTimeOptions.indexOf(mPkPunishTime.getText().toString()));
                roomPkSettingPickerViewController.setOnConfirmListener(new RoomPkSettingPickerViewController.OnConfirmListener() {
                    @Override
                    public void onConfirm(int index) {
                        mPkPunishTime.setText(pkPunishTimeOptions.get(index));
                        RequestModel postModel = new RequestModel(mContext);
                        postModel.setUri("pk/setMyConfig");
                        postModel.addParam("pkPunishTime", pkPunishTimeOptions.get(index));
                        Network.post(postModel);
                    }
                });
                getNavigationViewController().pushViewController(roomPkSettingPickerViewController);
            }
        });

        // Picker indexes 0, 1 and 2 stand for everyone, friends only and not accepting.
        ArrayList<String> pkAcceptOptions = new ArrayList<>();
        pkAcceptOptions.add("所有人");
        pkAcceptOptions.add("仅好友");
        pkAcceptOptions.add("不接受");
        mView.findViewById(R.id.accept_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPkAccept.getText().toString().isEmpty()) {
                    return;
                }
                RoomPkSettingPickerViewController roomPkSettingPickerViewController = new RoomPkSettingPickerViewController(mContext, "接受PK邀请", pkAcceptOptions);
                roomPkSettingPickerViewController.setSelectedIndex(pkAcceptOptions.indexOf(mPkAccept.getText().toString()));
                roomPkSettingPickerViewController.setOnConfirmListener(new RoomPkSettingPickerViewController.OnConfirmListener() {
                    @Override
                    public void onConfirm(int index) {
                        mPkAccept.setText(pkAcceptOptions.get(index));
                        RequestModel postModel = new RequestModel(mContext);
                        postModel.setUri("pk/setMyConfig");
                        // Index 2 is sent as -1, and the reply handler shows any value other than
                        // 0 or 1 as the third option, so -1 reads back as not accepting.
                        postModel.addParam("pkAccept", index == 2 ? -1 : index);
                        Network.post(postModel);
                    }
                });
                getNavigationViewController().pushViewController(roomPkSettingPickerViewController);
            }
        });

        RequestModel requestModel = new RequestModel(mContext);
        requestModel.setUri("pk/getMyConfig");
        // Gson turns an untyped JSON object into a LinkedTreeMap with numbers as Double, which is
        // why the values are cast to Double.
        requestModel.setResponseListener(new Network.NetworkResponseListener<LinkedTreeMap>() {
            @Override
            public void onSuccess(LinkedTreeMap response) {
                // A reply of 120.0 becomes "120"; a missing key makes the cast yield null, and
                // intValue then throws.
                mPkTime.setText(((Double)response.get("pkTime")).intValue() + "");
                mPkPunishTime.setText(((Double)response.get("pkPunishTime")).intValue() + "");
                Double value = (Double) response.get("pkAccept");
                // Unboxed comparison: 0.0 means everyone, 1.0 friends only, and any other value
                // not accepting.
                if(value == 0) {
                    mPkAccept.setText("所有人");
                } else if(value == 1) {
                    mPkAccept.setText("仅好友");
                } else {
                    mPkAccept.setText("不接受");
                }
            }
        });
        Network.get(requestModel);

    }

    @Override
    protected int getLayout() {
        return R.layout.view_room_pk_setting;
    }

}
