/*
 * Shows the account names saved on this device, each row with a button that copies the name to the
 * clipboard, plus a tab that moves to the forgot-password fragment. onCreateView turns every key
 * of the loginInfo preferences into a one-entry map and binds the list through MySimpleAdapter.
 * setValues stores the context and callback in static fields shared by every instance. Those
 * values are handed on to the forget fragment, so setValues must have run before the forget tab is
 * used.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginDialogAccountFragment extends Fragment {
	
	private Button forgetTab;
	private ListView accountListview;
	private Button accountBack;
	private static ElneraSDKInterface mCallback;
	private static Context mContext;
	private static String copyText = null;
	
	public void setValues(Context context, ElneraSDKInterface callback){ 
		mContext = context;
		mCallback = callback;
    }
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);       
    }  
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
    	View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "zq_login_dialog_account_fragment"), null);  
    	
    	forgetTab = (Button)view.findViewById(MResource.getIdByName(getActivity(), "id", "forgetTab"));
    	accountListview = (ListView)view.findViewById(MResource.getIdByName(getActivity(), "id", "accountListview"));
    	SharedPreferences spLoginInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    	
		// getAll returns Map<String, ?>, so this cast is unchecked; only the keys are read, never
		// the values.
		@SuppressWarnings("unchecked")
		Map<String, String> accounts = (Map<String, String>)spLoginInfo.getAll();
		
		// Each key is a user name that the activate fragment stores with its last login time. The
		// key order from getAll is not defined, so rows come in no fixed order; an empty
		// preferences file gives an empty list.
		Set<String> keys = accounts.keySet();
		Iterator<String> keysIter = keys.iterator();
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();  
        while (keysIter.hasNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("account", keysIter.next());
			list.add(map);
		}
        
        // Each row binds the "account" entry to the accountItem text view in the list item layout.
        SimpleAdapter adapter = new MySimpleAdapter(getActivity(),  
                list,  
                MResource.getIdByName(getActivity(), "layout", "zq_login_dialog_account_listitem"),  
                new String[] { "account" },  
                new int[] { MResource.getIdByName(getActivity(), "id", "accountItem") });  
        
        accountListview.setAdapter(adapter);
    	
    	forgetTab.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new forget fragment gets the same static context and callback, and
				// LoginDialogDefault swaps it in under the tag forgetFragment.
				LoginDialogForgetFragment forgetFragment = new LoginDialogForgetFragment();
				forgetFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("forgetFragment", forgetFragment);
			}
		});
    	
    	
    	return view;  
    
    }
    
    @SuppressLint("NewApi")
	class MySimpleAdapter extends SimpleAdapter{

		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views can be recycled, so the copy listener is set again on every getView call
			// to capture this row's own text view.
			View view = super.getView(position, convertView, parent);
			
			final TextView copyText = (TextView)view.findViewById(MResource.getIdByName(getActivity(), "id", "accountItem"));
			final Button copyBtn = (Button)view.findViewById(MResource.getIdByName(getActivity(), "id", "copyBtn"));
			
			copyBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The local copyText hides the static field of the same name; what is copied
					// is the row's current account text, followed by a short success toast.
					ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(copyText.getText().toString());
					Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
				}
			});
			
			return view;
		}
    }
}
