/*
 * Checks the server for a newer game version and guides the user through the download. updateV
 * shows a progress dialog and sends the package name and version. It then reads updatestatus from
 * the reply: "1" shows an optional update dialog, "2" shows one without a cancel button, and
 * anything else ends the check. Confirming in pop either opens a matching APK already on disk or
 * calls displayAlert. displayAlert shows a spinning dialog, starts a two-second timer that posts
 * message 1 to the handler, and launches DownFileTask. The handler turns DownFileTask.curSize into
 * readable text. The timer, handler and views are static and shared by every call.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.DownFileTask;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class update {
	/**
	 * One timer serves the whole class, and each call to listenProgressChange schedules a new task
	 * on it.
	 */
	private static Timer timer = new Timer();
	private static TimerTask task;
	static ImageView myImageView;
	static TextView myTextView;
	static String msg;
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, and
	 * handleMessage runs on that thread.
	 */
	static Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			 case 1:
					// Sizes of 1 MiB or more show in M and sizes of 1 KiB or more show in K. For
					// example, 1572864 bytes gives 1.50M and 2048 bytes gives 2.00K. Below 1024
					// bytes the string stays empty, so only "/" and the total size appear.
					String strCurSize = "";
					int intCurSize =  DownFileTask.curSize;
							if(intCurSize /(1024*1024)> 0){
								float tmpFloat = intCurSize / (1024*1024.0f);
								DecimalFormat df = new DecimalFormat("0.00");
								strCurSize = df.format(tmpFloat) + "M";
							}else if(intCurSize / 1024 > 0){
								float tmpFloat = intCurSize / 1024.0f;
								DecimalFormat df = new DecimalFormat("0.00");
								strCurSize = df.format(tmpFloat) + "K";
							}
					// myTextView is assigned in displayAlert, which also starts the timer that
					// sends message 1.
					myTextView.setText(strCurSize +"/"+DownFileTask.strFileSize);
					break;
			}
		}
	};
	static CusProcessDialog updatePB;
	/**
	 * 检测游戏新版本，有更新时弹出更新提示。
	 * @param  context 运行环境
	 * @param  appVersion 当前版本号，为空时使用应用的versionCode
	 * @param  listener 检测结束回调
	 */
	public static void updateV(final Context context,String appVersion,final ElneraSDKInterface listener){
		// The context must be an Activity, or this cast throws ClassCastException before any
		// dialog appears.
		final Activity ac = (Activity) context;
		updatePB = new CusProcessDialog(context, "新版本检测中...", false);
		updatePB.show();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String appVer="";
			// A null or empty appVersion falls back to the installed versionCode, so versionCode
			// 12 is sent as "12".
			if(appVersion==null||"".equals(appVersion)){
				appVer= info.versionCode + "";
			}else{
				appVer = appVersion;
			}
			String packageNames = info.packageName;
			HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetUpdateURL("1.0","0",packageNames,appVer,ElneraSDK.getAdvertInfo(context),
					ElneraSDK.getGameId(context),ElneraSDK.getAppKey(),"0"), new RequestListener() {
				
				@Override
				public void onIOException(IOException e) {
					// Each failure path dismisses the dialog and calls versionReqFinish on the UI
					// thread, so the caller can continue.
					updatePB.dismiss();
					ac.runOnUiThread(new Runnable() {
						public void run() {
							ZqDebug.debug("======版本更新onIOException ", "======版本更新onIOException");
							listener.versionReqFinish();
						}
					});
				}
				
				@Override
				public void onError(ZQException e) {
					updatePB.dismiss();
					ac.runOnUiThread(new Runnable() {
						public void run() {
							ZqDebug.debug("======版本更新 onError", "======版本更新 onError");
							listener.versionReqFinish();
						}
					});
				}
				
				@Override
				public void onComplete(int status, final String result) {
					updatePB.dismiss();
					if(status == 200){
						ac.runOnUiThread(new Runnable() {
							public void run() {
								String packStatus = null,packUrl = null,packVer= null,packdes= null;
						        
						        try {
									// A missing key makes getString throw. The catch below then
									// treats it like having no update and calls versionReqFinish.
									JSONObject json = new JSONObject(HttpUtil.elneRa_GetPackageInfo(result));
									packStatus = json.getString("updatestatus");
									packUrl = json.getString("downloadAddr");
									packVer = json.getString("version");
									packdes = json.getString("versionDescription");
									// Status "1" and "2" both show the dialog, and the passed
									// status decides whether a cancel button is added.
									if("1".equals(packStatus)){
										pop(context, "1", packUrl,packVer, packdes, listener);
									}else if ("2".equals(packStatus)){
										pop(context, "2", packUrl, packVer, packdes, listener);
									}else{
										ZqDebug.debug("==================================", "==================================");
										listener.versionReqFinish();
									}
								} catch (Exception e) {
									ZqDebug.debug("======版本更新catch Exception ", "======版本更新catch Exception");
									listener.versionReqFinish();
								}
								
							}
						});
					}else{
						ac.runOnUiThread(new Runnable() {
							public void run() {
								ZqDebug.debug("======版本更新服务器返回失败 ", "======版本更新服务器返回失败");
								listener.versionReqFinish();
							}
						});
					}
					
				}
			});
			
		} catch (PackageManager.NameNotFoundException e) {
			// Reached when the app's own package cannot be looked up; the dialog is closed and the
			// check ends.
			updatePB.dismiss();
			ZqDebug.debug("======版本更新catchException ", "======版本更新catch Exception");
			listener.versionReqFinish();
		}
		
	}
	
	@SuppressLint("ShowToast")
	static void pop(final Context context,String status,final String url,final String ver,String msg,final ElneraSDKInterface listener){

	    	AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	    	dialog.setCancelable(false);
	    	dialog.setTitle("版本更新");
	    	dialog.setMessage(msg);
	    	dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	   		 public void onClick(DialogInterface dialog, int which) { 
					//由下载地址和版本号生成本地文件名
					String urlFileName = url.substring(url.lastIndexOf('/')+1);
					String filename = new File(urlFileName.substring(0,urlFileName.indexOf("."))+ver+".apk").getName();
					ZqDebug.debug("==文件名称",filename);
	                File rltFile = new File(DownFileTask.getPath(context)+filename);
	                // A file with that name in the download folder is taken as an earlier download
	                // and opened for install through a file URI, with no new download.
	                if(rltFile.exists()){
    					Toast.makeText(context, "已经检测到上次下载的更新内容", Toast.LENGTH_LONG).show();
    					String myFileName = DownFileTask.getPath(context)+filename;
    					Uri uri = Uri.fromFile(new File(myFileName));
    					Intent intent = new Intent(Intent.ACTION_VIEW);
    					intent.setDataAndType(uri,"application/vnd.android.package-archive");
    					context.startActivity(intent);
	                }else{
	                	Toast.makeText(context, "已经开始下载，完成后我们会通知您", Toast.LENGTH_LONG).show();
	                	update.displayAlert(context,filename,url);
	                }
	   		 }  
	   	 });
	    	if(status.equals("1")){
		    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) { 
		    		Toast.makeText(context, "取消", Toast.LENGTH_LONG).show();
		    		listener.versionReqFinish();
		    	}  
		   });
	    	}
	   	dialog.create();
	  	dialog.show();
	                    
	}
	/**
	 * The first tick comes after 2 seconds and then every 2 seconds, each posting message 1 to the
	 * handler.
	 */
	private static void listenProgressChange(){
		task = new TimerTask(){
			@Override
			public void run(){
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 2000, 2000);
	}
	
	/**
	 * The layout, style and view ids are looked up by name through MResource. The dialog is
	 * blocked from both outside touches and the back key. The image spins a full turn every 900
	 * ms, linearly and without end. The progress timer starts before the download task runs.
	 */
	private static void displayAlert(Context context,String fileName,String url)  {
		LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(MResource.getIdByName(context,"layout", "zq_loading_process_dialog_anim"), null);
        Dialog dia = new Dialog(context,MResource.getIdByName(context,"style", "edit_AlertDialog_style"));
        dia.setCanceledOnTouchOutside(false);
        dia.setContentView(view);

        dia.setCancelable(false);// 不可以用“返回键”取消
        myImageView = (ImageView) view.findViewById(MResource.getIdByName(context,"id", "img"));
        myTextView = (TextView) view.findViewById(MResource.getIdByName(context,"id", "loading_text"));
        
        // 加载动画
        Animation anim = new RotateAnimation(0.0f,360.0f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(900);
        // 使用ImageView显示动画
        anim.setInterpolator(new LinearInterpolator());
        myImageView.startAnimation(anim);
        dia.show();
        listenProgressChange();
        DownFileTask task = new DownFileTask(context, fileName, dia);
		task.execute(url);
	}
}
