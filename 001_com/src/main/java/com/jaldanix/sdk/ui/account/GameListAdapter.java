/*
 * Supplies one row per game for a list. Each row is inflated from a layout looked up by name, and
 * ViewInjector fills the view holder's annotated fields. The row then shows the game's icon, name
 * and last start time. Recycled rows reuse the holder stored in the view's tag, so lookups happen
 * once per inflated view.
 */
package com.jaldanix.sdk.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.Game;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.net.ImageLoader;
import com.jaldanix.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 游戏列表GameListAdapter.
 */
public class GameListAdapter extends BaseAdapter {
    /**
     * Used for inflating rows, resolving resource ids by name and getting the image loader.
     */
    private Context mContext;

    /**
     * Held by reference, so the caller's list is what the adapter reads; a null list is allowed
     * and counts as zero rows.
     */
    private List<Game> games;

    public GameListAdapter(Context context, List<Game> list) {
        mContext = context;
        games = list;
    }

    public int getCount() {
        // A null list reports zero rows instead of failing.
        return games == null ? 0 : games.size();
    }

    public Object getItem(int position) {
        return games.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when the list
        // changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view needs inflating and binding; its holder is stored as the tag so a
        // recycled view skips both.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "lib_item_game"), null);
            ViewHolder holder = new ViewHolder();
            ViewInjector.injectView(holder, convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Game game = games.get(position);
        // The default drawable is set before the loader is asked for the icon, so a recycled row
        // does not keep the previous game's image.
        holder.avatarView.setImageResource(ResourceUtils.getResourceId(mContext, "lib_account_mygame", "drawable"));
        ImageLoader.getInstance(mContext).loadImage(holder.avatarView, game.getClient().getIcon(), this);
        holder.nameView.setText(game.getClient().getName());
        // The pattern gives minute precision, and a fixed suffix is appended to the formatted
        // time.
        String lastStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(game.getLastStartTime()) + "登录过";
        holder.statusView.setText(lastStartTime);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;
    }

    private class ViewHolder {
        @Binding(name = "lib_game_avatar", value = "id")
        private ImageView avatarView;

        @Binding(name = "lib_game_name", value = "id")
        private TextView nameView;

        @Binding(name = "lib_game_status", value = "id")
        private TextView statusView;
    }
}
