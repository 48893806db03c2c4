/*
 * List adapter showing one row per gateway with its name, and keeping the gateway's id, user name
 * and password on the row's holder. Data changes come through AdapterInterface and run on the UI
 * thread via a handler, and every change ends in notifyDataSetChanged. setDataAndUpdateUI is
 * empty, and the rows have no click handling.
 */
package com.belrobex.smarthome.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrobex.smarthome.R;
import com.belrobex.smarthome.model.GatewayInfoModel;
import com.belrobex.smarthome.observers.interfaces.AdapterInterface;
import com.belrobex.smarthome.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class GatewayListAdapter extends BaseAdapter implements AdapterInterface {

    private LayoutInflater layoutInflater;
    /**
     * Binds to the looper of the thread that constructs the adapter and is given to ThreadUtils
     * for each change.
     */
    private Handler handler = new Handler();

    public GatewayListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Modified only inside runnables posted to the UI thread.
     */
    private List<GatewayInfoModel> gatwayList = new ArrayList<>();

    @Override
    public void updateUI() {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void addDataAndUpdateUI(final List<?> dataList) {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                if (dataList != null) {
                    // Appends without removing duplicates; non-gateway elements fail only when
                    // getView casts them.
                    gatwayList.addAll((List<? extends GatewayInfoModel>) dataList);
                    notifyDataSetChanged();

                }
            }
        });
    }

    @Override
    public void setDataAndUpdateUI(List<?> dataList) {
    }

    @Override
    public void clearDataAndUpdateUI() {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                gatwayList.clear();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return gatwayList.size();
    }

    /**
     * Returns the typed model, so callers need no cast; an out-of-range position throws.
     */
    @Override
    public GatewayInfoModel getItem(int position) {
        return gatwayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position and changes when the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.gateway_list_item_layout, null);
            holder = new ViewHolder();
            //Get ID from layout XML
            holder.gatewayName = (TextView) convertView.findViewById(R.id.gateway_itemName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions outside the list and null entries leave the recycled row's old values in
        // place.
        if (position >= 0 && position <= getCount() - 1) {
            GatewayInfoModel gateway = gatwayList.get(position);
            if (gateway == null)
                return convertView;
            //add data to listview item
            holder.gatewayName.setText(gateway.getGatewayName());
            // The id, user name and password are copied onto the holder alongside the name.
            holder.gatewayId = gateway.getGatewayid();
            holder.userName = gateway.getUserName();
            holder.Pwd = gateway.getPwd();

        }
        return convertView;
    }

    /**
     * Holds the item's name view and gateway data
     */
    private final class ViewHolder {
        TextView gatewayName;
        String gatewayId;
        String userName;
        String Pwd;
    }


}
