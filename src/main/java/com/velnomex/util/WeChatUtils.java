/*
 * Wraps the WeChat SDK: builds and registers an API handle for the app id, and sends a bitmap as
 * an image message to a chat or the timeline.
 */
package com.velnomex.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnomex.shushanbao.BabyApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatUtils {
    
    /**
     * 创建微信API
     */
    public static IWXAPI createWxApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // registerApp ties the handle to the same app id passed at creation.
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        return api;
    }
    
    /**
     * 分享图片到微信
     * @param context
     * @param scene 0分享给好友，1分享到朋友圈
     * @param bitmap 需分享的图片
     * @return true表示分享请求已发送，false表示发送失败
     */
    public static boolean shareImageToWx(Context context, int scene, Bitmap bitmap) {
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // A 50x50 scaled copy is encoded as PNG bytes for the message thumbnail, alongside the
        // full bitmap in the image object.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
        msg.thumbData = ImageUtils.compressToPng(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // Scene values other than 0 and 1 leave req.scene at its default.
        switch(scene) {
            case 1:
                // 分享到朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 0:
                // 分享给好友
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            default:
                break;
        }
        
        // Sends through the application's shared API instance rather than one from createWxApi,
        // and returns its sendReq result.
        return BabyApplication.getInstance().getWxApi().sendReq(req);
    }

}
