/*
 * Backs the server-address drop-down. Each string in the list becomes one TextView row with even
 * padding. A tap on a row passes that row's current position to the one listener set through
 * setOnSelectedListener.
 */
package com.dornera.weatherstationsetting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornera.weatherstationsetting.fragment.Fragment_base;

import java.util.List;

/**
 * 服务器IP下拉菜单适配器: one text row per host; a tap on a row reports its position.
 */
public class IPDropdownAdapter extends RecyclerView.Adapter<IPDropdownAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so changes made by
     * the owner show only after the adapter is notified.
     */
    private List<String> mList;
    /**
     * Stays null until setOnSelectedListener is called, and taps are ignored until then.
     */
    private OnSelectedListener mOnSelectedListener;

    public interface OnSelectedListener {
        void onclick(int position);
    }

    public IPDropdownAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // Twelve dp, converted to pixels by Fragment_base.dip2px, is used on all four sides.
        int padding = Fragment_base.dip2px(12);
        textView.setPadding(padding, padding, padding, padding);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.textView.setText(mList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSelectedListener != null) {
                    // The position is read at tap time rather than taken from onBindViewHolder, so
                    // it stays right after rows move; it can be RecyclerView.NO_POSITION (-1)
                    // while a row is being removed.
                    mOnSelectedListener.onclick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
