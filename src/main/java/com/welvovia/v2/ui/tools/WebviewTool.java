/*
 * Hosts one X5 web page, taken from the "url" intent extra, under a title bar with a close button,
 * and connects the page's file uploads to native image pickers. In onCreate, the chrome client's
 * file-chooser callbacks store the page's ValueCallback in uploadFile or uploadFiles and call
 * openFileChooseProcess. That method either asks for the camera permission first or shows a
 * four-option picker; onRequestPermissionsResult shows the same picker once the permission is
 * granted. onActivityResult then hands the picked Uri back to the stored callback and clears it.
 * Separately, the web client closes the activity on home-address pages, scripts certain pages and
 * loads a bundled error page when the main frame fails, and a background check can turn the whole
 * window grey through the handler.
 */
package com.welvovia.v2.ui.tools;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.welvovia.v2.Config;
import com.welvovia.v2.R;
import com.welvovia.v2.utils.CommonJavaScriptInterface;
import com.welvovia.v2.utils.DomStorageJavaScriptInterface;
import com.welvovia.v2.utils.HttpUtil;
import com.welvovia.v2.utils.Loading;
import com.welvovia.v2.utils.PermissionUtils;
import com.welvovia.v2.utils.SharedPreferencesUtil;
import com.welvovia.v2.utils.SystemUtil;
import com.welvovia.v2.utils.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.wildma.idcardcamera.camera.IDCardCamera;

import org.json.JSONObject;

import java.io.File;

/**
 * The two upload callback fields act as the pending-request state: each handled path (a picked
 * image, a cancelled dialog, a refused permission or an unsupported card camera) answers the
 * pending callback, even if only with null, and then sets the field to null.
 */
public class WebviewTool extends AppCompatActivity {

    /**
     * Every picker option launches with this same request code, so onActivityResult cannot tell
     * which option produced a result and relies on whether the returned intent carries data.
     */
    private static final int REQUEST_CODE_FILESELECT = 0;
    /**
     * Request code for the camera permission; onRequestPermissionsResult acts only on this code
     * and passes everything to super.
     */
    private static final int REQUEST_PERMISSION_UPLOADFILE = 1;

    private X5WebView mainWebViewTool;
    private Loading loading;

    /**
     * Set by the openFileChooser variants and answered with a single Uri or null.
     */
    private ValueCallback<Uri> uploadFile;                   // 上传文件回调
    /**
     * Set by onShowFileChooser and answered with a one-element array or null.
     */
    private ValueCallback<Uri[]> uploadFiles;                   // 上传文件回调
    /**
     * Path that the camera intent was told to write to; onActivityResult falls back to it when the
     * result intent has no data Uri.
     */
    private String recentUploadFileName;                // 文件临时缓存地址

    private static final int MSG_WHAT_THEME_GRAY = 1;
    /**
     * The HTTP callback in checkGrayTheme posts here, so the window change runs on the looper of
     * the thread that built the activity rather than on the callback's thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_WHAT_THEME_GRAY:
                    // 全局灰屏
                    Paint paint = new Paint();
                    ColorMatrix cm = new ColorMatrix();
                    // Saturation 0 maps each colour to its grey value; drawing the decor view's
                    // hardware layer through this paint greys everything in the window, web
                    // content included.
                    cm.setSaturation(0.0f);
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE,paint);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_tool);
        // The check is asynchronous, so the page may appear in colour first and turn grey when the
        // response arrives.
        checkGrayTheme();

        ImageButton btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView mainWebViewTitle = findViewById(R.id.mainWebViewTitle);

        loading = new Loading(this);
        // Stays visible until the first onPageFinished dismisses it.
        loading.show();
        mainWebViewTool = findViewById(R.id.webViewTool);

        // 配置webVIew监听
        mainWebViewTool.setWebChromeClient(new WebChromeClient(){
            // The three openFileChooser variants differ only in arguments they ignore; each stores
            // the single-Uri callback and opens the same chooser.
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadFile = callback;
                // 파일 선택기 호출
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> callback) {
                Log.i("test", "openFileChooser 2");
                uploadFile = callback;
                // 파일 선택기 호출
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                Log.i("test", "openFileChooser 3");
                uploadFile = callback;
                // 파일 선택기 시작
                openFileChooseProcess();
            }

            // 5.0以上开始使用的onShowFileChooser这个方法来打开文件选择器
            @Override
            public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the web view the app now owns filePathCallback and will
                // answer it later; the dialogs and result handlers must call it, with null on
                // cancel, or the page is left waiting. fileChooserParams are ignored, so the
                // picker always offers images.
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                uploadFiles = filePathCallback;
                // 파일 선택기 시작
                openFileChooseProcess();
                return true;
            }
        });

        mainWebViewTool.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {

                // Logs the cookie string saved in preferences under "key_cookies_" plus the URL
                // next to what the cookie manager holds for that URL, or "NO" when nothing is
                // saved.
                Log.d("session",SharedPreferencesUtil.get(WebviewTool.this,"key_cookies_"+s,"NO").toString() + "," + CookieManager.getInstance().getCookie(s));
                // Any loaded URL that contains the home address ends this activity; the rest of
                // the method still runs on the finishing activity.
                if(s.contains(Config.defaultHomeAddress)){
                    finish();
                }
                mainWebViewTitle.setText(webView.getTitle());
                if(loading.isShowing()){
                    loading.dismiss();
                }
                // On the authorize page the script submits the form with id confirmationForm, so
                // no manual confirm is needed. On the three portal URLs below, a jQuery snippet
                // hides the logout button and widens submit buttons. Those URLs are compared
                // exactly, so a query string or a different path skips the restyle.
                if(s.contains(Config._authorizeAddress)){
                    mainWebViewTool.evaluateJavascript("document.getElementById('confirmationForm').submit();",null);
                } else if(s.equals("https://oauth2.portal.example:8888/") || s.equals("https://oauth2.portal.example:8888") || s.equals("https://oauth2.portal.example:8888/user/profile")){
                    mainWebViewTool.evaluateJavascript("$('#btn_go_logout').css('display','none');$(':submit').css('width','92vw');",null);
                } else{
                    Log.d("webview","me page load finished:"+s);
                }
                super.onPageFinished(webView, s);
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                Log.d("webview","load resource:"+s);
                super.onLoadResource(webView, s);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                // The default response from super is passed along so the X5WebView helper can
                // either keep it or replace it.
                return X5WebView.shouldInterceptRequest(super.shouldInterceptRequest(webView, s), WebviewTool.this, webView, s);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return X5WebView.shouldOverrideUrlLoading(WebviewTool.this, webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                // From API 23 this older error callback returns early and leaves error handling to
                // the request-based overload below, which can check for the main frame.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    return;
                }
                mainWebViewTool.loadUrl("file:///android_asset/html/error.html");
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // 网页加载错误，重定向到错误提示页
                if(webResourceRequest.isForMainFrame()){
                    mainWebViewTool.loadUrl("file:///android_asset/html/error.html");
                }
            }


        });
        // Page scripts reach these objects as window.BCAPDomStorage and window.bcap; the common
        // interface also gets the activity and the web view so it can act on both.
        mainWebViewTool.addJavascriptInterface(new DomStorageJavaScriptInterface(this),"BCAPDomStorage");
        mainWebViewTool.addJavascriptInterface(new CommonJavaScriptInterface(this,this,mainWebViewTool),"bcap");
        // 设置以允许跨越Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebViewTool,true);

        // The page to show must arrive in the "url" extra, as jumpUrl supplies it.
        mainWebViewTool.loadUrl(getIntent().getStringExtra("url"));

    }

    /**
     * 检测是否需要灰色主题
     */
    private void checkGrayTheme(){
        // Only a body exactly equal to "true" greys the window; any other body, or a failure,
        // leaves the normal colours.
        HttpUtil.asyncGet(Config.checkAppGrayThemeAddress, new HttpUtil.AsyncCallback() {
            @Override
            public void onSuccess(String data) {
                if(data.equals("true")){
                    // 是否需要灰屏
                    handler.sendEmptyMessage(MSG_WHAT_THEME_GRAY);
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * 작업 선택기 시작하기
     */
    private void openFileChooseProcess() {
        // Without camera permission an explanation dialog comes first. Accepting requests the
        // permission, and the picker then opens from onRequestPermissionsResult; refusing answers
        // the pending callbacks with null. The dialog is not cancelable, so the user must press
        // one of the buttons.
        if(!PermissionUtils.hasSelfPermissions(WebviewTool.this,Manifest.permission.CAMERA)){
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("图片上传可能会依赖手机摄像头，需要您同意本APP使用。点击\"同意\"开始向您申请权限。")
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 申请权限
                            String[] permissions = new String[]{Manifest.permission.CAMERA};
                            ActivityCompat.requestPermissions(WebviewTool.this,permissions,REQUEST_PERMISSION_UPLOADFILE);
                        }
                    }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (uploadFile != null) {
                                uploadFile.onReceiveValue(null);
                                uploadFile = null;
                            }
                            if (uploadFiles != null) {
                                uploadFiles.onReceiveValue(null);
                                uploadFiles = null;
                            }
                        }
                    }).setCancelable(false).create();
            dialog.show();
        }else{
            // Gallery option: any openable image content.
            Intent fileChooseIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileChooseIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileChooseIntent.setType("image/*");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //要按照文件夹路径来存放照片
            File file = new File(Environment
                    .getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DCIM, "BCAP_" + System.currentTimeMillis()
                    + ".jpg");
            recentUploadFileName = file.getPath();
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.welvovia.v2.fileProvider", file);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            Intent imageToolIntent = new Intent(WebviewTool.this,ImageTool.class);

            IDCardCamera bcapIDCardCamera = IDCardCamera.create(this);
            Intent idCardCameraIntent = bcapIDCardCamera.getOpenCameraIntent(3);

            // Passing -1 means no item starts selected; the item order matches switch cases 0 to 3
            // below.
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择图片或拍照")
                    .setSingleChoiceItems(new String[]{"系统相机","系统图库","照片拼接","卡片拍摄（身份证、银行卡）"},-1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before the launch, so it is gone when the
                            // chosen activity returns.
                            dialog.dismiss();
                            switch (which) {
                                case 0:
                                    startActivityForResult(cameraIntent, REQUEST_CODE_FILESELECT);
                                    break;
                                case 1:
                                    startActivityForResult(fileChooseIntent, REQUEST_CODE_FILESELECT);
                                    break;
                                case 2:
                                    startActivityForResult(imageToolIntent,REQUEST_CODE_FILESELECT);
                                    break;
                                case 3:
                                    String abi = SystemUtil.getProductCpuAbi();
                                    // Card capture starts only on the two ARM ABIs listed. On any
                                    // other ABI a notice names the ABI, and closing the notice
                                    // answers the pending callbacks with null.
                                    if(!abi.equals("arm64-v8a") && !abi.equals("armeabi-v7a")){
                                        AlertDialog alertDialog = new AlertDialog.Builder(WebviewTool.this).setTitle("兼容性提醒").setMessage(abi+ "架构手机不支持卡证拍摄功能").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (uploadFile != null) {
                                                    uploadFile.onReceiveValue(null);
                                                    uploadFile = null;
                                                }
                                                if (uploadFiles != null) {
                                                    uploadFiles.onReceiveValue(null);
                                                    uploadFiles = null;
                                                }
                                            }
                                        }).setCancelable(false).create();
                                        alertDialog.show();
                                    }else{
                                        startActivityForResult(idCardCameraIntent,REQUEST_CODE_FILESELECT);
                                    }
                                    break;
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (uploadFile != null) {
                                uploadFile.onReceiveValue(null);
                                uploadFile = null;
                            }
                            if (uploadFiles != null) {
                                uploadFiles.onReceiveValue(null);
                                uploadFiles = null;
                            }
                        }
                    }).create();
            dialog.show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once the permission is granted, this builds the same picker as openFileChooseProcess,
        // with a new camera file; changes to the options or cases need to be made in both places.
        if(requestCode == REQUEST_PERMISSION_UPLOADFILE) {
            // An empty grantResults array, as returned when the request is interrupted, is treated
            // like a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent fileChooseIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileChooseIntent.addCategory(Intent.CATEGORY_OPENABLE);
                fileChooseIntent.setType("image/*");

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //要按照文件夹路径来存放照片
                File file = new File(Environment
                        .getExternalStorageDirectory() + File.separator
                        + Environment.DIRECTORY_DCIM, "BCAP_" + System.currentTimeMillis()
                        + ".jpg");
                recentUploadFileName = file.getPath();
                Uri uri = Uri.fromFile(file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, "com.welvovia.v2.fileProvider", file);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                Intent imageToolIntent = new Intent(WebviewTool.this,ImageTool.class);

                IDCardCamera bcapIDCardCamera = IDCardCamera.create(this);
                Intent idCardCameraIntent = bcapIDCardCamera.getOpenCameraIntent(3);

                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择图片或拍照")
                        .setSingleChoiceItems(new String[]{"系统相机","系统图库","照片拼接","卡片拍摄（身份证、银行卡）"},-1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        startActivityForResult(cameraIntent, REQUEST_CODE_FILESELECT);
                                        break;
                                    case 1:
                                        startActivityForResult(fileChooseIntent, REQUEST_CODE_FILESELECT);
                                        break;
                                    case 2:
                                        startActivityForResult(imageToolIntent,REQUEST_CODE_FILESELECT);
                                        break;
                                    case 3:
                                        String abi = SystemUtil.getProductCpuAbi();
                                        if(!abi.equals("arm64-v8a") && !abi.equals("armeabi-v7a")){
                                            AlertDialog alertDialog = new AlertDialog.Builder(WebviewTool.this).setTitle("兼容性提醒").setMessage(abi+ "架构手机不支持卡证拍摄功能").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (uploadFile != null) {
                                                        uploadFile.onReceiveValue(null);
                                                        uploadFile = null;
                                                    }
                                                    if (uploadFiles != null) {
                                                        uploadFiles.onReceiveValue(null);
                                                        uploadFiles = null;
                                                    }
                                                }
                                            }).setCancelable(false).create();
                                            alertDialog.show();
                                        }else{
                                            startActivityForResult(idCardCameraIntent,REQUEST_CODE_FILESELECT);
                                        }
                                        break;
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (uploadFile != null) {
                                    uploadFile.onReceiveValue(null);
                                    uploadFile = null;
                                }
                                if (uploadFiles != null) {
                                    uploadFiles.onReceiveValue(null);
                                    uploadFiles = null;
                                }
                            }
                        }).create();
                dialog.show();
            } else {
                if (uploadFile != null) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    uploadFiles.onReceiveValue(null);
                    uploadFiles = null;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK and RESULT_CANCELED are handled; other result codes leave the callbacks
        // as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FILESELECT: {
                    if (uploadFile != null) {
                        // The camera writes to EXTRA_OUTPUT and often returns no data, so a
                        // missing intent or Uri falls back to the recorded DCIM path as a file
                        // Uri; the gallery, ImageTool and card camera results are used when they
                        // carry a data Uri.
                        Uri result = intent == null || intent.getData() == null || resultCode != RESULT_OK ? Uri.fromFile(new File(recentUploadFileName)) : intent.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                        return;
                    } else if (uploadFiles != null) {
                        Uri result;
                        if (intent == null || intent.getData() == null || resultCode != RESULT_OK) {
                            result = Uri.fromFile(new File(recentUploadFileName));
                        } else {
                            result = intent.getData();
                        }
                        uploadFiles.onReceiveValue(new Uri[]{result});
                        uploadFiles = null;
                        return;
                    }
                    //没有待处理的上传回调，也没有回传intent时无结果可处理
                    if (intent == null) {
                        return;
                    }
                    break;
                }
                // Results for this request code skip the upload handling and go straight to the
                // page callback below.
                case 95188:
                    break;
                default:
                    return;
            }
            // String.valueOf turns a missing extra into the text "null", which is then quoted like
            // any other value.
            String lat = intent.getStringExtra("latitude");
            String lng = intent.getStringExtra("longitude");
            String addr = intent.getStringExtra("text");
            // 参数以JSON字符串字面量传入，避免引号破坏脚本
            mainWebViewTool.evaluateJavascript("mapToolCallback("+JSONObject.quote(String.valueOf(addr))+","+JSONObject.quote(String.valueOf(lng))+","+JSONObject.quote(String.valueOf(lat))+");",null);
        } else if (resultCode == RESULT_CANCELED) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is taken out of its layout, cleared of child views and then destroyed, all
        // before super.onDestroy, while findViewById can still reach the layout.
        if (mainWebViewTool != null) {
            CoordinatorLayout layout = findViewById(R.id.mainWebViewToolLayout);
            layout.removeView(mainWebViewTool);

            mainWebViewTool.removeAllViews();
            mainWebViewTool.destroy();
        }

        super.onDestroy();
    }

    /**
     * Opens another instance of this activity for url, through the same "url" extra that onCreate
     * reads.
     */
    private void jumpUrl(String url){
        Intent i = new Intent(this, WebviewTool.class);
        i.putExtra("url",url);
        startActivity(i);
    }


}
