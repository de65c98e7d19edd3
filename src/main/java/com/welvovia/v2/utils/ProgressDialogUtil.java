/*
 * Wraps a horizontal ProgressDialog with a range of 0–100 that is shown and made non-cancelable as
 * soon as it is constructed, so it must be built on a thread that can show dialogs. AsyncTask
 * supplies only the progress channel: setProgress calls publishProgress, which delivers the value
 * to onProgressUpdate. doInBackground does nothing, and dismiss closes the dialog directly.
 */
package com.welvovia.v2.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ProgressDialogUtil extends AsyncTask<String, Integer, String> {
    ProgressDialog progressDialog;
    Context context;

    public ProgressDialogUtil(Context context, String title, String content) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(content);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);//是否可以按退出
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value of each published batch is applied.
        progressDialog.setProgress(values[0]);

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        progressDialog.dismiss();
    }

    public void dismiss() {
        progressDialog.dismiss();
    }

    public void setProgress(final int progress) {
        publishProgress(progress);
    }

    public void setTitle(String title) {
        progressDialog.setTitle(title);
    }

    public void setContent(String content) {
        progressDialog.setMessage(content);
    }

    public void setCancelable(boolean isCancelable) {
        progressDialog.setCancelable(isCancelable);
    }

}
