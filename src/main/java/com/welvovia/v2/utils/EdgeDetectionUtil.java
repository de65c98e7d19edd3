package com.welvovia.v2.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Crops a bitmap to the bounding box of its longest external edge contour; a bitmap with no
 * edges is kept whole. The static mSource makes concurrent calls share one matrix.
 */
public class EdgeDetectionUtil {
    private static Mat mSource;

    public static Bitmap cannyImg(Bitmap bitmap) {
        OpenCVLoader.initDebug();//加载openCV类库
        // canny and findMaxRect both read mSource, so it must be set up here first.
        mSource = new Mat();
        Mat mDestination = canny(bitmap);
        return findMaxRect(mDestination);
    }

    /**
     * 边缘检测
     *
     * @return canny边缘检测的输出边缘
     */
    private static Mat canny(Bitmap bitmap) {
        Utils.bitmapToMat(bitmap, mSource);
        //创建新的矩阵
        Mat gray = new Mat();
        Imgproc.cvtColor(mSource, gray, Imgproc.COLOR_BGR2GRAY);
        //新建一个与mSource一样的矩阵
        Mat mDestination = mSource.clone();
        //75为低阈值，这个值越小检测的边缘越多
        double threshold = 75;
        // Edges with gradient under 75 are dropped. Those between 75 and 200 are kept only when
        // connected to a stronger edge above 200.
        Imgproc.Canny(mSource, mDestination, threshold, 200);
        return mDestination;
    }

    /**
     * 寻找最大轮廓
     *
     * @param mDestination 输入边缘
     */
    private static Bitmap findMaxRect(Mat mDestination) {
        Mat mOriginal = mSource.clone();
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(mDestination, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        // maxIndex stays 0 when no contour is longer than 0.
        double maxLength = 0d;
        //记录最长轮廓的序号
        int maxIndex = 0;

        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint2f temp = new MatOfPoint2f();
            temp.fromList(contours.get(i).toList());
            //计算轮廓长度
            double len = Imgproc.arcLength(temp, true);
            if (len > maxLength) {
                maxLength = len;
                maxIndex = i;
            }
        }
        //画出轮廓（没有轮廓时不画，外接矩形取整幅图）
        if (!contours.isEmpty()) {
            Imgproc.drawContours(mOriginal, contours, maxIndex, new Scalar(18, 150, 219), 1, Imgproc
                    .LINE_AA);
        }
        //框出轮廓的外接矩形
        Rect rect = contours.isEmpty() ? new Rect(0, 0, mOriginal.cols(), mOriginal.rows()) : Imgproc.boundingRect(contours.get(maxIndex));
        //矩形是所有点上下左右的边界点
        Imgproc.rectangle(mOriginal, rect, new Scalar(18, 150, 219), 1, Imgproc.LINE_AA);

        //获得新矩阵
        Mat mCrop = new Mat(mOriginal, rect);
        //转换回bitmap
        Bitmap bitmap = Bitmap.createBitmap(mCrop.width(), mCrop.height(), Bitmap.Config.ARGB_8888);
        // The bitmap must match mCrop's size and use ARGB_8888 for matToBitmap.
        Utils.matToBitmap(mCrop, bitmap);
        mCrop.release();
        return bitmap;
    }
}
