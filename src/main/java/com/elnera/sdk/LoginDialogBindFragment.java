/*
 * Reuses BindPhoneActivity.sendCode and bindPhone with the account and token from the fragment
 * arguments, rather than the current login in Users. A successful binding and the back button both
 * end in LoginDialogDefault.closeLoginDialog.
 */
package com.elnera.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * 注册登录后绑定手机的页面（参数 account、token）：发送验证码、绑定手机；返回或绑定成功后关闭登录框。
 */
public class LoginDialogBindFragment extends Fragment {

	private Context mContext;
	private ElneraSDKInterface mCallback;
	private EditText bindPhone;
	private EditText bindVerify;
	private Button bindGetCode;
	private Button bindBack;
	private Button bindOK;

	public void setValues(Context context, ElneraSDKInterface callback) {
		mContext = context;
		mCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, and the fragment manager attaches the returned view.
		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "zq_login_dialog_bind_fragment"), null);
		// The arguments must be set before the fragment is shown. account and token are read once
		// here and shared by both buttons.
		Bundle bundle = getArguments();
		final String account = bundle.getString("account");
		final String token = bundle.getString("token");
		bindPhone = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "bindPhone"));
		bindVerify = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "bindVerify"));
		bindGetCode = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "bindGetCode"));
		bindBack = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "bindBack"));
		bindOK = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "bindOK"));

		bindGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown runs on bindGetCode, and an invalid number only shows a toast.
				BindPhoneActivity.sendCode(getActivity(), account, token, bindPhone.getText().toString(), bindGetCode);
			}
		});
		bindOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On status 200, bindPhone stores the phone in Users and then this Runnable closes
				// the whole login dialog. Failures only show a toast and leave the page open.
				BindPhoneActivity.bindPhone(getActivity(), account, token, bindPhone.getText().toString(),
						bindVerify.getText().toString(), new Runnable() {
							@Override
							public void run() {
								LoginDialogDefault.closeLoginDialog();
							}
						});
			}
		});
		// 暂不绑定
		bindBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog without any server call.
				LoginDialogDefault.closeLoginDialog();
			}
		});
		return view;
	}
}
