/*
 * Binds each AppInfo in a caller-owned list to an icon and name row, and forwards row clicks with
 * position and entry to an optional listener.
 */
package com.norrovex.starry_native.shortcut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovex.starry_native.R;

import java.util.List;

/**
 * 显示所有应用的适配器
 *
 */
public class AppInfoAdapter extends RecyclerView.Adapter<AppInfoAdapter.Holder> {

    /**
     * Held by reference, not copied: the owner changes this list in place and must call a notify
     * method afterwards, as getItemCount and binding read it live.
     */
    List<AppInfo> data;

    OnAppItemClickListener onAppItemClickListener;

    Context context;

    public AppInfoAdapter(Context context, List<AppInfo> data) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public AppInfoAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_info, parent, false);
        return new Holder(itemView);
    }

    @SuppressLint("NotifyDataSetChanged")
    @SuppressWarnings("all")
    @Override
    public void onBindViewHolder(@NonNull AppInfoAdapter.Holder holder, int position) {
        holder.icon.setImageDrawable(data.get(position).drawable);
        holder.name.setText(data.get(position).name);

        // The listener field is read at click time, so one set after binding still applies, and
        // clicks do nothing while it is null.
        holder.itemView.setOnClickListener(v -> {
            if (onAppItemClickListener != null) {
                onAppItemClickListener.onClick(position, data.get(position));
            }
        });
    }

    public void setOnAppItemClickListener(OnAppItemClickListener onAppItemClickListener) {
        this.onAppItemClickListener = onAppItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class   Holder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public TextView name;

        /**
         * Looks up both child views once per holder, so binding only sets their content.
         */
        public Holder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_app_icon);
            name = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
