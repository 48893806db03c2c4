/*
 * List adapter for door-open devices that shows each device's name in a door_open_list_item row.
 * Tapping a row opens a rename dialog; on OK it sets the row text and hands the name and the
 * device uuid to the owning tab_activity. addDataAndUpdateUI, clearDataAndUpdateUI and updateUI
 * post their list changes and the refresh to the UI thread through a handler, and
 * setDataAndUpdateUI is empty. The context given to the constructor must be a tab_activity, since
 * it is cast to one.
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

public class DoorOpenListAdapter extends BaseAdapter implements AdapterInterface {
    private LayoutInflater layoutInflater;
    /**
     * Created on the constructing thread and bound to its looper; ThreadUtils gets it for each
     * posted change.
     */
    private Handler handler = new Handler();
    tab_activity parent_;
    private Context _conext;
    private AlertDialog changeNameDialog;

    public DoorOpenListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // Throws ClassCastException unless the context is a tab_activity.
        parent_ = (tab_activity) context;
        _conext = context;
    }

    /**
     * Only the posted runnables change this list, so reads made on the UI thread stay consistent.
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
        // Position doubles as the id and is not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.door_open_list_item, null);
            holder = new ViewHolder();
            //Get ID from layout XML
            holder.tvDoorName = (TextView) convertView.findViewById(R.id.door_open_name);
            // Set up once per inflated row; the holder is fetched from the tag when clicked, so
            // the uuid matches the device currently bound to the row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView deviceNameTV = (TextView) view.findViewById(R.id.door_open_name);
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

        // A position outside the list, or a null device, returns the view as it is, with whatever
        // a recycled row last held.
        if (position >= 0 && position <= getCount() - 1) {
            SensorDeviceModel device = deviceLst.get(position);
            if (device == null)
                return convertView;
            //add data to listview item
            holder.tvDoorName.setText(device.getSensorName());
            // Saved for the row's click listener.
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
                    // Appends to the end without removing duplicates; items of another type fail
                    // only when a row is drawn.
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
        TextView tvDoorName;
        String uuid;
    }

    /**
     * Each tap inflates and shows a new dialog, stored in the field so the buttons can close it.
     * Empty input leaves everything as it was, and without a deviceId only the visible text
     * changes.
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
                // Cancelling wipes the input and closes the dialog without saving.
                editTxt.setText("");
                changeNameDialog.dismiss();
            }
        });
        changeNameDialog.show();
    }
}
