/*
 * Paging state lives in mPage, mLoading and mHasMore: load() reads and advances it, and reload()
 * resets it and calls load() again. The adapter's model list is shared: a first-page response
 * clears it and later pages append to it. Each model is wrapped in a ListModel tagged with the
 * holder class the subclass picks, and the adapter later builds holders from that class by
 * reflection. Subclasses supply the request and the holder choice, and can hook holder creation
 * and the end of each load.
 */
package cn.zaltevel.social.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zaltevel.social.common.model.ListModel;
import cn.zaltevel.social.common.model.RequestModel;
import cn.zaltevel.social.common.view.ListViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A paged list: each load GETs getUri() with getParams() and "page" (1 for the first page) and
 * appends the returned models. Scrolling to the end loads the next page; pulling down at the top
 * reloads, unless disabled. Each row's holder class gives its VIEW_TYPE, LAYOUT and (View)
 * constructor.
 */
public abstract class ListFragment extends Fragment {

    /**
     * This is the last page received. It is 0 before the first load, so load() asks for page 1.
     */
    protected int mPage;
    protected ListAdapter mAdapter = new ListAdapter();
    /**
     * Guards against overlapping requests. It is set in load() and cleared in the response's
     * onFinish.
     */
    private boolean mLoading;
    /**
     * Becomes false after a page returns no models, which stops scroll-triggered loads until
     * reload().
     */
    private boolean mHasMore = true;
    /**
     * The Y of the touch that began the drag, or Float.MAX_VALUE when the list was not at its top,
     * so that the distance test cannot pass.
     */
    private float mDownY;

    protected abstract String getUri();

    protected abstract Class getModelClass();

    /**
     * position is the model's index in the whole list.
     */
    protected abstract Class getViewHolderClass(int position, Object model);

    protected abstract boolean isAutoload();

    protected abstract HashMap getParams();

    protected boolean isDisablePullDownRefresh() {
        return false;
    }

    protected void onViewHolderCreated(ListViewHolder viewHolder) {
    }

    protected void onFinishRefresh() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With autoload the request starts before any view exists. Results go into the adapter and
        // appear once the RecyclerView is attached to it.
        if (isAutoload()) {
            load();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll that reaches the bottom edge triggers a load, and load()
                // itself drops the call while a request is running.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    load();
                }
            }
        });
        if (!isDisablePullDownRefresh()) {
            // A downward drag of 80dp that starts and ends with the list at its top reloads it.
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        // Example: on a 3x screen 80dp is 240px. A touch down at y=100 with the
                        // list at its top and an up at y=400 moves 300 > 240, so reload() runs.
                        mDownY = rv.canScrollVertically(-1) ? Float.MAX_VALUE : e.getY();
                    } else if (e.getAction() == MotionEvent.ACTION_UP
                            && !rv.canScrollVertically(-1) && e.getY() - mDownY > AppTools.dip2px(80)) {
                        reload();
                    }
                    // The listener never intercepts the touch, so the list keeps scrolling as
                    // usual.
                    return false;
                }
            });
        }
        return recyclerView;
    }

    /**
     * Loads the next page, unless a load is running or the last page came back empty.
     */
    public void load() {
        if (mLoading || !mHasMore) {
            return;
        }
        mLoading = true;
        // Computed before the request so the callback knows which page it handles: after two pages
        // mPage is 2, and this request is page 3.
        final int page = mPage + 1;
        RequestModel requestModel = new RequestModel(getActivity());
        requestModel.setUri(getUri());
        requestModel.addParams(getParams());
        requestModel.addParam("page", page);
        requestModel.setModelClass(getModelClass());
        requestModel.setResponseListener(new Network.NetworkResponseListener<List>() {
            @Override
            public void onSuccess(List models) {
                List<ListModel> listModels = mAdapter.getModels();
                // Old rows are cleared only when the first page arrives, so the list stays visible
                // while a reload is in flight.
                if (page == 1) {
                    listModels.clear();
                }
                for (Object model : models) {
                    ListModel listModel = new ListModel();
                    // The list's current size is the model's absolute index: with 20 rows already
                    // loaded, the first new model gets 20.
                    listModel.setViewHolderClass(getViewHolderClass(listModels.size(), model));
                    listModel.setDataModel(model);
                    listModels.add(listModel);
                }
                mPage = page;
                // An empty page marks the end. A short but nonempty page still allows one more
                // request.
                mHasMore = !models.isEmpty();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish(int errCode, String errMsg, List models) {
                // The guard is released here rather than in onSuccess. mPage only advances when
                // onSuccess runs, so without it the next load asks for the same page again.
                mLoading = false;
                onFinishRefresh();
            }
        });
        Network.get(requestModel);
    }

    /**
     * Loads the first page again; it replaces the list when it arrives.
     */
    public void reload() {
        // Because mLoading is reset as well, the reload starts even if another page request is in
        // flight.
        mPage = 0;
        mHasMore = true;
        mLoading = false;
        load();
    }

    public class ListAdapter extends RecyclerView.Adapter<ListViewHolder> {

        private List<ListModel> mModels = new ArrayList<>();

        public List<ListModel> getModels() {
            return mModels;
        }

        @Override
        public int getItemViewType(int position) {
            return mModels.get(position).getViewType();
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ListModel listModel = null;
            // Scans the rows for one with this view type to get its layout and holder class; the
            // last match in the list is used.
            for (ListModel model : mModels) {
                if (model.getViewType() == viewType) listModel = model;
            }
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(listModel.getLayout(), parent, false);
                // The holder class needs a public constructor taking a View. Any reflection or
                // inflation failure is rethrown unchecked.
                ListViewHolder viewHolder = (ListViewHolder) listModel.getViewHolderClass().getConstructor(View.class).newInstance(view);
                onViewHolderCreated(viewHolder);
                return viewHolder;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            // The holder is given the raw data model, not its ListModel wrapper.
            holder.setModel(mModels.get(position).getDataModel());
        }

        @Override
        public int getItemCount() {
            return mModels.size();
        }
    }
}
