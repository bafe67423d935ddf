/*
 * Item decoration that gives every RecyclerView child the same fixed insets, either one value on
 * all four sides or four separate values, applied in the units passed. Each item gets its own
 * insets, so with space 10 two stacked items are 20 apart: 10 below the first plus 10 above the
 * second.
 */
package cn.zaltevel.social.common.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int mLeftSpace;
    private int mTopSpace;
    private int mRightSpace;
    private int mBottomSpace;

    public SpaceItemDecoration(int space){
        mLeftSpace = space;
        mTopSpace = space;
        mRightSpace = space;
        mBottomSpace = space;
    }

    public SpaceItemDecoration(int leftSpace, int topSpace, int rightSpace, int bottomSpace){
        mLeftSpace = leftSpace;
        mTopSpace = topSpace;
        mRightSpace = rightSpace;
        mBottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base call zeroes outRect, and all four sides are then overwritten with the stored
        // values.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = mLeftSpace;
        outRect.right = mRightSpace;
        outRect.bottom = mBottomSpace;
        outRect.top = mTopSpace;
    }
}
