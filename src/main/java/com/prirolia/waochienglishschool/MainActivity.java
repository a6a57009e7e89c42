/*
 * Main game activity: it creates the Cocos2d-x GL view, starts Google Play billing with a managed
 * product set, keeps the system bars hidden, and checks runtime permissions one second after
 * creation. The isDebug string resource, compared with "1", switches logging, the test product id
 * and the consume flag together. onCreate must assign the purchase manager before onResume calls
 * it. Exit goes through native code first and then kills the process.
 */
package com.prirolia.waochienglishschool;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.purchase.google.GooglePlayPurchaseManager;

import java.util.HashSet;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

//アプリ立ち上がり、アプリ終了を基本担う
public class MainActivity extends DeviceBridgeActivity {

	//プリント系の出力部分　isDebugが１の時だけ出す　（開発時は1、ストア提出時は//に設定する）
	public static void LogD(String message) {
		// The resource is read through the static current activity on every call, so one must
		// exist; any value other than exactly "1" suppresses logging.
		if (DeviceBridgeActivity.getActivity().getString(R.string.isDebug).equals("1")) {
			Log.d("AndroidJavaLog", message);

		}
	}
	//cppとやりとりするお作法について
	public static native void returnCpp(int p);
	
	
	//cppとコネクションする場所
	@Override
	protected void appexit() {
		// The native exit runs first so that the native side is told before killProcess ends the
		// process; nothing after killProcess executes.
		WBridge.appexit();
		LogD("真っ黒け対応のために強制終了");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	
	
	//include PurchaseFeature
	public static final String PUBLIC_KEY = //本番用
		"YOUR_GOOGLE_PLAY_LICENSE_KEY";

	protected String getPublickKey() {
		return PUBLIC_KEY; // アプリの公開鍵を返す
	}
	public static final String SKU_DEBUG = "android.test.purchased"; // デバッグ用特別扱い
	public static final boolean DEBUG_KANRI_YES_COSUME_FLAG = false;

	protected boolean getDebugKanriYesConsumeFlag() {
		// In release builds the consume flag is forced to false whatever the constant holds.
		if (getString(R.string.isDebug).equals("1")){
			return DEBUG_KANRI_YES_COSUME_FLAG;
		}else{
			return false;
		}
	}

	protected String[] getSkuArrayKanriYes() {
		// Debug builds use the reserved Google Play test product id, so purchases can be exercised
		// without real items.
		if (getString(R.string.isDebug).equals("1")) {
			return new String[]{SKU_DEBUG}; // デバッグ用特別扱い SKU
		}else{
			return new String[]{
						"" // 本番 SKU をコピーしてこっちに
				};
		}
	}

	protected String[] getSkuArrayKanriNo() {
		return new String[]{};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideSystemUI();
		
		String[] skuArray = getSkuArrayKanriYes();
		// The set drops duplicates, so an array of {"a","a"} yields one entry.
		HashSet<String> hsetSkuArrayKanriYes = new HashSet<String>();
		// 管理ありの SKU セットを作る
		for (int i = 0; i < skuArray.length; i++) {
			hsetSkuArrayKanriYes.add(skuArray[i]);
		}

		// 管理あり
		_purchasemanager = new GooglePlayPurchaseManager();
		// Arguments are the activity, the license key, the managed set, null for the second
		// product set, and the consume flag.
		_purchasemanager.startSetup(this,
				getPublickKey(),
				hsetSkuArrayKanriYes,
				null,
				getDebugKanriYesConsumeFlag()
		);
		
		LogD("起動時傾きを設定保存:" + DeviceBridge.getNaturalOrientation());
		// Mirrors the same isDebug test into the base class's static log switch.
		DeviceBridgeActivity.DEBUG_LOG = getString(R.string.isDebug).equals("1"); // デバッグログ

		
		final Handler handler = new Handler();
		// The Handler is created on the UI thread here, so after one second the check runs on that
		// thread, where dialogs may be shown.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermissions(); // callback
            }
        }, 1000);

	}


	/**
	 * システムUIを隠す
	 */
	public void hideSystemUI() {
		// Sticky immersive mode lets a swipe show the bars briefly before they hide again; the
		// layout flags keep content sized to the full screen so it does not resize when the bars
		// appear.
		getWindow().getDecorView().setSystemUiVisibility(
				  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
		);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus returns after dialogs or after switching back from other apps, and the flags may
		// have been cleared by then, so they are applied again.
		if (hasFocus) hideSystemUI();
	}

	//***********************************************************************************課金とか
	@Override
	protected void onResume() {
		super.onResume();

		// 購入ボタンを使わせる状態にする
		_purchasemanager.initiateGetUserIdRequest();
	}

	@Override public void onDestroy() {
		_purchasemanager.onDestroy();
		super.onDestroy();
	}

	//******************************************************************************************cocosの専用

	
	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	//******音量ボタンでシステムUIが出る対応**********

	private Handler mHandler = new Handler();
    /**
     * One shared Runnable instance is posted for every volume key release.
     */
    private Runnable decor_view_settings = new Runnable() {
        @Override
        public void run() {
            hideSystemUI();
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of a volume key schedules the re-hide.
        if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN){
            if(event.getAction() == KeyEvent.ACTION_UP){
                // システムUIが元に戻る時差を考慮して遅延を設ける
                mHandler.postDelayed(decor_view_settings, 500);
            }
        }
        // Every key event is still forwarded, so the volume itself still changes.
        return super.dispatchKeyEvent(event);
    }

//******************************************************************************************パーミッション
	public static final int REQUEST_CODE_PERMISSION = 1;

	/**
	 * Each step returns after the first missing permission, so during this single run from
	 * onCreate the microphone is requested only if storage is already granted.
	 */
	private void checkPermissions() {
		if (ActivityCompat.checkSelfPermission(DeviceBridgeActivity.getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			showRequestPermissionWriteExternalDir();
			return;
		}
		if (ActivityCompat.checkSelfPermission(DeviceBridgeActivity.getActivity(),
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			showRequestPermissionRecordAudio();
			return;
		}
	}

	private void showRequestPermissionWriteExternalDir() {
		LogD("showRequestPermissionWriteExternalDir");
		// The rationale check is true after an earlier denial; in that case a dialog explains why
		// before the request is made, and otherwise the request is made straight away.
		if (ActivityCompat.shouldShowRequestPermissionRationale(DeviceBridgeActivity.getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			LogD("show");
			new AlertDialog.Builder(DeviceBridgeActivity.getActivity())
					.setTitle("パーミッションの追加が必要です。")
					.setMessage("アプリ内でデータを保存します。")
					.setPositiveButton(
							android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ActivityCompat.requestPermissions(
											DeviceBridgeActivity.getActivity(),
											new String[]{
													Manifest.permission.WRITE_EXTERNAL_STORAGE
											},
											REQUEST_CODE_PERMISSION );
								}
							}
					)
					.create()
					.show();
		} else {
			LogD("showRequestPermission ok");
			ActivityCompat.requestPermissions( DeviceBridgeActivity.getActivity(),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_CODE_PERMISSION );
		}
	}

	private void showRequestPermissionRecordAudio() {
		LogD("showRequestPermissionRecordAudio");
		// Same rationale-then-request flow as the storage case, here for the microphone.
		if (ActivityCompat.shouldShowRequestPermissionRationale(DeviceBridgeActivity.getActivity(),
				Manifest.permission.RECORD_AUDIO)) {
			LogD("show");
			new AlertDialog.Builder(DeviceBridgeActivity.getActivity())
					.setTitle("パーミッションの追加が必要です。")
					.setMessage("アプリ内でマイクを利用します。")
					.setPositiveButton(
							android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ActivityCompat.requestPermissions(
											DeviceBridgeActivity.getActivity(),
											new String[]{
													Manifest.permission.RECORD_AUDIO
											},
											REQUEST_CODE_PERMISSION );
								}
							}
					)
					.create()
					.show();
		} else {
			LogD("showRequestPermission ok");
			ActivityCompat.requestPermissions( DeviceBridgeActivity.getActivity(),
					new String[]{Manifest.permission.RECORD_AUDIO},
					REQUEST_CODE_PERMISSION );
		}
	}


}
