/*
 * Holds the current user's registration, login, verification and payment-display state in static
 * fields, so the whole process shares one copy that callers read and write through static getters
 * and setters. Instances carry no data of their own. Every field starts with a default: empty
 * strings, flag strings such as "1" or "0", or a six-entry array of 1s. The defaults apply until
 * some caller runs a setter.
 */
package com.elnera.sdk.entity;

/**
 * 获取用户信息实体类
 */

public class Users {

	/**
	 * String fields start as empty strings rather than null, so a read before any setter returns
	 * "" instead of null.
	 */
	static String reg_Username = ""; 
	static String reg_Password = ""; 
	static String login_userName = ""; 
	static String login_id = ""; 
	static String login_passWord = ""; 
	static String login_tocken = ""; 
	static String validateCode = "";
	static String phone = "";
	static String email = "";
	/**
	 * The flags are stored as strings, not booleans. authflag, indulgeflag and loginflag default
	 * to "1", payflag to "0" and authresult to "4".
	 */
	static String authflag = "1";
	static String indulgeflag = "1";
	static String loginflag = "1";
	static String payflag = "0";
	static String registDate = "";
	static String authresult="4";
	/**
	 * The six entries all start at 1. The setter stores the passed array reference and the getter
	 * returns that same array, so a change made to its elements is seen by every later caller.
	 */
	static int[] payShowList={1,1,1,1,1,1};
	static int zfbapp=1;
	static int wxapp=1;
	static int isFillIdCard = 1;
	public static String getRegistDate() {
		return registDate;
	}
	public static void setRegistDate(String registDate) {
		Users.registDate = registDate;
	}
	public static String getIndulgeflag() {
		return indulgeflag;
	}
	public static void setIndulgeflag(String indulgeflag) {
		Users.indulgeflag = indulgeflag;
	}
	
	/**
	 * getWx and setWx read and write wxapp, and getZfb and setZfb read and write zfbapp, so the
	 * accessor names do not match the field names.
	 */
	public static int getWx() {
		return wxapp;
	}
	public static void setWx(int wx) {
		wxapp = wx;
	}
	public static int getZfb() {
		return zfbapp;
	}
	public static void setZfb(int zfb) {
		zfbapp = zfb;
	}
	public static int[] getPayShowList() {
		return payShowList;
	}
	public static void setPayShowList(int[] payShowList) {
		Users.payShowList = payShowList;
	}
	public static String getAuthflag() {
		return authflag;
	}
	public static void setAuthflag(String authflag) {
		Users.authflag = authflag;
	}
	
	public static String getAuthresult() {
		return authresult;
	}
	public static void setAuthresult(String authresult) {
		Users.authresult = authresult;
	}
	public static int getIsFillIdCard() {
		return isFillIdCard;
	}
	public static void setIsFillIdCard(int isFillIdCard) {
		Users.isFillIdCard = isFillIdCard;
	}
	/**
	 * Both results stay false until a setter runs.
	 */
	static boolean reg_Result = false; 
	static boolean login_Result =false;
	
	
	public  static String getReg_Username() {
		return reg_Username;
	}
	
	public static String getPhone() {
		return phone;
	}
	
	public static void setPhone(String phoneNo) {
		phone = phoneNo;
	}
	
	public static String getEmail() {
		return email;
	}
	
	public static void setEmail(String mailBox) {
		email = mailBox;
	}
	
	public static void setReg_Username(String reg_Username) {
		Users.reg_Username = reg_Username;
	}
	public static String getReg_Password() {
		return reg_Password;
	}
	public static void setReg_Password(String reg_Password) {
		Users.reg_Password = reg_Password;
	}
	public static String getLogin_id() {
		return login_id;
	}
	
	public  static void setLogin_id(String loginId) {
		
		login_id = loginId;
	}
	public static String getLogin_userName() {
		return login_userName;
	}
	public static void setLogin_userName(String login_userName) {
		Users.login_userName = login_userName;
	}
	public static String getLogin_passWord() {
		return login_passWord;
	}
	public static void setLogin_passWord(String login_passWord) {
		Users.login_passWord = login_passWord;
	}
	public static String getLogin_tocken() {
		return login_tocken;
	}
	public static void setLogin_tocken(String login_tocken) {
		Users.login_tocken = login_tocken;
	}
	public static boolean isReg_Result() {
		return reg_Result;
	}
	public static void setReg_Result(boolean reg_Result) {
		Users.reg_Result = reg_Result;
	}
	/**
	 * The getter for login_Result is paired with the differently named setter setLoginResult, not
	 * setLogin_Result.
	 */
	public  static boolean getLogin_Result() {
		return login_Result;
	}
	public static void setLoginResult(boolean loginResult) {
		login_Result = loginResult;
	}
	public static String getValidateCode() {
		return validateCode;
	}
	public static void setValidateCode(String validate) {
		Users.validateCode = validate;
	}


	/**
	 * Returns a fresh instance, but all state is static, so the object exposes the same shared
	 * values as the static getters.
	 */
	public Users elneRaSDK_GetUserInfo(){
		return new Users();
	}
	
	public static String getLoginflag() {
		return loginflag;
	}
	public static void setLoginflag(String loginflag) {
		Users.loginflag = loginflag;
	}
	public static String getPayflag() {
		return payflag;
	}
	public static void setPayflag(String payflag) {
		Users.payflag = payflag;
	}

}
