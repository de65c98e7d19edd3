/*
 * Holds one shared Apache HttpClient, configured once in a static initializer with a pooled,
 * thread-safe connection manager. The GET and form-encoded POST helpers return the body of a 200
 * reply and null for any other status. The async variants run those helpers on a shared thread
 * pool and hand the outcome back through a Handler, so onSuccess or onFailure runs on the calling
 * thread. Status codes double as message types: 200 carries the body with line breaks removed, 503
 * covers a non-200 reply or an IllegalArgumentException, and 408 covers any IOException.
 */
package com.welvovia.v2.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    private static HttpClient httpClient;

    static {
        if (httpClient == null) {
            // 创建 HttpParams 以用来设置 HTTP 参数
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            /* 设置是否Expect：100-continue握手 */
            HttpProtocolParams.setUseExpectContinue(params, true);

            /* 设置连接池最大连接数及从连接池中取连接的超时时间 */
            ConnManagerParams.setMaxTotalConnections(params, 10);
            // The pool allows 10 connections in total and 8 per host. Waiting more than 60000 ms
            // for a free connection fails with an IOException, which the async helpers report as a
            // timeout.
            ConnManagerParams.setTimeout(params, 60000);
            /* 设置具体的路由器连接池大小 */
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(8));

            /* 连接超时 */
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            /* 请求超时 */
            HttpConnectionParams.setSoTimeout(params, 30000);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // The thread-safe manager lets the single shared client serve several pool threads at
            // once.
            ThreadSafeClientConnManager clientConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

            httpClient = new DefaultHttpClient(clientConnectionManager, params);
        }
    }

    public static HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * The queue is unbounded, so at most the 6 core threads run requests at once and extra tasks
     * wait in the queue. The maximum of 30 threads and the 30 s keep-alive come into play only
     * with a bounded queue.
     */
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(6, 30, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * get方式请求
     *
     * @param url
     * @return
     * @throws IOException
     */
    public static String get(String url) throws IOException, ClientProtocolException {
        String ret = null;
        HttpGet httpGet = new HttpGet(url);
        // Network failures surface as IOException; ClientProtocolException is a subclass of it.
        HttpResponse httpResponse = httpClient.execute(httpGet);
        // Any status other than 200 leaves ret null, including 204 or a redirect that was not
        // followed.
        if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
            ret = EntityUtils.toString(httpResponse.getEntity());
        } else {
            // 读完应答体，连接才会还回连接池
            EntityUtils.consume(httpResponse.getEntity());
        }
        return ret;
    }


    /**
     * 带参数的post请求
     *
     * @param url
     * @param paramsMap
     * @return
     * @throws IOException
     */
    public static String post(String url, HashMap<String, String> paramsMap) throws IOException {
        String ret = null;
        HttpPost httpPost = new HttpPost(url);
        /* 关闭Expect:100-continue握手 */
        httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        // A null map sends a POST with no body.
        if (null != paramsMap) {
            List<BasicNameValuePair> list = new ArrayList<>();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            // Pairs are form-encoded in UTF-8 in HashMap iteration order, so {a="x y"} becomes
            // a=x+y.
            httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
        }
        HttpResponse res = httpClient.execute(httpPost);
        if (HttpStatus.SC_OK == res.getStatusLine().getStatusCode()) {
            ret = EntityUtils.toString(res.getEntity());
        } else {
            EntityUtils.consume(res.getEntity());
        }
        return ret;
    }

    /**
     * 异步请求，GET
     *
     * @param url
     * @param callback
     */
    public static void asyncGet(final String url, final AsyncCallback callback) {
        // The Handler binds to the calling thread's Looper, so asyncGet must be called from a
        // Looper thread, and the callback runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only these three codes are ever sent, and any other value is ignored.
                switch (msg.what) {
                    case HttpStatus.SC_OK:
                        Bundle bundle = msg.getData();
                        callback.onSuccess(bundle.getString("ret"));
                        break;
                    case HttpStatus.SC_SERVICE_UNAVAILABLE:
                        callback.onFailure("SERVICE_UNAVAILABLE");
                        break;
                    case HttpStatus.SC_REQUEST_TIMEOUT:
                        callback.onFailure("网络请求超时!");
                        break;
                }
            }
        };

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The message is preset to 200, and each handled outcome below overwrites what.
                Message msg = handler.obtainMessage(HttpStatus.SC_OK);
                try {
                    String s = get(url);
                    if (s == null) {
                        // 非200应答（get返回null）按服务不可用回调
                        msg.what = HttpStatus.SC_SERVICE_UNAVAILABLE;
                    } else {
                        msg.what = HttpStatus.SC_OK;
                        // Every LF (0x0a) and CR (0x0d) is removed, so "a\r\nb" reaches onSuccess
                        // as "ab".
                        msg.getData().putString("ret", s.replaceAll("\\x0a|\\x0d", ""));
                    }
                } catch (IOException e) {
                    // Any IOException, including a refused connection, is reported as a timeout.
                    msg.what = HttpStatus.SC_REQUEST_TIMEOUT;
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    msg.what = HttpStatus.SC_SERVICE_UNAVAILABLE;
                    e.printStackTrace();
                }
                //使用handler发送消息
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 异步请求，POST
     *
     * @param url
     * @param params
     * @param callback
     */
    public static void asyncPost(final String url, final HashMap<String, String> params, final AsyncCallback callback) {
        // Same Handler contract as asyncGet: created on the calling Looper thread, with callbacks
        // delivered there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HttpStatus.SC_OK:
                        Bundle bundle = msg.getData();
                        callback.onSuccess(bundle.getString("ret"));
                        break;
                    case HttpStatus.SC_SERVICE_UNAVAILABLE:
                        callback.onFailure("SERVICE_UNAVAILABLE");
                        break;
                    case HttpStatus.SC_REQUEST_TIMEOUT:
                        callback.onFailure("网络请求超时!");
                        break;
                }
            }
        };

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(HttpStatus.SC_OK);
                try {
                    // params may be null, which sends a POST with an empty body.
                    String s = post(url, params);
                    if (s == null) {
                        // 非200应答（post返回null）按服务不可用回调
                        msg.what = HttpStatus.SC_SERVICE_UNAVAILABLE;
                    } else {
                        msg.what = HttpStatus.SC_OK;
                        // Line breaks are stripped exactly as in asyncGet.
                        msg.getData().putString("ret", s.replaceAll("\\x0a|\\x0d", ""));
                    }
                } catch (IOException e) {
                    msg.what = HttpStatus.SC_REQUEST_TIMEOUT;
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    msg.what = HttpStatus.SC_SERVICE_UNAVAILABLE;
                    e.printStackTrace();
                }

                //使用handler发送消息
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * onSuccess receives the body with line breaks removed. onFailure receives one of two fixed
     * messages, one for a non-200 reply or bad argument and one for an IOException.
     */
    public interface AsyncCallback {
        void onSuccess(String result);

        void onFailure(String result);
    }
}
