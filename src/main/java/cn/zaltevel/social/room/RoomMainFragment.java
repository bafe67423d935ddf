/*
 * Runs the overlay of a live video room for both the broadcaster (moderator) and viewers. When the
 * view is created, the fragment reads the room owner's uid and the user's role from its arguments.
 * It then wires the buttons and popups, fetches room info over the network, registers two local
 * broadcast receivers and joins the room through ConnectionManager. Room events arrive as
 * broadcast intents carrying a "model" extra: the message receiver appends chat-like models to a
 * capped list shown by the RecyclerView and dispatches the rest to counters, controllers, heart
 * animations or host-activity calls. onDestroyView leaves the room and unregisters both receivers.
 */
package cn.zaltevel.social.room;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.BaseActivity;
import cn.zaltevel.social.common.BezierEvaluator;
import cn.zaltevel.social.common.ConnectionManager;
import cn.zaltevel.social.common.KeyboardChangeListener;
import cn.zaltevel.social.common.Network;
import cn.zaltevel.social.common.ScreenHeightListener;
import cn.zaltevel.social.common.model.RequestModel;
import cn.zaltevel.social.common.view.ListViewHolder;
import cn.zaltevel.social.common.view.MyRecyclerView;
import cn.zaltevel.social.common.view.MyViewPager;
import cn.zaltevel.social.rank.RankActivity;
import cn.zaltevel.social.room.model.RoomChatMessageModel;
import cn.zaltevel.social.room.model.RoomExitMessageModel;
import cn.zaltevel.social.room.model.RoomFollowMessageModel;
import cn.zaltevel.social.room.model.RoomGiftMessageModel;
import cn.zaltevel.social.room.model.RoomHeartMessageModel;
import cn.zaltevel.social.room.model.RoomInfoModel;
import cn.zaltevel.social.room.model.RoomJoinMessageModel;
import cn.zaltevel.social.room.model.RoomPublishMessageModel;
import cn.zaltevel.social.room.model.RoomSetAdminMessageModel;
import cn.zaltevel.social.room.model.RoomSysMessageModel;
import cn.zaltevel.social.room.model.RoomTiModeratorMessageModel;
import cn.zaltevel.social.room.model.RoomTiUserMessageModel;
import cn.zaltevel.social.room.model.RoomUnpublishMessageModel;
import cn.zaltevel.social.room.model.RoomUnsetAdminMessageModel;
import cn.zaltevel.social.room.view.RoomGiftAreaPopupWindow;
import cn.zaltevel.social.room.view.RoomMsgListViewHolder;
import cn.zaltevel.social.room.view.RoomPushConfigPopupWindow;
import cn.zaltevel.social.room.view.RoomUserMsgListViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host activity is cast to RoomPushActivity when mIsModerator is true and to RoomPullActivity
 * otherwise, so role-specific branches must keep to the matching cast. Popups and controllers are
 * created lazily on first use and then reused, and dismissWindow closes whichever of them are
 * open.
 */
public class RoomMainFragment extends Fragment {
    /**
     * The ConstraintLayout inside the separately inflated overlay. It is the parent handed to most
     * controllers, heart images are added to it, and its height is reset when the screen height
     * grows.
     */
    private ViewGroup mRoomMain;
    private RoomGiftAreaPopupWindow mGiftAreaPopupWindow;
    private RoomPushConfigPopupWindow mRoomPushConfigPopupWindow;
    private RoomPrivateMsgViewController mRoomPrivateMsgViewController;
    private RoomUserLoginViewController roomUserLoginViewController;
    private RoomUserInfoController roomUserInfoPopupWindowController;
    private RoomAdminViewController mRoomAdminViewController;
    private RoomShareController mRoomShareController;
    private RoomPkViewController mRoomPkViewController;
    /**
     * Stays null until room/getInfo succeeds. Share, user info and private messages do nothing
     * before then, and set/unset admin messages update its admin flag afterwards.
     */
    private RoomInfoModel mRoomInfoModel;
    private RoomDanmuController mRoomDanmuManager;
    private RoomUserGiftViewController mRoomUserGiftViewController;
    /**
     * Backing list for the msg_list adapter, holding model objects of several types. The receiver
     * keeps it at no more than 100 entries by dropping the oldest.
     */
    private ArrayList<Object> mMessageModels = new ArrayList<>();
    private BroadcastReceiver mMessageReceiver;
    private BroadcastReceiver mMyInfoUpdateReceiver;
    /**
     * The room owner's uid from the arguments. It identifies the room in join/exit calls and in
     * the info, follow and rank requests.
     */
    private int mUid;
    private View mTopMaskView;
    /**
     * True for the broadcaster. It selects the host activity cast and what a tap on the video area
     * does, and it hides the push config button for viewers.
     */
    private Boolean mIsModerator;
    /**
     * True until the first heart is sent to the server. The first local heart is marked first, so
     * only that heart gets a row in the message list.
     */
    private boolean mIsFirstSendHeart = true;
    /**
     * The three heart drawables, loaded on the first call to addHeart and picked at random for
     * each animation.
     */
    private ArrayList<Drawable> mHearts;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the outer layout (pager, top mask, gift effect container) comes from here; the
        // overlay page is inflated in onViewCreated.
        return inflater.inflate(R.layout.fragment_room_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // The arguments bundle is dereferenced directly, so the fragment must be given one. A
        // missing "uid" or "isModerator" key reads as 0 or false.
        Bundle bundle = getArguments();
        mUid = bundle.getInt("uid");
        mIsModerator = bundle.getBoolean("isModerator");

        // The overlay is inflated without a parent because the pager adapter adds it to the pager
        // itself as the second page.
        ViewGroup roomMainContainer = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.view_room_main, null);
        mRoomMain = roomMainContainer.findViewById(R.id.room_main);

        // Only growth is handled. When the reported screen height exceeds the overlay's current
        // height, the overlay is pinned to the parent's left and bottom and given that height. For
        // example, a screen height of 1920 against an overlay of 1800 resizes it to 1920, while
        // 1700 leaves it unchanged.
        new ScreenHeightListener(getActivity()).setScreenHeightChangeListener(new ScreenHeightListener.ScreenHeightChangeListener() {
            @Override
            public void onScreenHeightChange(int screenHeight) {
                if (screenHeight > mRoomMain.getHeight()) {
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.connect(mRoomMain.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    constraintSet.connect(mRoomMain.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    constraintSet.constrainHeight(mRoomMain.getId(), screenHeight);
                    constraintSet.constrainWidth(mRoomMain.getId(), ViewGroup.LayoutParams.MATCH_PARENT);
                    constraintSet.applyTo((ConstraintLayout) mRoomMain.getParent());
                }
            }
        });

        // The gift effect container is looked up in the fragment's root view, not in the overlay.
        mRoomUserGiftViewController = new RoomUserGiftViewController(getActivity(), (ViewGroup) getView().findViewById(R.id.gift_effect_container));
        mRoomDanmuManager = new RoomDanmuController(mRoomMain);
        roomUserLoginViewController = new RoomUserLoginViewController(getActivity(), mRoomMain);
        // Tapping a nickname in the join banner opens that user's info card.
        roomUserLoginViewController.setmOnClickListener(new RoomUserLoginViewController.OnClickListener() {
            @Override
            public void onClickNickname(int uid) {
                showUserInfoView(uid);
            }
        });

        // The mask is shown while a popup or the chat keyboard is open. Tapping it hides the
        // keyboard, closes every popup through dismissWindow (which also hides the mask) and
        // clears the 50dp bottom margin that the keyboard listener sets.
        mTopMaskView = view.findViewById(R.id.top_mask);
        mTopMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                dismissWindow();

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTopMaskView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                mTopMaskView.setLayoutParams(layoutParams);
            }
        });

        // The pager has two pages: an empty view at index 0 and the overlay at index 1. Swiping to
        // page 0 replaces the overlay with nothing.
        final ArrayList<View> viewList = new ArrayList<>();
        View emptyView = new View(getActivity());
        viewList.add(emptyView);
        viewList.add(roomMainContainer);

        MyViewPager pager = view.findViewById(R.id.pager);
        // A tap on the pager focuses the camera at the touch point for the moderator, using the
        // event's local coordinates. For a viewer it sends a heart.
        pager.setMyOnClickListener(new MyViewPager.MyOnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                if (mIsModerator) {
                    TXCloudVideoView videoView = getActivity().findViewById(R.id.video_view);
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    videoView.onTouchFocus(x, y);
                } else {
                    sendHeartMessage();
                }
            }
        });
        // The adapter serves the two fixed views from viewList, adding and removing the same
        // instances. Each view is its own key, so isViewFromObject compares identity.
        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Starts on the overlay page rather than the empty one.
        pager.setCurrentItem(1);


        final MyRecyclerView msgList = mRoomMain.findViewById(R.id.msg_list);
        // Same split as the pager tap, except that focus uses raw screen coordinates shifted up by
        // the status bar height. For example, a raw y of 500 with a 60px status bar focuses at y
        // 440.
        msgList.setMyOnClickListener(new MyRecyclerView.MyOnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                if (mIsModerator) {
                    TXCloudVideoView videoView = getActivity().findViewById(R.id.video_view);
                    int x = (int) motionEvent.getRawX();
                    int y = (int) motionEvent.getRawY() - AppTools.getStatusBarHeight();
                    videoView.onTouchFocus(x, y);
                } else {
                    sendHeartMessage();
                }
            }
        });
        msgList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads mMessageModels directly. View type 0 is a plain TextView for
        // system-style notices, and type 1 is an inflated user message row.
        msgList.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ListViewHolder listViewHolder;

                // Type 1 holders get the nickname click listener once, at creation, so rebinding a
                // recycled holder keeps it.
                if (viewType == 0) {
                    listViewHolder = new RoomMsgListViewHolder(new TextView(getActivity()));
                } else {
                    RoomUserMsgListViewHolder roomUserMsgListViewHolder = new RoomUserMsgListViewHolder(getActivity().getLayoutInflater().inflate(R.layout.view_room_user_msg, null));
                    roomUserMsgListViewHolder.setOnClickListener(new RoomUserMsgListViewHolder.OnClickListener() {
                        @Override
                        public void onClickNickname(int uid) {
                            showUserInfoView(uid);
                        }
                    });
                    listViewHolder = roomUserMsgListViewHolder;
                }

                return listViewHolder;
            }


            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ListViewHolder) holder).setModel(mMessageModels.get(position));
            }

            @Override
            public int getItemCount() {
                return mMessageModels.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Classes are compared exactly, not with instanceof, so a subclass of a listed
                // type falls to type 1. Chat, gift, first-heart and follow models, all added by
                // the receiver, also map to type 1.
                Object model = mMessageModels.get(position);

                if (model.getClass() == RoomSysMessageModel.class
                        || model.getClass() == RoomPublishMessageModel.class
                        || model.getClass() == RoomUnpublishMessageModel.class
                        || model.getClass() == RoomSetAdminMessageModel.class
                        || model.getClass() == RoomUnsetAdminMessageModel.class
                        || model.getClass() == RoomTiUserMessageModel.class) {
                    return 0;
                }

                return 1;
            }
        });

        // Keyboard changes count only while msg_edit holds focus, so a keyboard raised by any
        // other input leaves the chat bar and toolbar alone.
        KeyboardChangeListener keyboardChangeListener = new KeyboardChangeListener(getActivity());
        keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (mRoomMain.findFocus() != mRoomMain.findViewById(R.id.msg_edit)) {
                    return;
                }

                // Showing swaps the toolbar for the chat input and shows the mask with a 50dp
                // bottom margin so it stops above the input strip. Hiding swaps the bars back but
                // leaves the mask to dismissWindow.
                if (isShow) {
                    mRoomMain.findViewById(R.id.chat_input_area).setVisibility(View.VISIBLE);
                    mRoomMain.findViewById(R.id.bottom_toolbar_area).setVisibility(View.INVISIBLE);

                    mTopMaskView.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTopMaskView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, AppTools.dip2px(50));
                    mTopMaskView.setLayoutParams(layoutParams);
                } else {
                    mRoomMain.findViewById(R.id.chat_input_area).setVisibility(View.INVISIBLE);
                    mRoomMain.findViewById(R.id.bottom_toolbar_area).setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the avatar opens the room owner's info card.
        mRoomMain.findViewById(R.id.head_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserInfoView(mUid);
            }
        });

        // The button hides at once and reappears only when the server answers with a nonzero code.
        // Both uid and roomUid carry the room owner's uid.
        mRoomMain.findViewById(R.id.follow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);

                RequestModel requestModel = new RequestModel(getContext());
                requestModel.setUri("follow/follow");
                requestModel.addParam("uid", mUid);
                requestModel.addParam("roomUid", mUid);
                requestModel.setResponseListener(new Network.NetworkResponseListener<LinkedTreeMap>() {
                    @Override
                    public void onFinish(int code, String msg, LinkedTreeMap data) {
                        if (code != 0) {
                            v.setVisibility(View.VISIBLE);
                        }
                    }
                });
                Network.post(requestModel);
            }
        });

        // Opens the ranking screen for users of this room.
        mRoomMain.findViewById(R.id.coin_info_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("type", RankActivity.TYPE_ROOM_USER);
                params.put("roomUid", mUid);
                AppTools.startActivity(RankActivity.class, params);
            }
        });

        // Focus is requested before the keyboard is toggled, so the keyboard listener finds
        // msg_edit focused and switches to the chat input bar.
        mRoomMain.findViewById(R.id.room_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = mRoomMain.findViewById(R.id.msg_edit);
                editText.requestFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        mRoomMain.findViewById(R.id.private_msg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivateMsgConversationList();
            }
        });

        // Sharing needs room info. The controller is built once from that data and the current
        // user's uid, so later changes to room info do not reach it.
        mRoomMain.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRoomInfoModel == null) {
                    return;
                }

                if (mRoomShareController == null) {
                    mRoomShareController = new RoomShareController((BaseActivity) getActivity(), mRoomInfoModel.getUid(), mRoomInfoModel.getNickname(), mRoomInfoModel.getSmallAvatar(), AppManager.getMyUserInfo().getUid(), mRoomInfoModel.getShareUrl());
                }

                mRoomShareController.show();
            }
        });

        // The gift popup is created on first tap. It gets the gift list now if room info has
        // arrived; otherwise onSuccess supplies the list later.
        mRoomMain.findViewById(R.id.gift_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGiftAreaPopupWindow == null) {
                    mGiftAreaPopupWindow = new RoomGiftAreaPopupWindow(getActivity());
                    mGiftAreaPopupWindow.setListener(new RoomGiftAreaPopupWindow.GiftAreaListener() {
                        @Override
                        public void onClickSendGiftBtn(RoomInfoModel.GiftModel giftModel) {
                            // Sending only goes through the connection. The resulting gift
                            // broadcast updates the effect, the received total and the sender's
                            // diamond balance in the receiver.
                            ConnectionManager.sendGift(giftModel.getId());
                        }

                        @Override
                        public void onClickCoinArea() {
                            AppTools.startReactActivity("Diamond", null, -1);
                        }
                    });
                    // When room info has not arrived yet, the popup stays without gifts until
                    // onSuccess calls setGiftModels.
                    if (mRoomInfoModel != null) {
                        mGiftAreaPopupWindow.setGiftModels(mRoomInfoModel.getGifts());
                    }
                }
                mGiftAreaPopupWindow.showAtLocation(mRoomMain, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
                // Each popup shows the mask so a tap outside the popup closes it through the mask
                // handler.
                mTopMaskView.setVisibility(View.VISIBLE);
            }
        });

        // Available only to the moderator, since every action casts the activity to
        // RoomPushActivity. Each action closes the popup and hides the mask itself instead of
        // going through dismissWindow.
        mRoomMain.findViewById(R.id.push_config_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRoomPushConfigPopupWindow == null) {
                    mRoomPushConfigPopupWindow = new RoomPushConfigPopupWindow(getActivity(), v, new RoomPushConfigPopupWindow.OnClickListener() {
                        @Override
                        public void onClickAdmin() {
                            showRoomAdminViewController();
                            mRoomPushConfigPopupWindow.dismiss();
                            mTopMaskView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onClickSwitchCamera() {
                            ((RoomPushActivity) getActivity()).switchCamera();
                            // After switching, the light option is hidden when isFontCamera
                            // reports true and shown otherwise.
                            if (((RoomPushActivity) getActivity()).isFontCamera()) {
                                mRoomPushConfigPopupWindow.setCameraLightHidden(true);
                            } else {
                                mRoomPushConfigPopupWindow.setCameraLightHidden(false);
                            }
                            mRoomPushConfigPopupWindow.dismiss();
                            mTopMaskView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onClickBeauty() {
                            ((RoomPushActivity) getActivity()).showBeautyConfig();
                            mRoomPushConfigPopupWindow.dismiss();
                            mTopMaskView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onClickCameraLight() {
                            RoomPushActivity roomPushActivity = (RoomPushActivity) getActivity();
                            // Flips the light state in the activity and mirrors the new state in
                            // the popup.
                            if (roomPushActivity.isCameraLightOn()) {
                                roomPushActivity.setCameraLigtOn(false);
                                mRoomPushConfigPopupWindow.setCameraLightOn(false);
                            } else {
                                roomPushActivity.setCameraLigtOn(true);
                                mRoomPushConfigPopupWindow.setCameraLightOn(true);
                            }
                            mRoomPushConfigPopupWindow.dismiss();
                            mTopMaskView.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Beauty is marked on only once, when the popup is built.
                    mRoomPushConfigPopupWindow.setBeautyOn(true);
                }
                // Light visibility and state are re-read from the activity on every show, so the
                // popup matches the camera as it is now.
                mRoomPushConfigPopupWindow.setCameraLightHidden(((RoomPushActivity) getActivity()).isFontCamera());
                mRoomPushConfigPopupWindow.setCameraLightOn(((RoomPushActivity) getActivity()).isCameraLightOn());
                mRoomPushConfigPopupWindow.show();
                mTopMaskView.setVisibility(View.VISIBLE);
            }
        });
        // Hidden for viewers, whose activity is not a RoomPushActivity.
        if (!mIsModerator) {
            mRoomMain.findViewById(R.id.push_config_btn).setVisibility(View.GONE);
        }

        // For the moderator during PK, confirming ends PK on the server and in the activity but
        // stays in the room. Outside PK, confirming finishes the activity. Viewers leave without a
        // prompt.
        mRoomMain.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsModerator) {
                    if (((RoomPushActivity) getActivity()).isPk()) {
                        AppTools.showAlertWithCancel("结束PK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConnectionManager.stopPk();
                                ((RoomPushActivity) getActivity()).stopPk();
                            }
                        }, null);
                    } else {
                        AppTools.showAlertWithCancel("结束直播", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }, null);
                    }
                } else {
                    getActivity().finish();
                }
            }
        });

        // Built on the overlay container with the role flag; onDestroyView calls its onDestroy and
        // dismissWindow asks it to close its own window.
        mRoomPkViewController = new RoomPkViewController((BaseActivity) getActivity(), roomMainContainer, mIsModerator);

        mRoomMain.findViewById(R.id.send_msg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Enter is consumed for both key down and key up, so sendMessage runs twice. The first
        // call sends and clears the field, and the second finds it empty and returns.
        mRoomMain.findViewById(R.id.msg_edit).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        // Loads room info once per view. The response fills the header, the counters, the follow
        // state and the gift list, and starts playback for viewers.
        final RequestModel requestModel = new RequestModel(getContext());
        requestModel.setUri("room/getInfo");
        requestModel.addParam("uid", mUid);
        requestModel.setModelClass(RoomInfoModel.class);
        requestModel.setResponseListener(new Network.NetworkResponseListener<RoomInfoModel>() {
            @Override
            public void onSuccess(RoomInfoModel data) {
                // A response that lands after the fragment detaches is dropped.
                if (getActivity() == null) {
                    return;
                }
                mRoomInfoModel = data;
                // A gift popup opened before the response was built without gifts and receives
                // them here.
                if (mGiftAreaPopupWindow != null) {
                    mGiftAreaPopupWindow.setGiftModels(data.getGifts());
                }

                SimpleDraweeView headPic = mRoomMain.findViewById(R.id.head_pic);
                headPic.setImageURI(data.getSmallAvatar());

                ((TextView) mRoomMain.findViewById(R.id.online_num)).setText(String.valueOf(data.getOnlineNum()));
                ((TextView) mRoomMain.findViewById(R.id.receive_coin)).setText(String.valueOf(data.getReceiveDiamond()));

                // Already-followed rooms hide the follow button; otherwise it stays as laid out.
                if (data.isFollowed()) {
                    mRoomMain.findViewById(R.id.follow_btn).setVisibility(View.INVISIBLE);
                }

                // For viewers, a live room plays the PK stream with its status during PK and the
                // normal pull URL otherwise. An offline room shows the stop text, which a later
                // publish message hides.
                if (!mIsModerator) {
                    ((RoomPullActivity) getActivity()).setBlurBgImageUrl(data.getAvatar());

                    if (data.isPlaying()) {
                        if (data.isPk()) {
                            ((RoomPullActivity) getActivity()).startPlayPk(data.getPkPullUrl(), data.getPkStatus());
                        } else {
                            ((RoomPullActivity) getActivity()).startPlay(data.getPullUrl());
                        }
                    } else {
                        mRoomMain.findViewById(R.id.live_stop_text).setVisibility(View.VISIBLE);
                    }

                    // PK scores, remaining time and status seed the PK view only for viewers in a
                    // room that is in PK.
                    if (data.isPk()) {
                        mRoomPkViewController.initView(data.getPkLeftScore(), data.getPkRightScore(), data.getPkLeftTime(), data.getPkStatus());
                    }
                } else {
                    ((RoomPushActivity) getActivity()).setBlurBgImageUrl(data.getAvatar());
                }

                mRoomPkViewController.setRoomInfoModel(data);

                // The room's message is posted as a system model on the room broadcast, so it
                // reaches the message list and, if flagged, an alert through the receiver like any
                // server notice.
                RoomSysMessageModel roomSysMessageModel = new RoomSysMessageModel();
                roomSysMessageModel.setMsg(mRoomInfoModel.getMessage());
                Intent messageIntent = new Intent(ConnectionManager.ROOM_MESSAGE_BROADCAST_ACTION);
                messageIntent.putExtra("model", roomSysMessageModel);
                LocalBroadcastManager.getInstance(AppManager.getApplication()).sendBroadcast(messageIntent);

            }

            @Override
            public void onFinish(int code, String msg, RoomInfoModel data) {
                // 返回码101时2秒后关闭页面
                if (code == 101) {
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                            super.handleMessage(msg);
                        }
                    };

                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendMessage(new Message());
                            timer.cancel();
                        }
                    }, 2000);

                }
            }
        });
        Network.get(requestModel);

        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every room broadcast must carry a "model" extra.
                Object model = intent.getExtras().get("model");

                // 自己的心跳已在本地显示，忽略非本地的自己的心跳
                if (model.getClass() == RoomHeartMessageModel.class) {
                    RoomHeartMessageModel heartMessageModel = (RoomHeartMessageModel) model;
                    if (!heartMessageModel.isLocal()
                            && heartMessageModel.getUid() == AppManager.getMyUserInfo().getUid()) {
                        return;
                    }
                }

                // Join, exit and ti-moderator models never enter the list, and hearts enter only
                // when flagged first. With 100 entries, adding a 101st removes index 0, keeping
                // 100. The scroll target equals the item count, one past the last index.
                if (model.getClass() == RoomChatMessageModel.class
                        || model.getClass() == RoomGiftMessageModel.class
                        || (model.getClass() == RoomHeartMessageModel.class && ((RoomHeartMessageModel) model).isFirst())
                        || model.getClass() == RoomPublishMessageModel.class
                        || model.getClass() == RoomUnpublishMessageModel.class
                        || model.getClass() == RoomSysMessageModel.class
                        || model.getClass() == RoomSetAdminMessageModel.class
                        || model.getClass() == RoomUnsetAdminMessageModel.class
                        || model.getClass() == RoomFollowMessageModel.class
                        || model.getClass() == RoomTiUserMessageModel.class) {
                    mMessageModels.add(model);
                    if (mMessageModels.size() > 100) {
                        mMessageModels.remove(0);
                    }
                    msgList.getAdapter().notifyDataSetChanged();
                    msgList.smoothScrollToPosition(msgList.getAdapter().getItemCount());
                }

                // 有人进入直播间
                if (model.getClass() == RoomJoinMessageModel.class) {
                    RoomJoinMessageModel joinMessageModel = (RoomJoinMessageModel) model;
                    roomUserLoginViewController.show(joinMessageModel);

                    TextView onlineNumTextView = mRoomMain.findViewById(R.id.online_num);
                    int onlineNum = Integer.parseInt(onlineNumTextView.getText().toString());
                    onlineNumTextView.setText(String.valueOf(onlineNum + 1));

                    // 有人退出直播间
                } else if (model.getClass() == RoomExitMessageModel.class) {
                    TextView onlineNumTextView = mRoomMain.findViewById(R.id.online_num);
                    int onlineNum = Integer.parseInt(onlineNumTextView.getText().toString());
                    if (onlineNum > 0) {
                        onlineNumTextView.setText(String.valueOf(onlineNum - 1));
                    }

                    // 收到礼物
                } else if (model.getClass() == RoomGiftMessageModel.class) {
                    RoomGiftMessageModel giftMessageModel = (RoomGiftMessageModel) model;
                    mRoomUserGiftViewController.show(giftMessageModel);

                    TextView receiveCoin = mRoomMain.findViewById(R.id.receive_coin);
                    receiveCoin.setText(String.valueOf(Integer.parseInt(receiveCoin.getText().toString()) + giftMessageModel.getCost()));

                    if (giftMessageModel.getUid() == AppManager.getMyUserInfo().getUid()) {
                        int left = giftMessageModel.getLeft();
                        AppManager.getMyUserInfo().setDiamond(left);
                        if (mGiftAreaPopupWindow != null) {
                            mGiftAreaPopupWindow.updateMyDiamond(left);
                        }
                    }

                    // 是弹幕消息
                } else if (model.getClass() == RoomChatMessageModel.class && ((RoomChatMessageModel) model).isDanmu()) {
                    RoomChatMessageModel danmuMsgModel = (RoomChatMessageModel) model;
                    mRoomDanmuManager.show(danmuMsgModel);

                    if (danmuMsgModel.getUid() == AppManager.getMyUserInfo().getUid()) {
                        int left = danmuMsgModel.getLeft();
                        AppManager.getMyUserInfo().setDiamond(left);
                        if (mGiftAreaPopupWindow != null) {
                            mGiftAreaPopupWindow.updateMyDiamond(left);
                        }
                    }

                } else if (model.getClass() == RoomHeartMessageModel.class) {
                    addHeart();

                } else if (model.getClass() == RoomTiModeratorMessageModel.class) {
                    if (!mIsModerator) {
                        return;
                    } else {
                        ((RoomPushActivity) getActivity()).close();
                        dismissWindow();

                        RoomTiModeratorMessageModel msgModel = (RoomTiModeratorMessageModel) model;
                        AppTools.showAlert(msgModel.getMsg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        });
                    }

                } else if (model.getClass() == RoomPublishMessageModel.class) {
                    if (mIsModerator) return;
                    mRoomMain.findViewById(R.id.live_stop_text).setVisibility(View.INVISIBLE);
                    RoomPublishMessageModel msgModel = (RoomPublishMessageModel) model;
                    ((RoomPullActivity) getActivity()).startPlay(msgModel.getPullUrl());

                } else if (model.getClass() == RoomUnpublishMessageModel.class) {
                    if (mIsModerator) return;
                    mRoomMain.findViewById(R.id.live_stop_text).setVisibility(View.VISIBLE);
                    ((RoomPullActivity) getActivity()).stopPlay();

                } else if (model.getClass() == RoomSysMessageModel.class) {
                    RoomSysMessageModel msgModel = (RoomSysMessageModel) model;
                    if (msgModel.isShowAlert()) {
                        AppTools.showAlert(msgModel.getMsg());
                    }

                } else if (model.getClass() == RoomSetAdminMessageModel.class) {
                    RoomSetAdminMessageModel msgModel = (RoomSetAdminMessageModel) model;
                    // Only a change to the current user's own admin status is recorded. It is
                    // later passed to the user info view. Before the room info arrives there is
                    // nothing to record: the room info brings the status itself.
                    if (AppManager.getMyUserInfo().getUid() == msgModel.getUid() && mRoomInfoModel != null) {
                        mRoomInfoModel.setAdmin(true);
                    }

                } else if (model.getClass() == RoomUnsetAdminMessageModel.class) {
                    RoomUnsetAdminMessageModel msgModel = (RoomUnsetAdminMessageModel) model;
                    if (AppManager.getMyUserInfo().getUid() == msgModel.getUid() && mRoomInfoModel != null) {
                        mRoomInfoModel.setAdmin(false);
                    }

                } else if (model.getClass() == RoomTiUserMessageModel.class) {
                    RoomTiUserMessageModel msgModel = (RoomTiUserMessageModel) model;
                    if (AppManager.getMyUserInfo().getUid() == msgModel.getUid()) {
                        dismissWindow();
                        AppTools.showAlert("你已被踢出直播间", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        });
                    }
                }

            }
        };
        // LocalBroadcastManager keeps one instance per application, so this registration through
        // the activity also receives the room-info broadcast sent through the application context.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(ConnectionManager.ROOM_MESSAGE_BROADCAST_ACTION));

        // Joining comes after registration, so room events dispatched once the join takes effect
        // find the receiver in place.
        ConnectionManager.joinRoom(mUid);


        // Refreshes the gift popup's diamond count whenever the current user's info changes; this
        // does nothing until the popup exists.
        mMyInfoUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mGiftAreaPopupWindow == null) {
                    return;
                }
                mGiftAreaPopupWindow.updateMyDiamond(AppManager.getMyUserInfo().getDiamond());
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMyInfoUpdateReceiver, new IntentFilter("MY_USER_INFO_UPDATE_BROADCAST"));
    }

    /**
     * Mirrors onViewCreated: leaves the room, unregisters both receivers and releases the PK
     * controller.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConnectionManager.exitRoom(mUid);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMyInfoUpdateReceiver);
        mRoomPkViewController.onDestroy();
    }

    /**
     * Trims the input and ignores blank text. The field is cleared before sending, and the danmu
     * switch decides whether the text is sent as danmu.
     */
    private void sendMessage() {
        final EditText editText = mRoomMain.findViewById(R.id.msg_edit);
        String content = editText.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        editText.setText("");
        Switch danmuSwitch = mRoomMain.findViewById(R.id.danmu_switch);
        ConnectionManager.sendMessage(content, danmuSwitch.isChecked());
    }

    /**
     * Each tap broadcasts a local heart at once, so the animation and the first-heart list entry
     * appear without a server round trip. The server sees only some taps.
     */
    private void sendHeartMessage() {
        RoomHeartMessageModel heartMessageModel = new RoomHeartMessageModel();
        heartMessageModel.setUid(AppManager.getMyUserInfo().getUid());
        heartMessageModel.setNickname(AppManager.getMyUserInfo().getNickname());
        heartMessageModel.setLevel(AppManager.getMyUserInfo().getLevel());
        heartMessageModel.setLocal(true);
        heartMessageModel.setFirst(mIsFirstSendHeart);

        Intent messageIntent = new Intent(ConnectionManager.ROOM_MESSAGE_BROADCAST_ACTION);
        messageIntent.putExtra("model", heartMessageModel);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(messageIntent);

        // The first tap always reaches the server; later taps do so when nextInt(3) returns 0,
        // about one in three. The flag clears at the first send, so only the first tap is marked
        // first.
        if (mIsFirstSendHeart || new Random().nextInt(3) == 0) {
            ConnectionManager.sendHeart(mIsFirstSendHeart);
            mIsFirstSendHeart = false;
        }
    }

    /**
     * Adds a 30dp heart image to the overlay, anchored 95dp from the end and 80dp from the bottom,
     * then moves it along a curve toward the top while it fades.
     */
    private void addHeart() {
        if (mHearts == null) {
            mHearts = new ArrayList<>();
            mHearts.add(ContextCompat.getDrawable(getActivity(), R.drawable.room_heart0));
            mHearts.add(ContextCompat.getDrawable(getActivity(), R.drawable.room_heart1));
            mHearts.add(ContextCompat.getDrawable(getActivity(), R.drawable.room_heart2));
        }

        // A fresh Random picks the drawable and both control point offsets.
        Random random = new Random();
        final ImageView heartImage = new ImageView(getActivity());
        heartImage.setImageDrawable(mHearts.get(random.nextInt(3)));
        heartImage.setId(AppTools.generateViewId());
        mRoomMain.addView(heartImage);

        ConstraintSet constraintSet = new ConstraintSet();
        // The constraints place the heart before the animator takes over its x and y.
        constraintSet.connect(heartImage.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, AppTools.dip2px(95));
        constraintSet.connect(heartImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, AppTools.dip2px(80));
        constraintSet.constrainHeight(heartImage.getId(), AppTools.dip2px(30));
        constraintSet.constrainWidth(heartImage.getId(), AppTools.dip2px(30));
        constraintSet.applyTo((ConstraintLayout) heartImage.getParent());


        // The path runs from the anchor straight up to y 0 at the same x. Each control point's x
        // lies within 50dp either side of the anchor x. Its y lies within 100dp of the midpoint
        // between 80dp and the overlay height. For example, with a density of 1 and a height of
        // 1600, the midpoint y is 840 and the control points fall between 740 and 939.
        PointF startPointF = new PointF(AppTools.getScreenWidth() - AppTools.dip2px(95), mRoomMain.getHeight() - AppTools.dip2px(80));
        PointF endPointF = new PointF(AppTools.getScreenWidth() - AppTools.dip2px(95), 0);
        PointF controlPointF1 = new PointF(AppTools.getScreenWidth() - AppTools.dip2px(95) - AppTools.dip2px(50) + random.nextInt(AppTools.dip2px(100)), AppTools.dip2px(80) + (mRoomMain.getHeight() - AppTools.dip2px(80)) / 2 - AppTools.dip2px(100) + random.nextInt(AppTools.dip2px(200)));
        PointF controlPointF2 = new PointF(AppTools.getScreenWidth() - AppTools.dip2px(95) - AppTools.dip2px(50) + random.nextInt(AppTools.dip2px(100)), AppTools.dip2px(80) + (mRoomMain.getHeight() - AppTools.dip2px(80)) / 2 - AppTools.dip2px(100) + random.nextInt(AppTools.dip2px(200)));
        // BezierEvaluator receives the two random control points, and the animator interpolates
        // between the start and end points.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(controlPointF1, controlPointF2), startPointF, endPointF);
        valueAnimator.setTarget(heartImage);
        // Over the 6 s run, alpha falls linearly with the animated fraction, so the heart is half
        // transparent at 3 s.
        valueAnimator.setDuration(6000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                heartImage.setX(point.x);
                heartImage.setY(point.y);
                heartImage.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each heart removes its own view when its animation ends, so finished hearts do
                // not pile up in the overlay.
                mRoomMain.removeView(heartImage);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * The info card needs room info. It receives the tapped uid, the room owner's uid, the
     * moderator flag and the current user's admin flag from mRoomInfoModel.
     */
    private void showUserInfoView(int uid) {
        if (mRoomInfoModel == null) {
            return;
        }

        if (roomUserInfoPopupWindowController == null) {
            roomUserInfoPopupWindowController = new RoomUserInfoController((BaseActivity) getActivity());
        }
        roomUserInfoPopupWindowController.show(uid, mRoomInfoModel.getUid(), mIsModerator, mRoomInfoModel.isAdmin());
    }

    /**
     * Returns null and shows nothing before room info arrives. Otherwise it builds the controller
     * once, with the owner's nickname, and shows it.
     */
    public RoomPrivateMsgViewController showPrivateMsgConversationList() {
        if (mRoomInfoModel == null) {
            return null;
        }

        if (mRoomPrivateMsgViewController == null) {
            mRoomPrivateMsgViewController = new RoomPrivateMsgViewController((BaseActivity) getActivity(), mRoomMain, mUid, mRoomInfoModel.getNickname());
        }
        mRoomPrivateMsgViewController.show();
        return mRoomPrivateMsgViewController;
    }

    /**
     * Null until showPrivateMsgConversationList first succeeds.
     */
    public RoomPrivateMsgViewController getRoomPrivateMsgViewController() {
        return mRoomPrivateMsgViewController;
    }

    /**
     * Unlike the other panels, the admin panel does not wait for room info; it needs only the
     * owner uid.
     */
    public void showRoomAdminViewController() {
        if (mRoomAdminViewController == null) {
            mRoomAdminViewController = new RoomAdminViewController((BaseActivity) getActivity(), mRoomMain, mUid);
        }
        mRoomAdminViewController.show();
    }

    /**
     * Closes whichever popups and panels are open and hides the top mask. The return value comes
     * only from the PK controller's dismissWindow, so closing the other popups never affects it.
     */
    public boolean dismissWindow() {
        if (mGiftAreaPopupWindow != null && mGiftAreaPopupWindow.isShowing()) {
            mGiftAreaPopupWindow.dismiss();
        }
        if (mRoomPushConfigPopupWindow != null && mRoomPushConfigPopupWindow.isShowing()) {
            mRoomPushConfigPopupWindow.dismiss();
        }
        if (roomUserInfoPopupWindowController != null && roomUserInfoPopupWindowController.isShowing()) {
            roomUserInfoPopupWindowController.dismiss();
        }
        if (mRoomPrivateMsgViewController != null && mRoomPrivateMsgViewController.isShowing()) {
            mRoomPrivateMsgViewController.dismiss();
        }
        if (mRoomAdminViewController != null && mRoomAdminViewController.isShowing()) {
            mRoomAdminViewController.dismiss();
        }
        if (mRoomShareController != null && mRoomShareController.isShowing()) {
            mRoomShareController.dismiss();
        }
        boolean isDismissed = mRoomPkViewController.dismissWindow();

        mTopMaskView.setVisibility(View.INVISIBLE);
        return isDismissed;
    }
}
