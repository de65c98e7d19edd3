/*
 * Hosts the personal-center web page in an X5 WebView and bridges it to native features.
 * onCreateView wires the page's file inputs to a native image chooser, and delegates request
 * interception and URL overriding to X5WebView. When the page asks for a file, the pending WebView
 * callback is kept in a field while the user picks a source, possibly after a camera-permission
 * prompt. onActivityResult delivers the picked image, or the path of the photo just taken, to that
 * callback. The same result handler also passes map-picker coordinates back into the page as a
 * JavaScript call.
 */
package com.welvovia.v2.ui.me;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.welvovia.v2.Config;
import com.welvovia.v2.R;
import com.welvovia.v2.databinding.FragmentMeBinding;
import com.welvovia.v2.ui.tools.ImageTool;
import com.welvovia.v2.ui.tools.WebviewTool;
import com.welvovia.v2.utils.CommonJavaScriptInterface;
import com.welvovia.v2.utils.DomStorageJavaScriptInterface;
import com.welvovia.v2.utils.DownloadFileUtil;
import com.welvovia.v2.utils.Loading;
import com.welvovia.v2.utils.PermissionUtils;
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

import java.io.File;

/**
 * Fragment for the personal-center tab; its state lives only between onCreateView and
 * onDestroyView, apart from the back-press timer.
 */
public class MeFragment extends Fragment {


    private FragmentMeBinding binding;
    private X5WebView meWebView;
    private Loading loading;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first such press always show the hint.
     */
    private long exitTime = 0;
    /**
     * Request code shared by all four image sources in the chooser, so onActivityResult cannot
     * tell them apart by code.
     */
    private static final int REQUEST_CODE_FILESELECT = 0;
    /**
     * Request code for the camera permission asked for before the chooser opens;
     * onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_PERMISSION_UPLOADFILE = 1;

    /**
     * Pending single-file callback from the openFileChooser overloads; it must be answered once,
     * with a Uri or null, and then cleared.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Pending multi-file callback from onShowFileChooser; it is answered with a one-element array
     * or null, then cleared.
     */
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Absolute path of the JPEG the system camera was told to write. onActivityResult falls back
     * to it when no data Uri comes back.
     */
    private String recentUploadFileName;


    /**
     * Builds the view, shows the loading dialog until the first page finishes, installs the
     * clients and script bridges, and then loads the default address.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentMeBinding.inflate(inflater, container, false);
        ConstraintLayout root = binding.getRoot();
        meWebView = binding.meWebView;
        loading = new Loading(getContext());
        // Dismissed in onPageFinished, or in onDestroyView if the user leaves before any page
        // finishes.
        loading.show();



        // The four chooser hooks cover different WebView callback shapes; each only stores its
        // callback and opens the same native chooser.
        meWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                Log.i("test", "openFileChooser 2");
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                Log.i("test", "openFileChooser 3");
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            // Returning true tells the WebView the app will answer filePathCallback itself, so
            // every path through the chooser must call it.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }
        });
        // Page events: updates the title, dismisses loading, auto-submits the authorization form,
        // and swaps failed main loads for a local error page.
        meWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String str) {
                // The title view belongs to the hosting activity, located by Config.titleID, so
                // this assumes the fragment is attached when a page finishes.
                TextView head = getActivity().findViewById(Config.titleID);
                head.setText("个人中心");

                if(loading.isShowing()){
                    loading.dismiss();
                }
                // When the loaded URL contains the authorization address, the page's
                // confirmationForm is submitted by script, so the user never has to press confirm.
                if(str.contains(Config._authorizeAddress)){
                    meWebView.evaluateJavascript("document.getElementById('confirmationForm').submit();", null);
                }else{
                    Log.d("webview", "me page load finished:" + str);
                }

                super.onPageFinished(webView, str);
            }

            @Override
            public void onLoadResource(WebView webView, String str) {
                Log.d("webview", "load resource:" + str);
                super.onLoadResource(webView, str);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s){
                // The superclass response is passed to X5WebView, which decides what the WebView
                // finally receives for this URL.
                return X5WebView.shouldInterceptRequest(super.shouldInterceptRequest(webView, s), getContext(), webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // URL routing is decided by X5WebView; a true result means the WebView does not
                // load the URL itself.
                return X5WebView.shouldOverrideUrlLoading(getActivity(), webView, url);
            }

            // Local asset page loaded in place of any main-frame page that fails.
            public static final String ERROR_PAGE = "file:///android_asset/html/error.html";

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From Android M on, the WebResourceRequest overload below handles errors, so this
                // legacy overload only acts on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                meWebView.loadUrl(ERROR_PAGE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page; a failing image or script leaves the
                // current page in place.
                if (request.isForMainFrame()) {
                    meWebView.loadUrl(ERROR_PAGE);
                }
            }
        });

        // Both objects become globals in page scripts, under the names BCAPDomStorage and bcap,
        // with the fragment's context and activity behind them.
        meWebView.addJavascriptInterface(new DomStorageJavaScriptInterface(getContext()), "BCAPDomStorage");
        meWebView.addJavascriptInterface(new CommonJavaScriptInterface(getContext(), getActivity(), meWebView), "bcap");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Remote debugging of the page is enabled only when the app is built with the
            // debuggable flag.
            boolean debuggable = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            meWebView.setWebContentsDebuggingEnabled(debuggable);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets pages in this WebView set and send cookies for domains other than the page's
            // own.
            CookieManager.getInstance().setAcceptThirdPartyCookies(meWebView,true);
        }
        meWebView.loadUrl(Config.defaultMeAddress);

        return root;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed with the view, so the back-press callback registered in
        // onAttach relies on onCreateView having set it.
        if (meWebView != null) {
            meWebView.removeAllViews();
            meWebView.destroy();
        }
        //页面未加载完就离开时，关闭加载框
        if (loading.isShowing()) {
            loading.dismiss();
        }
        super.onDestroyView();
        // Drops the binding so the released view hierarchy is not kept alive by this fragment.
        binding = null;
    }


    /**
     * Registers back handling tied to this fragment's lifecycle, so the dispatcher drops it when
     * the fragment is destroyed.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first moves through WebView history. With none left, two presses within
                // 2000 ms end the process. For example: a press at 10000 shows the hint, a press
                // at 11500 (gap 1500) exits, and a press at 12500 (gap 2500) would show the hint
                // again.
                if (meWebView.canGoBack()) {
                    meWebView.goBack();
                } else if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    System.exit(0);

                }
            }
        };
        // Passing this as owner scopes the callback to the fragment, so the activity's own back
        // handling resumes once it is gone.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);


    }

    /**
     * Downloads from url_path into the app's external files folder "release" under a fixed file
     * name, so a later download writes to the same path.
     */
    private void downloadApk(Context context, String url_path) {
        File externalFilesDir = this.getActivity().getExternalFilesDir("release");
        String file_path = externalFilesDir.getAbsolutePath() + "/" + "BCAP_2_0.apk";
        DownloadFileUtil downloadFile = new DownloadFileUtil(context, file_path);  //直接执行
        downloadFile.execute(url_path);
    }

    /**
     * Opens url in a separate WebviewTool activity, passing it in the "url" extra.
     */
    private void jumpUrl(String url){
        Intent intent = new Intent(getContext(),WebviewTool.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }


    /**
     * Asks for the camera permission first if needed, then shows the four-source image chooser.
     * Every branch either starts an activity with REQUEST_CODE_FILESELECT or answers the pending
     * callback with null.
     */
    private void openFileChooseProcess() {
        // Without the camera permission, an explanation dialog is shown first. Agreeing requests
        // the permission, and the chooser is rebuilt in onRequestPermissionsResult, so this method
        // returns without opening it.
        if(!PermissionUtils.hasSelfPermissions(getContext(), Manifest.permission.CAMERA)) {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("图片上传可能会依赖手机摄像头，需要您同意本APP使用。点击\"同意\"开始向您申请权限。")
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String[] PERMISSIONS_UPLOADFILE = {Manifest.permission.CAMERA};
                            requestPermissions(PERMISSIONS_UPLOADFILE, REQUEST_PERMISSION_UPLOADFILE);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Refusal answers whichever callback is pending with null, so the
                            // page's file input finishes with no file.
                            if (uploadFile != null) {
                                uploadFile.onReceiveValue(null);
                                uploadFile = null;
                            }
                            if (uploadFiles != null) {
                                uploadFiles.onReceiveValue(null);
                                uploadFiles = null;
                            }
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
            return;
        }
        // Gallery source: any openable image content.
        Intent systemFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        systemFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        systemFileIntent.setType("image/*");

        //拍照
        String fileName = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "BCAP_" + System.currentTimeMillis() + ".jpg";
        // Stored before the camera starts, because the camera result usually carries no data Uri
        // and onActivityResult rebuilds the Uri from this path.
        recentUploadFileName = fileName;
        Uri outputFileUri = Uri.fromFile(new File(fileName));
        // From Android N on, a FileProvider content Uri with the authority below is handed to the
        // camera instead of a file Uri.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            outputFileUri = FileProvider.getUriForFile(getContext(), "com.welvovia.v2.fileProvider", new File(fileName));
        }
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        //照片拼接
        Intent photoSplicingIntent = new Intent(getContext(), ImageTool.class);

        // Card-capture intent built by the IDCardCamera library against this fragment.
        Intent cardCameraIntent = IDCardCamera.create(this).getOpenCameraIntent(3);

        // The item index decides the source: 0 camera, 1 gallery, 2 photo splicing (ImageTool), 3
        // card capture.
        final CharSequence[] items = {"系统相机", "系统图库","照片拼接","卡片拍摄（身份证、银行卡）"};
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("选择图片或拍照")
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing here does not fire the cancel listener, so the callback stays
                        // pending until onActivityResult answers it.
                        dialog.dismiss();
                        switch(which) {
                            case 0:
                                startActivityForResult(intentCamera, REQUEST_CODE_FILESELECT);
                                break;
                            case 1:
                                startActivityForResult(systemFileIntent, REQUEST_CODE_FILESELECT);
                                break;
                            case 2:
                                startActivityForResult(photoSplicingIntent, REQUEST_CODE_FILESELECT);
                                break;
                            case 3:
                                //兼容性弹窗
                                String phoneCpuAbi = SystemUtil.getProductCpuAbi();
                                // Card capture is offered only on arm64-v8a and armeabi-v7a. On
                                // any other ABI, for example x86_64, a notice naming the ABI is
                                // shown, and closing it answers the callback with null.
                                if(!phoneCpuAbi.equals("arm64-v8a") && !phoneCpuAbi.equals("armeabi-v7a")){
                                    AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                            .setTitle("兼容性提醒")
                                            .setMessage(phoneCpuAbi + "架构手机不支持卡证拍摄功能")
                                            .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    if (uploadFile != null) {
                                                        uploadFile.onReceiveValue(null);
                                                        uploadFile = null;
                                                    }
                                                    if (uploadFiles != null) {
                                                        uploadFiles.onReceiveValue(null);
                                                        uploadFiles = null;
                                                    }
                                                }
                                            })
                                            .setCancelable(false)
                                            .create();
                                    alertDialog.show();
                                }else{
                                    startActivityForResult(cardCameraIntent, REQUEST_CODE_FILESELECT);
                                }
                                break;
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or an outside tap cancels the chooser without picking, so the
                        // pending callback is answered with null here.
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(null);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(null);
                            uploadFiles = null;
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * After the permission prompt, shows the same four-source chooser as openFileChooseProcess, or
     * answers the pending callback with null when the permission is denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_UPLOADFILE) {
            // An empty grantResults array counts as denial, like an explicit refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Built the same way as in openFileChooseProcess, including a new timestamped
                // camera path stored in recentUploadFileName.
                Intent systemFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                systemFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                systemFileIntent.setType("image/*");

                //拍照
                String fileName = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "BCAP_" + System.currentTimeMillis() + ".jpg";
                recentUploadFileName = fileName;
                Uri outputFileUri = Uri.fromFile(new File(fileName));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    outputFileUri = FileProvider.getUriForFile(getContext(), "com.welvovia.v2.fileProvider", new File(fileName));
                }
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                //照片拼接
                Intent photoSplicingIntent = new Intent(getContext(), ImageTool.class);

                Intent cardCameraIntent = IDCardCamera.create(this).getOpenCameraIntent(3);

                final CharSequence[] items = {"系统相机", "系统图库","照片拼接","卡片拍摄（身份证、银行卡）"};
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle("选择图片或拍照")
                        .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch(which) {
                                    case 0:
                                        startActivityForResult(intentCamera, REQUEST_CODE_FILESELECT);
                                        break;
                                    case 1:
                                        startActivityForResult(systemFileIntent, REQUEST_CODE_FILESELECT);
                                        break;
                                    case 2:
                                        startActivityForResult(photoSplicingIntent, REQUEST_CODE_FILESELECT);
                                        break;
                                    case 3:
                                        //兼容性弹窗
                                        String phoneCpuAbi = SystemUtil.getProductCpuAbi();
                                        if(!phoneCpuAbi.equals("arm64-v8a") && !phoneCpuAbi.equals("armeabi-v7a")){
                                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                                    .setTitle("兼容性提醒")
                                                    .setMessage(phoneCpuAbi + "架构手机不支持卡证拍摄功能")
                                                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            if (uploadFile != null) {
                                                                uploadFile.onReceiveValue(null);
                                                                uploadFile = null;
                                                            }
                                                            if (uploadFiles != null) {
                                                                uploadFiles.onReceiveValue(null);
                                                                uploadFiles = null;
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(false)
                                                    .create();
                                            alertDialog.show();
                                        }else{
                                            startActivityForResult(cardCameraIntent, REQUEST_CODE_FILESELECT);
                                        }
                                        break;
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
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
                        })
                        .create();
                dialog.show();
            } else {
                // Denied: the page's file request is ended with no file.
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

    /**
     * Delivers chooser results to the pending WebView callback. It also handles the map-picker
     * result with code 95188, and answers pending callbacks with null on cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                // All four chooser sources share this request code, so the source is told apart
                // only by whether a data Uri came back.
                case REQUEST_CODE_FILESELECT:
                    // The single-file callback takes precedence; only one of the two is expected
                    // to be pending for a given chooser request.
                    if (uploadFile != null) {
                        Uri result = null;
                        if (intent != null && intent.getData() != null && resultCode == getActivity().RESULT_OK) {
                            result = intent.getData();
                            uploadFile.onReceiveValue(result);
                            uploadFile = null;
                        } else {
                            // With no data Intent, or one without data, the result is taken to be
                            // the system camera photo, whose path was stored in
                            // recentUploadFileName when the chooser was built.
                            result = Uri.fromFile(new File(recentUploadFileName));
                            uploadFile.onReceiveValue(result);
                            uploadFile = null;
                        }
                        return;
                    } else if(uploadFiles != null) {
                        // For multi-file requests, exactly one Uri is delivered, wrapped in a
                        // one-element array.
                        Uri[] result = null;
                        if (intent != null && intent.getData() != null && resultCode == getActivity().RESULT_OK) {
                            result = new Uri[1];
                            result[0] = intent.getData();
                            uploadFiles.onReceiveValue(result);
                            uploadFiles = null;
                        } else {
                            result = new Uri[1];
                            result[0] = Uri.fromFile(new File(recentUploadFileName));
                            uploadFiles.onReceiveValue(result);
                            uploadFiles = null;
                        }
                        return;
                    }
                    // 没有待回传的上传回调时，继续按选址结果处理；没有回传intent时无结果可处理
                    if (intent == null) {
                        // With no callback pending and no intent, there is nothing to read; with
                        // an intent, control falls through into the map-picker case.
                        break;
                    }
                // Map-picker result, reached directly by its code or by falling through from the
                // case above. The coordinates and address come back as string extras.
                case 95188:
                    //选址结果回调
                    String latitude = intent.getStringExtra("latitude");
                    String longitude = intent.getStringExtra("longitude");
                    String address = intent.getStringExtra("text");
                    // The script receives the address, then the longitude, then the latitude.
                    String jsToReturn = "mapToolCallback('"+ escapeJs(address) + "','" + escapeJs(longitude) +"','" + escapeJs(latitude) + "');";
                    // The values go through escapeJs first. For example, an address of A'B with
                    // longitude 1 and latitude 2 becomes mapToolCallback('A\'B','1','2');.
                    meWebView.evaluateJavascript(jsToReturn, null);
                    break;
                default:
            }
        } else if (resultCode == getActivity().RESULT_CANCELED) {
            // Any cancelled activity answers whichever callback is pending with null, so the
            // page's file input is not left waiting.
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

    // 转义后可安全放入单引号包裹的JS字符串字面量
    private static String escapeJs(String s) {
        // A null input yields the text null; inside the quotes it builds, the script then receives
        // the string 'null'.
        if (s == null) {
            return "null";
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, a'b\c becomes a\'b\\c.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
