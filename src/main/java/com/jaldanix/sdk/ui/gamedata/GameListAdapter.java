/*
 * Supplies the rows of the account page's game strip: each row shows a game's icon, name and last
 * login time. A new row is inflated once, its views are injected into a GameViewHolder, and the
 * holder is kept in the view's tag so recycled rows skip inflation and lookup.
 */
package com.jaldanix.sdk.ui.gamedata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.GameInfo;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.http.ImageLoader;
import com.jaldanix.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.List;

public class GameListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GameInfo> games;

    public GameListAdapter(Context context, List<GameInfo> games) {
        this.mContext = context;
        this.games = games;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        if (games == null) {
            return 0;
        }
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it is not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameViewHolder holder = null;
        // Only a new view is inflated and given a holder. A recycled view already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "lib_item_game"), null);

            holder = new GameViewHolder();

            ViewInjector.injectViews(holder, convertView);

            convertView.setTag(holder);
        }

        // 显示数据
        holder = (GameViewHolder) convertView.getTag();
        GameInfo game = games.get(position);
        // The default drawable is set first so a recycled row does not show the previous game's
        // icon while the new one loads.
        holder.avatarView.setImageResource(ResourceUtils.getResourceId(mContext, "lib_account_mygame", "drawable"));
        ImageLoader.getInstance(mContext).loadImage(holder.avatarView, game.getClient().getIconUrl(), this);
        holder.nameView.setText(game.getClient().getName());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The last login time is shown at minute precision followed by "登录过".
        holder.statusView.setText(sdf.format(game.getTime()) + "登录过");

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    private class GameViewHolder {
        @Tag(name = "lib_game_avatar", value = "id")
        private ImageView avatarView;
        @Tag(name = "lib_game_name", value = "id")
        private TextView nameView;
        @Tag(name = "lib_game_status", value = "id")
        private TextView statusView;
    }
}
