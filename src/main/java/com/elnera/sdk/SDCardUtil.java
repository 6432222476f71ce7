/*
 * Saves one account name with its 3DES-encrypted password to a single file named "ElneRaFile.bin"
 * in the app's private files directory, reads them back into two text fields, and deletes that
 * file. The record is stored as the name, a ';', then the encrypted password, with no line break.
 * readFile splits on that ';'. Each method acts only when external storage reports MEDIA_MOUNTED,
 * and otherwise does nothing but log.
 */
package com.elnera.sdk;

import android.os.Environment;
import android.widget.TextView;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

public class SDCardUtil implements Serializable{
	
	/**
	 * 此方法可保存账号和加密后的密码
	 * @param userName 原始账号(没有加密)
	 * @param passWord 原始密码(没有加密)
	 */
	public static void writeFile(String userName, String passWord){
		
		
		// The ';' appended here is the separator readFile splits on, so the split only lines up
		// when the account name itself has no ';'.
		userName = userName+";";
		String encryptedPassword = ZQSDK_3DesKey.DES3_encrypt(passWord);
		ZqDebug.debug("加密后的username = ", userName);
		ZqDebug.debug("加密后的password = ", encryptedPassword);
		
		String state = Environment.getExternalStorageState();		
		if (Environment.MEDIA_MOUNTED.equals(state)) {  
			try {   
				// The static LoginDialogDefault.mContext must already be set before this call,
				// unlike readFile, which takes its context from the view.
				File filesDir = LoginDialogDefault.mContext.getFilesDir();
				String sfile = filesDir.getPath()+"/"+"ElneRaFile.bin";
				ZqDebug.debug("SD卡的路径是 = ", sfile);
				
				File sf = new File(sfile);     
				// FileOutputStream truncates an existing file, so each call replaces the single
				// saved account rather than appending another.
				FileOutputStream fout = new FileOutputStream(sf);  
				try {
					fout.write(userName.getBytes());   
					fout.write(encryptedPassword.getBytes());   
					fout.flush();   
				} finally {
					fout.close();   
				}
			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
				ZqDebug.debug("======",  "FileNotFoundException");   
				
			} 
			catch (IOException e){  
				e.printStackTrace();  
				ZqDebug.debug("======",  "IOException");             
			} 
		}  else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {  
			ZqDebug.debug("======",  "SD卡为只读"); 
		}
		else{  
			ZqDebug.debug("======",  "是不是没有SD卡？");    
		} 
	}
	
	
	/***
	 * 此方法可读出内容并解密，将帐号密码显示到对应的两个文本框内
	 * @param userNameView 用户帐号
	 * @param passwordView 用户密码
	 */
	public static void readFile(TextView userNameView,TextView passwordView){
        try{
        	String state = Environment.getExternalStorageState();if (Environment.MEDIA_MOUNTED.equals(state)) {	
        	        String sfile = "";
        	        File filesDir = userNameView.getContext().getFilesDir();	
        	        sfile = filesDir.getPath()+"/"+"ElneRaFile.bin";	        	        
        	        // A missing file throws FileNotFoundException, which the outer catch absorbs,
        	        // leaving both views unchanged.
        	        FileInputStream fin = new FileInputStream(sfile);           
        	        BufferedReader br = new BufferedReader(new InputStreamReader(fin));
        			StringBuilder sb = new StringBuilder("");
    				String line;
    				try {
    					// readLine strips line endings and the lines are joined, so a record
    					// written as "name;cipher" comes back as exactly that string.
    					while ((line = br.readLine()) != null) {
    						sb.append(line);
    					}
    				} finally {
    					br.close();
    				}
    				ZqDebug.debug("读出来的原始数据 = ", sb.toString());
    				String[] info = sb.toString().split(";");
    				ZqDebug.debug("账号 = ",info[0]);
    				userNameView.setText(info[0]);//用户帐号
    				// With no ';' in the data, info[1] throws after the name is already shown, so
    				// only the password field stays unchanged.
    				passwordView.setText(ZQSDK_3DesKey.DES3_Decrypt(info[1]));//用户密码
        	}
        	
        }
        catch(Exception e){
        	e.printStackTrace();
        }        
    }
	
	
	
	/***
	 * 此方法可删除应用私有目录中的文件
	 */
	public static void delFile(){
		try{
			String state = Environment.getExternalStorageState();if (Environment.MEDIA_MOUNTED.equals(state)) {
				String sfile = "";
				File filesDir = LoginDialogDefault.mContext.getFilesDir();//获取应用私有目录   
				sfile = filesDir.getPath()+"/"+"ElneRaFile.bin";
				// Stays false when the file does not exist, so the log shows false both for a
				// missing file and for a failed delete.
				boolean isdelte = false;
				ZqDebug.debug("文件路径是 = ", sfile);
				File file = new File(sfile);
				if (file.exists()){
					isdelte = file.delete();
				}
				ZqDebug.debug("删除 = ", isdelte+"");				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

}
