/*
 * Shows a full-screen popup card with one room user's profile, fetched from the server each time
 * it is shown, plus the actions the viewer may take on that user. show and showPkUser store the
 * target uid, room uid and role flags in fields, set the operate button's label and the room
 * button's visibility, then call request() and display the window. The answer to request() fills
 * the views and sets mModel, and dismiss() clears it again. The operate, follow and room buttons
 * do nothing while mModel is null. Moderators and admins get a sheet of mute, kick and report
 * items, and only moderators can also grant or revoke admin; other viewers go to a report screen.
 */
package cn.zaltevel.social.room;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.BaseActivity;
import cn.zaltevel.social.common.Network;
import cn.zaltevel.social.common.model.RequestModel;
import cn.zaltevel.social.common.view.ActionSheetDialog;
import cn.zaltevel.social.common.view.LevelView;
import cn.zaltevel.social.room.model.RoomUserInfoModel;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;

public class RoomUserInfoController {
    /**
     * Builds the window and all of its listeners once, and every later show call reuses them, so
     * each handler reads the current target from the fields at click time rather than capturing it
     * here.
     */
    public RoomUserInfoController(BaseActivity context) {
        mContext = context;
        // MATCH_PARENT in both directions makes the content view cover the whole screen, which
        // lets its own click listener act as a tap-outside-to-close background.
        mWindow = new PopupWindow(context.getLayoutInflater().inflate(R.layout.view_room_user_info, null)
                , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setAnimationStyle(R.style.CommonAreaAnimationa);
        mWindow.getContentView().findViewById(R.id.operate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModel == null) {
                    return;
                }
                // The role flags come from the last show call; showPkUser clears both, so a PK
                // user always takes the report-screen branch.
                if (mIsModerator || mIsAdmin) {
                    ActionSheetDialog dialog = new ActionSheetDialog(mContext).builder()
                            .setCancelable(true).setCanceledOnTouchOutside(true);
                    if (mIsModerator) {
                        // The label and the URI are both chosen from mModel.isAdmin() at click
                        // time, so the item always offers the opposite of the user's current admin
                        // state.
                        dialog.addSheetItem(mModel.isAdmin() ? "取消管理" : "设为管理", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                RequestModel model = new RequestModel(mContext);
                                model.setUri(mModel.isAdmin() ? "room/unsetAdmin" : "room/setAdmin");
                                model.addParam("uid", mModel.getUid());
                                // Kept for the answer, which may come after dismiss() cleared mModel.
                                final RoomUserInfoModel user = mModel;
                                model.setResponseListener(new Network.NetworkResponseListener<LinkedTreeMap>() {
                                    @Override
                                    public void onSuccess(LinkedTreeMap data) {
                                        mContext.showSuccessTopTips(user.isAdmin() ? "取消管理成功" : "设为管理成功");
                                        // Flipping the flag on the kept object after success means
                                        // the next time the sheet opens, it offers the reverse
                                        // action without a new fetch.
                                        user.setAdmin(!user.isAdmin());
                                    }
                                });
                                Network.post(model);
                            }
                        });
                    }
                    // Durations are in seconds: 600 is ten minutes and 60*60*2 = 7200 is two
                    // hours; ban and ti label their confirm text by testing seconds == 600, so any
                    // other value is described as two hours.
                    dialog.addSheetItem("禁言10分钟", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            ban(600);
                        }
                    }).addSheetItem("禁言2小时", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            ban(60*60*2);
                        }
                    }).addSheetItem("踢出10分钟", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            ti(600);
                        }
                    }).addSheetItem("踢出2小时", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            ti(60*60*2);
                        }
                    }).addSheetItem("举报", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            createReportSheetDialog().show();
                        }
                    }).show();
                } else {
                    // This branch keys the report screen on mUid rather than mModel, so it still
                    // works before the profile answer has arrived.
                    Bundle bundle = new Bundle();
                    bundle.putInt("uid", mUid);
                    AppTools.startReactActivity("UserReport", bundle, -1);
                }
            }
        });
        // Swallow clicks on the card so they don't reach the dismissing background
        mWindow.getContentView().findViewById(R.id.user_info_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Taps on the full-screen background close the card; taps on the card itself are consumed
        // by the empty listener above and never get here.
        mWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mWindow.getContentView().findViewById(R.id.user_info_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Follow disables the button at once so that repeated taps cannot send duplicate requests;
        // onFinish then sets the final state from the result code, where 0 leaves it disabled as
        // followed and any other code re-enables it.
        mWindow.getContentView().findViewById(R.id.user_info_follow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModel == null) {
                    return;
                }
                //关注
                v.setEnabled(false);
                RequestModel model = new RequestModel(mContext);
                model.setUri("follow/follow");
                model.addParam("uid", mModel.getUid());
                model.addParam("roomUid", mRoomUid);
                model.setResponseListener(new Network.NetworkResponseListener<LinkedTreeMap>() {
                    @Override
                    public void onFinish(int code, String msg, LinkedTreeMap data) {
                        if (code == 0) {
                            v.setEnabled(false);
                            ((TextView)v).setText("已关注");
                        } else {
                            v.setEnabled(true);
                            ((TextView)v).setText("关注");
                        }
                    }
                });
                Network.post(model);
            }
        });
        // Needs only mUid, so it has no mModel check, and it leaves the card open behind the new
        // screen.
        mWindow.getContentView().findViewById(R.id.user_info_personal_view_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", mUid);
                AppTools.startReactActivity("UserInfo", bundle, -1);
            }
        });
        mWindow.getContentView().findViewById(R.id.user_info_room_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModel == null) {
                    return;
                }
                // The host must be a RoomPullActivity here; this button is only visible after
                // showPkUser, and the card closes once the switch is requested.
                RoomPullActivity context = (RoomPullActivity)mContext;
                context.switchRoom(mUid, mModel.getAvatar());
                dismiss();
            }
        });
    }

    /**
     * Resets every role flag for the new target; the profile views keep their previous contents
     * until the answer from request() arrives.
     */
    public void show(int uid, int roomUid, boolean isModerator, boolean isAdmin) {
        mUid = uid;
        mRoomUid = roomUid;
        mIsModerator = isModerator;
        mIsAdmin = isAdmin;
        mPkUser = false;
        ((TextView)mWindow.getContentView().findViewById(R.id.operate_btn)).setText((mIsModerator || mIsAdmin) ? "管理" : "举报");
        mWindow.getContentView().findViewById(R.id.user_info_room_btn).setVisibility(View.GONE);

        request();

        // Anchored to the activity's content root at the top-left corner, the full-size window
        // fills the screen.
        mWindow.showAtLocation((View) mContext.findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    public void showPkUser(int uid, int roomUid) {
        mUid = uid;
        mRoomUid = roomUid;
        mIsModerator = false;
        mIsAdmin = false;
        mPkUser = true;
        ((TextView)mWindow.getContentView().findViewById(R.id.operate_btn)).setText("举报");
        mWindow.getContentView().findViewById(R.id.user_info_room_btn).setVisibility(View.VISIBLE);

        request();
        mWindow.showAtLocation((View) mContext.findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    /**
     * Clearing mModel re-arms the null checks, but mUid is kept, so a profile answer for the same
     * user that arrives after dismiss still sets mModel again.
     */
    public void dismiss() {
        mWindow.dismiss();
        mModel = null;
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    /**
     * Fetches the profile with a GET request for uid and roomUid, parsed into RoomUserInfoModel;
     * only onSuccess is handled, so a failed fetch leaves mModel null and the actions inert.
     */
    private void request() {
        RequestModel model = new RequestModel(mContext);
        model.setUri("room/getUserInfo");
        model.addParam("uid", mUid);
        model.addParam("roomUid", mRoomUid);
        model.setModelClass(RoomUserInfoModel.class);
        model.setResponseListener(new Network.NetworkResponseListener<RoomUserInfoModel>() {
            @Override
            public void onSuccess(RoomUserInfoModel data) {
                // A late answer for a user that the card no longer shows is dropped.
                if (data.getUid() != mUid) {
                    return;
                }
                mModel = data;
                ((SimpleDraweeView)mWindow.getContentView().findViewById(R.id.user_info_head_pic)).setImageURI(data.getSmallAvatar());
                ((ImageView)mWindow.getContentView().findViewById(R.id.user_info_sex)).setImageDrawable(ContextCompat.getDrawable(mContext, data.getSex() == 1 ? R.drawable.male : R.drawable.female));
                ((LevelView)mWindow.getContentView().findViewById(R.id.user_info_level)).setLevel(data.getLevel());
                ((TextView)mWindow.getContentView().findViewById(R.id.user_info_nickname)).setText(data.getNickname());
                ((TextView)mWindow.getContentView().findViewById(R.id.user_info_uid_lb)).setText("西蒂号: " + data.getUid());
                ((TextView)mWindow.getContentView().findViewById(R.id.user_info_city)).setText(data.getCity());
                ((TextView)mWindow.getContentView().findViewById(R.id.user_info_signature)).setText(data.getSign());
                ((TextView)mWindow.getContentView().findViewById(R.id.user_info_follow_lb)).setText("关注: " + data.getFollowNum());
                ((TextView)mWindow.getContentView().findViewById(R.id.user_info_fans_lb)).setText("粉丝: " + data.getFansNum());

                ((TextView)mWindow.getContentView().findViewById(R.id.user_info_send_coin_lb)).setText("送出: " + (data.getSendDiamond() > 10000 ? String.format("%.1f万", data.getSendDiamond() / 10000.0) : data.getSendDiamond()));
                ((TextView)mWindow.getContentView().findViewById(R.id.user_info_receive_coin_lb)).setText("票票: " + (data.getReceiveDiamond() > 10000 ? String.format("%.1f万", data.getReceiveDiamond() / 10000.0) : data.getReceiveDiamond()));

                TextView followBtn = mWindow.getContentView().findViewById(R.id.user_info_follow_btn);
                // The server's follow state decides whether the button starts disabled, matching
                // what the follow handler sets after a successful follow.
                if (data.isFollowed()) {
                    followBtn.setText("已关注");
                    followBtn.setEnabled(false);
                } else {
                    followBtn.setText("关注");
                    followBtn.setEnabled(true);
                }
            }
        });
        Network.get(model);
    }

    /**
     * Asks for confirmation, then posts room/ban with the shown user's uid read from mModel when
     * the dialog is confirmed; the null cancel listener means that cancelling only closes the
     * dialog.
     */
    private void ban(int seconds) {
        AppTools.showAlertWithCancel("确定禁言该用户" + (seconds == 600 ? "10分钟" : "2小时"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RequestModel model = new RequestModel(mContext);
                model.setUri("room/ban");
                model.addParam("uid", mModel.getUid());
                model.addParam("roomUid", mRoomUid);
                model.addParam("seconds", seconds);
                model.setResponseListener(new Network.NetworkResponseListener<LinkedTreeMap>() {
                    @Override
                    public void onSuccess(LinkedTreeMap data) {
                        mContext.showSuccessTopTips("禁言成功");
                    }
                });
                Network.post(model);
            }
        }, null);
    }

    /**
     * Same shape as ban, but posts to room/ti; only success shows a tip.
     */
    private void ti(int seconds) {
        AppTools.showAlertWithCancel("确定踢出该用户" + (seconds == 600 ? "10分钟" : "2小时"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RequestModel model = new RequestModel(mContext);
                model.setUri("room/ti");
                model.addParam("uid", mModel.getUid());
                model.addParam("roomUid", mRoomUid);
                model.addParam("seconds", seconds);
                model.setResponseListener(new Network.NetworkResponseListener<LinkedTreeMap>() {
                    @Override
                    public void onSuccess(LinkedTreeMap data) {
                        mContext.showSuccessTopTips("踢出成功");
                    }
                });
                Network.post(model);
            }
        }, null);
    }

    /**
     * Builds a new cancelable sheet on every call, with six reason items that each show the same
     * thank-you tip.
     */
    private ActionSheetDialog createReportSheetDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(mContext).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("政治谣言", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mContext.showSuccessTopTips("感谢您的举报，我们会尽快处理");
                    }
                }).addSheetItem("色情低俗", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mContext.showSuccessTopTips("感谢您的举报，我们会尽快处理");
                    }
                }).addSheetItem("未成年人", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mContext.showSuccessTopTips("感谢您的举报，我们会尽快处理");
                    }
                }).addSheetItem("驾驶吸烟", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mContext.showSuccessTopTips("感谢您的举报，我们会尽快处理");
                    }
                }).addSheetItem("商业广告", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mContext.showSuccessTopTips("感谢您的举报，我们会尽快处理");
                    }
                }).addSheetItem("其他", ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mContext.showSuccessTopTips("感谢您的举报，我们会尽快处理");
                    }
                });
        return dialog;
    }

    private BaseActivity mContext;
    /**
     * The loaded profile of the shown user: null before the answer arrives and after dismiss.
     */
    private RoomUserInfoModel mModel;
    private PopupWindow mWindow;
    private boolean mIsModerator;
    /**
     * The target user; also the filter that drops a late profile answer for a different user.
     */
    private int mUid;
    private int mRoomUid;
    private boolean mIsAdmin;
    /**
     * True after showPkUser, false after show.
     */
    private boolean mPkUser;
}
