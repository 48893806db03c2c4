/*
 * Starts and binds the TCP background service, then tells registered binder observers once the
 * binding connects. startup starts the service only if it is not already listed as running, and
 * binds in every case. The connection callback stores the binder and calls notifyObservers, so
 * getTcpBinder returns null until then. stop relies on startup having run, since it unbinds the
 * same connection and stops the service with the intent startup created.
 */
package com.belrobex.smarthome.observers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belrobex.smarthome.Global;
import com.belrobex.smarthome.Initialization;
import com.belrobex.smarthome.observers.interfaces.IBinderObserver;
import com.belrobex.smarthome.services.TcpService;
import com.belrobex.smarthome.utils.LogHelper;

import java.util.List;

public class TcpServiceManagerSubject extends Subject<IBinderObserver> {
    Intent intent_ = null;
    TcpService.TcpBinder binder_ = null;
    ServiceConnection tcp_service_conn_ = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogHelper.d("onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Observers are notified only when the cast binder is non-null.
            binder_ = (TcpService.TcpBinder) service;
            if (binder_ != null) {
                LogHelper.d("service connected successed.");
                notifyObservers();
            }
        }
    };

    boolean isStop_ = false;

    public void startup() {
        Context context = Global.getInstance().getContext();

        intent_ = new Intent(context, TcpService.class);
        if (isServiceRunning(TcpService.class.getName())) {
            LogHelper.d("tcp service already running.");
        } else {
            context.startService(intent_);
            LogHelper.d("tcp service not running, start tcp service.");
        }

        // BIND_AUTO_CREATE creates the service if needed, so binding works even when the
        // startService call above was skipped.
        if (!context.bindService(intent_, tcp_service_conn_, Context.BIND_AUTO_CREATE)) {
            LogHelper.e("绑定服务失败.");
        } else {
            LogHelper.d("绑定服务成功.");
        }

    }

    public void stop() {
        Context context = Global.getInstance().getContext();
        Initialization.getInstance().getTcpWorkerThreadSubject().stop();
        context.unbindService(tcp_service_conn_);
        context.stopService(intent_);
        intent_ = null;
    }

    public TcpService.TcpBinder getTcpBinder() {
        return binder_;
    }

    protected boolean isServiceRunning(String class_name) {
        ActivityManager manager = (ActivityManager) Global.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);

        //maximum services limit.
        List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(Integer.MAX_VALUE);

        if (runningService.size() <= 0) {
            return false;
        }

        for (int i = 0; i < runningService.size(); i++) {
            // Matches on the fully qualified class name, so a TcpService left running from an
            // earlier startup counts as running.
            if (runningService.get(i).service.getClassName().equals(class_name)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void notifyObservers() {
        // Each onConnected runs on the calling thread while the list lock is held, so
        // registrations from other threads wait until every observer has been called.
        synchronized (observers_) {
            for (IBinderObserver o : observers_) {
                o.onConnected();
            }
        }
    }

}
