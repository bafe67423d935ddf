/*
 * Lets the streamer switch camera, open beauty settings, close the screen, or start a live stream
 * after giving it a title. Each tap is forwarded to the host activity, which is cast to
 * RoomPushActivity, so this fragment only works inside that activity. Starting first posts the
 * title to room/updatePlayInfo. The server's code then decides the next step: 0 calls
 * startPublish, and 101 instead offers a route to identity verification.
 */
package cn.zaltevel.social.room;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.Network;
import cn.zaltevel.social.common.model.RequestModel;

// Screen shown before a streamer starts publishing: camera switch, beauty settings and live title
public class RoomPushPrepareFragment extends Fragment {

    /**
     * Public no-argument constructor that the framework uses when it re-creates the fragment after
     * a configuration change or a process restore.
     */
    public RoomPushPrepareFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_push_prepare, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.camera_switch_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RoomPushActivity)getActivity()).switchCamera();
            }
        });

        view.findViewById(R.id.beauty_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RoomPushActivity)getActivity()).showBeautyConfig();
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        view.findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled and relabelled until the response arrives, so repeated
                // taps cannot post the title twice; the response callback restores both for every
                // code.
                final Button startBtn = getView().findViewById(R.id.start_btn);
                startBtn.setEnabled(false);
                startBtn.setText("准备中");

                RequestModel model = new RequestModel(getContext());
                model.setUri("room/updatePlayInfo");
                // The title is sent as the field's Editable from getText(), not converted to a
                // String here.
                model.addParam("title", ((EditText) getView().findViewById(R.id.live_title)).getText());
                model.setResponseListener(new Network.NetworkResponseListener() {
                    @Override
                    public void onFinish(int code, String description, Object data) {
                        startBtn.setEnabled(true);
                        startBtn.setText("开始直播");
                        if (code == 0) {
                            ((RoomPushActivity) getActivity()).startPublish();
                        } else if (code == 101) {
                            // For code 101 an alert with a cancel option is shown, and the
                            // listener passed to it opens the MyWebView screen on the mobile
                            // site's /idcardVerify page; any other non-zero code only re-enables
                            // the button.
                            AppTools.showAlertWithCancel("前往实名认证", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", AppManager.getMobileAddr() + "/idcardVerify");
                                    AppTools.startReactActivity("MyWebView", bundle, -1);
                                }
                            }, null);
                        }
                    }
                });
                Network.post(model);
            }
        });

        // The hint gets a 30 dp size span across its whole length (AbsoluteSizeSpan with dip set
        // to true), so the hint's size does not follow the field's text size.
        SpannableString string = new SpannableString("给直播写个标题吧");
        string.setSpan(new AbsoluteSizeSpan(30,true),0,string.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView editText = view.findViewById(R.id.live_title);
        editText.setHint(new SpannedString(string));
    }
}
