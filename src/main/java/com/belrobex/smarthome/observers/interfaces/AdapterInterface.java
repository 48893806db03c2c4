/*
 * Contract for replacing, appending or clearing list data, then refreshing the UI.
 */
package com.belrobex.smarthome.observers.interfaces;

import java.util.List;

public interface AdapterInterface {
	public void setDataAndUpdateUI(List<?> list);
	
	public void addDataAndUpdateUI(List<?> list);
	
	public void clearDataAndUpdateUI();
	public void updateUI();
}
