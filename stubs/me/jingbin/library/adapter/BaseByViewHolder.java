// Stand-in for ByRecyclerView (me.jingbin.library): a holder inflated from a layout id.
package me.jingbin.library.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BaseByViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseByViewHolder(ViewGroup viewGroup, int layoutId) {
        super(LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false));
    }

    protected void onBaseBindView(BaseByViewHolder<T> holder, T bean, int position) {}

    public <V extends View> V getView(int viewId) {
        return itemView.findViewById(viewId);
    }
}
