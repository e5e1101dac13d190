/*
 * Binds a list of stored Account entries to rows of a list view, showing each nick and a platform
 * icon and offering a delete button. Rows are inflated once and then recycled through ViewHolder
 * tags, and setAccounts swaps in a whole new list and refreshes. The delete button does not remove
 * anything itself: it passes the row's Account to the OnAccountDeleteListener set by the caller.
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

public class AccountAdapter extends BaseAdapter {

	private Context mContext;
	private List<Account> accounts;
	private LayoutInflater inflater;

	public AccountAdapter(Context context, List<Account> accounts) {
		this.mContext = context;
		this.accounts = accounts;
		inflater = LayoutInflater.from(this.mContext);
	}

	// 删除本地帐号
	public interface OnAccountDeleteListener {
		void onAccountDelete(Account mAccount);
	}

	private OnAccountDeleteListener listener;

	public void setOnAccountDeleteListener(OnAccountDeleteListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the given list reference without copying it, then notifyDataSetChanged makes the list
	 * view call getCount and getView again.
	 */
	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before accounts are loaded.
		return (accounts == null || accounts.size() == 0) ? 0 : accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when the list view has none to recycle. Its child views are
		// looked up once and kept in a ViewHolder stored as the tag, so reused rows skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(ResourceUtils.getResourceId(mContext,
					"lib_item_myaccount", "layout"), null);
			holder = new ViewHolder();
			holder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceUtils
                    .getResourceId(mContext, "lib_account_item", "id"));
			holder.nameText = (TextView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "lib_name", "id"));
			holder.deleteButton = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "lib_delete", "id"));
            holder.platformIcon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "lib_platform_tip", "id"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String nick = accounts.get(position).getNick();
		holder.nameText.setText(nick);
		// Only these two platform values set an icon; for any other value no image is set here.
		switch (accounts.get(position).getPlatform()) {
			case Account.PLATFORM_TEMP:
				holder.platformIcon.setImageResource(ResourceUtils.getResourceId(mContext,
                        "lib_logo_temp", "drawable"));
				break;
			case Account.PLATFORM_STAR_GAME:
				holder.platformIcon.setImageResource(ResourceUtils.getResourceId(mContext,
                        "lib_logo_star_game", "drawable"));
				break;
		}
		// At click time the listener reads the account at this row's captured position from the
		// current list, which setAccounts may have replaced.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Account account = accounts.get(position);
				listener.onAccountDelete(account);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		RelativeLayout itemLayout;
		TextView nameText;
		ImageView deleteButton;
        ImageView platformIcon;
	}

}
