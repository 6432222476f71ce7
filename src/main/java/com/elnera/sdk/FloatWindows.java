/*
 * Shows a floating toolbar button over an Activity through the WindowManager. The button fades
 * when idle, snaps to the nearer side edge when released, and shrinks to a thin edge arrow after
 * three idle seconds. A short tap opens a row of menu buttons, and dropping the button on a bottom
 * delete panel closes everything. All shared state is static, and showView must run first because
 * it sets mWindowManager, density, screen size and alphaHandler, which the other methods read. The
 * flags menuBtnAdded, hideMenuBtnAdded and menuOpen, plus a non-null closehide, record which
 * windows are attached, so removeView is only called on attached views.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.showImageButton;

import java.io.IOException;
import java.io.InputStream;

/**
 * Nearly everything here is static, so one toolbar exists per process. The interface callbacks
 * below are empty; only getBBSUrl and getMainThreadHandler use instance state.
 */
public class FloatWindows implements ElneraSDKInterface {
	String key = "0";
	/**
	 * param is shared by all five menu windows and is changed between their addView calls.
	 * param_hideMenu belongs to the edge arrow, and its y is read back when the arrow is tapped.
	 */
	public static WindowManager.LayoutParams param, param_hideMenu;
	/**
	 * closehide also marks the menu as open: isMenuOpenShowing checks it for null and hideView
	 * clears it.
	 */
	public static ImageButton closehide, menubtn, gamecenter, gamebbs,gamemore, self,bind,hideMenuBtn;
	/**
	 * isTouch is set on ACTION_DOWN and cleared only by the delayed half-hide runnable or by
	 * showView. isMove is true while the button is fully opaque; alphaHandler message 1 sets it
	 * and any other message clears it.
	 */
	public static boolean isTouch = false, isMove = true;
	public static Context mContext;
	/**
	 * With TOP gravity, x is measured from the side named by the gravity and y from the top of the
	 * screen.
	 */
	public static WindowManager.LayoutParams param_menu = null;
	public static WindowManager mWindowManager;

	static String gameCenterUrl;
	private static String url;

	/**
	 * Holds five entries, filled asynchronously by showViewOpen's request callbacks. Index 4 is
	 * read as the forum address.
	 */
	public static String[] needUrl;

	/**
	 * ICON_Y is the top y the main button gets when showView rebuilds it. Tapping the arrow sets
	 * it from the arrow's position.
	 */
	static int mParamMenuY = 2,ICON_Y=2;
	/**
	 * isShowArrow gates every half-hide. closeFloatWindow and the close item clear it, and
	 * showView sets it again.
	 */
	static boolean isShowArrow = true,menuBtnAdded = false,hideMenuBtnAdded = false;
	Handler mUiThreadHandler;
	/**
	 * Passed on to PersonalActivity and handed back to showView when the arrow is tapped.
	 */
	static ElneraSDKInterface mCallback;

	public static boolean isCloseFloatWindow = false;

	private static String mUsername;
	/**
	 * The delete-panel fields are set together in createDeleteWindow; removeDeleteWindow nulls
	 * only mDeleteWindow. The params object is built once and reused for every later panel.
	 */
	private static WindowManager.LayoutParams deleteWindowParams;
	private static LinearLayout mDeleteLayout;
	static FloatWindowDeleteView mDeleteWindow;
	static ImageView mDeleteImageView;

	//半隐藏状态
	static boolean isHalfHide = false;


	/**
	 * The context must be an Activity, because it is cast to one. showView must be called on a
	 * thread with a Looper, since the Handlers are created on the current thread. Every call
	 * resets the flags, the fade runnable and alphaHandler, then starts the fade timer. The
	 * button, its timers and its touch listener are built only when no main button is attached.
	 */
	@SuppressLint("NewApi")
	public static void showView(final Context context, int position, ElneraSDKInterface callback) {
		mCallback = callback;
		mContext = context;
		mPosition =position;
		isCloseFloatWindow = false;
		isHalfHide = false;
		isShowArrow = true;
		// A drag dropped on the delete area ends without the release that clears isTouch, which
		// would keep the button shown again from half-hiding.
		isTouch = false;

		// Runs 1500 ms after a message 0. It drops the background alpha to 80 of 255 only if no
		// touch has set isMove again in the meantime.
		rnRunnable = new Runnable() {
			@Override
			public void run() {
				if(!isMove){
					Drawable image = menubtn.getBackground();
					image.mutate().setAlpha(80);
					menubtn.setBackgroundDrawable(image);
				}
			}
		};

		// Message 1 restores full opacity and cancels any pending fade. Any other what value
		// schedules the fade.
		alphaHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					ZqDebug.debug("alpha", "1");
					isMove = true;

					Drawable image = menubtn.getBackground();
					image.mutate().setAlpha(255);  //透明度   范围：0-255
					menubtn.setBackgroundDrawable(image);
					alphaHandler.removeCallbacks(rnRunnable);
				} else {

					ZqDebug.debug("alpha", "0");
					isMove = false;
					alphaHandler.postDelayed(rnRunnable, 1500);
				}
				return false;
			}
		});

		// Starts the idle fade right away, so an untouched button dims after 1.5 s.
		alphaHandler.sendEmptyMessage(0);

		// menuBtnAdded marks the main button as attached. It prevents a second button and a second set
		// of listeners from being added while one is shown.
		if(!menuBtnAdded){
			// screenMonitor reads metric, so the metrics must be filled before it runs.
			metric  = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			showImageButton menuImage = new showImageButton();
			densityDPI = metric.densityDpi;
			density = metric.density;
			screenMonitor(context);
			ZqDebug.debug("======Init_screenWidth", screenWidth+"");
			ZqDebug.debug("======Init_screenHeight", screenHeight+"");
			ZqDebug.debug("======Init_densityDPI", densityDPI+"");
			ZqDebug.debug("======Init_density", density+"");
			ZqDebug.debug("======ZqgameSDK.sStatus", ElneraSDK.sStatus+"");
	        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			param_menu = new WindowManager.LayoutParams();
			param_menu.format = PixelFormat.RGBA_8888;
			// Not focusable, so key input stays with the game; outside touches are still reported.
			// FLAG_LAYOUT_NO_LIMITS lets the window be placed partly beyond the screen edges.
			param_menu.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			param_menu.flags = param_menu.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			param_menu.flags = param_menu.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			param_menu.flags = param_menu.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			param_menu.alpha = 1.0f;
			param_menu.x = 0;
			param_menu.y = ICON_Y;

			ElneraSDK.getloginType(mContext);
	     	menubtn = new ImageButton(context);

			// Position 0 anchors the button to the left edge and 1 to the right. Any other value
			// sets neither the image nor the gravity.
			if (mPosition == 0) {
				menuImage.showButton(context, menubtn, "zq_ico_logo 2.png");
				param_menu.gravity = Gravity.TOP|Gravity.LEFT;
			} else if(mPosition == 1){
				menuImage.showButton(context, menubtn, "zq_ico_logo 2.png");
				param_menu.gravity = Gravity.TOP|Gravity.RIGHT;
			}

			// A 40 dp square in pixels; for example, density 2.0 gives 80 px.
			param_menu.width = (int)(40 * density);
			param_menu.height = (int)(40 * density);
			menuBtnAdded = true;
			menuOpen = false;

			mWindowManager.addView(menubtn,param_menu);
			// The real size is known only after layout, so the log lines just below still print
			// the old values, which are 0 on the first call. The later timers and touch handlers
			// read the measured size.
			menubtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					menuBtnWidth = menubtn.getWidth();
					menuBtnHeigh = menubtn.getHeight();
				}
			});
			ZqDebug.debug("======menuBtnWidth", menuBtnWidth+"");
			ZqDebug.debug("======menuBtnHeigh", menuBtnHeigh+"");

			//3秒后无操作则半隐藏
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ZqDebug.debug("isHalfHide", isHalfHide+"");
					ZqDebug.debug("isTouch", isTouch+"");
					if (!isMenuOpenShowing() && !isHalfHide && !isTouch && isShowArrow) {
						showHalfHideMenu(context,
								(ICON_Y - (screenHeight - menuBtnHeigh) / 2),
								(screenHeight - menuBtnHeigh) / 2);
					}
				}
			  }, 3000);


			// handler and runnable keep the half-hide scheduled by the last release, so the next
			// ACTION_DOWN can cancel it. Returning false leaves each event to the button's own
			// handling as well.
			menubtn.setOnTouchListener(new View.OnTouchListener() {
	            private Handler handler;
				private Runnable runnable;

	            @Override
	            public boolean onTouch(View v, final MotionEvent event) {
	            	switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {

						// Blocks the first three-second half-hide once the user has touched the
						// button.
						isTouch = true;
						if (handler != null && runnable != null) {
							handler.removeCallbacks(runnable);
						}
						alphaHandler.sendEmptyMessage(1);
						ZqDebug.debug("Down", event.getDownTime() + "");
						ZqDebug.debug("======Down_mPosition", mPosition + "");
					}
	                    break;
	                case MotionEvent.ACTION_UP:
						// Dropping on the delete panel removes the panel and tears down every
						// toolbar window.
						if (isInDeleteArea(event.getRawX(), event.getRawY())) {
							removeDeleteWindow();
							closeFloatWindow();
						} else {
							removeDeleteWindow();
							Long dTime = event.getDownTime();
							Long eTime = event.getEventTime();
							Long resultTime = eTime - dTime;
							ZqDebug.debug("Up_eTime", eTime + "");
							ZqDebug.debug("Up_dTime", dTime + "");
							ZqDebug.debug("Up_resultTime", resultTime + "");
							ZqDebug.debug("Up_resultTime", resultTime + "");
							ZqDebug.debug("======param_menu.x1111", param_menu.x + "");
							ZqDebug.debug("======param_menu.y1111", param_menu.y + "");
							// Snaps to whichever side edge is nearer, measured from the gravity's
							// side. Example with width 1920 and an 80 px button: x 700 becomes 0,
							// while x 1000 becomes 1840.
							if (param_menu.x < screenWidth >> 1) {
								param_menu.x = 0;
							} else {
								param_menu.x = screenWidth - menuBtnWidth;
							}

							//上下边界控制
							if (param_menu.y < 0) {
								param_menu.y = ICON_Y;
							} else if (param_menu.y > screenHeight - menuBtnHeigh) {
								ZqDebug.debug("======screenHeight", screenHeight + "");
								param_menu.y = screenHeight - menuBtnHeigh;
							}
							ZqDebug.debug("======param_menu.x2222", param_menu.x + "");
							ZqDebug.debug("======param_menu.y2222", param_menu.y + "");
							//控制左右
							if (param_menu.x == 0
									&& param_menu.gravity == (Gravity.TOP|Gravity.LEFT)) {
								mPosition = 0;
							} else if (param_menu.x == screenWidth - menuBtnWidth
									&& param_menu.gravity == (Gravity.TOP|Gravity.RIGHT)) {
								mPosition = 0;
							} else if (param_menu.x == screenWidth - menuBtnWidth
									&& param_menu.gravity == (Gravity.TOP|Gravity.LEFT)) {
								mPosition = 1;

							} else if (param_menu.x == 0
									&& param_menu.gravity == (Gravity.TOP|Gravity.RIGHT)) {
								mPosition = 1;
							}
							ZqDebug.debug("======screenHeight", screenHeight + "");
							ZqDebug.debug("======menuBtnHeigh", menuBtnHeigh + "");
							mWindowManager.updateViewLayout(menubtn, param_menu);


							if (!isMenuOpenShowing()) { //菜单未展开时3秒后半隐藏
								// The button's top on screen is the raw Y minus the touch's Y inside the
								// view, read now because the event is recycled once dispatched.
								final int top = (int) (event.getRawY() - event.getY());
								handler = new Handler();
								runnable = new Runnable() {
									@Override
									public void run() {
										// Only from here on may the three-second check in showView
										// or a later release half-hide the button again.
										isTouch = false;
										// hideMenuBtn is null again after the arrow has been
										// tapped, because that tap drops the old instance.
										if (hideMenuBtn == null) {
											hideMenuBtn = new ImageButton(context);
										}
										// The button's top is shifted by half the
										// free height because the half-hidden arrow uses vertical
										// gravity only, which measures y from the screen centre.
										int y = top - (screenHeight - menuBtnHeigh) / 2;
										int screenHalf = (screenHeight - menuBtnHeigh) / 2;

										ZqDebug.debug("up isHalfHide", isHalfHide + "");
										if (!isMenuOpenShowing() && !isHalfHide && isShowArrow) {
											showHalfHideMenu(context, y, screenHalf);
										}
									}
								};
								handler.postDelayed(runnable, 3000);
							}

							// A release under 200 ms counts as a tap and opens the menu. The
							// fast-click guard stops two menus being added in a row. menuOpen then marks
							// the menu as open for hideView and closeFloatWindow.
							if (resultTime < 200 && !MyUtils.isFastDoubleClick()){
								ZqDebug.debug("======mPosition",  mPosition+"");
								showViewOpen(context, 	mPosition,	param_menu.y);

								menuOpen = true;
							}
							// When no menu was opened, the dimming timer starts again.
							if (!menuOpen) {
								alphaHandler.sendEmptyMessage(0);
							}
						}
						break;
						// Each move restores opacity, shows the delete panel if it is enabled and
						// not yet shown, highlights the panel when the finger is over it, and
						// moves the button under the finger.
						case MotionEvent.ACTION_MOVE: {
							alphaHandler.sendEmptyMessage(1);
							ZqDebug.debug("Move", event.getRawX() + "");

							// The panel appears only while ElneraSDK.mIsShake is true; the same
							// condition controls isDeleteWindowShowing.
							if (!isDeleteWindowShowing()) {
								createDeleteWindow(context);
							}

							if (isInDeleteArea(event.getRawX(), event.getRawY())) {
								if (mDeleteWindow != null) {
									setImageBg(context, mDeleteImageView, "zq_float_window_delete_selected.png");
									mDeleteWindow.getTextView().setTextColor(Color.rgb(229, 123,0));
								}
							} else {
								if (mDeleteWindow != null) {
									setImageBg(context, mDeleteImageView, "zq_float_window_delete_normal.png");
									mDeleteWindow.getTextView().setTextColor(Color.rgb(255, 255, 255));
								}
							}

							if (param_menu.gravity == (Gravity.TOP|Gravity.LEFT)) {
								// With LEFT|TOP gravity, x is the button's left edge, so half
								// the width is subtracted to keep the finger at the button's
								// centre. A touch nearer the edge than half a width pins the
								// button to x = 0.
								if (event.getRawX() < menuBtnWidth / 2) {
									param_menu.x = 0;
								} else {
									param_menu.x = (int) event.getRawX() - menuBtnWidth / 2;
								}
							} else {
								// With RIGHT gravity, x is the distance from the right edge to the
								// button's right side. Example: width 1920, button 80, raw x 1500
								// gives 1920 - (1500 + 40) = 380, which keeps the button's centre
								// at 1500. A touch within half a width of the left edge pins the
								// button to the left.
								if (event.getRawX() < menuBtnWidth / 2) {
									param_menu.x = screenWidth - menuBtnWidth;
								} else {
									param_menu.x = screenWidth - ((int) event.getRawX() + menuBtnWidth / 2);
								}
							}
							ZqDebug.debug("Move param_menu.x", param_menu.x + "");
							// Keeps the finger at the button's vertical centre; y counts from the
							// top because the gravity includes TOP.
							param_menu.y = (int) event.getRawY() - menuBtnHeigh / 2;
							mWindowManager.updateViewLayout(menubtn, param_menu);
						}
	                    break;
	                default:
	                    break;
	            }
	            return false;
	        }
		});
		}
	}

	/**
	 * Stores the value in the static url field, so every instance shares it.
	 */
	public void getBBSUrl(String urls){
		url = urls;
	}

	/**
	 * Swaps the main button, and any open menu, for a narrow arrow on the side given by mPosition.
	 * y is an offset from the screen's vertical centre. screenHalf is kept so a tap on the arrow
	 * can turn that offset back into a top coordinate.
	 */
	static void showHalfHideMenu(final Context context, int y , final int screenHalf) {
		isHalfHide = true;
		ZqDebug.debug("======showHalfHideMenu y", y+"");
		ZqDebug.debug("======screenHalf", screenHalf+"");
		showImageButton hideMenuImage = new showImageButton();

		param_hideMenu = new WindowManager.LayoutParams();
		param_hideMenu.format = PixelFormat.RGBA_8888;
		param_hideMenu.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		param_hideMenu.flags = param_hideMenu.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		param_hideMenu.flags = param_hideMenu.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		param_hideMenu.flags = param_hideMenu.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// The arrow is drawn at 80 % opacity, 15 by 40 dp.
		param_hideMenu.alpha = 0.8f;
		param_hideMenu.x = 0;
		param_hideMenu.y = y;
		ZqDebug.debug("======param_hideMenu.x",param_hideMenu.x+"");
		ZqDebug.debug("======param_hideMenu.y",param_hideMenu.y+"");
		if(hideMenuBtn == null && isShowArrow){
			hideMenuBtn = new ImageButton(context);
		}

		if(mPosition == 0 && isShowArrow){
			hideMenuImage.showButton(context, hideMenuBtn, "zq_toolbar_small_left.png");
			// LEFT and RIGHT are set without TOP. This makes y an offset from the
			// vertical centre.
			param_hideMenu.gravity = Gravity.LEFT;
		}else if(mPosition == 1 && isShowArrow){
			hideMenuImage.showButton(context, hideMenuBtn, "zq_toolbar_small_right.png");
			param_hideMenu.gravity = Gravity.RIGHT;
		}
		param_hideMenu.width = (int) (15 * density);
		param_hideMenu.height = (int) (40 * density);

		// The open menu has to go before the main button, because hideView removes all five menu
		// windows.
		if (menuOpen) {
			hideView();
		}

		// Clearing menuBtnAdded lets showView rebuild the main button later.
		if(menuBtnAdded){
			mWindowManager.removeView(menubtn);
			menuBtnAdded = false;
		}

		hideMenuBtnAdded = true;
		// An arrow still attached from an earlier half-hide is detached first, because adding a
		// view that already has a parent throws.
		if(hideMenuBtn.getParent() != null){
			mWindowManager.removeView(hideMenuBtn);
		}

		mWindowManager.addView(hideMenuBtn,param_hideMenu);
		hideMenuBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hideMenuBtnAdded guard keeps a second tap from removing a view that has already been
				// detached. Clearing hideMenuBtn makes the next half-hide build a new button.
				if(hideMenuBtnAdded){
					mWindowManager.removeView(hideMenuBtn);
					hideMenuBtnAdded = false;
					hideMenuBtn = null;
				}
				// Converts the centre-based offset back to a top y. Example: -498 + 500 gives
				// ICON_Y 2.
				ICON_Y = param_hideMenu.y + screenHalf;

				// showView only rebuilds the main button while menuBtnAdded is false. That holds here
				// because showHalfHideMenu cleared it when the button was removed.
				showView(context, mPosition, mCallback);
			}
		});
	}


	/**
	 * Divides by a fixed 1.5 instead of the device density and truncates the result; for example,
	 * 120 becomes 80.
	 */
	public static int px2dip(int pxValue) {
		final float scale = 1.5f;
		return (int) (pxValue / scale);
	}

	/**
	 * Uses the device density and rounds to the nearest integer. Example: 120 dp at density 2.0
	 * gives 240.5, which becomes 240.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}


	/**
	 * Starts an asynchronous request for needUrl and then adds five menu windows in a row at y +
	 * 2, aligned to the main button. Every item and the logo either re-enables the main button or
	 * closes the whole toolbar.
	 */
	public static void showViewOpen(final Context context,int position, final int y ){
		ZqDebug.debug("YYYYYYY",y+"");
	HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetViewUrl(ElneraSDK.iGameMark,"0"), new RequestListener() {
		@Override
		public void onComplete(int networkStatus, String response) {
	          // Only a 200 status replaces needUrl. The logging loop reads indexes 0 to 4 of the
	          // parsed array.
	          if (networkStatus == 200 ) {
	        	  Log.e("error", "捕捉到数据");
	        	  needUrl = HttpUtil.elneRa_AnalyticalViewUrl(response);
	        	  ZqDebug.debug("needurl",needUrl+"");
	        	  for(int i=0;i<5;i++){
	        		  Log.e("error", "捕捉到数据"+needUrl[i]);
	        	  }
	          }
	          ZqDebug.debug("onComplete_ft",menuOpen+"");
	          ZqDebug.debug("onComplete_networkStatus",networkStatus+"");
		}

		@Override
		public void onIOException(IOException e) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each pass first writes "1" and then sets indexes 2 and 4 again. The result
					// is "1", "1", portal, "1", forum.
					needUrl = new String[5];
					for (int i=0;i<5;i++){
						needUrl[i] = "1";
						needUrl[2] = "http://www.gameportal.example/";
						needUrl[4] = "http://bbs.gameportal.example/";
					}
				}
			});
		}

		@Override
		public void onError(final ZQException e) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ZqDebug.debug("======onError", e+"");
					needUrl = new String[5];
					for (int i=0;i<5;i++){
						needUrl[i] = "1";
						needUrl[2] = "http://www.gameportal.example/";
						needUrl[4] = "http://bbs.gameportal.example/";
					}
				}
			});
		}
	});

		// A disabled view does not receive its touch listener, so the button can't be dragged or
		// tapped again while the menu is open.
		menubtn.setEnabled(false);

		// Once closehide exists, isMenuOpenShowing reports the menu as open.
		closehide = new ImageButton(context);
		showImageButton closeImage = new showImageButton();
		closeImage.showButton(context, closehide, "zq_menu_bg_02_04.png");

		ElneraSDK.getloginType(mContext);
		self = new ImageButton(context);
		showImageButton selfImage = new showImageButton();
		selfImage.showButton(context, self, "zq_ico_logo.png");

		gamecenter = new ImageButton(context);
	showImageButton gameCenterImage = new showImageButton();
		gameCenterImage.showButton(context,gamecenter,"zq_menu_bg_02_01.png");

		gamebbs = new ImageButton(context);
	showImageButton bbsImage = new showImageButton();
	 	bbsImage.showButton(context,gamebbs,"zq_menu_bg_02_02.png");

		gamemore = new ImageButton(context);
		showImageButton moreImage = new showImageButton();
		moreImage.showButton(context,gamemore,"zq_menu_bg_02_03.png");



		// A single params object is reused for all five windows; only its x, width and height
		// change between the addView calls.
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		param = new WindowManager.LayoutParams();
		param.format = PixelFormat.RGBA_8888;
		param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		param.flags = param.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		param.flags = param.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		param.flags = param.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		param.alpha = 1.0f;
		param.x = 0;

		param.y = y+2;
		param.width = (int) (40 * density);
		param.height = (int) (40 * density);

	  // The gap between menu items is 30 dp, in pixels.
	  int spacing = (int) (30*density);
	  WindowManager wm = (WindowManager) mContext
		      .getSystemService(Context.WINDOW_SERVICE);
	  wm.getDefaultDisplay().getWidth();
	  wm.getDefaultDisplay().getHeight();
	  
	// Case 1 anchors to the top right, so x grows leftward and the items run from the close button
	// nearest the edge to the game center farthest out. Any other position mirrors this row from
	// the left edge.
	switch (position) { //设置gravity 按钮出现的位置
			case 1:
			param.gravity = Gravity.TOP|Gravity.RIGHT;
				mWindowManager.addView(self,param);
				// The logo window sits at x 0 at 40 dp square; tapping it only closes the menu.
				self.setOnClickListener(new ImageButton.OnClickListener(){
					@Override
					public void onClick(View v) {
						menubtn.setEnabled(true);
						hideView();
					}
				});
				//自定义的按钮大小和间隔
		     		   	param.x = 10;
		   		     	param.y = y+2;
		   		     	
	    			   	param.width = (int) (60 * density);
	    		     	param.height = (int) (40 * density);
	    		     	
		    			 	// Example with density 2: spacing = 60 and the width is 120, so 60*3 +
		    			 	// 120*4 = 660, which px2dip turns into x = 440.
		    			 	param.x = px2dip(spacing * 3+param.width * 4);  
	 		     	  mWindowManager.addView(gamecenter,param);
	 		     	 gamecenter.setOnClickListener(new ImageButton.OnClickListener(){		//gamecenter按钮的点击时间函数
	 		     		  
	 		     		  @Override
	 		     		  public void onClick(View v) {
	 		     			  menubtn.setEnabled(true);

									ZqDebug.debug("======myself", "======");
									//判断用户是否登录
									if (Users.getLogin_tocken() != null && !"".equals(Users.getLogin_tocken())) {
										//判断是否为第三方登录
										if(LoginDialogDefault.thirdType != null && !"001".equals(LoginDialogDefault.thirdType)){
											hideView();
											//提示第三方登录不支持此功能
											Toast.makeText(context, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
										} else {
											hideView();
											PersonalActivity.startMe(context, mCallback, 1);
										}
									}else {
										hideView();
										Toast.makeText(context, "请登录后重试", Toast.LENGTH_LONG).show();
									}
	 		     		
	 		     		  }
	 		     		  
	 		     	  });
		        	
		        	 // Example at density 2 (spacing 60, width 120): 120 + 360 = 480, which
		        	 // becomes x 320.
		        	 param.x =  px2dip(spacing * 2+param.width*3);  
	        	      mWindowManager.addView(gamebbs,param);
	        	      gamebbs.setOnClickListener(new ImageButton.OnClickListener(){		//gamebbs按钮的点击时间函数
	        	    	  @Override
	        	    	  public void onClick(View v) {
							  // The fetched forum address is used when present and non-empty;
							  // otherwise the fixed forum address is used.
							  String bbsUrl = null;
							  if (needUrl != null && needUrl[4] != null && needUrl[4].length() != 0) {
								  bbsUrl = needUrl[4];
							  }else{
								  bbsUrl = "http://bbs.gameportal.example/";
							  }
							  Log.d("GamesdkObject",bbsUrl+"");
								  ElneraSDK.openUrl(mContext, bbsUrl, new ElneraSDKInterface() {
									  @Override
									  public void webviewFinish() {
									  }

									  @Override
									  public void versionReqFinish() {
									  }

									  @Override
									  public void payFinish(int resultCode) {
									  }

									  @Override
									  public void loginOutFinish() {
									  }

									  @Override
									  public void loginFinish(Boolean result, String passId, String name, String token) {
									  }

									  @Override
									  public void exitGameFinish() {
									  }

									  @Override
									  public void exitGameCancel() {
									  }

									  @Override
									  public void backToGame() {
									  }

									  @Override
									  public void animationFinish() {
									  }
								  });
	        	    	  }
	        	    	  
	        	      });

	        	 	// Example at density 2: 60 + 240 = 300, which becomes x 200.
	        	 	param.x = px2dip(spacing +param.width*2);
	        	 	  mWindowManager.addView(gamemore,param);
	        	 	 gamemore.setOnClickListener(new ImageButton.OnClickListener(){		//gamemore按钮的点击时间函数
 		     		  
 		     		  @Override
 		     		  public void onClick(View v) {
							ElneraSDK.openUrl(mContext, "http://time.gameportal.example/test/rankList", new ElneraSDKInterface() {
								@Override
								public void webviewFinish() {
								}

								@Override
								public void versionReqFinish() {
								}

								@Override
								public void payFinish(int resultCode) {
								}

								@Override
								public void loginOutFinish() {
								}

								@Override
								public void loginFinish(Boolean result, String passId, String name, String token) {
								}

								@Override
								public void exitGameFinish() {
								}

								@Override
								public void exitGameCancel() {
								}

								@Override
								public void backToGame() {
								}

								@Override
								public void animationFinish() {
								}
							});
 		     		  
 		     		  }
 		     		  
 		     	  });
		  		    
	        	 // At density 2 this is 120 / 1.5 = 80, the slot nearest the anchored edge.
	        	 param.x = px2dip(param.width);  
	        	 mWindowManager.addView(closehide,param);
		     		closehide.setOnClickListener(new ImageButton.OnClickListener(){		//closehide按钮的点击时间函数
		     		  
		     		  @Override
		     		  public void onClick(View v) {
		     			  // Clearing isShowArrow here repeats what closeFloatWindow already did;
		     			  // it keeps any pending timer from showing the arrow.
		     			  menubtn.setEnabled(true);
							hideView();
		     			 
		     			 closeFloatWindow();
		     			isShowArrow = false;
		     		  }
		     		  
		     	  });
		     	
		     		
	         break;
	                      
			// Covers position 0 and every value other than 1.
			default: // 默认情况下放在左上角
				param.gravity = Gravity.LEFT | Gravity.TOP;

				mWindowManager.addView(self,param);
				self.setOnClickListener(new ImageButton.OnClickListener(){
					@Override
					public void onClick(View v) {
						menubtn.setEnabled(true);
							hideView();
					}
				});
				//自定义的按钮大小和间隔
		     		   	param.x = 10;
		     		 	param.y = y+2;
		     		   	param.width = (int) (60 * density);
		     		     	param.height = (int) (40 * density);
		     		   	// The x values are the same as in case 1 but in reverse order, so the game
		     		   	// center is nearest the left edge and the close button is farthest from
		     		   	// it.
		     		   	param.x =  px2dip(param.width);  
		     		   	mWindowManager.addView(gamecenter,param);
		     		   	 gamecenter.setOnClickListener(new ImageButton.OnClickListener(){

			      					  @Override
			      					  public void onClick(View v) {
			      						  menubtn.setEnabled(true);
										  ZqDebug.debug("======myself", "======");
										  //判断用户是否登录
										  if (Users.getLogin_tocken() != null && !"".equals(Users.getLogin_tocken())) {
											  //判断是否为第三方登录
											  if(LoginDialogDefault.thirdType != null && !"001".equals(LoginDialogDefault.thirdType)){
												  hideView();
												  //提示第三方登录不支持此功能
												  Toast.makeText(context, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
											  } else {
												  hideView();

												  PersonalActivity.startMe(context, mCallback, 1);
											  }
										  }else {
											  hideView();
											  Toast.makeText(context, "请登录后重试", Toast.LENGTH_LONG).show();
										  }
			      						  

			      					  }

		 		     	  });
		     		   	param.x =  px2dip(spacing+param.width*2);  
		        	    	  mWindowManager.addView(gamebbs,param);
		        	    	  
		        	      	  gamebbs.setOnClickListener(new ImageButton.OnClickListener(){

		        	    		  @Override
		  	        	    	  public void onClick(View v) {

									  String bbsUrl = null;
									  if (needUrl != null && needUrl[4] != null && needUrl[4].length() != 0) {
										  bbsUrl = needUrl[4];
									  }else{
										  bbsUrl = "http://bbs.gameportal.example/";
									  }
									  Log.d("GamesdkObject",bbsUrl+"");
									  ElneraSDK.openUrl(mContext, bbsUrl, new ElneraSDKInterface() {
										  @Override
										  public void webviewFinish() {
										  }

										  @Override
										  public void versionReqFinish() {
										  }

										  @Override
										  public void payFinish(int resultCode) {
										  }

										  @Override
										  public void loginOutFinish() {
										  }

										  @Override
										  public void loginFinish(Boolean result, String passId, String name, String token) {
										  }

										  @Override
										  public void exitGameFinish() {
										  }

										  @Override
										  public void exitGameCancel() {
										  }

										  @Override
										  public void backToGame() {
										  }

										  @Override
										  public void animationFinish() {
										  }
									  });

		  	        	    	  }

		                 	  });
		        	      	  
		        	    
		        	      	param.x = px2dip(spacing * 2 + param.width * 3);
		        	 	  mWindowManager.addView(gamemore,param);
		        	 	 gamemore.setOnClickListener(new ImageButton.OnClickListener(){		//gamemore按钮的点击时间函数
			 		     		  
			 		     		  @Override
			 		     		  public void onClick(View v) {
			 		    			    ElneraSDK.openUrl(mContext, "http://time.gameportal.example/test/rankList", new ElneraSDKInterface() {
			 		    			    	@Override
			 		    			    	public void webviewFinish() {
			 		    			    	}

			 		    			    	@Override
			 		    			    	public void versionReqFinish() {
			 		    			    	}

			 		    			    	@Override
			 		    			    	public void payFinish(int resultCode) {
			 		    			    	}

			 		    			    	@Override
			 		    			    	public void loginOutFinish() {
			 		    			    	}

			 		    			    	@Override
			 		    			    	public void loginFinish(Boolean result, String passId, String name, String token) {
			 		    			    	}

			 		    			    	@Override
			 		    			    	public void exitGameFinish() {
			 		    			    	}

			 		    			    	@Override
			 		    			    	public void exitGameCancel() {
			 		    			    	}

			 		    			    	@Override
			 		    			    	public void backToGame() {
			 		    			    	}

			 		    			    	@Override
			 		    			    	public void animationFinish() {
			 		    			    	}
			 		    			    });
			 		     		  }
			 		     		  
			 		     	  });

		        	   	 param.x = px2dip(spacing * 3 + param.width * 4);  
		        	   	 mWindowManager.addView(closehide,param);
		     		closehide.setOnClickListener(new ImageButton.OnClickListener(){	//closehide按钮的点击时间函数
		     		  @Override
		     		  public void onClick(View v) {
						  menubtn.setEnabled(true);
							hideView();
		     			 closeFloatWindow();
		     			isShowArrow = false;

		     		  }
		     		  
		     	  });
		     	
		     		
	         break;
		}
		
	}

	/**
	 * Loads an asset by name and sets it as the image only if it decodes. Any exception, such as a
	 * missing asset, is printed and leaves the image unchanged.
	 */
	public static void setImageBg(Context context,ImageView iv,String iconName){
        InputStream inputStream;
        try {
            inputStream = context.getResources().getAssets().open(iconName);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            Drawable drawable = new BitmapDrawable(bitmap);
            if(bitmap != null)
                iv.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * All five menu windows must still be attached, because removeView throws for a view that is
	 * not attached. Callers check menuOpen or rely on a menu item's click. Nulling closehide marks
	 * the menu closed, and the dimming timer starts again.
	 */
	public static void hideView(){
		 mWindowManager.removeView(gamecenter);
		 mWindowManager.removeView(gamebbs);
		 mWindowManager.removeView(gamemore);
		 mWindowManager.removeView(closehide);
		 mWindowManager.removeView(self);
		 closehide = null;
		
		 menuOpen = false;
		alphaHandler.sendEmptyMessage(0);
	}
	/**
	 * Removes only what the flags show as attached, so calling it twice is harmless. Setting
	 * isShowArrow to false stops pending timers from showing the arrow.
	 */
	public static void closeFloatWindow(){
		if(menuOpen){
			hideView();
		}	
		if(menuBtnAdded){
			mWindowManager.removeView(menubtn);
			menuBtnAdded = false;
		}
		if(hideMenuBtnAdded){
			mWindowManager.removeView(hideMenuBtn);
			hideMenuBtnAdded = false;
		}
		isCloseFloatWindow = true;
		isShowArrow = false;
        ZqDebug.debug("isCloseFloatWindow", isCloseFloatWindow+"" + "  closeFloatWindow");
	}
	/**
	 * Screen size comes from screenMonitor. The button's size comes from the global layout
	 * listener and stays 0 until the first layout.
	 */
	static int screenWidth;
	static int screenHeight;
	static float density;
	static int densityDPI;
	static int mPosition;
	static int menuBtnWidth;
	static int menuBtnHeigh;
	static DisplayMetrics metric;
	static boolean menuOpen = false;
	 
	/**
	 * Both orientations copy the same metric values; any other orientation leaves the previous
	 * size. metric must already be filled.
	 */
	public static void screenMonitor(Context context){
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
			ZqDebug.debug("======orientation", "now the screen orient is landscape");
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	 //竖屏
        	ZqDebug.debug("======orientation", "now the screen orient is portrait");
        	screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;
        }
	}
	
	/**
	 * Created lazily on the main looper. synchronized makes concurrent first calls share one
	 * handler.
	 */
	public synchronized Handler getMainThreadHandler() {
		
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}

	public static Runnable rnRunnable;


	public static  Handler alphaHandler;


		/**
		 * The hit area is a bottom strip as tall as the image and centred as wide as the image.
		 * Example with a screen of 1080 by 1920 and a 200 px image: y above 1720 and x between 440
		 * and 640. It is false while no panel exists.
		 */
		static boolean isInDeleteArea(float positionX, float positionY) {
			if (mDeleteWindow != null && positionY > (screenHeight - mDeleteImageView.getHeight())
				&& positionX > (screenWidth - mDeleteImageView.getWidth()) / 2 && positionX < screenWidth / 2 + mDeleteImageView.getWidth() / 2) {
					return true;
			}
			return false;
		}

	/**
	 * Uses the same condition as createDeleteWindow, so the panel is not re-created on every move
	 * event.
	 */
	public static boolean isDeleteWindowShowing() {
		return mDeleteWindow != null && ElneraSDK.mIsShake;
	}
	/**
	 * closehide is set in showViewOpen and cleared in hideView.
	 */
	public static boolean isMenuOpenShowing() {
		return closehide != null;
	}


	/**
	 * Adds at most one panel, and only when shaking is enabled. The panel is screen-wide, 120 dp
	 * tall and anchored to the bottom left.
	 */
	@SuppressLint("NewApi")
	public static void createDeleteWindow(Context context) {
		if (mDeleteWindow == null && ElneraSDK.mIsShake) {
			mDeleteWindow = new FloatWindowDeleteView(context);
			mDeleteLayout = mDeleteWindow.getLinearLayout();
			mDeleteImageView = mDeleteWindow.getImageView();
			if (deleteWindowParams == null) {
				deleteWindowParams = new WindowManager.LayoutParams();
				// The window spans the screen's width (below), so it starts at the left edge and its
				// layout centres the image over the area isInDeleteArea takes. The layout is not
				// measured yet: centring by its width put the image half off the right edge.
				deleteWindowParams.x = 0;
				deleteWindowParams.y = 0;
				deleteWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
				deleteWindowParams.format = PixelFormat.RGBA_8888;
				deleteWindowParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				deleteWindowParams.width = screenWidth;
				deleteWindowParams.height = dip2px(context, 120f);
			}
			mWindowManager.addView(mDeleteWindow, deleteWindowParams);
		}
	}
	/**
	 * Safe to call when no panel is shown; nulling the field lets the next drag create a new one.
	 */
	public static void removeDeleteWindow() {
		if (mDeleteWindow != null) {
			mWindowManager.removeView(mDeleteWindow);
			mDeleteWindow = null;
		}
	}


	/**
	 * The interface callbacks below do nothing for this class.
	 */
	@Override
	public void loginFinish(Boolean result, String passId, String name, String token) {

	}

	@Override
	public void animationFinish() {

	}

	@Override
	public void payFinish(int resultCode) {

	}

	@Override
	public void webviewFinish() {

	}

	@Override
	public void loginOutFinish() {

	}

	@Override
	public void exitGameFinish() {

	}

	@Override
	public void exitGameCancel() {

	}

	@Override
	public void versionReqFinish() {

	}

	@Override
	public void backToGame() {

	}


	/**
	 * isFastDoubleClick returns true when the previous accepted call was less than 800 ms ago, and
	 * it updates lastClickTime only when it returns false. Example: calls at 0, 500 and 900 ms
	 * return false, true and false, because 900 is measured from 0. A zero or negative gap counts
	 * as a new click.
	 */
	public static class MyUtils {
		private static long lastClickTime;

		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			if (0 < timeD && timeD < 800) {
				return true;
			}

			lastClickTime = time;
			return false;
		}
	}

	}
