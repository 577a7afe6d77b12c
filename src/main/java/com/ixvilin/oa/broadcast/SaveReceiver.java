/*
 * Records a save by setting Define.edit to 1, which CloseReceiver reads and then resets.
 */
package com.ixvilin.oa.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvilin.oa.tool.Define;

public class SaveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Define.edit = 1;
	}
}
