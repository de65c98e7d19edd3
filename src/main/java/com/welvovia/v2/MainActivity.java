/*
 * Main screen of the app: it builds the bottom-navigation host with three top-level destinations
 * and a centered custom title, then runs a signature check whose success starts the background
 * server checks. Those checks are the cloud app switch, the version check and a 30-second server
 * verification loop, all only in release builds, plus a gray-theme check in every build.
 * Background work never touches views; each result is posted as one of the MSG_WHAT_* codes to the
 * single handler, which shows toasts and dialogs on the UI thread. The overflow menu adds QR
 * scanning, behind a camera-permission dialog, and scanned links open in WebviewTool or go to
 * bcapUrl. The checkServerIDThread loop is stopped by interrupting it in onDestroy.
 */
package com.welvovia.v2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.amap.api.maps.MapsInitializer;
import com.welvovia.v2.databinding.ActivityMainBinding;
import com.welvovia.v2.ui.tools.WebviewTool;
import com.welvovia.v2.utils.DesUtil;
import com.welvovia.v2.utils.DownloadFileUtil;
import com.welvovia.v2.utils.HttpUtil;
import com.welvovia.v2.utils.MenuUtil;
import com.welvovia.v2.utils.PermissionUtils;
import com.welvovia.v2.utils.RSAUtil;
import com.welvovia.v2.utils.SharedPreferencesUtil;
import com.welvovia.v2.utils.SystemUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private ActivityMainBinding binding;
    /**
     * Both request codes are 1 without clashing, because one is matched only in
     * onRequestPermissionsResult and the other only in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_SCANCODE= 1;
    private static final int REQUEST_CODE_SCANCODE = 1;
    /**
     * The `what` codes 0 to 6 are dispatched by handler. Each background path posts exactly one of
     * them instead of updating the UI itself.
     */
    private static final int MSG_WHAT_CHECK_VERSION_FAILED = 0;
    private static final int MSG_WHAT_CHECK_VERSION_NEW = 1;
    private static final int MSG_WHAT_CHECK_VERSION_NEWEST = 2;
    private static final int MSG_WHAT_CHECK_SERVER_ID_ERROR = 3;
    private static final int MSG_WHAT_SHOW_SELLER = 4;
    private static final int MSG_WHAT_CHECK_APP_SWITCH = 5;
    private static final int MSG_WHAT_THEME_GRAY = 6;
    //检测服务器验证失败的次数，达到6次时提示
    private int checkServerIDErrorNum=0;
    //循环检测服务器ID的线程，页面销毁时中断
    private Thread checkServerIDThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //通过外部浏览器启动时处理代码
        if(getIntent().getAction()!=null&&getIntent().getAction().equals(Intent.ACTION_VIEW)){
            // A VIEW intent carries the link as its data URI. It is handled before the layout is
            // inflated.
            bcapUrl(getIntent().getData().toString());
        }

        // The layout must be set before findNavController below, because the nav host fragment
        // lives inside this layout.
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        //同步更新高德地图隐私权政策
        MapsInitializer.updatePrivacyShow(this,true, true);
        MapsInitializer.updatePrivacyAgree(this,true);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_work, R.id.navigation_me)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);

        // The three destination ids are listed as top level, so the action bar shows no up arrow
        // on them. Moving between them only swaps fragments.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(binding.navView, navController);
        // The default title is hidden and replaced by a white 20sp TextView. Config.titleID keeps
        // its generated id so the view can be found again by findViewById.
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        Config.titleID=View.generateViewId();
        TextView tvtitle=new TextView(this);
        tvtitle.setId(Config.titleID);
        tvtitle.setText(getResources().getString(R.string.app_name));
        tvtitle.setTextSize(20);
        tvtitle.setTextColor(Color.WHITE);
        LinearLayout ll=new LinearLayout(this);
        // The first setCustomView gives the LinearLayout ActionBar.LayoutParams that can be read
        // back. Clearing only the horizontal gravity bits keeps any vertical bits, so
        // START|CENTER_VERTICAL becomes CENTER_HORIZONTAL|CENTER_VERTICAL. The second call applies
        // the edited params.
        actionBar.setCustomView(ll,new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        ActionBar.LayoutParams ap=(ActionBar.LayoutParams)ll.getLayoutParams();
        ap.gravity=(ap.gravity& ~Gravity.HORIZONTAL_GRAVITY_MASK)| Gravity.CENTER_HORIZONTAL;
        ll.addView(tvtitle);
        actionBar.setCustomView(ll,ap);
        // On success, release builds run the switch check, a silent version check (newest=false,
        // so an up-to-date result shows nothing) and the server ID thread. The gray-theme check
        // runs in both build types. On failure the process exits.
        SystemUtil.checkCopyright(this, Config.getSignature(this), new SystemUtil.checkCopyrightCallback() {
            @Override
            public void onSucceed() {
                if(!SystemUtil.isApkInDebug(MainActivity.this)) {
                    checkAppSwitch();
                    checkAppVersion(false);
                    checkServerIDThread = new Thread(new CheckServerID());
                    checkServerIDThread.start();
                }
                checkGrayTheme();
            }

            @Override
            public void onFailed() {
                System.exit(0);
            }
        });
        // This runs right away, independent of the signature check result.
        showSeller();
    }

    /**
     * This inflates the overflow menu and tints three of its items. top_right_menu_myMessage,
     * handled below, is not in the tint list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.right_top_menu, menu);
        //给overflow菜单添加颜色
        MenuUtil.changeItemColor(new int[]{R.id.top_right_menu_scanQRCode,R.id.top_right_menu_setWebCore,R.id.top_right_menu_aboutSoftware},menu);
        return super.onCreateOptionsMenu(menu);
    }

    //显示overflow菜单图标
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        MenuUtil.setOverflowIconVisible(featureId,menu);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to return true without calling super, so the activity
        // consumes every item it receives here.
        int i=item.getItemId();//当前需要响应的item id
        switch (i){
            case R.id.top_right_menu_scanQRCode://点击二维码扫描
                // Without camera permission, an explanation dialog is shown first. Only its "同意"
                // button starts the system request, whose answer arrives in
                // onRequestPermissionsResult. With the permission already granted, the scanner
                // starts directly for a result.
                if(!PermissionUtils.hasSelfPermissions(this,Manifest.permission.CAMERA)){
                    AlertDialog permissionview=new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("二维码扫描功能依赖手机摄像头，需要您同意本APP使用。点击\"同意\"开始向您申请权限。")
                            .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //申请权限
                                    ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.CAMERA},REQUEST_PERMISSION_SCANCODE);
                                }
                            })
                            .setNegativeButton("拒绝",null)
                            .setCancelable(false)
                            .create();
                    // With cancel disabled, the user must pick a button. "拒绝" just closes the
                    // dialog and requests nothing.
                    permissionview.show();
                }else{
                    Intent intent=new Intent(MainActivity.this, CaptureActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_SCANCODE);
                }
                break;
            case R.id.top_right_menu_setWebCore://设置WebView内核
                // This opens a fixed page inside WebviewTool, where the web core can be set.
                jumpUrl("http://debugtbs.qq.com");
                break;
            case R.id.top_right_menu_aboutSoftware://关于软件
                // The dialog shows the version, the build type, Config.webCore and the bundled
                // licenses. "更新" calls checkAppVersion(true), so an up-to-date result is also
                // reported by a toast.
                AlertDialog dialogSoftInfo=new AlertDialog.Builder(this)
                        .setTitle("关于软件")
                        .setMessage("软件名称："+getResources().getString(R.string.app_name)+"\r\n当前版本："+Config.getVersionName(this)+"("+(SystemUtil.isApkInDebug(this)?"调试版":"正式版")+")"+"\r\n当前内核："+Config.webCore+"\r\n\r\nOpen Source License：\r\nmui(MIT)\r\nzxing(APL 2.0)\r\njSignature(MIT)\r\nplupload(GNU)\r\nImagePicker(APL 2.0)\r\nIDCardCamera(APL 2.0)\r\nOpenCV(BSD)\r\njQuery(MIT)\r\nspring-oauth-server(GPL-2.0)")
                        .setNegativeButton("关闭", null)
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkAppVersion(true);
                            }
                        })
                        .create();
                dialogSoftInfo.show();
                break;
            case R.id.top_right_menu_myMessage://我的消息
                // The message page opens in the same in-app WebviewTool as scanned links.
                jumpUrl(Config.getNotificaPageAddress);
                break;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==REQUEST_PERMISSION_SCANCODE){
            // The length check covers an interrupted request that returns an empty array. A denial
            // does nothing, so the user has to pick the menu item again.
            if (grantResults.length > 0 && grantResults[0]== PermissionChecker.PERMISSION_GRANTED) {
                //已经同意
                Intent intent=new Intent(MainActivity.this, CaptureActivity.class);
                startActivityForResult(intent,REQUEST_CODE_SCANCODE);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==REQUEST_CODE_SCANCODE){
                String text=data.getStringExtra("qrcode_result");
                if(text.matches("[a-zA-Z]+://[^\\s]*")){//判断是否是网址
                    if(text.startsWith("bcap://")){
                        bcapUrl(text);
                    }else{
                        jumpUrl(text);
                    }
                }else{
                    Toast.makeText(MainActivity.this,"不支持此类型二维码",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The gray theme is applied only for the exact body "true". Any other reply, or a failure,
     * leaves the colors unchanged.
     */
    private void checkGrayTheme() {
        HttpUtil.asyncGet(Config.checkAppGrayThemeAddress, new HttpUtil.AsyncCallback() {
            @Override
            public void onSuccess(String text) {
                if(text.equals("true")) {
                    handler.sendEmptyMessage(MSG_WHAT_THEME_GRAY);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * "tipSeller" is a once-only flag. It is set to "Y" before the request, so even a failed or
     * "none" reply means the request is never made again. The blocking HttpUtil.get runs on its
     * own thread, using the share code appended to the address. A null or "none" reply posts
     * nothing, and an IOException is only logged.
     */
    private void showSeller() {
        if(SharedPreferencesUtil.get(MainActivity.this,"tipSeller","").toString().equals("")) {
            SharedPreferencesUtil.put(MainActivity.this, "tipSeller", "Y");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String sellerName = HttpUtil.get(Config.getShareNameAddress + Config.getShareCode(MainActivity.this));
                        if (sellerName != null && !sellerName.equals("none")) {
                            Message msg = Message.obtain();
                            msg.what = MSG_WHAT_SHOW_SELLER;
                            msg.obj = sellerName;
                            handler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void downloadApk(Context context, String downloadAddress) {
        // Every download goes to the same fixed file name in the app's external "release" folder,
        // so each update targets one path.
        DownloadFileUtil downloadFile = new DownloadFileUtil(context,MainActivity.this.getExternalFilesDir("release").getAbsolutePath()+"/BCAP_2_0.apk");
        downloadFile.execute(downloadAddress);
    }

    //跳转到URL
    private void jumpUrl(String url){
        // Every in-app link goes through this method, passed to WebviewTool under the "url" extra.
        Intent intent = new Intent(this, WebviewTool.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    //获取云开关状态
    private void checkAppSwitch(){
        // The raw body is forwarded unparsed, and the handler does the JSON parsing. A failure is
        // ignored, so the app stays usable when the switch cannot be reached.
        HttpUtil.asyncGet(Config.checkAppSwitchAddress, new HttpUtil.AsyncCallback() {
            @Override
            public void onSuccess(String text) {
                Message msg=Message.obtain();
                msg.what=MSG_WHAT_CHECK_APP_SWITCH;
                msg.obj=text;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * The installed version name is compared with "version" by string inequality, so any
     * difference counts as new, not just a higher number. With installed "2.1" and server "2.0",
     * the update dialog still appears. With newest=false an equal version posts nothing. Parse
     * errors and request failures post the failed code in both modes.
     */
    private void checkAppVersion(boolean newest){
        //新线程用于检测版本更新
        HttpUtil.asyncGet(Config.releaseAddress, new HttpUtil.AsyncCallback() {
            @Override
            public void onSuccess(String text) {
                try{
                    JSONObject obj=new JSONObject(text);
                    if(!Config.getVersionName(MainActivity.this).equals(obj.getString("version"))){
                        Message msg=Message.obtain();
                        msg.what=MSG_WHAT_CHECK_VERSION_NEW;
                        msg.obj=obj;
                        handler.sendMessage(msg);
                    }else if(newest){
                        handler.sendEmptyMessage(MSG_WHAT_CHECK_VERSION_NEWEST);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_WHAT_CHECK_VERSION_FAILED);
                }
            }

            @Override
            public void onFailure(String error) {
                handler.sendEmptyMessage(MSG_WHAT_CHECK_VERSION_FAILED);
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (checkServerIDThread != null) {
            // Interrupting wakes the thread from its 30-second sleep. The loop's catch then
            // restores the flag, so the while condition ends it.
            checkServerIDThread.interrupt();
        }
        super.onDestroy();
    }

    //处理bcap链接
    private void bcapUrl(String url) {
        // String.valueOf turns a null host into the text "null", so switching on it cannot throw.
        // Whatever the host, the full link is then shown in a short toast.
        String host= String.valueOf(Uri.parse(url).getHost());
        switch (host){
            case "reg":
                break;
        }
        Toast.makeText(this,url,Toast.LENGTH_SHORT).show();
    }

    //Handler
    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case MSG_WHAT_CHECK_VERSION_FAILED:
                    Toast.makeText(MainActivity.this,"APP版本检测失败",Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WHAT_CHECK_VERSION_NEWEST:
                    Toast.makeText(MainActivity.this,"版本检测完成，当前是最新版本",Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WHAT_CHECK_VERSION_NEW:
                    // The dialog reads "version", "releaseDate" and "content". A missing key
                    // throws JSONException, which is caught below, so no dialog appears. "更新"
                    // downloads from "downloadAddress", and "算了" ends the whole process.
                    try {
                        JSONObject obj=(JSONObject)msg.obj;
                        AlertDialog updateVersion=new AlertDialog.Builder(MainActivity.this)
                                .setTitle("版本更新")
                                .setMessage("最新版本："+obj.getString("version")+"\r\n发布时间："+obj.getString("releaseDate")+"\r\n更新内容："+obj.getString("content"))
                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            downloadApk(MainActivity.this,obj.getString("downloadAddress"));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }})
                                .setNegativeButton("算了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        System.exit(0);
                                    }
                                })
                                .create();
                        updateVersion.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_WHAT_CHECK_SERVER_ID_ERROR://对云认证服务器检测出错
                    // Example: errors one to five are silent, the sixth shows the toast, and the
                    // seventh and later are silent again.
                    checkServerIDErrorNum++;
                    if(checkServerIDErrorNum==6){
                        Toast.makeText(MainActivity.this,"检测到校验数据异常，可能是网络连接不稳定。",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_WHAT_SHOW_SELLER:
                    String sellerName = (String) msg.obj;
                    // The seller name is shown between asterisks in a long toast.
                    Toast.makeText(MainActivity.this, "您在*"+sellerName+"*的推荐下安装了《" + getResources().getString(R.string.app_name) + "》", Toast.LENGTH_LONG).show();
                    break;
                case MSG_WHAT_CHECK_APP_SWITCH://检测是否需要停用APP程序了
                    // "open" true does nothing. "open" false shows "reason" in a dialog that has
                    // no buttons, so it can only be cancelled, and cancelling finishes this
                    // activity. A missing key is only logged, and the app carries on.
                    try {
                        JSONObject object=new JSONObject((String)msg.obj);
                        if(!object.getBoolean("open")){
                            //不打开则->弹出提示
                            AlertDialog notOpenDialog=new AlertDialog.Builder(MainActivity.this)
                                    .setMessage(object.getString("reason"))
                                    .setCancelable(true)
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            MainActivity.this.finish();
                                        }
                                    })
                                    .create();
                            notOpenDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_WHAT_THEME_GRAY:
                    // A zero-saturation color matrix, set as the paint of a hardware layer on the
                    // decor view, renders the whole window in grayscale for the rest of the
                    // activity's life.
                    Paint paint=new Paint();
                    ColorMatrix colorMatrix=new ColorMatrix();
                    colorMatrix.setSaturation(0F);
                    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE,paint);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //循环检测服务器对ID的验证
    class CheckServerID implements Runnable{
        @Override
        public void run() {
            // Each round first sleeps 30 seconds, so the first check happens 30 seconds after
            // start. The server's reply must equal a DES value derived from a fresh random code. A
            // mismatch or any exception posts the error code that handler counts.
            while(!Thread.currentThread().isInterrupted()){
                try {
                    Thread.sleep(30000);
                    // Six separate digits are appended, so leading zeros stay in the code. For
                    // example, draws 0,4,6,2,1,3 give "046213".
                    Random random = new Random();
                    String vercode="";
                    for(int i=0;i<6;i++){
                        vercode+=random.nextInt(10);
                    }
                    // The code is encrypted by RSAUtil with the embedded key string, then URL-safe
                    // Base64 encoded so it can go into the query string unescaped. The reply is
                    // trimmed before it is compared.
                    String str = HttpUtil.get(Config.checkServerIDAddress+"?code="+ RSAUtil.encodeBase64URLSafe(RSAUtil.encrypt(vercode,"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl71B3PW+akxxktIGDygh2nLT9huHQ///iMaGgo59GujJHviRsHIFboNpP9FF6Ocs5vNknjKun0b5LM6d2T4bAIhJmJRTsBp6j4G303tUnZVnDA3oI5kfxwxO2QCFmW7NRuvnuL4skWKSk01ZZbdGVlcwlbymeCBS18ksuTrTu8wIDAQAB"))).trim();
                    // The expected value is DesUtil.strEnc with the code in all four arguments,
                    // trimmed like the reply.
                    if(!DesUtil.strEnc(vercode,vercode,vercode,vercode).trim().equals(str)){
                        handler.sendEmptyMessage(MSG_WHAT_CHECK_SERVER_ID_ERROR);
                    }
                } catch (InterruptedException e) {
                    // The sleep's InterruptedException clears the interrupt flag. The interrupt()
                    // call below sets it again so the while condition stops the loop.
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_WHAT_CHECK_SERVER_ID_ERROR);
                    //页面销毁时被中断：保留中断状态，结束循环
                    Thread.currentThread().interrupt();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_WHAT_CHECK_SERVER_ID_ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_WHAT_CHECK_SERVER_ID_ERROR);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_WHAT_CHECK_SERVER_ID_ERROR);
                }
            }
        }
    }

}
