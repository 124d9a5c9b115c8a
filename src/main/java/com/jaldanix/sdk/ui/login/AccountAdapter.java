/*
 * Backs a list of saved accounts: each row shows the account nick and a platform icon and carries
 * a delete button. The caller supplies the list through the constructor or setAccounts. Rows are
 * inflated once and then reused through a ViewHolder kept in the view tag. A delete click looks up
 * the account at that row's position and hands it to the listener set by setDeleteListener, so
 * that listener must be set before any row is tapped. The adapter itself never removes an entry
 * from the list.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.common.ResourceUtils;

import java.util.List;

/**
 * 帐号列表适配器
 *
 */
public class AccountAdapter extends BaseAdapter {
    /**
     * Adapter维护数据源，从外部Set进来
     */
    private List<Account> accounts;
    private Context mContext;
    private LayoutInflater inflater;
    private OnAccountDeleteListener deleteListener;

    public AccountAdapter(Context context, List<Account> accounts) {
        this.mContext = context;
        this.accounts = accounts;
        this.inflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Keeps the caller's list reference. notifyDataSetChanged makes the attached list view query
     * getCount and getView again.
     */
    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown before accounts are set.
        return (accounts != null && accounts.size() != 0) ? accounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries before a row change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Layout, view ids and drawables are looked up by name and resource type through
            // ResourceUtils, not through generated constants.
            convertView = inflater.inflate(ResourceUtils.getResourceId(mContext, "lib_item_myaccount", "layout"), null);
            holder = new ViewHolder();
            // 帐号选项
            holder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceUtils.getResourceId(mContext, "lib_account_item", "id"));
            // 设置帐号名称
            holder.nameView = (TextView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "lib_name", "id"));
            // 删除用户
            holder.deleteButton = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "lib_delete", "id"));
            // 设置帐号的平台
            holder.platformIcon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "lib_platform_tip", "id"));
            // Storing the holder in the tag lets the else branch skip every findViewById lookup
            // when the list hands back a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置帐号名称
        String nick = accounts.get(position).getNick();
        holder.nameView.setText(nick);
        // 根据帐号平台设置图标
        switch (accounts.get(position).getPlatform()) {
            case -1:// 游客帐号
                holder.platformIcon.setImageResource(ResourceUtils.getResourceId(mContext, "lib_logo_temp", "drawable"));
                break;
            case 0:// 平台帐号
                holder.platformIcon.setImageResource(ResourceUtils.getResourceId(mContext, "lib_logo_star_game", "drawable"));
                break;
            default:
                // a recycled row drops the icon of the account it showed before
                holder.platformIcon.setImageDrawable(null);
                break;
        }
        // 设置删除事件
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener is replaced on every bind and captures the bound position.
                // The account is read from the list at click time, so if the list changed since
                // binding, whichever account now sits at that index is passed.
                Account account = accounts.get(position);
                deleteListener.onDelete(account);
            }
        });
        return convertView;
    }

    public void setDeleteListener(OnAccountDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    static class ViewHolder {
        RelativeLayout itemLayout;
        TextView nameView;
        ImageView deleteButton;
        ImageView platformIcon;
    }

    public interface OnAccountDeleteListener {
        void onDelete(Account account);
    }

}
