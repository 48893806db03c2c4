/*
 * On the boot-completed broadcast, checks up to 80 running tasks for one whose top or base
 * activity belongs to this package. If none is found it launches MainActivity; otherwise it opens
 * tab_activity. Both launches start a new task. Broadcasts with other actions are ignored.
 */
package com.belrobex.smarthome;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BootReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent){
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
		
			 ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			 //取得最多80个正在运行的任务
			 List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(80);

			 String _packageName = "com.belrobex.smarthome";

			 boolean isAppRunning = false;
			 
			 //遍历任务，检查本应用是否在运行
			 for (ActivityManager.RunningTaskInfo info : task){

			     // Either the top or the base activity of a task is enough to count the app as
			     // running.
			     if(info.topActivity.getPackageName().equals(_packageName)||info.baseActivity.getPackageName().equals(_packageName)){

					 isAppRunning = true;

					 break;

				 }

			 }

			 if(!isAppRunning){//本应用没有在运行

			     Intent i = new Intent(context, MainActivity.class);

			     // NEW_TASK is required because a receiver's context is not an Activity. CLEAR_TOP
			     // drops any activities above an existing MainActivity.
			     i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

			     context.startActivity(i);

			 }else {//本应用已经在运行

					Intent iTab = new Intent(context, tab_activity.class);

					iTab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			        context.startActivity(iTab);

			}	
			  
		}

	}
}
