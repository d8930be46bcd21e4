// Stand-in for ByRecyclerView (me.jingbin.library): an adapter over a list that its holders bind.
package me.jingbin.library.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseByRecyclerViewAdapter<T, VH extends BaseByViewHolder<T>> extends RecyclerView.Adapter<VH> {
    private final List<T> mData = new ArrayList<>();

    public T getItemData(int position) {
        return mData.get(position);
    }

    public void setNewData(List<T> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        int start = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.onBaseBindView(holder, mData.get(position), position);
    }
}
