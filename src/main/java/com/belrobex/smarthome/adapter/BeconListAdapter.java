/*
 * List adapter that shows one row per sensor device with its name. Tapping a row opens a rename
 * dialog, which updates the row's text and passes the new name and the device uuid to the hosting
 * tab_activity. The device list changes only through the AdapterInterface methods, each of which
 * posts the change and notifyDataSetChanged to the UI thread through the adapter's handler.
 * setDataAndUpdateUI does nothing. The constructor casts the context to tab_activity, so the
 * adapter must be built with that activity.
 */
package com.belrobex.smarthome.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrobex.smarthome.R;
import com.belrobex.smarthome.model.SensorDeviceModel;
import com.belrobex.smarthome.observers.interfaces.AdapterInterface;
import com.belrobex.smarthome.tab_activity;
import com.belrobex.smarthome.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class BeconListAdapter extends BaseAdapter implements AdapterInterface {
    private LayoutInflater layoutInflater;
    /**
     * new Handler() binds to the looper of the thread that builds the adapter, and the handler is
     * passed to ThreadUtils for every data change.
     */
    private Handler handler = new Handler();
    tab_activity parent_;
    private Context _conext;
    private AlertDialog changeNameDialog;

    public BeconListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // A context that is not a tab_activity throws ClassCastException here.
        parent_ = (tab_activity) context;
        _conext = context;
    }

    /**
     * Changed only inside the runnables posted to the UI thread, so getCount and getView see a
     * steady list.
     */
    List<SensorDeviceModel> deviceLst = new ArrayList<>();

    @Override
    public int getCount() {
        return deviceLst.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when rows are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.becon_device_list_item, null);
            holder = new ViewHolder();
            //Get ID from layout XML
            holder.tvBeconName = (TextView) convertView.findViewById(R.id.becon_state_name);
            // The listener is attached once per inflated view and reads the holder at click time,
            // so it renames whichever device the recycled row shows now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView deviceNameTV = (TextView) view.findViewById(R.id.becon_state_name);
                    if (deviceNameTV != null) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        UpdateDeviceName(deviceNameTV, holder.uuid);
                    }

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Out-of-range positions and null entries leave the row unchanged, so a recycled view
        // keeps its previous text and uuid.
        if (position >= 0 && position <= getCount() - 1) {
            SensorDeviceModel device = deviceLst.get(position);
            if (device == null)
                return convertView;
            //add data to listview item
            holder.tvBeconName.setText(device.getSensorName());
            // The uuid is kept on the holder for the click listener to use.
            holder.uuid = device.getUuid();

        }
        return convertView;
    }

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
                    // New items are appended after the current ones and duplicates are kept;
                    // elements that are not SensorDeviceModel fail only later, when getView reads
                    // them.
                    deviceLst.addAll((List<? extends SensorDeviceModel>) dataList);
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
                deviceLst.clear();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the item's name view and device id
     */
    private final class ViewHolder {
        TextView tvBeconName;
        String uuid;
    }

    /**
     * Builds a fresh dialog on every tap and keeps it in changeNameDialog so that both buttons can
     * dismiss it. An empty name changes nothing, and a null deviceId renames only the row on
     * screen, not the stored name.
     */
    private void UpdateDeviceName(TextView tv,String deviceId) {
        LinearLayout sensor_alert_dialog_layout = (LinearLayout) layoutInflater.inflate(R.layout.dialog, null);
        changeNameDialog = new AlertDialog.Builder(_conext)
                .setIcon(null)
                .setView(sensor_alert_dialog_layout)
                .create();
        changeNameDialog.setCanceledOnTouchOutside(false);
        final EditText editTxt = (EditText) sensor_alert_dialog_layout.findViewById(R.id.editText);
        Button okButton = (Button) sensor_alert_dialog_layout.findViewById(R.id.positiveButton);
        Button cancelButton = (Button) sensor_alert_dialog_layout.findViewById(R.id.negativeButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String name = editTxt.getText().toString();
                if (!name.isEmpty()) {
                    tv.setText(name);
                    if (deviceId != null)
                        parent_.setSensorName(name, deviceId);
                }
                changeNameDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Cancel clears the typed text before closing; nothing is saved.
                editTxt.setText("");
                changeNameDialog.dismiss();
            }
        });
        changeNameDialog.show();
    }
}
