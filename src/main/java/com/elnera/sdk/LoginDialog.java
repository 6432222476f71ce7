/*
 * Builds the default login dialog from a layout looked up by name through MResource. It wires two
 * tab buttons that change which tab looks selected and what hint the account field shows. It then
 * wraps the view in a plain Dialog with a fixed window size. The static open method returns that
 * Dialog without showing it, so the caller must call show().
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class LoginDialog extends Dialog {

	public LoginDialog(Context context) {
		super(context);
	}
	
	/**
	 * Window size in pixels, written into the window's layout params; it is 650 by 550 whatever
	 * the screen density.
	 */
	private final static int WIDTH = 650;
	private final static int HEIGHT = 550;
	
	/**
	 * The NewApi suppression covers setBackground(null) in the tab listeners, which is an API 16
	 * call.
	 */
	@SuppressLint("NewApi")
	public static Dialog open(final Context context) {
		final LayoutInflater mInflater = LayoutInflater.from(context);
		
		int layoutId = MResource.getIdByName(context, "layout", "zq_login_dialog_default");
		View view = mInflater.inflate(layoutId, null);
		
		final Button tmgiTab = (Button)view.findViewById(MResource.getIdByName(context, "id", "tmgiTab"));
		final Button zqbTab = (Button)view.findViewById(MResource.getIdByName(context, "id", "zqbTab"));
		final EditText account = (EditText)view.findViewById(MResource.getIdByName(context, "id", "account"));
		
		tmgiTab.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tab highlights itself with the focus drawable and teal text, clears the
				// other tab's background and greys its text, so one tab looks selected at a time.
				tmgiTab.setBackgroundResource(MResource.getIdByName(context, "drawable", "zq_login_dialog_tab_focus"));
				tmgiTab.setTextColor(0xFF4DD1DA);
				zqbTab.setBackground(null);
				zqbTab.setTextColor(0xFF8E8E8E);
				account.setHint("请输入手游互动账号");
			}
		});
		
		zqbTab.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				zqbTab.setBackgroundResource(MResource.getIdByName(context, "drawable", "zq_login_dialog_tab_focus"));
				zqbTab.setTextColor(0xFF4DD1DA);
				tmgiTab.setBackground(null);
				tmgiTab.setTextColor(0xFF8E8E8E);
				account.setHint("请输入中青宝网络通行证");
			}
		});

		// The result is a new plain Dialog, not a LoginDialog, themed by the login_dialog style
		// found by name.
		Dialog loginDialog = new Dialog(context, MResource.getIdByName(context, "style", "login_dialog"));
		loginDialog.setContentView(view);
		Window dialogWindow = loginDialog.getWindow();							
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = WIDTH;  
		p.height = HEIGHT;
		// The size takes effect only once the changed params are written back through
		// setAttributes.
		dialogWindow.setAttributes(p);
		
		return loginDialog;
	}
}
