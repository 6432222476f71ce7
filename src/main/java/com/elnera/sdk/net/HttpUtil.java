/*
 * Builds signed request URLs for a platform HTTP API, runs GET requests on background threads
 * through one shared Apache HttpClient, and turns the JSON replies into arrays, maps and static
 * Users state. Most builders follow one pattern: a version string, a query-style segment, then the
 * fixed parameters from geturlfixedparam. A SHA-1 sign computed over the same fields plus the
 * secret key is appended to the URL. The sign call (mode 1) must run before the URL call (mode 2),
 * because mode 1 sets the static timestamp that mode 2 reuses. The handshake parser stores the
 * public and secret keys in the "networkInitInfo" preferences, and later decoders take the first
 * 16 characters of that secret key as their AES key. Parsers catch their own exceptions and return
 * null, "error" or fixed defaults instead of throwing.
 */
package com.elnera.sdk.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.AesBase64;
import com.elnera.sdk.util.MD5;
import com.elnera.sdk.util.Sha1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A holder of static helpers; every shown method and the shared client and timestamp are static,
 * so all callers in the process share that state.
 */
public class HttpUtil {
    private final static String CHARSET = "UTF-8";
	/**
	 * Read once when the class is initialised, from the system property or its default; setting
	 * the property later does not change the URLs built by this class.
	 */
	private static String PLATFORM_URL = System.getProperty("elnera.platform.url", "https://platform.api.elnera.com");
	static String account;
	static String areaId;
	ImageView imageView;
    
    /**
     * Created lazily by getHttpClient and then reused by every elneRa_DoGet thread for the life of
     * the process.
     */
    private static HttpClient httpClient;
    


	/**
     * 获取共享的HttpClient实例(懒加载)
     * 
     * @return
     */
    private static synchronized HttpClient getHttpClient() {
        // The method is synchronized, so two threads that arrive before the client exists cannot
        // build two clients; after creation this check just returns the cached one.
        if (null == httpClient) {
            final HttpParams params = new BasicHttpParams();
            // 设置一些基本参数
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, CHARSET);
            // With Expect: 100-continue off, requests are sent at once instead of first waiting
            // for the server's interim reply.
            HttpProtocolParams.setUseExpectContinue(params, false);
            // 超时设置
            /* 从连接池中取连接的超时时间 */
            ConnManagerParams.setTimeout(params, 6000);

            /* 连接超时 */
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            /* 请求超时 */
            HttpConnectionParams.setSoTimeout(params, 20000);

            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            final SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));

            // The thread-safe manager lets this single client serve the parallel threads that
            // elneRa_DoGet starts; a single-connection manager would not allow that.
            final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);

            httpClient = new DefaultHttpClient(conMgr, params);
            // 定制请求重试的策略
            final HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
                public boolean retryRequest(IOException exception,
                        int executionCount, HttpContext context) {
                    // executionCount counts attempts already made, so a retry is allowed only
                    // after attempts 1 and 2, giving at most three executions; for example, a GET
                    // that keeps failing with a timeout is tried 3 times and then fails.
                    if (executionCount < 3) {
                        if (exception instanceof NoHttpResponseException) {
                            return true;
                        } else if (exception instanceof SSLHandshakeException) {
                            return false;
                        } else {
                            // For other IO failures the request in progress is read from the
                            // context; only requests that carry no entity, such as the HttpGet
                            // used here, are retried.
                            final HttpRequest request = (HttpRequest) context
                                    .getAttribute("http.request");
                            final boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
                            if (idempotent) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            };

            ((DefaultHttpClient) httpClient)
                    .setHttpRequestRetryHandler(retryHandler);

        }

        return httpClient;
    }

	/**
	 * Each call gets the shared client on the caller's thread, then starts a new thread for the
	 * request. All listener callbacks therefore run off the UI thread, and UI work must be posted,
	 * as elneRa_GetLoginURL does with runOnUiThread.
	 */
	public static void elneRa_DoGet(final String url, final RequestListener listener) {
		ZqDebug.debug("Http.URL", url);
		final HttpClient hc = getHttpClient();
		new Thread() {
			public void run() {
				try {
					HttpResponse httpResponse = hc.execute(new HttpGet(url));
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					// Lines are joined without their line breaks, so a body "a\nb" reaches the
					// listener as "ab"; the reader uses the platform default charset rather than
					// CHARSET.
					String response = "";
					String readLine = null;
					while ((readLine = br.readLine()) != null) {
						response = response + readLine;
					}
					ZqDebug.debug("response", response);
					// Every status code, including non-200 replies, goes to onComplete, so callers
					// must check the status themselves; the streams are closed only after the
					// listener returns.
					listener.onComplete(httpResponse.getStatusLine().getStatusCode(),
							response);
					is.close();
					br.close();
				} catch (Exception e) {
					// Any exception, including one thrown inside onComplete, is wrapped and sent
					// to onError; this method never calls the listener's onIOException.
					listener.onError(new ZQException(e));
					e.printStackTrace();
				}
			}
		}.start();
	}
	//公共版本号
    public static  String geturlver(){
    	String localversioncode="1.0";
    	return localversioncode;
    }
    //公共参数信息
    private static long timeMillis;
    /**
     * Mode 1 returns the sign suffix gameid+public+timestamp+"0"+secret, and mode 2 returns the
     * path "/gameid/public/timestamp/0", which has no secret. With gameid "g1", public "pk",
     * secret "sk" and timestamp 1000, mode 1 gives "g1pk10000sk" and mode 2 gives "/g1/pk/1000/0".
     * Any other mode returns null, which concatenation turns into the text "null".
     */
    public static String geturlfixedparam(Context context,int signorurl){
    	String gameid=null,URLstr=null,public_key=null,secret_key=null;
    	// Only the sign call refreshes the timestamp, so the URL call that follows carries the
    	// same value the server must use to check the sign.
    	if(signorurl==1){
        	timeMillis=System.currentTimeMillis();
    	}
    	gameid=ElneraSDK.getGameId(context);
    	AccessTokenKeeper atk=new AccessTokenKeeper(context);
    	public_key=atk.getPublicKey();
    	secret_key=atk.getSecretKey();
    	String timeStamp=timeMillis+"";
    	if(signorurl==1){
    		URLstr=gameid+public_key+timeStamp+"0"+secret_key;
    	}else if(signorurl==2){
    		URLstr="/"+gameid+"/"+public_key+"/"+timeStamp+"/"+"0";
    	}
    	return URLstr;
    }
    //邀请码激活
    public static String phoneActivateCode(Context context,String name,String activatecode,String adverinfo){
    	// The sign input is the version, the fields and the mode-1 suffix with no separators,
    	// while the URL puts "/" after the version and then the mode-2 path and the sign. With
    	// version 1.0, name n, code c and adverinfo a, the URL starts
    	// ".../phoneactivatecode/1.0/name=n&activatecode=c&adverinfo=a/".
    	String baseUrl = PLATFORM_URL + "/phoneactivatecode/";
    	String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + name+"&activatecode=" + activatecode+"&adverinfo="+adverinfo+geturlfixedparam(context,1));
    	String mUrl = baseUrl +geturlver()+ "/name=" + name+"&activatecode=" + activatecode+"&adverinfo=" + adverinfo+geturlfixedparam(context,2)+"/"+ sign;
    	return mUrl;
    }
    //游客账号绑定验证
    public static String elneRa_PhoneBingDingValidate(Context context,String name,String phone,String adverinfo,String token){
    	String baseUrl = PLATFORM_URL + "/phonebingdingvalidate/";
    	String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + name+"&phone=" + phone+"&adverinfo="+adverinfo+"&token="+token+geturlfixedparam(context,1));
    	String mUrl = baseUrl +geturlver()+ "/name=" + name+"&phone=" + phone+"&adverinfo=" + adverinfo+"&token="+token+geturlfixedparam(context,2)+"/"+ sign;
    	return mUrl;
    }
    //校验用户登录态
    public static String elneRa_CheckAccountInfo(Context context,String name,String token){
    	// The method's name parameter is sent under the key "account"; elneRa_QueryAccountInfo
    	// below builds the same fields against a different endpoint.
    	String baseUrl = PLATFORM_URL + "/checkaccountinfo/";     
    	String sign = Sha1.elneRa_SHA1(geturlver()+"account=" + name+"&token="+token+geturlfixedparam(context,1));
    	String mUrl = baseUrl +geturlver()+ "/account=" + name+"&token="+token+geturlfixedparam(context,2)+"/"+ sign;
    	return mUrl;
    }
    //渠道实名认证查询
    public static String elneRa_QueryAccountInfo(Context context,String name,String token){
    	String baseUrl = PLATFORM_URL + "/queryaccountinfo/";     
    	String sign = Sha1.elneRa_SHA1(geturlver()+"account=" + name+"&token="+token+geturlfixedparam(context,1));
    	String mUrl = baseUrl +geturlver()+ "/account=" + name+"&token="+token+geturlfixedparam(context,2)+"/"+ sign;
    	return mUrl; 
    }
	// 实名认证验证
	/**
	 * 游戏为用户实名认证验证的接口
	 * */
	public static String elneRa_UserBingDingValidate(Context context, String account,String realname,String idcard,String token) {
		// Values are encoded with URLEncoder. For input "a b", the sign uses the twice-encoded
		// "a%2Bb" and the URL carries the three-times-encoded "a%252Bb". If encoding throws, the
		// exception is swallowed; realname may stay unencoded and encodeRealName stays null, which
		// appears as "null" in the URL.
		String encodeRealName = null;
		// 签名使用两次编码后的姓名，URL中使用三次编码后的姓名
		try {
			realname = URLEncoder.encode(URLEncoder.encode(realname, CHARSET), CHARSET);
			encodeRealName = URLEncoder.encode(realname, CHARSET);
		} catch (Exception e) {

		}
		String baseUrl = PLATFORM_URL + "/realnameauth/";
		String sign = Sha1.elneRa_SHA1(geturlver()+"account=" + account+"&realname=" + realname+"&idcard="+idcard+"&token="+token+geturlfixedparam(context,1));
		String mUrl = baseUrl +geturlver()+ "/account=" + account+"&realname=" + encodeRealName+"&idcard="+idcard+"&token="+token+geturlfixedparam(context,2)+"/"+ sign;
		// Only the endpoint base is logged, not the full URL with the identity fields.
		Log.e("实名url", baseUrl);
		return mUrl; 
	}
    // 手机绑定请求格式化
	/**
	 * 手机绑定接口
	 * */

	public static String elneRa_Phonebindingphone(Context context, String name,
			String phone, String validetecode, String adverinfo,String token) {
		String baseUrl = PLATFORM_URL + "/phonebindingphone/";
		// activityCode is empty unless ElneraSDK.giftMsg is set, in which case a fixed code is
		// used. The same value enters both the sign and the URL, so the two stay consistent either
		// way.
		String code="";
		if(ElneraSDK.giftMsg){
			code="6623";
		}
		String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + name
				+ "&phone=" + phone
				+ "&validetecode=" + validetecode + "&adverinfo="
				+ adverinfo +"&token="+token+"&activityCode="+code+ geturlfixedparam(context,1));
		String mUrl = baseUrl + geturlver()+"/name=" + name + "&phone=" + phone
				+ "&validetecode=" + validetecode + "&adverinfo="
				+ adverinfo +"&token="+token+"&activityCode="+code+ geturlfixedparam(context,2)+ "/" + sign;

		return mUrl;
	}
    // 手机解绑请求格式化
	/**
	 * 手机解绑请求格式化
	 * */

	public static String elneRa_PhoneUnbindingvalidate(Context context,
			String name, String phone, String validetecode, String adverinfo,String token) {
		String baseUrl = PLATFORM_URL + "/phoneunbindingvalidate/";
		String code="";
		if(ElneraSDK.giftMsg){
			code="6623";
		}
		String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + name + "&phone="
				+ phone + "&validetecode=" + validetecode + "&adverinfo="
				+ adverinfo +"&token="+token+"&activityCode="+code+ geturlfixedparam(context,1) );
		String mUrl = baseUrl + geturlver()+"/name=" + name + "&phone=" + phone
				+ "&validetecode=" + validetecode + "&adverinfo="
				+ adverinfo +"&token="+token+"&activityCode="+code+ geturlfixedparam(context,2)+ "/" + sign;

		return mUrl;
	}
	// 游戏充值可用渠道
	/**
	 * 获取游戏充值支持的渠道
	 * */
	public static String elneRa_Getpayway(Context context, String gameId) {
		// No sign and no fixed parameters: the base is read from the "elnera.m.url" property on
		// every call, and the game id is appended as the last path segment.
		String baseUrl = System.getProperty("elnera.m.url", "http://m.elnera.com") + "/sdk/getPayWay/";
		String mUrl = baseUrl + gameId;
		return mUrl;
	}
    // 手机绑定邮箱请求格式化
	/**
	 * 手机绑定邮箱请求格式化
	 * */
	public static String elneRa_phonebindingemail(Context context,
			String name, String email, String adverinfo,String token) {
		String baseUrl = PLATFORM_URL + "/phonebindingemail/";
		String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + name + "&email="
				+ email + "&adverinfo=" + adverinfo+"&token="+token + geturlfixedparam(context,1));
		String mUrl = baseUrl +geturlver()+ "/name=" + name + "&email=" + email
				+ "&adverinfo=" + adverinfo+"&token="+token + geturlfixedparam(context,2)+"/" + sign;
		return mUrl;
	}
    // 手机修改密码请求格式化
	/**
	 * 手机修改密码请求格式化
	 * */
	public static String elneRa_phonerevisepass(Context context, String name,
			String oldpwd, String newpwd, String adverinfo,String token) {
		String baseUrl = PLATFORM_URL + "/phonerevisepass/";
		// The passwords are sent only as MD5 and SHA-1 digests of the old and new values; each
		// digest appears in both the sign and the URL.
		String oldmd5 = MD5.elneRa_MD5(oldpwd);
		String oldsha1 = Sha1.elneRa_SHA1(oldpwd);
		String newmd5 = MD5.elneRa_MD5(newpwd);
		String newsha1 = Sha1.elneRa_SHA1(newpwd);
		String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + name
				+ "&oldmd5=" + oldmd5 + "&oldsha1=" + oldsha1
				+ "&newmd5=" + newmd5 + "&newsha1=" + newsha1
				+ "&adverinfo=" + adverinfo +"&token="+token+ geturlfixedparam(context,1));
		String mUrl = baseUrl +geturlver()+ "/name=" + name
				+ "&oldmd5=" + oldmd5 + "&oldsha1=" + oldsha1
				+ "&newmd5=" + newmd5 + "&newsha1=" + newsha1
				+ "&adverinfo=" + adverinfo+"&token="+token + geturlfixedparam(context,2)+"/" + sign;
		return mUrl;
	} 
	// 获得个人中心状态
	/**
	 * 获得个人信息状态
	 * */

	public static String elneRa_PersonalView(String code) {
		// Returns the "status" field of the JSON reply, or the raw input unchanged if it cannot be
		// parsed or has no status.
		String revCode = code;
		ZqDebug.debug("==elneRa_PersonalView==", revCode);
		try {
			JSONObject jo = new JSONObject(revCode);
			revCode = jo.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return revCode;
	}

	// 获取游戏中心链接
	/**
	 * 获取游戏中心链接
	 * */

	public static String elneRa_GetViewUrl(String game, String key) {
		String baseUrl = System.getProperty("elnera.g.url", "http://g.elnera.com") + "/phone/android/config/";
		// Math.random()*8999 lies in [0, 8999), so randomNum is 1000 to 9998. It is appended as a
		// query so repeated calls usually give different URLs, though they are not guaranteed to
		// be unique.
		int randomNum = (int) (Math.random() * 8999) + 1000;
		String viewUrl = baseUrl + game + "/" + key + "?" + randomNum;
		return viewUrl;
	}
	// 解析个人中心链接
	/**
	 * 解析个人中心链接
	 */

	public static String[] elneRa_AnalyticalViewUrl(String rev) {
		// The "data" field holds JSON as a string, so it is parsed a second time. The result order
		// is centre URL, question, gift, support email, bbs.
		String[] needStr = new String[5];
		try {
			JSONObject jo = new JSONObject(rev);
			String revData = jo.getString("data");
			JSONObject jobj = new JSONObject(revData);
			ZqDebug.debug("==revData==", revData);
			needStr[0] = jobj.getString("gamecenterurl");
			needStr[1] = jobj.getString("gamequestion");
			needStr[2] = jobj.getString("gamegift");
			needStr[3] = jobj.getString("gamekfemail");
			needStr[4] = jobj.getString("gamebbs");
		} catch (JSONException e) {
			e.printStackTrace();
			// On any parse failure all five entries are reset to null, even ones filled before the
			// missing key was reached, so callers see all-or-nothing.
			needStr[0] = null;
			needStr[1] = null;
			needStr[2] = null;
			needStr[3] = null;
			needStr[4] = null;
		}
		return needStr;
	}
	/**
	 * 解析校验个人信息
	 * */

	public static int[] elneRa_AnalyticalCheckUrl(String rev) {
		// Results by index: 0 email bound, 1 phone bound, 2 ID card filled, 3 question filled, 4
		// second-level password, 5 locked.
		int[] flags = new int[6];
		try {
			JSONObject jo = new JSONObject(rev);
			flags[0] = jo.getInt("isBindEmail");
			flags[1] = jo.getInt("isBindPhone");
			flags[2] = jo.getInt("isFillIdCard");
			flags[3] = jo.getInt("isFillQuestion");
			flags[4] = jo.getInt("isTwolevelpwd");
			flags[5] = jo.getInt("isLocked");
		} catch (JSONException e) {
			e.printStackTrace();
			// On failure all six flags become 1, so a reply that cannot be parsed reads as
			// everything set, including locked.
			flags[0] = 1;
			flags[1] = 1;
			flags[2] = 1;
			flags[3] = 1;
			flags[4] = 1;
			flags[5] = 1;
		}
		Log.e("checkurl", flags[2] + "");
		return flags;
	}
	/**
	 * 解析可用支付渠道
	 * */

	public static int[] elneRa_AnalypaywayUrl(String rev) {
		// Indexes 0 and 1 merge two keys each, and indexes 2 to 5 copy single keys. If any key is
		// missing, the whole array falls back to all 1, meaning every channel is shown as enabled.
		int[] payWays = new int[6];
		try {
			JSONObject jo = new JSONObject(rev);
			// A channel counts as available when either of its keys is nonzero; for example zfb=0
			// and zfbmoilebank=2 give payWays[0]=1, and only both zero gives 0.
			if(jo.getInt("zfb")==0&&jo.getInt("zfbmoilebank")==0){
				payWays[0] =0; 
			}else{
				payWays[0] =1;
			}
			if(jo.getInt("wx")==0&&jo.getInt("wxh5")==0){
				payWays[1] =0;	
			}else{
				payWays[1] =1;
			}
			// Users is updated from the raw wx and zfb values before the remaining keys are read,
			// so a later missing key resets the array but leaves these Users values already
			// changed.
			Users.setWx(jo.getInt("wx"));
			Users.setZfb(jo.getInt("zfb"));
			payWays[2] = jo.getInt("pompmobile");
			payWays[3] = jo.getInt("szx");
			payWays[4] = jo.getInt("lt");
			payWays[5] = jo.getInt("qq");
		} catch (JSONException e) {
			e.printStackTrace();
			payWays[0] = 1;
			payWays[1] = 1;
			payWays[2] = 1;
			payWays[3] = 1;
			payWays[4] = 1;
			payWays[5] = 1;
		}
		return payWays;
	}
	/**
	 * 连接网络图片地址，返回原地址
	 * */

	public static String elneRa_LoadPic(String picUrl) {
		// Opens and then closes a connection to the image URL without reading any data; every
		// return path, including each failure, returns picUrl unchanged.
		URL url = null;
		try {
			url = new URL(picUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return picUrl;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return picUrl;
		}
		// Only a 5 s connect timeout is set; connect and getInputStream failures are printed and
		// the method carries on.
		conn.setConnectTimeout(5000);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		try {
			conn.connect();
		} catch (IOException e) {
			e.printStackTrace();
		}

		InputStream is = null;
		try {
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		conn.disconnect();
		return picUrl;
	}
	/**
	 * 获取广告图片链接
	 * */

	public static String elneRa_GetAdvertUrl(String mark) {
		// Unsigned URL: the advert mark is appended directly to the adimage path under the
		// "elnera.g.url" base.
		String baseUrl = System.getProperty("elnera.g.url", "http://g.elnera.com") + "/phone/Android/game/adimage/";
		String viewUrl = baseUrl + mark;
		return viewUrl;
	}
	/**
	 * 解析广告状态
	 * */

	public static String[] elneRa_AdvertUrl(String response) {
		String[] needStr = new String[3];
		try {
			JSONObject jobj = new JSONObject(response);
			ZqDebug.debug("==data==", response);
			needStr[0] = jobj.getString("flag");
			needStr[1] = jobj.getString("gourl");
			needStr[2] = jobj.getString("bigiconurl");

		} catch (JSONException e) {
			e.printStackTrace();
			ZqDebug.debug("HttpUtil", "JSONException");
			// "3" is the flag value returned when the reply cannot be parsed, with empty link and
			// icon URLs, so callers can tell a parse failure apart from a server-sent flag.
			needStr[0] = "3";
			needStr[1] = "";
			needStr[2] = "";
		}

		return needStr;
	}
    // INIT网络请求格式化
	/**
	 * 渠道初始化方法
	 * */
	public static String elneRa_InitNetwork(String ver, String publickey,
			String adverinfo, String gameid, String appKey,String remark) {
		// The handshake uses its own local timestamp and the app key as the sign secret, because
		// the public and secret keys only exist after this call succeeds. The URL shape is
		// ver/adverinfo=A/gameid/publickey/time/remark/sign, and the sign input is
		// ver+"adverinfo="+A+gameid+publickey+time+remark+appKey.
		String INIT_BASE_URL = PLATFORM_URL + "/Handshake/";
		long timeMillis = System.currentTimeMillis(); 
		String sign = Sha1.elneRa_SHA1(ver + "adverinfo="
				+ adverinfo + gameid + publickey + timeMillis+remark+ appKey);
		String initUrl = INIT_BASE_URL + ver + "/" + "adverinfo="
				+ adverinfo + "/" + gameid + "/" + publickey + "/"
				+ timeMillis + "/"+remark+"/" + sign;
		ZqDebug.debug("======publickey", publickey);
		ZqDebug.debug("======appKey", appKey);
		ZqDebug.debug("======initUrl", initUrl);
		return initUrl;
	}
	/**
	 * 获得登录url
	 * */
	public static String elneRa_GetLoginURL(final Context context, String user,
			String Pwd, String adverinfo) {
		// 请求个人信息状态
		String checkUrl = elneRa_CheckAccountInfo(context, user,Users.getLogin_tocken());
		// The account check runs in the background and this method does not wait for it: the login
		// URL is returned at once, and Users.setIsFillIdCard is updated later on the UI thread.
		// The context must be an Activity, because the callbacks cast it.
		elneRa_DoGet(checkUrl, new RequestListener() {

			@Override
			public void onComplete(final int networkStatus,final String response) {

				ZqDebug.debug("==验证码状态==", networkStatus + "");
				ZqDebug.debug("==获取验证码==", response);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Index 2 is the ID-card flag. If the 200 body cannot be parsed, it
						// defaults to 1 through elneRa_AnalyticalCheckUrl; any other status shows
						// the server's msg or message in a toast.
						if (networkStatus == 200) {
								int[] checkurl = HttpUtil.elneRa_AnalyticalCheckUrl(response);
								Users.setIsFillIdCard(checkurl[2]);																											
						}else{
		                	Toast toast=	Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
		                	toast.setMargin(0,0.5f);
		    	     		toast.show();
		                 } 
					}

				});

			}

			@Override
			public void onIOException(IOException e) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG)
								.show();
					}

				});
			}

			@Override
			public void onError(ZQException e) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG)
								.show();
					}

				});
			}
		});

		String LOGIN_BASE_URL = PLATFORM_URL + "/login/";
		String md5Pwd = MD5.elneRa_MD5(Pwd);
		String sha1Pwd = Sha1.elneRa_SHA1(Pwd);
		// The Wi-Fi MAC goes into both the sign and the URL; when no Wi-Fi info is available, "0"
		// is sent in its place.
		String macAddress = null;
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr
				.getConnectionInfo());
		if (null != info) {
			macAddress = info.getMacAddress();
		}
		if (macAddress == null || macAddress == "") {
			macAddress = "0";
		}
		// This mode-1 call sets a fresh timestamp for the login pair. The check URL above was
		// built earlier on the same thread, so its pair has already completed.
		String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + user + "&MD5=" + md5Pwd
				+ "&SHA1=" + sha1Pwd + "&adverinfo=" + adverinfo + "&mac="
				+ macAddress+ geturlfixedparam(context,1));
		String loginUrl = LOGIN_BASE_URL + geturlver() + "/" + "name="
				+ user + "&MD5=" + md5Pwd + "&SHA1=" + sha1Pwd
				+ "&adverinfo=" + adverinfo + "&mac=" + macAddress+ geturlfixedparam(context,2) + "/" + sign;

		return loginUrl;

	}
	// 注册url
	/**
	 * 获得注册URL
	 * */

	public static String elneRa_GetRegisterURL(Context context, String user,         
			String pwd, String type, String phonevalidate, String adverinfo,long passid) {

		String REGISTER_BASE_URL = PLATFORM_URL + "/phoneregist/";
		String md5Pwd = MD5.elneRa_MD5(pwd);
		String sha1Pwd = Sha1.elneRa_SHA1(pwd);
		String phRegStr = "";
		// The phone code segment is added only for type "1", and "&tgid=" only for passid > 0. For
		// example, passid 0 omits it and passid 42 adds "&tgid=42", identically in the sign and
		// the URL.
		if ("1".equals(type)) {
			phRegStr = "&phonevalidate=" + phonevalidate;
		}
		String tgidStr="";
    	if(passid>0){
    		tgidStr="&tgid="+passid;
    	}
		String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + user + "&MD5=" + md5Pwd
				+ "&SHA1=" + sha1Pwd + "&type=" + type + phRegStr
				+ "&adverinfo=" + adverinfo+tgidStr + geturlfixedparam(context,1) );
		String registerUrl = REGISTER_BASE_URL + geturlver() +"/" + "name="
				+ user + "&MD5=" + md5Pwd + "&SHA1=" + sha1Pwd + "&type="
				+ type + phRegStr + "&adverinfo=" + adverinfo+tgidStr + geturlfixedparam(context,2) + "/"
				+ sign;
		return registerUrl;

	}
	/**
	 * 获得第一次游客登录url
	 * */
	public static String elneRa_GetOnceRegisterURL(Context context, String user,
			String pwd, String type, String phonevalidate, String adverinfo,String onceReg,long passid) {

		String REGISTER_BASE_URL = PLATFORM_URL + "/phoneregist/";
		String md5Pwd = MD5.elneRa_MD5(pwd);
		String sha1Pwd = Sha1.elneRa_SHA1(pwd);
		String phRegStr = "";
		// Unlike the "1".equals form in the register builder, this comparison needs a non-null
		// type.
		if (type.equals("1")) {
			phRegStr = "&phonevalidate=" + phonevalidate;
		}
    	String tgidStr="";
    	if(passid>0){
    		tgidStr="&tgid="+passid;
    	}
		String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + user + "&MD5=" + md5Pwd
				+ "&SHA1=" + sha1Pwd + "&type=" + type + phRegStr
				+ "&adverinfo=" + adverinfo +tgidStr+ geturlfixedparam(context,1));
		// onceReg appears only in the URL, placed after an extra "/" following the name; it is not
		// part of the sign input.
		String registerUrl = REGISTER_BASE_URL + geturlver() +"/" + "name="
				+ user +"/"+"&onceReg="+onceReg+ "&MD5=" + md5Pwd + "&SHA1=" + sha1Pwd + "&type="
				+ type + phRegStr + "&adverinfo=" + adverinfo +tgidStr+ geturlfixedparam(context,2) + "/"
				+ sign;
		return registerUrl;

	}
	/**
	 * 获取密码短信URL
	 * */
	public static String elneRa_GetPasswordURL(Context context, String phone,
			String message, String adverinfo) {
		// The sign uses the raw message while the URL carries the URL-encoded form. If encoding
		// throws, encodeMessage stays null and the URL shows "null".
		String encodeMessage = null;
		try {
			encodeMessage = URLEncoder.encode(message, CHARSET);
		} catch (Exception e) {

		}
		String Password_BASE_URL = PLATFORM_URL + "/sendMessage/";
		String sign = Sha1.elneRa_SHA1(geturlver()+"phone=" + phone + "&message="
				+ message+ geturlfixedparam(context,1));
		String phonePasswordURL = Password_BASE_URL +geturlver() + "/"+ "phone="
				+ phone + "&message=" +encodeMessage+ geturlfixedparam(context,2) + "/" + sign;
		return phonePasswordURL;

	}

	/**
	 * 获得请求验证码URL
	 * */
	public static String elneRa_GetPhoneValidateCodeURL(Context context, String phone,
			String adverinfo) {

		String ValidateCode_BASE_URL = PLATFORM_URL + "/phonevalidatecode/";
		String sign = Sha1.elneRa_SHA1(geturlver()+"phone=" + phone + "&adverinfo="
				+ adverinfo+ geturlfixedparam(context,1));
		String phoneValidateCodeURL = ValidateCode_BASE_URL + geturlver()+ "/"+"phone=" + phone
				+ "&adverinfo=" + adverinfo+ geturlfixedparam(context,2) + "/" + sign;
		return phoneValidateCodeURL;

	}
	/**
	 * 找回密码验证码
	 * */

	public static String elneRa_FindBackPWDYZM(Context context, String user,
			String phone, String adverinfo) {

		String FindBackPWDYZM_URL = PLATFORM_URL  + "/phonevalidatecodeforpass/";

		String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + user + "&phone=" + phone
				+ "&adverinfo=" + adverinfo+ geturlfixedparam(context,1));
		String phoneValidateCodeURL = FindBackPWDYZM_URL + geturlver()+ "/"+"name=" + user
				+ "&phone=" + phone + "&adverinfo=" + adverinfo+ geturlfixedparam(context,2) + "/"
				+ sign;
		return phoneValidateCodeURL;

	}

	/**
	 * QUERY网络请求格式化--验证码验证请求格式化
	 * */
	public static String elneRa_PhoneValidateCodeForPass(Context context, String user,
			String phone, String validatecode, String adverinfo) {

		String PhoneValidateCodeForPass_BASE_URL = PLATFORM_URL  + "/phonevalidate/";

		String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + user + "&phone=" + phone
				+ "&validatecode=" + validatecode + "&adverinfo=" + adverinfo+ geturlfixedparam(context,1));
		String phoneValidateCodeForPassUrl = PhoneValidateCodeForPass_BASE_URL + geturlver()+"/"+"name="
				+ user + "&phone=" + phone + "&validatecode=" + validatecode
				+ "&adverinfo=" + adverinfo+ geturlfixedparam(context,2) + "/" + sign;
		return phoneValidateCodeForPassUrl;

	}
    // QUERY网络请求格式化
	/**
	 * 设置新密码
	 * */

	public static String elneRa_PhoneNewPassword(Context context, String user,
			String pwd, String passValidateCode, String adverinfo) {

		String SET_NEW_PWD_BASE_URL = PLATFORM_URL + "/phonenewpassword/";

		String md5Pwd = MD5.elneRa_MD5(pwd);
		String sha1Pwd = Sha1.elneRa_SHA1(pwd);
		String sign = Sha1.elneRa_SHA1(geturlver()+"name=" + user + "&MD5=" + md5Pwd
				+ "&SHA1=" + sha1Pwd + "&passValidateCode="
				+ passValidateCode + "&adverinfo=" + adverinfo+ geturlfixedparam(context,1));
		String phoneNewPasswordUrl = SET_NEW_PWD_BASE_URL + geturlver()+"/"+ "name=" + user
				+ "&MD5=" + md5Pwd + "&SHA1=" + sha1Pwd
				+ "&passValidateCode=" + passValidateCode + "&adverinfo="
				+ adverinfo+ geturlfixedparam(context,2) + "/" + sign;
		return phoneNewPasswordUrl;

	}
    // sdk基础数据统计接口
	/**
	 * sdk基础数据统计接口
	 */
	public static String elneRa_PhoneAdvertUrl(String Account, Activity ac,
			String firstFlag, String evenType, String optType, String adverinfo) {
		String PHONE_ADVERT_BASE_URL = PLATFORM_URL + "/phoneAdvert/";
		TelephonyManager telephonyManager = (TelephonyManager) ac
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI comes from TelephonyManager.getDeviceId on the passed Activity and is sent as
		// IMEI in both the sign and the URL.
		String imei = telephonyManager.getDeviceId();
		String macAddress = null;
		String ipAddress = null;
		int ip = 0;
		WifiManager wifiMgr = (WifiManager) ac
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr
				.getConnectionInfo());
		if (null != info) {
			macAddress = info.getMacAddress();
			ip = info.getIpAddress();
		}
		if (macAddress == null || macAddress == "") {
			macAddress = "0";
		}
		if (ip != 0) {
			ipAddress = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
					+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
		} else {
			ipAddress = "0";
		}
		// "%20" is not a pattern letter, so it is copied literally and the time part stays
		// URL-ready. The first 21 characters are the 10-character date, the 3-character "%20" and
		// the 8-character time, which cuts off the weekday produced by E.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd%20HH:mm:ss E");
		String optTime = dateFormat.format(new Date()).substring(0, 21);
		String time;
		try {
			// Decoding turns "%20" into a space; the decoded time goes into the sign and the
			// encoded optTime into the URL, which matches what the server sees after decoding.
			time = URLDecoder.decode(optTime, CHARSET);
			ZqDebug.debug("==time=Decode==", time);
		} catch (Exception e) {
			time = "error";
			e.printStackTrace();
		}
		ZqDebug.debug("===当前时间===", optTime);
		ZqDebug.debug("===optTime=decode===", time);
		ZqDebug.debug("===mac地址===", macAddress);
		ZqDebug.debug("===ip地址===", ipAddress);
		ZqDebug.debug("===手机imei===", imei);
		// A null account is sent as an empty ACCOUNT value instead of the text "null".
		if (Account == null) {
			Account = "";
		}
		// APP_TYPE is fixed at "1", and the Activity is the context used for the fixed parameters.
		String sign = Sha1.elneRa_SHA1(geturlver()+"IMEI=" + imei + "&MAC=" + macAddress
				+ "&IP_ADDRESS=" + ipAddress + "&FIRST_FLAG=" + firstFlag
				+ "&EVENT_TYPE=" + evenType + "&OPT_TIME=" + time
				+ "&OPT_TYPE=" + optType + "&AD_CODE=" + adverinfo
				+ "&APP_TYPE=" + "1" + "&ACCOUNT=" + Account+ geturlfixedparam(ac,1));
		String phoneAdvertUrl = PHONE_ADVERT_BASE_URL + geturlver() +"/"+ "IMEI="
				+ imei + "&MAC=" + macAddress + "&IP_ADDRESS=" + ipAddress
				+ "&FIRST_FLAG=" + firstFlag + "&EVENT_TYPE=" + evenType
				+ "&OPT_TIME=" + optTime + "&OPT_TYPE=" + optType
				+ "&AD_CODE=" + adverinfo + "&APP_TYPE=" + "1" + "&ACCOUNT="
				+ Account+ geturlfixedparam(ac,2) + "/" + sign;
		return phoneAdvertUrl;
	}

	/**
	 * 支付宝get请求格式化
	 * */
	public static String ElneRa_PayUrl(String accounts, String gameid,
			String gameAreaId, String adCode, String thirdtype, String remark) {
		// The payment order URLs are neither signed nor encoded: a fixed path segment and plain
		// query parameters, with values inserted as given.
		String baseURL = System.getProperty("elnera.m.url", "http://m.elnera.com") + "/sdk/getorderinfo/zfb/";
		String reqURL = baseURL + "50?accounts=" + accounts + "&gameid="
				+ gameid + "&gameAreaId=" + gameAreaId + "&adCode=" + adCode
				+ "&remark=" + remark + "&thirdtype=" + thirdtype;
		return reqURL;
	}

	/**
	 * 解析支付宝支付信息
	 * */

	public static String[] elneRa_AnalyticalAliPay(Context context,
			String response) {
		// The reply is URL-decoded before parsing. An error reply yields three entries (status,
		// errMessage, zqMoney) and a success yields four, so callers can tell them apart by
		// length; any exception returns null.
		String[] payInfo = new String[4];
		try {
			String revJson = URLDecoder.decode(response, CHARSET);
			JSONObject jo = new JSONObject(revJson);
			// The error branch replaces the array with a new one, so a successful result never
			// carries leftover error entries.
			if (jo.has("errMessage")) {
				payInfo = new String[] { jo.getString("status"),
						jo.getString("errMessage"), jo.getString("zqMoney") };
			} else {
				payInfo[0] = jo.getString("status");
				payInfo[1] = jo.getString("redirect_url");
				payInfo[2] = jo.getString("zqpassportnumber");
				payInfo[3] = jo.getString("zqMoney");
			}

		} catch (Exception e) {
			e.printStackTrace();
			payInfo = null;
		}
		return payInfo;
	}

	// 微信支付
	/**
	 * 微信支付get请求格式化
	 * */
	public static String ElneRa_WxPayUrl(String accounts, String gameid,
			String gameAreaId, String adCode, String thirdtype, String remark,
			String packageName) {
		String baseURL = System.getProperty("elnera.m.url", "http://m.elnera.com") + "/sdk/getorderinfo/wx/";
		String reqURL = baseURL + "59?accounts=" + accounts + "&gameid="
				+ gameid + "&gameAreaId=" + gameAreaId + "&adCode=" + adCode
				+ "&remark=" + remark + "&thirdtype=" + thirdtype
				+ "&appId=" + packageName;
		Log.e("wxurl", reqURL);
		return reqURL;
	}

	/**
	 * qq扩展支付请求信息
	 */

	public static String ElneRa_QQPayUrl(String accounts, String gameid,
			String gameAreaId, String adCode, String thirdtype, String remark,
			String devices) {
		String baseURL = System.getProperty("elnera.m.url", "http://m.elnera.com") + "/sdk/getorderinfo/qq/";
		String reqURL = baseURL + "62?accounts=" + accounts + "&gameid="
				+ gameid + "&gameAreaId=" + gameAreaId + "&adCode=" + adCode
				+ "&remark=" + remark + "&thirdtype=" + thirdtype
				+ "&deviceInfo=" + devices;
		Log.e("qqurl", reqURL);
		return reqURL;
	}

	/**
	 * 解析微信包参数
	 * */
	public static String[] elneRa_AnalyticalWXPay(Context context,
			String response) {
		System.out.println("response=====" + response);
		String[] payInfo = new String[6];
		try {
			// Same decode-then-parse flow as the Alipay parser; an error gives three entries and a
			// success six, adding the order id and name.
			String revJson = URLDecoder.decode(response, CHARSET);
			System.out.println("revJson=====" + revJson);
			JSONObject jo = new JSONObject(revJson);
			if (jo.has("errMessage")) {
				payInfo = new String[] { jo.getString("status"),
						jo.getString("errMessage"), jo.getString("zqMoney") };
			} else {
				payInfo[0] = jo.getString("status");
				payInfo[1] = jo.getString("redirect_url");
				payInfo[2] = jo.getString("zqpassportnumber");
				payInfo[3] = jo.getString("zqMoney");
				payInfo[4] = jo.getString("zqOrderId");
				payInfo[5] = jo.getString("elneRaName");
			}

		} catch (Exception e) {
			e.printStackTrace();
			payInfo = null;
		}
		return payInfo;
	}

	/**
	 * 解析微信扩展支付接口请求信息
	 * */
	public static Map<String, String> elneRa_AnalyticalPreWXPay(
			Context context, String response) {

		// optString returns "" for missing keys, so only JSON that cannot be parsed gives a null
		// map. Unlike the two pay parsers above, this reply is not URL-decoded first.
		Map<String, String> map = null;
		try {
			JSONObject jo = new JSONObject(response);
			System.out.println(jo);
			map = new HashMap<String, String>();
			// The keys are copied under their own names, so the map can be handed on with the
			// server's field names unchanged.
			map.put("body", jo.optString("body"));
			map.put("service", jo.optString("service"));
			map.put("version", jo.optString("version"));
			map.put("mch_id", jo.optString("mch_id"));
			map.put("notify_url", jo.optString("notify_url"));
			map.put("nonce_str", jo.optString("nonce_str"));
			map.put("out_trade_no", jo.optString("out_trade_no"));
			map.put("mch_create_ip", jo.optString("mch_create_ip"));
			map.put("total_fee", jo.optString("total_fee"));
			String sign = jo.optString("sign");
			map.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * 解析游客注册返回数据
	 * */
	public static String elneRa_AnalyticalRegisterData(String rev) {
		String status = "";
		try {
			JSONObject jo = new JSONObject(rev);

			status = jo.getString("status");// 返回status判断注册的状态
			// The value is ignored; reading it only makes a reply without accountname fall into
			// the catch and return "error", even though status was already read.
			jo.getString("accountname");// 缺少账号字段时按失败处理
		} catch (Exception e) {
			e.printStackTrace();

			status = "error";

		}
		return status;
	}

   /**
    * 解析网络初始化返回参数
    * */

	public static String elneRa_AnalyticalInitData(String rev, Context context) {
		String status = "";
		try {
			String KEY;
			String appKey = ElneraSDK.getAppKey();
			// The AES key is the first 16 characters of the app key, and a shorter app key throws
			// and yields "error". Success returns "200" after the public and secret keys are
			// stored.
			KEY = appKey.substring(0, 16);
			try {
				String revJson = AesBase64.decodeInitResponse(rev, KEY);
				// 取得解密后的json对象
				JSONObject jo = new JSONObject(revJson);
				String publicKey = jo.getString("public_key");
				String secretKey = jo.getString("secret_key");
				// 获取验证表编辑器

				SharedPreferences spNetworkInitInfo = context
						.getSharedPreferences("networkInitInfo",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spNetworkInitInfo.edit();
				editor.putString("publicKey", publicKey);
				editor.putString("secretKey", secretKey);
				// commit writes synchronously, so the keys are in "networkInitInfo" before "200"
				// is returned, and later parsers that read that file find them.
				editor.commit();
				ZqDebug.debug("==publicKey==", publicKey);
				ZqDebug.debug("==secretKey==", secretKey);
				status = "200";
			} catch (Exception e) {
				e.printStackTrace();
				status = "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = "error";
		} 
		return status;
	}

	/**
	 * 解析游客账号注册数据
	 * */
	public static Map<String, String> elneRa_AnalyticalRegData(
			Context context, String rev) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// 获得网络初始化参数信息
			SharedPreferences spNetworkInitInfo = context
					.getSharedPreferences("networkInitInfo",
							Context.MODE_PRIVATE);
			String secretKey = spNetworkInitInfo.getString("secretKey", "");
			// If the handshake has never stored a secret key, the default "" makes substring
			// throw, and the method returns null instead of a map.
			String KEY = secretKey.substring(0, 16);
			ZqDebug.debug("=====secretKey", KEY);
			ZqDebug.debug("=====rev", rev);
			String revJson = AesBase64.decodeInitResponse(rev, KEY);
			ZqDebug.debug("=====revJson", revJson);
			// 取得解密后的json对象
			JSONObject jo = new JSONObject(revJson);
			// msg is optional and copied only when present; status is required, and its absence
			// makes the whole result null.
			if (jo.has("msg")) {
				String msg = jo.getString("msg");
				map.put("msg", msg);
			}
			String status = jo.getString("status");
			map.put("status", status);
		} catch (Exception e) {
			e.printStackTrace();
			ZqDebug.debug("=====Exception2", "" + e);
			map = null;
		}
		return map;
	}

	/**
	 * 解析游客登录数据
	 * */
	public static Map<String, String> elneRa_AnalyticalLoginData(String rev,
			Context context) {

		Map<String, String> map = new HashMap<String, String>();
		try {
			// 获得网络初始化参数信息
			SharedPreferences spNetworkInitInfo = context
					.getSharedPreferences("networkInitInfo",
							Context.MODE_PRIVATE);
			String secretKey = spNetworkInitInfo.getString("secretKey", "");
			String KEY = secretKey.substring(0, 16);
			try {
				String revJson = AesBase64.decodeInitResponse(rev, KEY);
				ZqDebug.debug("LoginJson-5", revJson);
				JSONObject jo = new JSONObject(revJson);
				// All required fields are read before any Users setter runs, so a reply missing
				// id, name, phone, email, token or one of the auth/indulge flags leaves Users
				// untouched and returns null.
				String loginId = jo.getString("id");
				String loginName = jo.getString("name");
				String loginPhone = jo.getString("phone");
				String loginEmail = jo.getString("email");
				String loginToken = jo.getString("token");
				String authflag = jo.getString("authflag");
				String authresult = jo.getString("authresult");
				String indulgeflag = jo.getString("indulgeflag");
				// These three have defaults for older replies: loginflag "1", payflag "0" and
				// regdate "0".
				String loginflag = jo.optString("loginflag","1");
				String payflag = jo.optString("payflag","0");
				String regdate=jo.optString("regdate", "0");
			 //加载用户个性化信息
				Users.setAuthflag(authflag);
				Users.setAuthresult(authresult);
				Users.setIndulgeflag(indulgeflag);
				Users.setLoginflag(loginflag);
				Users.setPayflag(payflag);
				map.put("id", loginId);
				map.put("name", loginName);
				map.put("phone", loginPhone);
				map.put("email", loginEmail);
				map.put("token", loginToken);
				ZqDebug.debug("==login==item===", loginId + "|" + loginName
						+ "|" + loginPhone + "|" + loginEmail + "|" + loginToken);
				// 登录成功时，修改全局变量，保存用户的登录信息到临时变量中
				Users.setLoginResult(true);
				Users.setLogin_id(loginId);
				Users.setLogin_userName(loginName);
				Users.setPhone(loginPhone);
				Users.setEmail(loginEmail);
				Users.setLogin_tocken(loginToken);
				Users.setRegistDate(regdate);

			} catch (Exception e) {
				e.printStackTrace();
				map = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * 解析版本更新数据
	 * */
	public static Map<String, String> elneRa_AnalyticalUpdateVersionData(
			String rev, Context context) {

		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(rev);
			map.put("status", jo.getString("status"));
			// The server's "url" key is stored as "downUrl". A missing key of any of the six makes
			// the whole map null rather than partial.
			map.put("downUrl", jo.getString("url"));
			map.put("size", jo.getString("size"));
			map.put("version", jo.getString("version"));
			map.put("content_type", jo.getString("content_type"));
			map.put("msg", jo.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * 解析验证码验证数据
	 * */
	public static String elneRa_AnalyticalPassYZM(String rev, Context context) {
		String status = "";
		try {
			// 获得网络初始化参数信息
			SharedPreferences spNetworkInitInfo = context
					.getSharedPreferences("networkInitInfo",
							Context.MODE_PRIVATE);
			String secretKey = spNetworkInitInfo.getString("secretKey", "");
			String KEY = secretKey.substring(0, 16);
			try {
				String revJson = AesBase64.decodeInitResponse(rev, KEY);
				ZqDebug.debug("==验证随机码的返回码-5==", revJson);
				// 取得解密后的json对象
				JSONObject jo = new JSONObject(revJson);
				// The decrypted passValidateCode is kept in Users; "200" is returned only when
				// decryption and the key lookup both succeed.
				String validateCode = jo.getString("passValidateCode");
				Users.setValidateCode(validateCode);
				status = "200";
			} catch (Exception e) {
				e.printStackTrace();
				status = "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = "error";
		}
		return status;

	}

	/**
	 * 当网络请求返回状态非200错误时，将返回参数中的错误信息解析
	 * 
	 * @param response
	 *            JOSN格式的回参
	 * @return
	 */
	public static String getHttpErrorMsg(String response) {
		String errorMsg = null;
		try {
			ZqDebug.debug("==网络请求失败信息==", response);
			JSONObject jo = new JSONObject(response);
			// "msg" wins over "message". When neither key is present the result is null, and when
			// the body is not JSON it is "error".
			if (jo.has("msg")) {
				errorMsg = jo.getString("msg");
			} else if(jo.has("message")){
				errorMsg = jo.getString("message");
			}
			ZqDebug.debug("======errorMsg", errorMsg);
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = "error";
		}
		return errorMsg;
	}

	/**
	 * 根据网络初始化参数生成url
	 * @param context
	 * @param url 支付渠道对应的前端入口URL
	 * @param account 买家账号
	 * @param areaId 买家领游戏币区服ID
	 * @param payRemark  买家付款时的备注
	 * @param thirdType 第三方渠道类型标示
	 * @return
	 */
	public static String getPayUrl(Context context, String url,
			String account, String areaId, String payRemark, String thirdType) {
		String encodePayRemark;
		String uAdvert; // ADVERT，游戏推广渠道ID
		String uGameid; // GAME_ID，游戏ID
		String urlBase; // 要跳转url的基本URL
		String acc; // 用户账号
		String area; // 选中的区服ID
		String auto; //自动提交
		String ad; // ADVERT
		String re; // 买家付款时备注信息
		String tt; // thirdtype第三方渠道类型
		String select; // 选中的第几个收银台
		try {
			encodePayRemark = URLEncoder.encode(payRemark, CHARSET);
			ZqDebug.debug("==getPayUrl payRemark==", encodePayRemark);
		} catch (Exception e) {
			encodePayRemark = "error";
			e.printStackTrace();
		}
		// 获得当前应用的推广渠道ID
		uAdvert = ElneraSDK.getAdvertInfo(context);
		uGameid = ElneraSDK.getGameId(context);
		// The base is the channel URL, the game id and "?"; the parameters below are appended in a
		// fixed order, each followed by "&", except remark, which comes last.
		urlBase = url + uGameid + "?";
		
		if (account != null && account != "") {
			acc = "accounts=" + account;
		} else {
			acc = "";
		}
		if (areaId != null && areaId != "") {
			area = "areaId=" + areaId;
		} else {
			area = "";
		}
		if (uAdvert != null && uAdvert != "") {
			ad = "adCode=" + uAdvert;
		} else {
			ad = "";
		}
		auto = "autoSubmit=true";
		if (encodePayRemark != null && encodePayRemark != "") {
			re = "remark=" + encodePayRemark;
		} else {
			re = "";
		}
		if (thirdType != null && thirdType != "") {
			tt = "thirdtype=" + thirdType;
		} else {
			tt = "";
		}
		// 通过调用工具类获取选中的收银台信息
		String iSelect = ElneraSDK.iSelect;
		if (iSelect != null && iSelect != "") {
			select = "select=" + iSelect;
		} else {
			select = "";
		}
		// For example, url "U/", game "g", account "a", no area, advert "ad", thirdType "t", no
		// select and remark "x" give
		// "U/g?accounts=a&autoSubmit=true&adCode=ad&thirdtype=t&remark=x". autoSubmit=true is
		// always added.
		if (acc != "") {
			urlBase += acc + "&";
		}
		if (area != "") {
			urlBase += area + "&";
		}
		if (auto != "") {
			urlBase += auto + "&";
		}
		if (ad != "") {
			urlBase += ad + "&";
		}
		if (tt != "") {
			urlBase += tt + "&";
		}
		if (select != "") {
			urlBase += select + "&";
		}
		// The remark is the URL-encoded payRemark, or "error" when encoding threw, so a remark
		// segment is still appended in that case.
		if (re != "") {
			urlBase += re;
		}
		ZqDebug.debug("======urlBase", urlBase);
		return urlBase;
	}
	// 应用更新URL请求格式化
	/**
	 * 获取应用更新的请求链接
	 * */

	public static String elneRa_GetUpdateURL(String ver, String publickey,
			 String packageName,String appVer, String adverinfo,
			 String gameid, String appKey,String remark) {
		String UPDATE_BASE_URL = PLATFORM_URL + "/phoneupdate/";

		long timeMillis = System.currentTimeMillis(); 
		// Like the handshake, this uses a local timestamp and the app key as the sign secret;
		// devicetype is fixed at 1 in both the sign and the URL.
		String sign = Sha1.elneRa_SHA1(ver + "packagename="
				+ packageName+"&appver="+appVer+"&devicetype=1" + "&adverinfo="
				+ adverinfo + gameid + publickey +  timeMillis +remark+appKey);
		String updateUrl = UPDATE_BASE_URL + ver + "/" + "packagename="
				+ packageName+"&appver="+appVer+"&devicetype=1"+ "&adverinfo=" + adverinfo
				+ "/" + gameid + "/" + publickey + "/" + timeMillis  + "/"+remark+"/" + sign;
		return updateUrl;
	}

	/**
	 * 解析应用更新返回数据：与网络初始化相同，用appKey前16位解密，返回json文本
	 * */
	public static String elneRa_GetPackageInfo(String rev) {
		// Decrypts with the first 16 characters of the app key, the same as the handshake reply,
		// and returns "" on any failure instead of null.
		try {
			return AesBase64.decodeInitResponse(rev, ElneraSDK.getAppKey().substring(0, 16));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
   /**
    * 手机三方绑定或登录
    * @param context 上下文
    * @param thirdType 三方登录平台
    * @param openId 三方平台唯一码
    * @param token 用户token
    * @param expiration token超时时间
    * @param adverInfo 广告信息
    * @param gameId 游戏id
    * @param remark 备注
    * @return  url
    * */
 
	public static String elneRa_PhoneThirdBinding(Context context, String thirdType,String openId,String token,String expiration,String adverInfo,String gameId,String remark){
		String baseUrl=PLATFORM_URL+"/phonethirdbinding/";
		long timeMillis = System.currentTimeMillis(); 
		AccessTokenKeeper atk=new AccessTokenKeeper(context);
		String public_key=null,secret_key=null;
    	// The game id comes from ElneraSDK, not from the gameId parameter, which is only logged.
    	// The secret key from AccessTokenKeeper is the sign secret, with a timestamp local to this
    	// call.
    	String gameid=ElneraSDK.getGameId(context);
    	secret_key=atk.getSecretKey();
    	public_key=atk.getPublicKey();
    	ZqDebug.debug("======ver", geturlver());
    	ZqDebug.debug("======thirdType",thirdType);
    	ZqDebug.debug("======token",token);
    	ZqDebug.debug("======expiration",expiration);
    	ZqDebug.debug("======adverInfo",adverInfo);
    	ZqDebug.debug("======Http_gameid", gameid);
    	ZqDebug.debug("======Http_gameId", gameId);
    	ZqDebug.debug("======public_key", public_key);
    	ZqDebug.debug("======timeMillis", timeMillis+"");
    	ZqDebug.debug("======remark", remark);
    	ZqDebug.debug("======secret_key", secret_key);
    	// signUrl is the exact sign input and is built here only so it can be logged; the next
    	// line hashes the same concatenation.
    	String signUrl=geturlver()+"thirdtype="+thirdType+"&openid="+openId+"&token="+token+"&expiration="+expiration+"&adverinfo="+adverInfo+gameid+public_key+timeMillis+remark+secret_key;
    	ZqDebug.debug("======signUrl", signUrl);
    	String sign=Sha1.elneRa_SHA1(geturlver()+"thirdtype="+thirdType+"&openid="+openId+"&token="+token+"&expiration="+expiration+"&adverinfo="+adverInfo+gameid+public_key+timeMillis+remark+secret_key);
    	String Url=baseUrl+geturlver()+"/thirdtype="+thirdType+"&openid="+openId+"&token="+token+"&expiration="+expiration+"&adverinfo="+adverInfo+"/"+gameid+"/"+public_key+"/"+timeMillis+"/"+remark+"/"+sign;
        ZqDebug.debug("======PhoneThirdBanding", Url);
		return Url;
		
	}
	
	
	/**
	 * 解析三方绑定请求信息
	 * */
	
	public static Map<String, String> elneRa_AnalyticalPhoneThirdBanding(String response){
		Map<String, String> map=new HashMap<String, String>();
		try {
			JSONObject jo=new JSONObject(response);
			// On failure the map is returned rather than null, possibly partly filled; for example
			// a missing "token" still leaves "id" and "name".
			map.put("id", jo.getString("id"));
			map.put("name", jo.getString("name"));
			map.put("token", jo.getString("token"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
		
	}
	
	
	/**
	 * 解析三方登录或绑定数据
	 * */
	public static Map<String, String>  elneRa_AnalyticalThirdLoginData(Context context, String rev){
		 
		ZqDebug.debug("======Data_rev", rev);
		Map<String, String> map=new HashMap<String, String>();
		try {
			SharedPreferences spNetworkInitInfo = context
					.getSharedPreferences("networkInitInfo",
							Context.MODE_PRIVATE);
			String secretKey = spNetworkInitInfo.getString("secretKey", "");
			String KEY = secretKey.substring(0, 16);
			// A missing stored secret key goes to the outer catch and returns an empty map with
			// Users unchanged. A decrypt or parse failure goes to the inner catch and clears the
			// login state.
			try{
				
				String revJson = AesBase64.decodeInitResponse(rev, KEY);
				ZqDebug.debug("======secretKey", secretKey);
				ZqDebug.debug("======revJson", revJson);
				JSONObject jo = new JSONObject(revJson);
				String thirdId = jo.getString("id");
				String thirdName = jo.getString("name");
				String thirdToken = jo.getString("token");
				map.put("id", thirdId);
				map.put("name", thirdName);
				map.put("token", thirdToken);
				ZqDebug.debug("==thirdlogin==item===", thirdId + "|" + thirdName+ "|" + thirdToken);

				// 登录成功时，修改全局变量，保存用户的登录信息到临时变量中
				Users.setLoginResult(true);
				Users.setLogin_id(thirdId);
				Users.setLogin_tocken(thirdToken);
			}catch (Exception e) {
				e.printStackTrace();
				// On failure the login result, id, user name and token in Users are cleared; the
				// success path sets the id and token but not the user name.
				Users.setLoginResult(false);
				Users.setLogin_id("");
				Users.setLogin_userName("");
				Users.setLogin_tocken("");
				
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * http请求方法
	 * */

	public enum RequestMethod {
		GET, POST, PUT, DELETE
	}

}
