/*
 * Shows a private one-to-one chat panel over a room, inflated and attached to the given parent
 * when constructed. A two-page ViewPager holds the conversation list on page 0 and one open
 * conversation on page 1. goToConversation and backToConversationList switch between the pages and
 * swap the top bar's buttons and title to match. The list and the message history load
 * asynchronously from the IM SDK's conversation and message managers. Their callbacks write into
 * shared state. mConversations lines up with the list rows by position, and mConversationUid and
 * mConversationNickname pick the peer for history, sending, incoming-message filtering and message
 * labels.
 */
package cn.zaltevel.social.room;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.BaseActivity;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomPrivateMsgViewController {

    private BaseActivity mContext;
    private View mContentView;

    /**
     * Moderator's user id, opened as a conversation by the "chat with moderator" button.
     */
    private int mMid;
    private String mModeratorNickname;

    /**
     * Peer of the conversation shown on page 1. It stays 0 until goToConversation first runs, and
     * it is turned into the IM user id string for history, sending and receive filtering.
     */
    private int mConversationUid;
    private String mConversationNickname;

    private ViewPager mViewPager;
    private ListView mConversationListView;
    /**
     * Holds only C2C conversations, filled in the same loop and order as the list rows, so a row
     * click position indexes straight into it.
     */
    private ArrayList<V2TIMConversation> mConversations = new ArrayList<>();
    private View mConversationView;
    /**
     * Each entry is one ready-made "sender: text" line; it is cleared whenever a conversation is
     * opened.
     */
    private ArrayAdapter<String> mMessageAdapter;

    /**
     * The parent must be a ConstraintLayout, because the layout step at the end casts
     * mContentView's parent to one.
     */
    public RoomPrivateMsgViewController(BaseActivity context, ViewGroup parent, int mid, String nickname){
        mContext = context;
        // Inflated with no root, so the XML root's layout params are not used; the ConstraintSet
        // below sets position and size instead.
        mContentView = mContext.getLayoutInflater().inflate(R.layout.view_room_private_msg_conversation_list, null);

        mMid = mid;
        mModeratorNickname = nickname;

        mViewPager = mContentView.findViewById(R.id.room_private_conversation_view_pager);

        //第0页会话列表，第1页与mConversationUid的会话
        mConversationListView = (ListView) mContext.getLayoutInflater().inflate(R.layout.view_room_private_msg_list, null);
        mConversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid only while the adapter's rows and mConversations come from the same load.
                // The user id is parsed as an int, so a non-numeric id throws
                // NumberFormatException.
                V2TIMConversation conversation = mConversations.get(position);
                goToConversation(Integer.parseInt(conversation.getUserID()), conversation.getShowName());
            }
        });
        mConversationView = mContext.getLayoutInflater().inflate(R.layout.view_room_private_msg_conversation, null);
        mMessageAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);
        ((ListView) mConversationView.findViewById(R.id.room_private_msg_list)).setAdapter(mMessageAdapter);
        mConversationView.findViewById(R.id.room_private_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // Two fixed pages that reuse the same two view instances: instantiateItem adds the view
        // and returns the view itself, so isViewFromObject can compare by identity.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = position == 0 ? mConversationListView : mConversationView;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        //打开的会话收到新消息
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                // Sender ids are compared as strings; for example, open uid 123 accepts sender
                // "123" only. Messages from any other user are not appended here.
                if (msg.getSender().equals(String.valueOf(mConversationUid))) {
                    addMessage(msg);
                }
            }
        });

        //不让背景响应点击
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //响应空白区域隐藏
        mContentView.findViewById(R.id.room_private_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first, so it does not stay up over the room after the
                // panel closes.
                InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                dismiss();
            }
        });

        mContentView.findViewById(R.id.room_private_top_bar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                backToConversationList();
            }
        });

        //响应跟主播私信按钮
        mContentView.findViewById(R.id.room_private_with_moderator_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToConversation(mMid, mModeratorNickname);
            }
        });

        mContentView.findViewById(R.id.room_private_personal_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the React "UserInfo" screen for the open conversation's uid; this button
                // is visible only on page 1.
                Bundle bundle = new Bundle();
                bundle.putInt("uid", mConversationUid);
                AppTools.startReactActivity("UserInfo", bundle, -1);
            }
        });


        // Must come before the ConstraintSet step, which reaches the parent through
        // mContentView.getParent().
        parent.addView(mContentView);

        //设置位置和大小
        ConstraintSet frameSet = new ConstraintSet();
        // This pins the view to the parent's top-left
        // corner and sizes it to the full screen.
        frameSet.connect(R.id.room_private_msg_view, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        frameSet.connect(R.id.room_private_msg_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        frameSet.constrainWidth(R.id.room_private_msg_view, AppTools.getScreenWidth());
        frameSet.constrainHeight(R.id.room_private_msg_view, AppTools.getScreenHeight());
        frameSet.applyTo((ConstraintLayout) mContentView.getParent());
    }

    /**
     * Reloads the list on every show so unread counts and last messages are fresh. The page is
     * left unchanged, so a panel closed on a conversation reopens on it.
     */
    public void show(){
        loadConversationList();
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.common_area_enter);
        mContentView.startAnimation(animation);

        mContentView.setVisibility(View.VISIBLE);
    }

    public void dismiss(){
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.common_area_exit);
        mContentView.startAnimation(animation);

        // Set right away, while the exit animation is still playing, so isShowing is already false
        // during the animation.
        mContentView.setVisibility(View.INVISIBLE);
    }

    public boolean isShowing(){
        return mContentView.getVisibility() == View.VISIBLE;
    }


    /**
     * Puts the top bar back in list mode and reloads the list, so unread counts picked up while
     * chatting appear.
     */
    public void backToConversationList(){
        mViewPager.setCurrentItem(0);
        mContentView.findViewById(R.id.room_private_top_bar_back_btn).setVisibility(View.INVISIBLE);
        mContentView.findViewById(R.id.room_private_with_moderator_btn).setVisibility(View.VISIBLE);
        ((TextView)mContentView.findViewById(R.id.room_private_top_bar_title)).setText("私信");
        mContentView.findViewById(R.id.room_private_personal_btn).setVisibility(View.INVISIBLE);
        loadConversationList();
    }

    /**
     * The uid and nickname are stored before history is requested, so both the history labels and
     * the receive filter use the new peer.
     */
    public void goToConversation(int uid, String nickname){
        mConversationUid = uid;
        mConversationNickname = nickname;
        mViewPager.setCurrentItem(1);
        mContentView.findViewById(R.id.room_private_top_bar_back_btn).setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.room_private_with_moderator_btn).setVisibility(View.INVISIBLE);
        ((TextView)mContentView.findViewById(R.id.room_private_top_bar_title)).setText(nickname);
        mContentView.findViewById(R.id.room_private_personal_btn).setVisibility(View.VISIBLE);

        // History comes newest first; it is listed oldest first.
        mMessageAdapter.clear();
        // Asks for up to 20 of the latest C2C messages; the null last-message argument starts from
        // the newest. Until the callback arrives, the page stays empty because of the clear above.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(String.valueOf(uid), 20, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // Walks the list backwards. For example, [newest, middle, oldest] is added as
                // oldest, middle, newest, so the newest message ends up last.
                for (int i = v2TIMMessages.size() - 1; i >= 0; i--) {
                    addMessage(v2TIMMessages.get(i));
                }
            }

            @Override
            public void onError(int code, String desc) {
                mContext.showErrorTopTips(desc);
            }
        });
    }

    private void loadConversationList() {
        // Fetches one page starting at offset 0 with up to 100 conversations; later pages are
        // never requested.
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                mConversations.clear();
                List<Map<String, String>> rows = new ArrayList<>();
                for (V2TIMConversation conversation : v2TIMConversationResult.getConversationList()) {
                    // Group conversations are skipped for both the row and mConversations, which
                    // keeps the two aligned.
                    if (conversation.getType() != V2TIMConversation.V2TIM_C2C) continue;
                    mConversations.add(conversation);
                    Map<String, String> row = new HashMap<>();
                    int unread = conversation.getUnreadCount();
                    // A show name "A" with 3 unread gives "A (3)"; with 0 unread there is no
                    // suffix.
                    row.put("name", conversation.getShowName() + (unread > 0 ? " (" + unread + ")" : ""));
                    V2TIMMessage last = conversation.getLastMessage();
                    // A non-text or missing last message leaves the second line empty.
                    row.put("text", last != null && last.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT ? last.getTextElem().getText() : "");
                    rows.add(row);
                }
                // A new SimpleAdapter replaces the old one on each load rather than updating rows
                // in place.
                mConversationListView.setAdapter(new SimpleAdapter(mContext, rows, android.R.layout.simple_list_item_2,
                        new String[]{"name", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }

            @Override
            public void onError(int code, String desc) {
                mContext.showErrorTopTips(desc);
            }
        });
    }

    // Only text messages are listed.
    private void addMessage(V2TIMMessage msg) {
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            // The label comes from isSelf: own messages read like "我: hi", and others use the
            // nickname of whichever conversation is open at the time of the call.
            mMessageAdapter.add((msg.isSelf() ? "我" : mConversationNickname) + ": " + msg.getTextElem().getText());
        }
    }

    /**
     * Trims the input and ignores blank text. The box is cleared before the send finishes, so on
     * error the typed text is gone and only an error tip shows.
     */
    private void sendMessage() {
        EditText editText = mConversationView.findViewById(R.id.room_private_msg_edit);
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        editText.setText("");
        V2TIMMessage msg = V2TIMManager.getMessageManager().createTextMessage(text);
        // Sends to mConversationUid as a C2C receiver: no group id, default priority, not limited
        // to online users, and no offline push info. The message joins the list only in onSuccess.
        V2TIMManager.getMessageManager().sendMessage(msg, String.valueOf(mConversationUid), null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        addMessage(v2TIMMessage);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        mContext.showErrorTopTips(desc);
                    }
                });
    }
}
