/*
 * Cocos2d-x activity that the native game layer's device bridge is built around. On create it
 * reads the device model from Build by reflection, captures the root FrameLayout that views can be
 * added to, and stores the external files path in Cocos2dx preferences. It shows and hides a
 * single spinner dialog, sends the Back key either to a native callback on the GL thread or to an
 * exit confirmation, and passes lifecycle events and activity results on to the optional purchase
 * and QR-code managers and to NoiseManager. startIntent and onActivityResult share _isIntentNow
 * and _intentTarget, so one pending callback intent is tracked at a time.
 */
package com.prirolia.waochi.lib.devicebridge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirolia.waochi.lib.devicebridge.qrcode.WQRCodeManagerInterface;
import com.prirolia.waochi.lib.devicebridge.sound.NoiseManager;
import com.prirolia.waochi.lib.purchase.PurchaseManagerInterface;

import java.io.File;
import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class DeviceBridgeActivity extends Cocos2dxActivity{
	/**
	 * True between startIntent and its result; onActivityResult uses it to choose between
	 * _intentTarget and the purchase manager.
	 */
	protected boolean _isIntentNow = false;
	protected Intent _intent;
	protected IntentCallback _intentTarget;
	protected ProgressDialog _progressDialog;
	protected FrameLayout _baseLayout;
	protected String _model;
	/**
	 * Gates LogD; onCreate sets it only when isDebugMode returns true, which the shown isDebugMode
	 * never does.
	 */
	static public boolean DEBUG_LOG = false;
	public PurchaseManagerInterface _purchasemanager = null;
	public WQRCodeManagerInterface _qrcodemanager = null;
	/**
	 * Back goes to the native callback only when this is true and _isHandleBackKeyForAppExit is
	 * false; onCreate resets it to false.
	 */
	protected boolean _backKeyEnable = false;
	/**
	 * While true, which is the default that onCreate restores, Back shows the exit alert instead.
	 */
	protected boolean _isHandleBackKeyForAppExit = true;//trueでアプリ終了制御をAndroid側で行う
	protected boolean _isTVActivity = false;//trueでAndroidTVとして振る舞う
	
	public boolean getIsTVActivity(){
		return _isTVActivity;
	}
	
	public static boolean isDebugMode() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		if (DeviceBridgeActivity.isDebugMode()) {
			DeviceBridgeActivity.DEBUG_LOG = true;
		}
		
        //モデルの取得
        Field[] fields = Build.class.getDeclaredFields();//[補足]Build.classから全フィールド情報を取得する
        for (Field field : fields) {
        	field.setAccessible(true);
        	if(field.getName().equals("MODEL")){//[補足]field.getName()でそのフィールド名を取得することができます
        		try {
        			_model = (String)(field.get(null));//[補足]field.get(null)でフィールド値を取得することができます
        			DeviceBridgeActivity.LogD("MODEL:" + _model);
        		} catch (IllegalArgumentException e) {
        			e.printStackTrace();
        		} catch (IllegalAccessException e) {
        			e.printStackTrace();
        		}
        	}
        }
		
		// 一時的なViewを追加して親のレイアウトを取得する
		View view = new View(this);
		addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		ViewGroup baseViewGroup = (ViewGroup)view.getParent();
		this._baseLayout = (FrameLayout)baseViewGroup;
		baseViewGroup.removeView(view);
		
		this._intent        = null;
		this._isIntentNow   = false;
		this._intentTarget  = null;
		this._backKeyEnable = false;
		this._isHandleBackKeyForAppExit = true;//アプリ終了制御をAndroid側で行う場合はtrue
		
		// Null when external storage is unavailable, and then no path is stored; otherwise the
		// path is saved under "externalDir" only if Cocos2dxHelper already has an activity.
		File filepath = getExternalFilesDir(null);
		if(filepath == null) {
			DeviceBridgeActivity.LogD("filesdir:なし");
		}else {
			if (Cocos2dxHelper.getActivity() != null) {
				Cocos2dxHelper.setStringForKey("externalDir", filepath.getPath());
			}
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	public void viewIndicator(){
		viewIndicator("よみこみちゅう", "ちょっとまってね");
	}
	
	/**
	 * Any dialog already showing is dismissed first, so _progressDialog holds at most one spinner.
	 * It is not cancelable, so only hideIndicator or another viewIndicator call removes it.
	 */
	public void viewIndicator(String title, String message){
		if(_progressDialog != null){
			_progressDialog.dismiss();
			_progressDialog = null;
		}
		
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setCancelable(false);
		_progressDialog.setTitle(title);
		_progressDialog.setMessage(message);
		_progressDialog.setIndeterminate(false);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog.show();
	}
	
	public void hideIndicator(){
		if(_progressDialog != null){
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		NoiseManager.sharedEngine();
		// Recording is paused while the activity is paused; onResume passes false to undo it.
		NoiseManager.recordPause(true);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		NoiseManager.sharedEngine();
		NoiseManager.recordPause(false);
		// On resume the purchase manager asks for the user id again and the QR-code manager gets
		// onResume, each only if set.
		if(this._purchasemanager != null){
			this._purchasemanager.initiateGetUserIdRequest();
		}
		if(this._qrcodemanager != null){
			this._qrcodemanager.onResume();
		}
	}
	
	public void setIsHandleBackKeyForAppExit(boolean isHandle) {
		_isHandleBackKeyForAppExit = isHandle;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		DeviceBridgeActivity.LogD("dispatchKeyEvent KeyCode:" + event.getKeyCode());
		// Key-down of Back returns false and goes no further; key-up runs the action. Here the
		// native callback is queued on the GL thread.
		if (_backKeyEnable && !_isHandleBackKeyForAppExit) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					return false;
				}else if(event.getAction() == KeyEvent.ACTION_UP) {
					DeviceBridgeActivity.LogD("dispatch back key deviceBackKeyCallback");
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							DeviceBridgeActivity.LogD("DeviceBridge.deviceBackKeyCallback()");
							DeviceBridge.deviceBackKeyCallback();
						}
					});					
					return false;
				}
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				return false;
			}else if(event.getAction() == KeyEvent.ACTION_UP) {
				DeviceBridgeActivity.LogD("dispatch back key showExitAlert");
				showExitAlert();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Returns this package's versionName, or an empty string if the lookup throws.
	 */
	public String getClientVersion(){
		String clientVersion = "";
		try {
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			clientVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return clientVersion;
	}

	protected void showExitAlert() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("アプリ終了");
		dlg.setMessage("このアプリケーションを終了しますか");
		dlg.setPositiveButton("終了する", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				appexit();
			}
		});
		dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		dlg.create().show();
	}
	
	protected  void appexit() {}
	
	/**
	 * The callback and intent are stored before launching, so onActivityResult can route the
	 * result back with the same reqid.
	 */
	public void startIntent(IntentCallback intentCallback, Intent intent, int reqid){
		this._intent       = intent;
		this._isIntentNow  = true;
		this._intentTarget = intentCallback;
		
		startActivityForResult(intent, reqid);
	}
	
	@Override
	public void onActivityResult(int reqid, int resultCode, Intent data){
		DeviceBridgeActivity.LogD("onActivityResult(" + reqid + "," + resultCode + "," + data);
		
		// The pending state is cleared before the callback runs, and the target is dropped after
		// it returns.
		if(this._isIntentNow){
			super.onActivityResult(reqid, resultCode, data);
			
			this._intent       = null;
			this._isIntentNow  = false;
			
			this._intentTarget.onActivityResultCallback(reqid, resultCode, data);
			this._intentTarget = null;
		}
		else{
			// With no pending intent, the purchase manager sees the result first, and super gets
			// it only if the manager does not handle it. Without a manager, super is not called
			// and only a log line is written.
			if(this._purchasemanager != null){
				if(!this._purchasemanager.handleActivityResult(reqid, resultCode, data)){
					super.onActivityResult(reqid, resultCode, data);
				}
			}
			else{
				DeviceBridgeActivity.LogD("onActivityResult handled by IABUtil.");
			}
		}
		// The QR-code manager sees every result, whichever branch ran above.
		if(this._qrcodemanager != null){
			this._qrcodemanager.onActivityResult(reqid, resultCode, data);
		}
	}
	
	/**
	 * Casts the Cocos2dx static context and throws ClassCastException if it is not a
	 * DeviceBridgeActivity.
	 */
	static public DeviceBridgeActivity getActivity(){
		return (DeviceBridgeActivity)DeviceBridgeActivity.getContext();
	}
	
	public FrameLayout getLayout(){
		return this._baseLayout;
	}
	
	public String getModel(){
		return this._model;
	}
	
	/**
	 * Writes under tag "AndroidJavaLog" only while DEBUG_LOG is true.
	 */
	static protected void LogD(String str){
		if(DeviceBridgeActivity.DEBUG_LOG){
			Log.d("AndroidJavaLog", str);
		}
	}
	
	public PurchaseManagerInterface getPurchaseManager(){
		return this._purchasemanager;
	}
	
	@Override
	public void onDestroy(){
		// The purchase manager is released before super.onDestroy runs.
		if(this._purchasemanager != null){
			this._purchasemanager.onDestroy();
		}
		super.onDestroy();
	}
}
