package com.garbetra.apps.edirectory.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zaltenix.R;

/**
 * Dialog Util
 * 
 */
public class Dialogs {
  
		
	/**
	 * Show a alert with an OK button and no click listener
	 * @param context
	 * @param title
	 * @param message
	 * @return Dialog interface
	 */
	public static AlertDialog showAlert(Context context, CharSequence title, CharSequence message) {
		// A null listener still gives an OK button, which just dismisses the dialog.
		return showAlert(context, title, message, null);
	}
	
	
	/**
	 * Show a alert with an OK button using the listener passed by parameter
	 * @param context
	 * @param title
	 * @param message
	 * @param clickListener
	 * @return Dialog interface
	 */
	public static AlertDialog showAlert(
			Context context, 
			CharSequence title, 
			CharSequence message,
			DialogInterface.OnClickListener clickListener) {
	
		// The dialog is already showing when it is returned. The caller may keep it to dismiss it
		// later.
		AlertDialog alert = new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, clickListener)
			.create();
		alert.show();
		
		return alert;
	}
	
	/**
	 * Show toast
	 * @param context
	 * @param message
	 * @param gravity Gravity 
	 */
	public static void showToast(Context context, CharSequence message, int...gravity) {
		// Only the first gravity is used, with offsets 0. With none given, the toast keeps its
		// default position.
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		
		if (gravity != null && gravity.length > 0) {
			toast.setGravity(gravity[0], 0, 0);
		}
		toast.show();
	}
	
	
	/**
	 * Build a map search dialog form 
	 * @param context
	 * @param positiveListener
	 * @param negativeListener
	 * @return Search dialog
	 */
	public static AlertDialog buildSearchDialog(
			Context context,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		
		// Inflated with no parent, so the form root's own layout parameters are not applied.
		View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_map_search_form, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.map_search_title);
		builder.setView(v);
		builder.setNegativeButton(R.string.clear, negativeListener);
		builder.setPositiveButton(R.string.ok, positiveListener);

		// Returned without being shown. The caller shows it.
		return builder.create();
	}
  
}
