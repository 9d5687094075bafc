/*
 * Binds a list of shortcut entries to RecyclerView rows, each showing an icon and the entry's app
 * text. Rows are inflated from one item layout and filled per position from the held list. A tap
 * on a row goes to the single listener set through setOnItemClickListener, if one is set.
 */
package com.norrovex.starry_native.live2d.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovex.starry_native.R;
import com.norrovex.starry_native.shortcut.AppInfo;
import com.norrovex.starry_native.shortcut.ShortcutEntity;
import com.norrovex.starry_native.shortcut.ShortcutManager;

import java.util.List;

public class ShortcutsAdapter extends RecyclerView.Adapter<ShortcutsAdapter.Holder> {
    /**
     * Held by reference, so the count and every bind read the caller's list directly; it must be
     * non-null.
     */
    List<ShortcutEntity> data;
    Context context;
    /**
     * Stays null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    OnShortcutItemClickListener onItemClickListener;

    public ShortcutsAdapter(Context context, List<ShortcutEntity> data) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, but the parent is
        // passed so layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shortcut, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ShortcutEntity entity = data.get(position);
        // Installed apps get their icon from PackageManager and our own entries get theirs from
        // ShortcutManager. Empty entries, and apps not found, show no icon.
        holder.icon.setImageDrawable(null);
        if (!entity.isEmpty() && !entity.isOurApp()) {
            try {
                PackageManager pm = context.getPackageManager();
                Drawable drawable = context.getPackageManager().getPackageInfo(entity.getPkg(), 0).applicationInfo.loadIcon(pm);
                if (drawable != null) {
                    holder.icon.setImageDrawable(drawable);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is only logged, and the row keeps the icon cleared above.
                e.printStackTrace();
            }
        } else if (entity.isOurApp()) {
            AppInfo ourAppFeature = ShortcutManager.Companion.getInstance().getOurAppFeature(context, entity.getApp());
            holder.icon.setImageDrawable(ourAppFeature.drawable);
        }
        holder.name.setText(entity.getApp());
        // The listener is read at tap time, so one set after binding still receives taps.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(position, data.get(position));
            }
        });
    }

    public void setOnItemClickListener(OnShortcutItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the icon and name views so each bind avoids searching the row layout again.
     */
    public class Holder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public Holder(@NonNull View v) {
            super(v);
            icon = v.findViewById(R.id.iv_shortcut_logo);
            name = v.findViewById(R.id.tv_shortcut_app);
        }
    }

}
