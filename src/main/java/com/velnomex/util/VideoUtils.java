/*
 * Plays a video URL in an external player through an ACTION_VIEW intent typed video/mp4, prefixing
 * relative paths with a fixed CDN base.
 */
package com.velnomex.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velnomex.base.BaseActivity;

public class VideoUtils {
    
    /**
     * 用系统播放器播放一个单次播放的视频，不保存断点
     * @param activity 
     * @param videoUrl 视频URL，不是绝对地址时会加上CDN域名
     */
    public static void playVideo(BaseActivity activity, String videoUrl) {
        // Empty or null URLs do nothing.
        if (!TextUtils.isEmpty(videoUrl)) {
            String completeUrl = videoUrl;
            
            if (!ImageUtils.isAbsoluteUrl(videoUrl))
            {
                completeUrl = "http://cdn.video.example/" + videoUrl;
            }
            
            Uri uri = Uri.parse(completeUrl);
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setDataAndType(uri, "video/mp4"); 
            // Allow-back is raised before leaving for the player and lowered again when no
            // activity can handle the intent.
            activity.setAllowBack(true);
            try {
                activity.startActivity(it);
            } catch (Exception e) {
                activity.setAllowBack(false);
                ToastUtils.showToast(activity, "没有默认播放器");
            }
        }
    }

}
