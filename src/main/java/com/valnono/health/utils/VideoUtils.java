/*
 * Extracts one frame from a video file as a bitmap. If opening or decoding throws, the exception
 * is logged and null is returned.
 */
package com.valnono.health.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class VideoUtils {
	
	
    /*
     * 获取视频的某一帧图片
     * filePath:视频文件的路径
     */
    public static Bitmap getVideoFrame(String filePath)
    {
    	Bitmap bitmap = null; 
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
        	// The empty map is the request-header argument for this path-based form of
        	// setDataSource.
        	retriever.setDataSource(filePath, new HashMap<String, String>());
        	//不传参数时获取默认帧
        	bitmap = retriever.getFrameAtTime();
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        finally
        {
        	// Releasing in finally frees the retriever even when reading the frame failed.
        	try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); } // declared since API 29
        }
        return bitmap;
    }
}
