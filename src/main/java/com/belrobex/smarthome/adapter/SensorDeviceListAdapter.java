/*
 * Drives a list view of sensors, each row showing a name and a slide switch, from a list of
 * SensorDeviceModel. Data arrives through the AdapterInterface methods, which hand a runnable and
 * the adapter's Handler to ThreadUtils.runOnUIThread so that the list change and
 * notifyDataSetChanged happen together inside that runnable. Toggling a row's switch sends the
 * sensor's uuid and a 1 or 0 flag to the hosting tab_activity. Tapping a row opens a rename
 * dialog; a confirmed name replaces the row label and is sent to the same activity.
 */
package com.belrobex.smarthome.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrobex.smarthome.R;
import com.belrobex.smarthome.controls.SlideSwitch;
import com.belrobex.smarthome.model.SensorDeviceModel;
import com.belrobex.smarthome.observers.interfaces.AdapterInterface;
import com.belrobex.smarthome.observers.interfaces.OnSwitchChangedListener;
import com.belrobex.smarthome.tab_activity;
import com.belrobex.smarthome.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SensorDeviceListAdapter extends BaseAdapter implements AdapterInterface {

    /**
     * Row source: getCount, getItem and getView all index into it, so a row's position is its
     * index here.
     */
    List<SensorDeviceModel> deviceLst = new ArrayList<SensorDeviceModel>(); //传感器列表
    private LayoutInflater layoutInflater; //LayoutInflater 是用来找 res/layout/ 下的 xml 布局文件
    /**
     * Bound to the Looper of the thread that constructs the adapter, and passed with every
     * runnable below to ThreadUtils.runOnUIThread.
     */
    private Handler handler = new Handler();
    /**
     * Same object as the constructor's context; it receives switch changes and new names.
     */
    tab_activity parent_;
    /**
     * Holds the most recent rename dialog so its button listeners can dismiss it; each row tap
     * replaces it.
     */
    private AlertDialog changeNameDialog;
    private Context _conext;

    /**
     * The context must be a tab_activity, otherwise the cast throws ClassCastException.
     */
    public SensorDeviceListAdapter(Context context){
        this.layoutInflater = LayoutInflater.from(context);
        this.parent_ = (tab_activity)context;
        this._conext = context;
    }

    @Override
    public void updateUI() {
        // Changes no data, only asks the list view to redraw from the current rows.
        ThreadUtils.runOnUIThread(handler, new Runnable() {

            @Override
            public void run() {
                SensorDeviceListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void addDataAndUpdateUI(List<?> list) {
        // A final local is needed so the anonymous runnable can capture the argument.
        final List<?> reference = list;

        ThreadUtils.runOnUIThread(handler, new Runnable() {

            @Override
            public void run() {
                // A null list leaves rows and view untouched; otherwise rows are appended, so 3
                // existing rows plus a list of 2 gives 5, and passing the same list twice shows
                // its rows twice.
                if (reference != null) {
                    SensorDeviceListAdapter.this.deviceLst.addAll((Collection<? extends SensorDeviceModel>) reference);
                    SensorDeviceListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setDataAndUpdateUI(List<?> list) {

    }

    @Override
    public void clearDataAndUpdateUI() {
        ThreadUtils.runOnUIThread(handler, new Runnable() {

            @Override
            public void run() {
                // Clearing and notifying in one runnable makes the view show zero rows without
                // reading a half-changed list.
                SensorDeviceListAdapter.this.deviceLst.clear();
                SensorDeviceListAdapter.this.notifyDataSetChanged();
            }
        });
    }
    /**
     * 获取列表项个数
     */
    @Override
    public int getCount() {
        return deviceLst.size();
    }

    /**
     * 获取列表项
     */
    @Override
    public SensorDeviceModel getItem(int position) {
        return deviceLst.get(position);
    }

    /**
     * 获取列表项id
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when earlier rows are removed.
        return position;
    }

    /**
     * 获取列表项view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //convertView是加载sensor_device_list_item.xml布局文件得到的列表项
        convertView = layoutInflater.inflate(R.layout.sensor_device_list_item, null);

        // The row view is inflated anew on every call, so the holder and listeners always belong
        // to this one row.
        ViewHolder holder = new ViewHolder();
        holder.tvSensorName = (TextView)convertView.findViewById(R.id.sensor_name);
        holder.deviceSwitch= (SlideSwitch)convertView.findViewById(R.id.sensor_list_item_switch);
        // The callback maps true to 1 and false to 0 and sends that flag with the uuid of the item
        // at the captured position, read from the list as it is at toggle time.
        holder.deviceSwitch.registerOnSwitchChangedListener(new OnSwitchChangedListener(){

            @Override
            public void onSwitchChanged(View view, Boolean status) {
                byte enabled;
                if (status)
                    enabled = 1;
                else
                    enabled = 0;
                SensorDeviceModel sensor = deviceLst.get(position);
                parent_.setSensorEabledAlert(sensor.getUuid(), enabled);
            }

        });

        // The tap reads the holder back from the tag for the uuid; a row that never got a sensor
        // passes a null uuid, so only its label changes.
        convertView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View view){
                TextView deviceNameTV = (TextView) view.findViewById(R.id.sensor_name);
                if(deviceNameTV != null){
                    ViewHolder holder = (ViewHolder) view.getTag();
                    UpdateDeviceName(deviceNameTV, holder.uuid);
                }
            }
        });

        // The tag must be set here, before any tap can reach the click listener that reads it.
        convertView.setTag(holder);

        holder = (ViewHolder)convertView.getTag();

        // Keeps an out-of-range position from throwing; such a row keeps the layout's default text
        // and a null uuid.
        if(position >= 0 && position <= getCount() - 1){
            SensorDeviceModel sensor = deviceLst.get(position);
            if(sensor != null){
                holder.tvSensorName.setText(sensor.getSensorName());
                // A sensor without control hides its switch, but the switch state is still set
                // below.
                if (!sensor.isSensorControl()) {
                    holder.deviceSwitch.setVisibility(View.GONE);
                }
                holder.deviceSwitch.setStatus(sensor.getSwitchState());
                // Stored for the click listener, which has only the view, not the position.
                holder.uuid = sensor.getUuid();
            }
        }
        return convertView;
    }

    private final class ViewHolder{
        TextView tvSensorName;
        SlideSwitch deviceSwitch;
        String uuid;
    }

    /**
     * Builds and shows a modal dialog from R.layout.dialog, which must contain editText,
     * positiveButton and negativeButton, since the listeners are set on those views directly.
     */
    private void UpdateDeviceName(final TextView tv, final String deviceId) {
        LinearLayout sensor_alert_dialog_layout = (LinearLayout) layoutInflater.inflate(R.layout.dialog, null);

        changeNameDialog = new AlertDialog.Builder(_conext)
                .setIcon(null)
                .setView(sensor_alert_dialog_layout)
                .create();
        // Only the two buttons close the dialog.
        changeNameDialog.setCanceledOnTouchOutside(false);

        final EditText editTxt = (EditText)sensor_alert_dialog_layout.findViewById(R.id.editText);
        Button okButton = (Button)sensor_alert_dialog_layout.findViewById(R.id.positiveButton);
        Button cancelButton = (Button)sensor_alert_dialog_layout.findViewById(R.id.negativeButton);

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String name = editTxt.getText().toString();

                // Blank input keeps the old name and just closes; there is no trim, so "  " counts
                // as a new name.
                if(!name.isEmpty()){
                    tv.setText(name); //修改了传感器名称
                    // With a null id the label still changes but nothing is sent to the activity.
                    if (deviceId != null) {
                        parent_.setSensorName(name, deviceId);
                    }
                }

                changeNameDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel clears the typed text before closing.
                editTxt.setText("");
                changeNameDialog.dismiss();
            }
        });

        changeNameDialog.show();
    }
}
