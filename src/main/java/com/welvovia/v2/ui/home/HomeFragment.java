/*
 * Hosts the app's main web page in an X5WebView and connects it to native Android features.
 * onCreateView sets up two clients, adds the JavaScript bridges, and loads either the home address
 * or the work address. The chrome client stores the page's file-upload callback. The view client
 * handles page finish, request interception, link overrides and load errors. A file request goes
 * through openFileChooseProcess to a picker dialog, or first through a camera permission prompt
 * and onRequestPermissionsResult, and ends in onActivityResult, which hands the chosen Uri back to
 * the page. The two upload callback fields are shared state: the handlers below answer them with a
 * Uri or null and then clear them.
 */
package com.welvovia.v2.ui.home;

import android.Manifest;
import android.app.Activity;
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
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.welvovia.v2.Config;
import com.welvovia.v2.R;
import com.welvovia.v2.databinding.FragmentHomeBinding;
import com.welvovia.v2.ui.tools.ImageTool;
import com.welvovia.v2.utils.CommonJavaScriptInterface;
import com.welvovia.v2.utils.DomStorageJavaScriptInterface;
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

import org.json.JSONObject;

import java.io.File;

public class HomeFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is only valid between those two
     * calls.
     */
    private FragmentHomeBinding binding;
    /**
     * Taken from the binding and used by both clients, the back-press callback and
     * onActivityResult to load pages, go back or run script.
     */
    private X5WebView homeWebView;
    /**
     * Single-Uri callback stored by the three openFileChooser overloads; it is held until a
     * result, a cancel or a refusal answers it and sets it back to null.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Multi-Uri callback stored by onShowFileChooser; onActivityResult wraps the one chosen Uri in
     * a one-element array for it.
     */
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Every picker option (camera, gallery, splicing, card capture) uses this same code.
     * onActivityResult therefore cannot tell them apart and decides by whether the result intent
     * carries data.
     */
    private static final int REQUEST_CODE_FILESELECT = 0;
    /**
     * Matched in onRequestPermissionsResult to continue the upload flow after the camera
     * permission prompt.
     */
    private static final int REQUEST_PERMISSION_UPLOADFILE = 1;
    /**
     * Absolute path the camera is told to write to; onActivityResult reports this file when the
     * result intent has no data. Example: a pick at millisecond 12345 gives external storage +
     * /DCIM/BCAP_12345.jpg.
     */
    private String recentUploadFileName;
    /**
     * Shown from view creation until the first page finishes loading or the view is destroyed.
     */
    private Loading loading;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * with no web history always shows the toast.
     */
    private long exitTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root view itself.
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        homeWebView= binding.homeWebView;

        // Shown before the clients are attached so it covers the whole first load; onPageFinished
        // and onDestroyView dismiss it.
        loading = new Loading(this.getContext());
        loading.show();

        WebChromeClient chromeClient = new WebChromeClient() {

            // The three openFileChooser overloads fill uploadFile, and onShowFileChooser fills
            // uploadFiles. All four start the same picker flow.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                Log.i("test","openFileChooser 1");

                uploadFile = valueCallback;

                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                Log.i("test","openFileChooser 2");

                uploadFile = valueCallback;

                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                Log.i("test","openFileChooser 3");

                uploadFile = valueCallback;

                openFileChooseProcess();
            }

            // Returning true tells the WebView the app owns the callback and will answer it later,
            // with null on cancel. fileChooserParams is not read, so every file input gets the
            // same image options.
            @Override
            public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback,FileChooserParams fileChooserParams) {
                Log.i("test","openFileChooser 4:"+filePathCallback.toString());

                uploadFiles = filePathCallback;

                openFileChooseProcess();

                return true;
            }
        };
        homeWebView.setWebChromeClient(chromeClient);

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                // After every finished load, including error.html, the host activity's title view
                // found by Config.titleID is reset to the app name.
                TextView txtTitle = getActivity().findViewById(Config.titleID);
                txtTitle.setText(getResources().getString(R.string.app_name));
                // The isShowing check lets later onPageFinished calls, from redirects or the error
                // page, pass without a second dismiss.
                if(loading.isShowing()){
                    loading.dismiss();
                }

                super.onPageFinished(webView, s);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The framework default response is handed to X5WebView.shouldInterceptRequest
                // along with the context and URL. Whatever it returns is what the WebView uses,
                // and null means a normal network load.
                return X5WebView.shouldInterceptRequest(super.shouldInterceptRequest(view,url), getContext(), view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Navigation is delegated to X5WebView. Under the WebView contract, true means the
                // URL was handled here and the WebView must not load it.
                return X5WebView.shouldOverrideUrlLoading(getActivity(), webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                // Older error callback: it returns early on API 23 and above, where the
                // request-based overload below handles errors. Below that, any reported error
                // replaces the page with the bundled error.html.
                super.onReceivedError(webView, i, s, s1);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;

                homeWebView.loadUrl("file:///android_asset/html/error.html");
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);

                // Only main-frame failures swap in the error page; a failed image or script inside
                // a working page leaves that page as is.
                if(webResourceRequest.isForMainFrame()){
                    homeWebView.loadUrl("file:///android_asset/html/error.html");
                }
            }
        };
        homeWebView.setWebViewClient(webViewClient);

        //注入DOM缓存JS接口
        homeWebView.addJavascriptInterface(new DomStorageJavaScriptInterface(this.getContext()), "BCAPDomStorage");
        // Page script sees this as window.bcap; it receives the context, the activity and this
        // WebView.
        homeWebView.addJavascriptInterface(new CommonJavaScriptInterface(this.getContext(), this.getActivity(), homeWebView), "bcap");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (this.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
            //4.4或之后，可调试版本开启网页调试
            X5WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //5.0或之后开启网页Cookie跨域访问（大于等于5.0启动其他域的cookie）
            CookieManager.getInstance().setAcceptThirdPartyCookies(homeWebView, true);
        }

        // The work tab reuses this screen: its nav-graph destination passes the argument "work".
        homeWebView.loadUrl(getArguments() != null && getArguments().getBoolean("work") ? Config.defaultWorkAddress : Config.defaultHomeAddress);

        return root;
    }

    @Override
    public void onDestroyView() {
        // removeAllViews and then destroy release the WebView's children and engine. A later view
        // recreation builds a fresh WebView in onCreateView.
        if(homeWebView != null){
            homeWebView.removeAllViews();
            homeWebView.destroy();
        }
        //页面未加载完就离开时，关闭加载框
        if (loading.isShowing()) {
            loading.dismiss();
        }
        super.onDestroyView();
        // Nulled after super so the fragment instance does not keep the destroyed view hierarchy
        // alive.
        binding = null;
    }

    @Override
    public void onAttach(final Context context) {
        //Fragment挂载Activity之后，监听保存Activity的Back键回退事件
        super.onAttach(context);
        // Enabled from the start, so it takes every back press while the fragment is at least
        // STARTED, instead of the activity's default handling.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Web history comes first: each press goes back one page until the WebView has
                // nothing left to go back to.
                if(homeWebView.canGoBack()){
                    //WebView可以回退的时候，WebView回退页面
                    homeWebView.goBack();
                }else{
                    //WebView无法回退的时候，进一步判断，退出应用程序
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        // Two presses within 2000 ms exit. Example: a press at t=10000 shows this
                        // toast and stores 10000. A second press at 11500 gives 1500, which is not
                        // over 2000, so the process ends. A second press at 13000 instead gives
                        // 3000, so the toast shows again.
                        Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    } else {
                        // Ends the whole process, not just the activity.
                        System.exit(0);
                    }
                }

            }
        };
        // This fragment is the lifecycle owner, so the dispatcher ignores the callback while the
        // fragment is below STARTED and removes it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Without CAMERA permission, a non-cancelable dialog explains why it is needed: agreeing
     * requests it and the flow continues in onRequestPermissionsResult, while refusing answers the
     * page with null. With the permission, four intents are built and a single-choice dialog
     * launches the picked one under REQUEST_CODE_FILESELECT.
     */
    private void openFileChooseProcess()
    {
        //权限申请
        if(!PermissionUtils.hasSelfPermissions(this.getContext(),Manifest.permission.CAMERA)){
            new AlertDialog.Builder(this.getContext()).setTitle(getResources().getString(R.string.app_name))
            .setMessage("图片上传可能会依赖手机摄像头，需要您同意本APP使用。点击\"同意\"开始向您申请权限。")
            .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
                    // Calling requestPermissions on the fragment routes the answer to this
                    // fragment's onRequestPermissionsResult with REQUEST_PERMISSION_UPLOADFILE.
                    requestPermissions(mPermissionList, REQUEST_PERMISSION_UPLOADFILE);
                }
            }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Each pending callback gets null, which the page treats as no file chosen,
                    // and is then cleared so a stale callback is never answered later.
                    if (uploadFile != null) {
                        uploadFile.onReceiveValue(null);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        uploadFiles.onReceiveValue(null);
                        uploadFiles = null;
                    }
                }
            }).setCancelable(false).create().show();
        }else{
            // Set the intent to get the Content of some type
            Intent systemFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream, which
            // the page needs in order to read the file.
            systemFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            systemFileIntent.setType("image/*");
            // For camera output
            recentUploadFileName = Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_DCIM +  File.separator +
                    "BCAP_" + System.currentTimeMillis() + ".jpg";

            // A plain file Uri is used below API 24. From N on, a file Uri passed to another app
            // throws FileUriExposedException, so a FileProvider content Uri replaces it.
            Uri outputFileUri = Uri.fromFile(new File(recentUploadFileName));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws if no provider with this authority covers the path.
                outputFileUri = FileProvider.getUriForFile(this.getContext(), "com.welvovia.v2.fileProvider", new File(recentUploadFileName));
            }

            // For Camera
            final Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the camera writes the full image to that path, and
            // onActivityResult then reports recentUploadFileName.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            //照片拼接
            Intent photoSplicingIntent = new Intent(this.getContext(), ImageTool.class);

            //卡证拍摄
            IDCardCamera mIDCardCamera = IDCardCamera.create(HomeFragment.this);
            // Built up front but only launched by option 3, through this fragment's
            // startActivityForResult, so its result arrives in onActivityResult like the others.
            Intent cardCameraIntent = mIDCardCamera.getOpenCameraIntent(3);

            // Checked item -1 means nothing is preselected. A tap acts at once, and the tapped
            // index picks the intent.
            new AlertDialog.Builder(this.getContext()).setTitle("选择图片或拍照")
            .setSingleChoiceItems(
                    new String[]{"系统相机", "系统图库", "照片拼接", "卡片拍摄（身份证、银行卡）"}, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Dismissing does not fire the cancel listener below, so the pending
                            // callback survives for onActivityResult.
                            dialog.dismiss();
                            switch (item) {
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
                                    // Card capture runs only on the two ARM ABIs listed. For
                                    // example, x86_64 fails both checks and gets a notice whose
                                    // close button answers the page with null.
                                    String cpuSpecification = SystemUtil.getProductCpuAbi();

                                    if (cpuSpecification.equals("arm64-v8a") || cpuSpecification.equals("armeabi-v7a")) {
                                        startActivityForResult(cardCameraIntent, REQUEST_CODE_FILESELECT);
                                    } else {
                                        new AlertDialog.Builder(HomeFragment.this.getContext()).setTitle("兼容性提醒")
                                                .setMessage(cpuSpecification + "架构手机不支持卡证拍摄功能")
                                                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        if (uploadFile != null) {
                                                            uploadFile.onReceiveValue(null);
                                                            uploadFile = null;
                                                        }
                                                        if (uploadFiles != null) {
                                                            uploadFiles.onReceiveValue(null);
                                                            uploadFiles = null;
                                                        }
                                                    }
                                                }).setCancelable(false).create().show();
                                    }
                                    break;
                            }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back or an outside touch cancels the picker, and the pending callbacks get
                    // null so the page can open the chooser again.
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(null);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(null);
                            uploadFiles = null;
                        }
                    }
                }).create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //权限授权回调
        if(requestCode == REQUEST_PERMISSION_UPLOADFILE){
            // Only CAMERA was requested, so index 0 holds its result.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //react with permission available
                // Set the intent to get the Content of some type
                Intent systemFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                systemFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                systemFileIntent.setType("image/*");
                // For camera output
                recentUploadFileName = Environment.getExternalStorageDirectory() + File.separator +
                        Environment.DIRECTORY_DCIM +  File.separator +
                        "BCAP_" + System.currentTimeMillis() + ".jpg";

                // Same choice between a file Uri and a FileProvider content Uri as in
                // openFileChooseProcess, keyed on API 24.
                Uri outputFileUri = Uri.fromFile(new File(recentUploadFileName));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(this.getContext(), "com.welvovia.v2.fileProvider", new File(recentUploadFileName));
                }
                // For Camera
                final Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                //照片拼接
                Intent photoSplicingIntent = new Intent(this.getContext(), ImageTool.class);

                //卡证拍摄
                IDCardCamera mIDCardCamera = IDCardCamera.create(HomeFragment.this);
                Intent cardCameraIntent = mIDCardCamera.getOpenCameraIntent(3);

                new AlertDialog.Builder(this.getContext()).setTitle("选择图片或拍照")
                .setSingleChoiceItems(
                        new String[]{"系统相机", "系统图库", "照片拼接", "卡片拍摄（身份证、银行卡）"}, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int item) {
                                dialog.dismiss();
                                switch (item) {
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
                                        String cpuSpecification = SystemUtil.getProductCpuAbi();

                                        if (cpuSpecification.equals("arm64-v8a") || cpuSpecification.equals("armeabi-v7a")) {
                                            startActivityForResult(cardCameraIntent, REQUEST_CODE_FILESELECT);
                                        } else {
                                            new AlertDialog.Builder(HomeFragment.this.getContext()).setTitle("兼容性提醒")
                                                    .setMessage(cpuSpecification + "架构手机不支持卡证拍摄功能")
                                                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            if (uploadFile != null) {
                                                                uploadFile.onReceiveValue(null);
                                                                uploadFile = null;
                                                            }
                                                            if (uploadFiles != null) {
                                                                uploadFiles.onReceiveValue(null);
                                                                uploadFiles = null;
                                                            }
                                                        }
                                                    }).setCancelable(false).create().show();
                                        }
                                        break;
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(null);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(null);
                            uploadFiles = null;
                        }
                    }
                }).create().show();
            } else {
                //Permission Denied
                if (uploadFile != null) {
                    // On denial the picker is never shown, so gallery and splicing are unavailable
                    // too until the permission is granted.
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //文件选择回调，拍摄回调，系统回调
        super.onActivityResult(requestCode, resultCode, intent);
        switch(resultCode){
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_FILESELECT:
                        // uploadFile is tried before uploadFiles, and each branch returns, so one
                        // result answers one callback.
                        if (uploadFile != null) {
                            // With EXTRA_OUTPUT set, the camera may return no intent, or one without
                            // data. In that case the file at recentUploadFileName is reported.
                            // Gallery and splicing results carry their Uri in intent.getData().
                            Uri values = (intent == null || intent.getData() == null || resultCode != Activity.RESULT_OK) ?
                                    Uri.fromFile(new File(recentUploadFileName)) : intent.getData();
                            uploadFile.onReceiveValue(values);
                            uploadFile = null;
                            return;
                        }
                        if (uploadFiles != null) {
                            Uri values = (intent == null || intent.getData() == null || resultCode != Activity.RESULT_OK) ?
                                    Uri.fromFile(new File(recentUploadFileName)) : intent.getData();
                            // One pick always yields one Uri, so the multi-select callback gets a
                            // one-element array.
                            uploadFiles.onReceiveValue(new Uri[]{values});
                            uploadFiles = null;
                            return;
                        }
                        //没有待处理的文件回调时，按地图工具结果处理；没有回传intent时无结果可处理
                        if (intent == null) {
                            break;
                        }
                    // Reached through its own request code, or by fall-through from
                    // REQUEST_CODE_FILESELECT when no callback is pending and an intent exists.
                    case 95188: {
                        // A missing extra is null here, and String.valueOf below turns it into the
                        // text null, so the script call stays well-formed.
                        String latitude = intent.getStringExtra("latitude");
                        String longitude = intent.getStringExtra("longitude");
                        String address = intent.getStringExtra("text");

                        // JSONObject.quote wraps each value in double quotes and escapes quotes,
                        // backslashes and control characters, making each one a JavaScript string
                        // literal. The arguments go in the order address, longitude, latitude.
                        // Example: the text He said "hi" becomes "He said \"hi\"". The null
                        // callback discards the script's return value.
                        homeWebView.evaluateJavascript("mapToolCallback(" + JSONObject.quote(String.valueOf(address)) + ","
                                + JSONObject.quote(String.valueOf(longitude)) + ","
                                + JSONObject.quote(String.valueOf(latitude)) + ");", null);
                        break;
                    }
                }

                break;
            case Activity.RESULT_CANCELED:
                // Backing out of any launched picker lands here; both callbacks get null so the
                // page sees no file and can ask again.
                if (uploadFile != null) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    uploadFiles.onReceiveValue(null);
                    uploadFiles = null;
                }
                break;
        }
    }

}
