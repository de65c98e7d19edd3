package com.welvovia.v2.ui.tools;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welvovia.v2.utils.EdgeDetectionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片拼接：选择多张照片，按边缘轮廓裁剪后自上而下拼成一张JPEG，返回其Uri
 */
public class ImageTool extends AppCompatActivity {

    private static final int REQUEST_CODE_PICK = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(pickIntent, REQUEST_CODE_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().setData(splice(uris)));
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    private Uri splice(List<Uri> uris) throws Exception {
        List<Bitmap> parts = new ArrayList<>();
        int width = 0;
        int height = 0;
        for (Uri uri : uris) {
            InputStream input = getContentResolver().openInputStream(uri);
            Bitmap part = EdgeDetectionUtil.cannyImg(BitmapFactory.decodeStream(input));
            input.close();
            parts.add(part);
            width = Math.max(width, part.getWidth());
            height += part.getHeight();
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Bitmap part : parts) {
            canvas.drawBitmap(part, 0, top, null);
            top += part.getHeight();
        }
        File file = new File(getFilesDir(), "BCAP_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream output = new FileOutputStream(file);
        result.compress(Bitmap.CompressFormat.JPEG, 90, output);
        output.close();
        return Uri.fromFile(file);
    }
}
