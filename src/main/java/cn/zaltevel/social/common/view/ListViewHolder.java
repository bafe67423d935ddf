package cn.zaltevel.social.common.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for list row holders that keep their bound model and let subclasses swap the item view's
 * layout params by overriding getLayoutParams; a null result, as the default gives, leaves the
 * params unchanged.
 */
public abstract class ListViewHolder<T> extends RecyclerView.ViewHolder {
    protected T mModel;

    public ListViewHolder(@NonNull View itemView) {
        super(itemView);
        ViewGroup.LayoutParams linearLayoutParams = getLayoutParams(itemView.getLayoutParams());
        if(linearLayoutParams != null){
            itemView.setLayoutParams(linearLayoutParams);
        }
    }

    public void setModel(T model) {
        mModel = model;
    }

    public T getModel() {
        return mModel;
    }

    /**
     * Called from the base constructor, so an override runs before the subclass's own field
     * initializers and must not rely on them.
     */
    protected ViewGroup.LayoutParams getLayoutParams(ViewGroup.LayoutParams params){
        return null;
    }
}
