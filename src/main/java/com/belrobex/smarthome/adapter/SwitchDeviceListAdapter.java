/*
 * Drives a list view of switch devices from a list of SwitchDeviceModel, each row showing a name
 * and a slide switch built from the same row layout the sensor list uses. The AdapterInterface
 * methods mutate the list and call notifyDataSetChanged inside runnables handed, with the
 * adapter's Handler, to ThreadUtils.runOnUIThread. Flipping a row's switch sends the device id and
 * the new Boolean state to the hosting tab_activity. Tapping a row opens a rename dialog whose
 * confirmed name replaces the row label and is passed on through setSwitchName.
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
import com.belrobex.smarthome.model.SwitchDeviceModel;
import com.belrobex.smarthome.observers.interfaces.AdapterInterface;
import com.belrobex.smarthome.observers.interfaces.OnSwitchChangedListener;
import com.belrobex.smarthome.tab_activity;
import com.belrobex.smarthome.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SwitchDeviceListAdapter extends BaseAdapter implements AdapterInterface{
    private LayoutInflater layoutInflater;
    private AlertDialog changeNameDialog;
    /**
     * Bound to the Looper of the constructing thread; given with each runnable to
     * ThreadUtils.runOnUIThread.
     */
    private Handler handler = new Handler();
    /**
     * The constructor's context cast to tab_activity; it receives switch states and new names.
     */
    tab_activity parentActivity;
    /**
     * Row source; a row's position is its index in this list.
     */
    private List<SwitchDeviceModel> deviceList = new ArrayList<SwitchDeviceModel>();
    private Context _conext;

    /**
     * The context must be a tab_activity, otherwise the cast throws ClassCastException.
     */
    public SwitchDeviceListAdapter(Context context){
        this.layoutInflater = LayoutInflater.from(context);
        this.parentActivity = (tab_activity)context;
        this._conext = context;
    }

    @Override
    public int getCount(){
        return deviceList.size();
    }

    @Override
    public SwitchDeviceModel getItem(int position){
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position){
        // The position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent){
        // Inflated fresh on every call, so each holder and its listeners belong to one row only.
        convertView = layoutInflater.inflate(R.layout.sensor_device_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.deviceName= (TextView)convertView.findViewById(R.id.sensor_name);
        holder.deviceSwitch= (SlideSwitch)convertView.findViewById(R.id.sensor_list_item_switch);

        // Passes the new state unchanged with the id of the item at the captured position, looked
        // up when the switch changes.
        holder.deviceSwitch.registerOnSwitchChangedListener(new OnSwitchChangedListener(){
            @Override
            public void onSwitchChanged(View view, Boolean status){
                SwitchDeviceModel model = deviceList.get(position);
                parentActivity.sendChangeSwitchStatus(model.getDeviceId(), status);
            }
        });

        // Finds the device id through the tag; a row never filled from a model passes a null id,
        // so only its label changes.
        convertView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                TextView deviceNameTV = (TextView)view.findViewById(R.id.sensor_name);
                if(deviceNameTV != null){
                    ViewHolder holder = (ViewHolder)view.getTag();
                    UpdateDeviceName(deviceNameTV, holder.deviceId);
                }
            }
        });

        // Set before any tap can reach the click listener that reads it back.
        convertView.setTag(holder);
        holder = (ViewHolder)convertView.getTag();

        // Guards against an out-of-range position; such a row keeps the layout's default text and
        // a null id.
        if(position >= 0 && position <= getCount() - 1){
            SwitchDeviceModel model = deviceList.get(position);
            if(model != null){
                holder.deviceName.setText(model.getDeviceName());
                holder.deviceId = model.getDeviceId();
                // Every switch stays visible here; its state comes from isOpen.
                holder.deviceSwitch.setStatus(model.isOpen());
            }
        }
        return convertView;
    }

    /**
     * Carries the row's views and device id between getView and the click listener.
     */
    final public class ViewHolder{
        TextView deviceName;
        SlideSwitch deviceSwitch;
        String deviceId;
    }

    @Override
    public void updateUI(){
        ThreadUtils.runOnUIThread(handler, new Runnable(){
            @Override
            public void run(){
                SwitchDeviceListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void addDataAndUpdateUI(List<?> list){
        // Final copy so the anonymous runnable can capture the argument.
        final List<?> reference = list;
        ThreadUtils.runOnUIThread(handler, new Runnable(){
            @Override
            public void run(){
                // A null list changes nothing; otherwise rows are appended, so 4 rows plus a list
                // of 2 gives 6.
                if (reference != null) {
                    SwitchDeviceListAdapter.this.deviceList.addAll((Collection<? extends SwitchDeviceModel>)reference);
                    SwitchDeviceListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setDataAndUpdateUI(List<?> list){

    }

    @Override
    public void clearDataAndUpdateUI(){
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                // Clearing and notifying together leaves the view showing zero rows.
                SwitchDeviceListAdapter.this.deviceList.clear();
                SwitchDeviceListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows a modal rename dialog from R.layout.dialog, which must contain editText,
     * positiveButton and negativeButton.
     */
    private void UpdateDeviceName(final TextView tv, final String deviceId){
        LinearLayout sensor_alert_dialog_layout = (LinearLayout) layoutInflater.inflate(R.layout.dialog, null);
        changeNameDialog = new AlertDialog.Builder(_conext).setIcon(null).setView(sensor_alert_dialog_layout).create();
        // Touching outside does not close it, so one of the two buttons must be pressed.
        changeNameDialog.setCanceledOnTouchOutside(false);
        final EditText editTxt = (EditText)sensor_alert_dialog_layout.findViewById(R.id.editText);
        Button okButton = (Button)sensor_alert_dialog_layout.findViewById(R.id.positiveButton);
        Button cancelButton = (Button)sensor_alert_dialog_layout.findViewById(R.id.negativeButton);

        okButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0){
                String name = editTxt.getText().toString();

                // Blank input keeps the old name; without a trim, spaces alone count as a name.
                if(!name.isEmpty()){
                    tv.setText(name);
                    // The label is updated even when the id is null, but then setSwitchName is
                    // skipped.
                    if (deviceId != null) {
                        parentActivity.setSwitchName(name, deviceId);
                    }
                }
                changeNameDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0){
                // Cancel clears the field, then closes.
                editTxt.setText("");
                changeNameDialog.dismiss();
            }
        });

        changeNameDialog.show();
    }
}
