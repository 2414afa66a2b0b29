/*
 * Shows a list of ExchangeLogBean entries in a RecyclerView, one row per entry, each row inflated
 * from item_exchange_log with its info and date text. onCreateViewHolder and onBindViewHolder
 * delegate to createHolder and bindHolder, which work with the typed ExchangeLogHolder. setData
 * swaps the whole list and triggers a full refresh, and a null list shows as empty. Each method
 * with a PatchProxy check uses the proxy result instead of its body when isSupported.
 */
package com.jalnoren.plugin.account.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.plugin.account.R;
import com.jalnoren.plugin.account.bean.ExchangeLogBean;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

public class ExchangeLogAdapter extends RecyclerView.Adapter {

    public static ChangeQuickRedirect changeQuickRedirect;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes made to the list elsewhere appear only after a
     * notify call such as the one in setData.
     */
    private List<ExchangeLogBean> exchangeLogs;

    public ExchangeLogAdapter(Context context, List<ExchangeLogBean> exchangeLogs) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.exchangeLogs = exchangeLogs;
    }

    public void setData(List<ExchangeLogBean> exchangeLogs) {
        if (PatchProxy.proxy(new Object[]{exchangeLogs}, this, changeQuickRedirect, false, "do(List)", new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        this.exchangeLogs = exchangeLogs;
        // Every visible row is rebound, since no per-item change is computed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public ExchangeLogHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeQuickRedirect, false, "do(ViewGroup,int)", new Class[]{ViewGroup.class, Integer.TYPE}, ExchangeLogHolder.class);
        if (proxyResult.isSupported) {
            return (ExchangeLogHolder) proxyResult.result;
        }
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View childView = inflater.inflate(R.layout.item_exchange_log, parent, false);
        return new ExchangeLogHolder(childView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder this adapter hands to
        // RecyclerView.
        bindHolder((ExchangeLogHolder) holder, position);
    }

    public void bindHolder(@NonNull ExchangeLogHolder holder, int position) {
        if (PatchProxy.proxy(new Object[]{holder, new Integer(position)}, this, changeQuickRedirect, false, "do(a$a,int)", new Class[]{ExchangeLogHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // RecyclerView gives positions from 0 to getItemCount() minus 1, so this indexes the
        // current list.
        ExchangeLogBean bean = exchangeLogs.get(position);
        holder.infoView.setText(bean.getInfo());
        holder.dateView.setText(bean.getDate());
    }

    @Override
    public int getItemCount() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "getItemCount()", new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }
        // A null list yields 0 rows, so bindHolder is never asked to read from it.
        return exchangeLogs == null ? 0 : exchangeLogs.size();
    }

    class ExchangeLogHolder extends RecyclerView.ViewHolder {

        private TextView infoView;
        private TextView dateView;

        public ExchangeLogHolder(View itemView) {
            super(itemView);

            infoView = itemView.findViewById(R.id.tv_info);
            dateView = itemView.findViewById(R.id.tv_date);
        }
    }
}
