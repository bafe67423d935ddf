/*
 * builder() must be called first, because it creates the layout and the dialog that every other
 * method uses. Each added item keeps the index fixed when it was added, counted from zero in the
 * order of adding. Every item, cancel included, closes the dialog when tapped. The dialog window
 * is white, sits at the bottom, spans the full width and is as tall as its items.
 */
package cn.zaltevel.social.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaltevel.social.common.AppTools;

/**
 * A sheet at the bottom of the screen listing the added items above a cancel item. Tapping an
 * item calls its listener with the item's index, then closes the sheet.
 */
public class ActionSheetDialog {

    private Context mContext;
    private Dialog mDialog;
    private LinearLayout mItemLayout;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        mItemLayout = new LinearLayout(mContext);
        mItemLayout.setOrientation(LinearLayout.VERTICAL);
        // The cancel item is added first so that later items can be inserted before it.
        mItemLayout.addView(createItem("取消", Color.BLACK));
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mItemLayout);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Items are inserted above the cancel item, in the order they are added.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The cancel item is always last, so the child count minus one is both the new item's
        // index and its insert position: the first item gets 0 and the second gets 1.
        final int which = mItemLayout.getChildCount() - 1;
        TextView item = createItem(text, color.mColor);
        // This replaces the dismiss-only listener set in createItem. The dialog is dismissed after
        // the caller's listener returns.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(which);
                mDialog.dismiss();
            }
        });
        mItemLayout.addView(item, which);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private TextView createItem(String text, int color) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        item.setMinHeight(AppTools.dip2px(50));
        // This dismiss-only listener stays on the cancel item; added items replace it.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        return item;
    }

    public enum SheetItemColor {
        BLACK(Color.BLACK);

        private final int mColor;

        SheetItemColor(int color) {
            mColor = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
