/*
 * Runs the game's single landscape activity. It loads the native "game" library and keeps one live
 * instance through a static weak reference. It builds an SDKPluginHelper on first use, sends
 * plugin SDK calls through it, and passes results back through LarryBirdHelper. It also serves web
 * view file choosers: onFileChosen or onFileChooserRequested stores a pending callback, and
 * showImageChooser offers camera, album or cancel. A permission check then starts a camera or
 * gallery activity, and onActivityResult gives the chosen Uri to whichever callback is stored and
 * clears it. Cancel and refused permission answer the stored callbacks with null before dropping
 * them.
 */
package com.callenia.main;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.callenia.photo.listener.FileChooserListener;
import com.callenia.photo.listener.WidgetSelectListener;
import com.callenia.photo.utils.ImageFileNames;
import com.callenia.photo.utils.StorageUtils;
import com.callenia.photo.widget.PhotoPickerDialog;
import com.callenia.photo.widget.PickerItem;
import com.callenia.util.Logger;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.permissioncheck.dialog.PermissionDialogs;
import com.sportlottery.sdk.replugin.SDKListener;
import com.sportlottery.sdk.replugin.SDKPluginHelper;
import com.tencent.bugly.crashreport.BuglyLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.cocos2dx.lib.LarryBirdHelper;

/**
 * Implements FileChooserListener for web view uploads and SDKListener for plugin results. The
 * chooser and SDK state is per instance, while instance, activityRef and displaySizeCheckPending
 * are static and shared across launches.
 */
public class MainGameActivity extends BaseGameActivity implements FileChooserListener, SDKListener {

    static {
        // Runs in the static initializer, so the native library is loaded before any instance
        // exists and before any native call is made.
        System.loadLibrary("game");
    }

    /**
     * Set in onCreate, and only by a launch that passed the duplicate check.
     */
    public static MainGameActivity instance = null;
    /**
     * onCreate treats a live referent as a running instance. onDestroy clears the reference only
     * when it still points at the activity being destroyed, so a finishing duplicate does not
     * clear the original's entry.
     */
    private static WeakReference<MainGameActivity> activityRef = null;
    /**
     * Static, so the display size check in onWindowFocusChanged runs once per process rather than
     * once per activity.
     */
    static boolean displaySizeCheckPending = true;
    private boolean duplicateLaunch = false;

    /**
     * Minimum gap in milliseconds between two accepted picker clicks. After a click accepted at
     * t=1000, a click at t=1500 is ignored (500 is not > 1000), while one at t=2001 passes.
     */
    public static final long DEBOUNCE_MS = 1000;

    /**
     * Both request codes lead to the same file chooser branch in onActivityResult. The only
     * difference between them is where the result Uri comes from.
     */
    private static final int REQUEST_GALLERY = 0x1111;
    private static final int REQUEST_CAMERA = 0x2222;
    private PhotoPickerDialog photoDialog;
    /**
     * Output Uri handed to the camera. onActivityResult falls back to it when the result Intent
     * carries no data Uri.
     */
    private Uri cameraImageUri;
    private File cameraImageFile;
    /**
     * Single-Uri callback from onFileChosen. It is set to null as soon as it has been answered.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Uri-array callback from onFileChooserRequested. It is answered with a one-element array on
     * OK, or with null on cancel.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Created by initSdkHelper. The SDK wrapper methods below all call initSdkHelper first, so
     * they never use it while it is null.
     */
    public SDKPluginHelper sdkHelper = null;

    /**
     * The immersive flags exist from API 19, so older devices keep the default system bars. Called
     * from onCreate and again on each focus gain.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 已有实例在运行时，直接关闭新打开的实例
        if (activityRef != null && activityRef.get() != null) {
            // A duplicate launch finishes itself. The duplicateLaunch flag keeps it from replacing
            // the static instance and from changing system UI.
            duplicateLaunch = true;
            finish();
            // Zero enter and exit animations, so the duplicate closes without a visible
            // transition.
            overridePendingTransition(0, 0);
        } else {
            activityRef = new WeakReference<MainGameActivity>(this);
            // Only the first launch requests sensor landscape, which allows either landscape
            // direction as the device turns.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Duplicates call through as well, because Android requires every onCreate override to
        // call super, even for an activity that is finishing.
        super.onCreate(savedInstanceState);
        if (!duplicateLaunch) {
            instance = this;
            hideSystemUi();
            Logger.log("onCreate");
        }
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("onPause");
    }

    @Override
    public void dispatchUiUpdate() {

        // updateUi is only posted here. The base dispatchUiUpdate then runs at once on the calling
        // thread, without waiting for updateUi.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUi();
            }
        });

        super.dispatchUiUpdate();
    }

    @Override
    public void reset() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityRef != null && activityRef.get() == this) {
            activityRef = null;
        }
        Logger.log("onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MainGameActivity", "requestCode = " + requestCode);
        // Request code 900 returns string extras (code, desc, ip, port, serverType, subType,
        // serverId), which are parsed to ints where needed.
        if (requestCode == 900) {
            String code = "code";
            String desc = "desc";

            // A result code other than OK or CANCELED that carries extras ends here without any
            // callback.
            if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED && data != null && data.getExtras() != null) {
                String message = data.getExtras().getString("message");
            } else if (resultCode == RESULT_OK && data != null) {
                // Only code 1000 is forwarded. Integer.parseInt throws NumberFormatException if a
                // required extra is missing or is not a decimal integer.
                int codeValue = Integer.parseInt(data.getStringExtra(code));
                if (codeValue == 1000) {
                    String nDesc = data.getStringExtra(desc);
                    String ip = data.getStringExtra("ip");
                    int port = Integer.parseInt(data.getStringExtra("port"));
                    int enterType = Integer.parseInt(data.getStringExtra("serverType"));
                    String sSubType = data.getStringExtra("subType");
                    // Defaults to 1 when the extra is absent. For example, subType "3" gives 3,
                    // and no extra gives 1.
                    int subType = 1;
                    if (sSubType != null) {
                        subType = Integer.parseInt(sSubType);
                    }
                    int nGameId = Integer.parseInt(data.getStringExtra("serverId"));
                    LarryBirdHelper.larryBirdAbnormalExitCallBack(codeValue, ip, port, enterType, subType, nGameId);
                }
            } else {
                // Reached by CANCELED, by OK without data, or by any other code lacking data or
                // extras. CANCELED with data does nothing, and every other case here reports code
                // 0 with placeholder values.
                if (resultCode == RESULT_CANCELED && data != null) {
                    // 取消时不做处理
                } else {
                    LarryBirdHelper.larryBirdAbnormalExitCallBack(0, "ip", 0, 0, 0, 0);
                }
            }
        } else if (requestCode == REQUEST_GALLERY || requestCode == REQUEST_CAMERA) {
            Log.d("MainGameActivity", "");
            // A result that arrives when no chooser is waiting is dropped.
            if (filePathCallback == null && filePathCallbacks == null) {
                return;
            }
            if (resultCode == RESULT_CANCELED) {
                // 点击取消时调用
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                    filePathCallbacks = null;
                }
            } else if (resultCode == RESULT_OK) {
                // A gallery pick delivers its Uri in data, and otherwise the camera output Uri is
                // used. If both are missing, the single callback gets null and the array callback
                // gets a one-element array holding null.
                Uri resultUri = null;
                if (data != null && data.getData() != null) {
                    resultUri = data.getData();
                }
                if (resultUri == null && cameraImageUri != null) {
                    resultUri = cameraImageUri;
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(resultUri);
                    filePathCallback = null;
                }
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(new Uri[]{resultUri});
                    filePathCallbacks = null;
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On the first focus change in the process, a display taller than wide (e.g. width 1080,
        // height 1920) is logged through BuglyLog, because the activity requests landscape.
        if (displaySizeCheckPending) {
            displaySizeCheckPending = false;
            WindowManager wm = getWindowManager();
            float height = wm.getDefaultDisplay().getHeight();
            float width = wm.getDefaultDisplay().getWidth();
            if (height > width) {
                BuglyLog.d("_N1_BUGLY_ANDROID_", "wrong display size(" + width + "," + height + ") in Android");
            }
        }
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again whenever the window regains focus, for example after the
        // picker or permission dialogs close.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the base class. It goes to getBackHandler when that can go back, and
        // is otherwise consumed with no action, so Back does not close the activity here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getBackHandler().canGoBack()) {
                getBackHandler().goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The helper is created once, with this activity as both context and SDKListener, so its
     * results arrive in onComplete and onError.
     */
    public void initSdkHelper() {
        if (sdkHelper == null) {
            System.out.print("=======initLarryBirdHelper");
            sdkHelper = new SDKPluginHelper(this, this);
        }
    }

    public void startGame(String phone, int deviceType, long musicSwitch, String packetHost, String packetPort,
                          String loginScene, String parameter, int sex, int userId, int serverId, float soundSwitch) throws Throwable {
        initSdkHelper();
        // The arguments are reordered for SDKPluginHelper: musicSwitch, packetHost and phone come
        // first, and serverId moves ahead of packetPort. Keep this order if either signature
        // changes.
        sdkHelper.startGame(musicSwitch, packetHost, phone, deviceType, serverId, packetPort, loginScene, parameter, sex, userId,
                soundSwitch);
    }

    public void removeGame() {
        initSdkHelper();
        sdkHelper.removeGame();
    }

    public String getVersionString() {
        initSdkHelper();
        return sdkHelper.getVersionString();
    }

    public void update(String url, String filename, boolean force) {
        initSdkHelper();
        sdkHelper.update(url, filename, force);
    }

    public void killProcess() {
        initSdkHelper();
        sdkHelper.killProcess(MainGameActivity.this);
    }

    /**
     * Builds a task-clearing Intent for the package's launch component, starts it, and then ends
     * the process with System.exit(0). getLaunchIntentForPackage returns null when the package has
     * no launcher activity, and getComponent would then throw.
     */
    public void restartApplication() {
        System.out.println("restartApplication");
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent rebootIntent = Intent.makeRestartActivityTask(componentName);
        startActivity(rebootIntent);
        System.exit(0);
    }

    @Override
    public void onComplete(int retcode, String retMsg, boolean isNeedReStart) {
        // A restart request goes through killProcess and then restartApplication. Otherwise the
        // result goes to native code through LarryBirdHelper.
        if (isNeedReStart) {
            killProcess();
            restartApplication();
        } else {
            LarryBirdHelper.larryBirdCallBack(retcode, retMsg, isNeedReStart);
        }
    }

    @Override
    public void onError(int retcode, String retMsg) {
        // Errors are always reported with isNeedReStart set to false.
        LarryBirdHelper.larryBirdCallBack(retcode, retMsg, false);
    }

    /**
     * 打开本地图片
     */
    @Override
    public void onFileChosen(ValueCallback<Uri> filePathCallback, String acceptType) {
        Log.e("devlog", "openFileChooserCallBack");
        // Held until onActivityResult or cancelFileChooser answers it.
        this.filePathCallback = filePathCallback;
        showImageChooser();
    }

    /**
     * 打开本地图片
     */
    @Override
    public void onFileChooserRequested(WebView webView, ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.e("devlog", "openFileChooser5CallBack");
        // Held the same way as the single-Uri callback, but answered with an array.
        this.filePathCallbacks = filePathCallbacks;
        showImageChooser();
    }

    /**
     * One field shared by every listener built in showImageChooser, so the debounce also spans
     * clicks from separate showings of the dialog.
     */
    private long lastClickTime = 0;
    /**
     * final int fields with constant initializers are constant expressions, which lets them serve
     * as the switch case labels below.
     */
    private final int photoItemId = 1;
    private final int albumItemId = 2;
    private final int cancelItemId = 3;
    /**
     * 弹出选择框，是相机还是相册
     */
    public void showImageChooser() {
        // The dialog is created once and then reused. A fresh listener and fresh items are passed
        // on each show.
        if (photoDialog == null) {
            photoDialog = new PhotoPickerDialog(this);
        }
        final WidgetSelectListener listener = new WidgetSelectListener() {
            @Override
            public void onWidgetSelected(PickerItem item) {
                long time = System.currentTimeMillis();
                // Clicks within DEBOUNCE_MS of the last accepted click are ignored, so a double
                // tap cannot start two permission requests or two activities.
                if ((time - lastClickTime) > DEBOUNCE_MS) {
                    lastClickTime = time;
                    int itemClickId = item.getItemId();
                    switch (itemClickId) {
                        case photoItemId:
                            requestCameraPermission();
                            break;
                        case albumItemId:
                            requestStoragePermission();
                            break;
                        case cancelItemId:
                            cancelFileChooser();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        PickerItem cancelItem = new PickerItem(cancelItemId, "取消", listener);
        cancelItem.setTextColor(Color.parseColor("#0076ff"));
        photoDialog.show("", true, cancelItem,
                new PickerItem(photoItemId, "拍照", listener),
                new PickerItem(albumItemId, "从相册选择", listener));

    }

    private void showPermissionDialog(String message) {
        // Answers any pending callback with null before the dialog appears. The positive button
        // opens the app settings, and the negative button does nothing.
        cancelFileChooser();
        PermissionDialogs.showDialog(MainGameActivity.this, "提示", message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionDialogs.openSettings(MainGameActivity.this);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * 申请相机权限
     */
    private void requestCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        // When canRequestPermission returns false, the user goes straight to the settings dialog.
        // Otherwise TedPermission asks, sends a grant to openCamera, and sends a denial to the
        // same dialog.
        if (!TedPermission.canRequestPermission(this, permissions)) {
            showPermissionDialog("无法开启相机，请前往设置开启相机权限");
        } else {
            TedPermission.with(this).setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    Logger.log("onPermissionGranted");
                    openCamera();
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Logger.log("deniedPermissions");
                    showPermissionDialog("无法开启相机，请前往设置开启相机权限");
                }
            }).setPermissions(permissions).check();
        }
    }

    /**
     * 申请存储权限
     */
    private void requestStoragePermission() {
        // Same flow as requestCameraPermission, but with the external storage permission and
        // openGallery.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!TedPermission.canRequestPermission(this, permissions)) {
            showPermissionDialog("无法使用相册，请前往设置开启相册访问权限");
        } else {
            TedPermission.with(this).setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    Logger.log("onPermissionGranted");
                    openGallery();
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Logger.log("deniedPermissions");
                    showPermissionDialog("无法使用相册，请前往设置开启相册访问权限");
                }
            }).setPermissions(permissions).check();
        }
    }

    /**
     * 打开相册
     */
    private void openGallery(){
        // ACTION_PICK on the external image store. The picked image's Uri comes back as the result
        // Intent's data.
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(gallery, "请选择图片"), REQUEST_GALLERY);
    }

    /**
     * 打开相机
     */
    private void openCamera(){
        // The name from ImageFileNames plus ".jpg" becomes a file in picDir, which the camera
        // writes to through EXTRA_OUTPUT.
        String photoName = ImageFileNames.createImageName() + ".jpg";
        cameraImageFile = StorageUtils.getFile(StorageUtils.StoragePaths.picDir, photoName);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            capture.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".app.fileprovider", cameraImageFile);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        } else {
            cameraImageUri = Uri.fromFile(cameraImageFile);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }
        startActivityForResult(Intent.createChooser(capture, "拍照"), REQUEST_CAMERA);
    }

    /**
     * 点击取消按钮时调用
     */
    private void cancelFileChooser() {
        // Each non-null callback receives null, which the web view treats as a cancelled choice.
        // It is then cleared, so it is answered only once.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
    }
}
