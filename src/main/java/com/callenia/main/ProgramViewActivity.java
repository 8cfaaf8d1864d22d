/*
 * Shows a loading screen with three animated dots and optional icon and name images, then loads
 * the page named by the launch intent in a hidden full-screen WebView that is revealed once a page
 * finishes. Page start, finish and error events and JavaScript evaluation results go to
 * ProgramViewHelper through MainGameActivity.instance.runOnGLThread. A 25 second timer shows a
 * blocking network error dialog if no page finishes first. Page JavaScript dialogs become native
 * alert dialogs, and file requests from the page open a picker offering camera, album or cancel,
 * each gated by a runtime permission. The chosen image Uri comes back through onActivityResult to
 * whichever WebView file callback is pending, and every path clears a callback after answering it
 * once.
 */
package com.callenia.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dashi.ddd.R;
import com.callenia.controller.JsBridge;
import com.callenia.controller.ProgramViewHelper;
import com.callenia.photo.FileChooserChromeClient;
import com.callenia.photo.listener.FileChooserListener;
import com.callenia.photo.listener.WidgetSelectListener;
import com.callenia.photo.utils.ImageFileNames;
import com.callenia.photo.utils.StorageUtils;
import com.callenia.photo.utils.StorageUtils.StoragePaths;
import com.callenia.photo.widget.PhotoPickerDialog;
import com.callenia.photo.widget.PickerItem;
import com.callenia.util.Logger;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.permissioncheck.dialog.PermissionDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProgramViewActivity extends  AppCompatActivity implements FileChooserListener {

    /**
     * Intent extra key read by getUrl; launching code must put the page address under this key,
     * otherwise getUrl returns null and that null is what loadWebPage passes to the WebView.
     */
    public static String urlExtraKey = "url";
    private static String TAG = "ProgramViewActivity" ;

    /**
     * Minimum gap, in milliseconds, between picker taps that are acted on; compared with
     * lastClickTime in showPhotoPicker.
     */
    public final static long clickIntervalMs = 1000;
    private long lastClickTime = 0;

    // 拍照
    private PhotoPickerDialog photoPicker;
    /**
     * These ids are switch case labels in showPhotoPicker, which is why they are final constants;
     * each must be distinct and equal to the id given to its PickerItem.
     */
    private final int cameraItemId = 1;
    private final int albumItemId = 2;
    private final int cancelItemId = 3;
    /**
     * Destination Uri handed to the camera app by capturePhoto; onActivityResult falls back to it
     * when the result intent carries no data Uri.
     */
    private Uri captureUri;
    private File tempImageFile;
    /**
     * Request codes onActivityResult uses to recognise album and camera results; results with any
     * other code are ignored there.
     */
    private static final int REQUEST_PICK_IMAGE=0x1111;
    private static final int REQUEST_CAPTURE_IMAGE=0x2222;

    /**
     * 横竖屏控制
     */
    protected void lockPortrait(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed before the loading layout is inflated; initLayout also starts the
        // dot and timeout timers, so both run from creation on.
        lockPortrait();
        initLayout();
        // Publishes this instance through a static field of ProgramViewHelper.
        ProgramViewHelper.pActivity = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // viewDidLoad is queued on MainGameActivity.instance's GL thread rather than run on this
        // UI thread, and the page load below starts without waiting for it;
        // MainGameActivity.instance must already be set.
        MainGameActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                 ProgramViewHelper.viewDidLoad(ProgramViewHelper.viewDidLoadCallback);
            }
        });

        // Loading starts here, after onCreate has set the loading layout, so the container that
        // loadWebPage adds with addContentView is stacked above that layout.
        loadWebPage(getUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are created during onCreate, so neither is null here; cancelling a timer
        // that its own task or onPageFinished already cancelled has no further effect.
        dotTimer.cancel();
        timeoutTimer.cancel();
    }

    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; setContentView then makes it the whole screen.
        View v = inflater.inflate(R.layout.program_load, null);
        setContentView(v);

        startDotAnimation();
        startTimeoutCheck();
    }

    private int dotIndex = 0;
    private Timer dotTimer;
    private Handler dotHandler;
    private ArrayList<ImageView> dotViews = new ArrayList<ImageView>();
    /**
     * The timer thread only posts an empty message; the Handler, created without a Looper argument
     * during onCreate, runs handleMessage on the main thread, the only thread allowed to change
     * these views.
     */
    private void startDotAnimation() {
        final ImageView view1 = findViewById(R.id.iv_1);
        final ImageView view2 = findViewById(R.id.iv_2);
        final ImageView view3 = findViewById(R.id.iv_3);

        dotViews.add(view1);
        dotViews.add(view2);
        dotViews.add(view3);

        dotTimer = new Timer();

        dotHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The index moves before painting, so with three dots the first tick at 0 ms
                // highlights index 1, then 2, 0, 1, and so on every 400 ms.
                dotIndex ++;
                if( dotIndex >= dotViews.size() ) {
                    dotIndex = 0;
                }
                for(int j = 0; j < dotViews.size(); j++) {
                     ImageView dot = dotViews.get(j);
                     if( j == dotIndex ) {
                         dot.setBackgroundResource(R.drawable.dot_focus);
                     }
                     else {
                         dot.setBackgroundResource(R.drawable.dot_unfocus);
                     }
                }
            }
        };

        dotTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dotHandler.sendEmptyMessage(0);
            }
        }, 0, 400);
    }

    /**
     * The dialog cannot be dismissed with the back key; its only button calls clickClose, so the
     * screen always closes through ProgramViewHelper.close. Both the timeout and onReceivedError
     * show it.
     */
    private void showNetworkErrorDialog() {
        AlertDialog.Builder builder =new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("网络连接失败，请稍后再试")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which){
                         clickClose(null);
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    private Timer timeoutTimer;
    private void startTimeoutCheck() {

        Log.d(TAG, "startOverTimeCheck entry");

        timeoutTimer = new Timer();
        // Created on the main thread in onCreate, so the dialog is built on the UI thread even
        // though the timer fires on its own thread.
        final Handler timeoutHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                showNetworkErrorDialog();
            }
        };

        // 25秒后仍未加载完成则提示网络错误
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "startOverTimeCheck ...");
                // The task cancels its own timer before signalling, so despite the 25000 ms period
                // it fires at most once, at 25 s; onPageFinished and onReceivedError cancel it
                // sooner.
                timeoutTimer.cancel();
                timeoutHandler.sendEmptyMessage(0);
            }
        }, 25000, 25000);
    }


    /**
     * Takes a View so it can serve as a layout click handler; the argument is not read, which is
     * why the error dialog passes null.
     */
    public void clickClose(View view) {
        ProgramViewHelper.close();
    }



    /**
     * Sizes the view to half the image's pixel size times screen density, using
     * MainGameActivity.instance's density. With inJustDecodeBounds set, decodeFile loads no pixels
     * and only fills outWidth and outHeight. Example: a 301 by 120 image at density 3.0 gives
     * 301/2 = 150 by integer division, times 3.0 = 450 wide, and 60 times 3.0 = 180 high. When
     * decoding fails, the dimensions are -1, -1/2 is 0, and the view gets size 0.
     */
    private void scaleImageView(ImageView imageView, String path) {
          float scale = MainGameActivity.instance.getResources().getDisplayMetrics().density;
         // 按图片尺寸设置imageView的宽高度
         BitmapFactory.Options opts = new BitmapFactory.Options();
         opts.inJustDecodeBounds=true;//只读取图片尺寸，不加载图片到内存
         BitmapFactory.decodeFile(path, opts);
         int widthPixels = opts.outWidth;
         int heightPixels = opts.outHeight;
         Log.d(TAG, "width&height:" + widthPixels + " " + heightPixels);

         ViewGroup.LayoutParams params = imageView.getLayoutParams();
         params.width = Math.round(widthPixels / 2 * scale); // 图片的宽
         params.height = Math.round(heightPixels / 2 * scale); // 图片高

         imageView.setAdjustViewBounds(true);
    }

    //设置图标
    public void setProgramIcon(String path) {

        Log.e(TAG, "setProgramIcon:" + path);

        ImageView imageView = findViewById(R.id.program_icon);
        // The path is wrapped in a file Uri; new File throws for a null path.
        imageView.setImageURI(Uri.fromFile(new File(path)));
        scaleImageView(imageView, path);

    }

    public void setProgramIconVisible(boolean visible) {
        ImageView imageView = findViewById(R.id.program_icon);
        // INVISIBLE keeps the view's space in the layout, so the other loading views do not shift
        // when it is hidden.
        if( visible ) {
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    //设置名称图片
    public void setProgramName(String path) {

        Log.e(TAG, "setProgramName:" + path);

        ImageView imageView = findViewById(R.id.program_name);
        imageView.setImageURI(Uri.fromFile(new File(path)));

        scaleImageView(imageView, path);
    }

    public void setProgramNameVisible(boolean visible) {
        ImageView imageView = findViewById(R.id.program_name);
        if( visible ) {
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    private  WebView webView;
    private void loadWebPage(String url) {
        final RelativeLayout view = new RelativeLayout(this);
        // The container stays GONE, leaving the loading layout visible, until onPageFinished shows
        // it.
        view.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(view, lp);

        final WebView webView = new WebView(this);

        webView.setFocusable(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // 支持缩放
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setJavaScriptEnabled(true);
        // The page sees the user agent string held in ProgramViewHelper.customUserAgent instead of
        // the WebView default.
        webView.getSettings().setUserAgentString(ProgramViewHelper.customUserAgent);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Page scripts reach this JsBridge object under the global name JSBridge; it is built with
        // this activity and MainGameActivity.instance.
        webView.addJavascriptInterface(new JsBridge(this, MainGameActivity.instance), "JSBridge");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setX(0.0f);
        webView.setY(0.0f);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();

        // Sized to the display's pixel width and height rather than MATCH_PARENT.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        rlp.setMargins(0,0,0, 0);
        webView.setLayoutParams(rlp);

        webView.loadUrl(url);
        view.addView(webView);

        final MainGameActivity activity = MainGameActivity.instance;

        // Built with this activity, which implements FileChooserListener, whose two methods below
        // start the photo picker.
        WebChromeClient chromeClient = new FileChooserChromeClient(this) {

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProgramViewActivity.this).setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定",new  DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which){
                                result.confirm();
                                Log.d(TAG, "onJsAlert:" + message);
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ProgramViewActivity.this);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // Prefilled with the page's default value; OK returns whatever text is in the box,
                // Cancel makes prompt() return null.
                final EditText promptInput = new EditText(ProgramViewActivity.this);
                promptInput.setInputType(InputType.TYPE_CLASS_TEXT);
                promptInput.setText(defaultValue);

                AlertDialog.Builder alert = new AlertDialog.Builder(ProgramViewActivity.this)
                        .setTitle("提示")
                        .setView(promptInput)
                        .setMessage(message)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm(promptInput.getText().toString());
                            }
                        });

                alert.setCancelable(false).create().show();
                return true;
            }
        };
        webView.setWebChromeClient(chromeClient);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgramViewHelper.onPageStarted(url);
                    }
                });
            }

            @Override
            public void onPageFinished(WebView pageView, final String url) {
                super.onPageFinished(pageView, url);

                // Stops the 25 second check on the first finished page; later finishes cancel an
                // already cancelled timer, which has no effect.
                timeoutTimer.cancel();

                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgramViewHelper.onPageFinished(url);
                    }
                });
                // The parameter is named pageView so that view here means the outer
                // RelativeLayout; renaming it to view would make this line act on the WebView and
                // leave the container GONE. Each later finished page sets it visible again.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Log.d(TAG, "onReceivedError:" + errorCode + " " + description + " " + failingUrl);

                // 页面出错回调 初始化失败
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgramViewHelper.onReceivedError(errorCode, description);
                    }
                });

                timeoutTimer.cancel();

                showNetworkErrorDialog();
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                Log.d("webview", "KeyEvent :" + event);
                super.onUnhandledKeyEvent(view, event);
            }
        };

        webView.setWebViewClient(webViewClient);

        // Only from this point can evaluateJs use the field; before onPostCreate runs it is null.
        this.webView = webView;
    }


    private String getUrl() {
        // Returns null when the launching intent has no extra under urlExtraKey.
        return getIntent().getStringExtra(urlExtraKey);
    }

    /**
     * The script's result string is passed with callbackId to ProgramViewHelper on the GL thread;
     * a null result is dropped, so that callbackId gets no reply.
     */
    public void evaluateJs(final String script, final int callbackId) {

        webView.evaluateJavascript(script, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                handleResult(value);
            }
            public void handleResult(final String result) {
                 if( result != null) {
                     MainGameActivity.instance.runOnGLThread(new Runnable() {
                         @Override
                         public void run() {
                             ProgramViewHelper.onEvaluateJavaScript(callbackId, result);
                         }
                     });
                 }
            }
        });
    }


    //----------------------------------------

    private ValueCallback<Uri> fileCallback;
    /**
     * Pending WebView callbacks, one taking a single Uri and one taking an array; each is answered
     * at most once and set to null right after.
     */
    private ValueCallback<Uri[]> filesCallback;

    @Override
    public void onFileChosen(ValueCallback<Uri> uploadMsg, String acceptType) {
        Log.e("FileChooser","openFileChooserCallBack");
        // Both entry points store their own callback form and open the same picker; acceptType is
        // not consulted.
        this.fileCallback = uploadMsg;
        showPhotoPicker();
    }

    @Override
    public void onFileChooserRequested(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.e("FileChooser","openFileChooser5CallBack");
        this.filesCallback = filePathCallback;
        showPhotoPicker();
    }

    public void showPhotoPicker(){
        if (photoPicker == null)
            photoPicker = new PhotoPickerDialog(this);

        WidgetSelectListener listener = new WidgetSelectListener()
        {
            @Override
            public void onWidgetSelected(PickerItem item)
            {
                // Taps within clickIntervalMs of the last accepted one are ignored, so a double
                // tap cannot launch two requests. Example: taps at 5000 and 5800 ms differ by 800,
                // which is at most 1000, so the second returns early without updating
                // lastClickTime.
                long clickTime = System.currentTimeMillis();
                if(clickTime - lastClickTime<=clickIntervalMs) {
                    return;
                }

                lastClickTime = clickTime;

                // An id matching none of the three cases does nothing and leaves the callbacks
                // pending.
                switch (item.getItemId()) {
                    case cameraItemId:
                        requestCameraPermission();
                        break;

                    case albumItemId:
                        requestStoragePermission();
                        break;
                    case cancelItemId:
                        cancelFileChooser();
                        break;
                }
            }
        };

        //取消（按钮字体颜色设置）
        PickerItem cancelItem = new PickerItem(cancelItemId,"取消",listener);
        cancelItem.setTextColor(Color.parseColor("#0076ff"));

        photoPicker.show(
                "",
                true,

                cancelItem,
                new PickerItem(cameraItemId, "拍照",listener),
                new PickerItem(albumItemId, "从相册选择",listener));
    }

    //权限提示
    private void showPermissionDialog(String text){
        // The pending callback is answered with null first so the page is not left waiting while
        // the user reads the dialog or visits settings; the first listener opens system settings,
        // the second does nothing.
        cancelFileChooser();
        PermissionDialogs.showDialog(this,
                "提示",
                text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionDialogs.openSettings(ProgramViewActivity.this);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                });

    }

    //拍照权限
    private void requestCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        // The TedPermission request runs only when the library reports the permission can still be
        // requested; grant leads to capturePhoto, while denial, or no request being possible,
        // leads to the settings dialog.
        if(TedPermission.canRequestPermission(ProgramViewActivity.this, permissions)) {
            TedPermission.with(this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            Logger.log("onPermissionGranted"); //成功权限
                            capturePhoto();
                        }
                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            Logger.log("deniedPermissions");
                            showPermissionDialog("无法开启相机，请前往设置开启相机权限");
                        }
                    })
                    .setPermissions(permissions)
                    .check();
        }
        else {
            showPermissionDialog("无法开启相机，请前往设置开启相机权限");
        }
    }

    //相册权限
    private void requestStoragePermission() {
        // Album access is gated on WRITE_EXTERNAL_STORAGE; the flow otherwise matches the camera
        // path, with openAlbum on grant.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(TedPermission.canRequestPermission(ProgramViewActivity.this, permissions)) {

            TedPermission.with(this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            Logger.log("onPermissionGranted"); //成功权限

                            openAlbum();
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            Logger.log("deniedPermissions");

                            showPermissionDialog("无法使用相册，请前往设置开启相册访问权限");
                        }
                    })
                    .setPermissions(permissions)
                    .check();
        }
        else {
            showPermissionDialog("无法使用相册，请前往设置开启相册访问权限");
        }

    }

    private void openAlbum(){
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Wrapped in a chooser; the result returns to onActivityResult under REQUEST_PICK_IMAGE,
        // with the picked Uri in the intent data.
        startActivityForResult(Intent.createChooser(intentFromGallery, "请选择图片"), REQUEST_PICK_IMAGE);
    }

    private void capturePhoto(){
        String fileName = ImageFileNames.createImageName() + ".jpg";
        // The camera app writes the photo to this new file in the picture directory from
        // StorageUtils.
        tempImageFile = StorageUtils.getFile(StoragePaths.picDir ,fileName);
        final Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Above M, meaning API 24 and up, the file is exposed as a content Uri whose FileProvider
        // authority is the package name plus .app.fileprovider, which must match a provider the
        // app declares, and the write grant flag lets the camera app write it; older versions get
        // a plain file Uri.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M) {
            intentFromCapture.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.captureUri= FileProvider.getUriForFile(this,MainGameActivity.instance.getPackageName()+".app.fileprovider" , tempImageFile);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, this.captureUri);
        }else{
            this.captureUri= Uri.fromFile(tempImageFile);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,this.captureUri);
        }

        startActivityForResult(Intent.createChooser(intentFromCapture, "拍照"), REQUEST_CAPTURE_IMAGE);
    }

    private void cancelFileChooser() {
        if (fileCallback != null) {
            // A null answer tells the WebView no file was chosen; each callback is then cleared so
            // it is never answered twice.
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        if (filesCallback != null) {
            filesCallback.onReceiveValue(null);
            filesCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode = " + requestCode);

        if((requestCode == REQUEST_PICK_IMAGE) || (requestCode == REQUEST_CAPTURE_IMAGE)) {
            Log.d("MainGameActivity", "");
            // Results that arrive with no pending callback are ignored.
            if ( (this.fileCallback == null) && (this.filesCallback == null))
                return;

            // Only RESULT_CANCELED and RESULT_OK are handled; any other result code leaves both
            // callbacks pending.
            if (resultCode == RESULT_CANCELED) {
                if (null != fileCallback) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }

                if (null != filesCallback) {
                    filesCallback.onReceiveValue(null);
                    filesCallback = null;
                }
            } else if (resultCode == RESULT_OK) {

                // An album pick supplies its Uri in data; a camera app writing to EXTRA_OUTPUT may
                // return no data Uri, so captureUri from the last capturePhoto is used instead.
                Uri result = (null==data||data.getData()==null) ? null : data.getData();
                if (null==result&&this.captureUri!=null){
                    result=this.captureUri;
                }

                // The array form always has one element, which is null when neither the intent nor
                // captureUri supplied a Uri.
                Uri[] resultFiles = {result};
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                }

                if ( null != filesCallback) {
                    filesCallback.onReceiveValue(resultFiles);
                    filesCallback = null;
                }
            }
        }

    }

}
