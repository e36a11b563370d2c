/*
 * Builds a bottom share sheet that sends a title, description, link and local image to WeChat
 * chats or Moments, QQ, Qzone or Weibo, or copies the title and link to the clipboard. The
 * constructor creates and registers the app-wide WeChat API in ECPApplication.mWXApi once, and
 * every WeChat click then uses it. The JSON overloads read each field from a main key, fall back
 * to a share_-prefixed key, and forward to the main showShareDialog. For WeChat, the local image
 * becomes a thumbnail through comp, which downsamples toward 150px and then calls compressImage to
 * lower JPEG quality until the bytes are 32KB or less. QQ and Qzone shares create a Tencent
 * instance per call and report through the shared listener field.
 */
package cc.the6.fitness.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;

import cn.yohoutils.StringUtil;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ShareUtil {

    /**
     * Set from the constructor arguments; the shown methods only store it.
     */
    private String mType;
    private String mOid;
    /**
     * Set by each platform click handler; only the WeChat friend handler also copies it into
     * ECPApplication.mHashMap under "share_type".
     */
    private String mShareType = null;

    /**
     * The WeChat API is created and registered only while the static field is null, so later
     * instances reuse the same object; vType and vOid are only stored.
     */
    public ShareUtil(Context context, String vType, String vOid) {
        if (ECPApplication.mWXApi == null) {
            ECPApplication.mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
            ECPApplication.mWXApi.registerApp("YOUR_WX_APP_ID");
        }
        mType = vType;
        mOid = vOid;
    }

    /**
     * Passes null type and oid, but still sets up the shared WeChat API.
     */
    public ShareUtil(Context context) {
        this(context, null, null);
    }

    /**
     * isOnlyPic picks an image-only share or a link share for WeChat and QQ; Qzone and Weibo
     * ignore it. imgPath is a local file used for the WeChat image, the thumbnail and the Weibo
     * attachment, while imgUrl is a remote image used only by QQ and Qzone.
     */
    public void showShareDialog(final Activity activity, final String title,
                                final String description, final String url, final String imgPath, final String imgUrl, final boolean isOnlyPic) {

        final Dialog dialog = new Dialog(activity, R.style.DialogUtil);
        dialog.setContentView(R.layout.item_share_dialog);

        // The width comes from ECPApplication.SCREEN_W, so the sheet spans the screen and is as
        // tall as its content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ECPApplication.SCREEN_W;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        View vShareWeixin = (View) dialog.findViewById(R.id.share_weixin_lly);
        View vShareWeixinpengyou = (View) dialog
                .findViewById(R.id.share_weixinpengyou_lly);
        View vShareSina = (View) dialog.findViewById(R.id.share_sina_lly);
        View vShareQQ = (View) dialog.findViewById(R.id.share_qq_lly);
        View vShareQZone = (View) dialog.findViewById(R.id.share_qzone_lly);
        View vShareCopy = (View) dialog.findViewById(R.id.share_copy_lly);
        View vCancel = (View) dialog.findViewById(R.id.cancel);

        // Sends to a WeChat chat (WXSceneSession). The dialog closes only when sendReq returns
        // true, so if the request is not handed off, the sheet stays open for another choice.
        vShareWeixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分享到微信好友
                mShareType = "friend";
                ECPApplication.mHashMap.put("share_type", mShareType);
                // 分享时先判断是否安装微信客户端
                if (ECPApplication.mWXApi.isWXAppInstalled()) {
                    WXMediaMessage msg = null;
                    if (isOnlyPic) {
                        // 分享张图片
                        WXImageObject imageObject = new WXImageObject();
                        imageObject.setImagePath(imgPath);
                        msg = new WXMediaMessage();
                        msg.mediaObject = imageObject;

                    } else {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = description;
                    }

                    // 分享缩略图
                    Bitmap shareThumb = BitmapFactory.decodeFile(imgPath);

                    if (null != shareThumb) {
                        // 压缩缩略图

                        msg.thumbData = comp(shareThumb);
                        shareThumb.recycle();
                    }

                    // 分享到微信好友
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    // The current time in milliseconds serves as the request's transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    boolean isSuccess = ECPApplication.mWXApi.sendReq(req);
                    if (isSuccess) {
                        dialog.dismiss();
                    }
                } else {

                    UIUtil.showShortMessage("未检测到微信客户端,请安装");
                }

            }
        });

        // Sends to WeChat Moments (WXSceneTimeline). Unlike the friend handler, it does not write
        // mHashMap, ignores sendReq's result, and closes the dialog in every case, including when
        // WeChat is not installed.
        vShareWeixinpengyou.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分享到朋友圈
                mShareType = "timeline";

                // 分享时先判断是否安装微信客户端
                if (ECPApplication.mWXApi.isWXAppInstalled()) {
                    WXMediaMessage msg = null;

                    if (isOnlyPic) {
                        // 分享张图片
                        WXImageObject imageObject = new WXImageObject();
                        imageObject.setImagePath(imgPath);
                        msg = new WXMediaMessage();
                        msg.mediaObject = imageObject;

                    } else {

                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = description;
                    }

                    // 分享缩略图
                    Bitmap shareThumb = BitmapFactory.decodeFile(imgPath);
                    // 压缩缩略图
                    if (null != shareThumb) {
                        msg.thumbData = comp(shareThumb);
                        shareThumb.recycle();
                    }

                    // 分享到微信朋友圈
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    ECPApplication.mWXApi.sendReq(req);
                } else {
                    UIUtil.showShortMessage("未检测到微信客户端,请安装");
                }
                dialog.dismiss();
            }
        });

        // share2sina returns null when no Weibo activity matches, and a thrown exception such as a
        // failed startActivity shows the same toast. Both the text and the subject receive title;
        // description and url are not passed.
        vShareSina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分享到新浪微博
                mShareType = "weibo";
                try {
                    Intent sinaIntent = share2sina(activity, title, imgPath,
                            title);
                    if (null != sinaIntent) {
                        activity.startActivity(sinaIntent);
                        dialog.cancel();
                    } else {
                        UIUtil.showShortMessage("未检测到微博客户端,请安装");
                    }
                } catch (Exception e) {
                    UIUtil.showShortMessage("未检测到微博客户端,请安装");
                }
            }
        });

        // The dialog closes right after the QQ SDK call; the outcome is toasted later by listener.
        vShareQQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分享到QQ好友
                mShareType = "qq";
                shareToQQ(activity, title, description, url, imgPath, imgUrl,
                        isOnlyPic);
                dialog.cancel();
            }
        });

        vShareQZone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分享到QQ空间
                mShareType = "qzone";
                shareToQzone(activity, title, description, url, imgUrl);
                dialog.cancel();
            }
        });

        // The copied text is title + "|" + "详情：" + url; for example, title "Run" and url "x" give
        // "Run|详情：x".
        vShareCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText("simple text", title + "|"
                        + "详情：" + url);

                cmb.setPrimaryClip(clip);
                UIUtil.showShortMessage("复制到剪贴板");
                dialog.cancel();
            }
        });

        // 取消
        vCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Gravity and animation are set before show, so the dialog opens at the bottom with the
        // mystyle animation.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
    }

    /**
     * Image-only mode passes the local imagePath and the app name. Otherwise it passes title,
     * summary, target link, remote imageUrl and app name. The Tencent instance is created from the
     * application context on every call.
     */
    private void shareToQQ(final Activity activity, final String title,
                           final String desc, final String url, final String imagePath,
                           final String imageUrl, final boolean isOnlyPic) {

        Tencent tencent = Tencent.createInstance(
                "YOUR_QQ_APP_ID", activity.getApplicationContext());
        Bundle params = new Bundle();

        if (isOnlyPic) {
            // 分享张图片

            params.putString("imageLocalUrl", imagePath);
            params.putString("appName", activity
                    .getResources().getString(R.string.app_name));
            params.putInt("req_type", 5);
            params.putInt("cflag", 0x00000001);

        } else {
            // 分享为图文
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", desc);

            params.putString("targetUrl", url);
            params.putString("imageUrl", imageUrl);
            params.putString("appName", activity
                    .getResources().getString(R.string.app_name));
        }
        tencent.shareToQQ(activity, params, listener);

    }

    /**
     * Shared by shareToQQ and shareToQzone; it toasts the SDK's error message, a success text or a
     * cancel text. It is initialized with each ShareUtil instance.
     */
    IUiListener listener = new IUiListener() {
        @Override
        public void onError(UiError e) {
            UIUtil.showShortMessage(e.errorMessage);

        }

        @Override
        public void onComplete(Object response) {
            UIUtil.showShortMessage("分享成功");
        }

        @Override
        public void onCancel() {
            UIUtil.showShortMessage("用户取消");
        }
    };

    /**
     * Always a text-and-link share. The single imageUrl is wrapped in a list because this call
     * puts "imageUrl" as a string list, and the list holds the value even when it is null or
     * empty.
     */
    private void shareToQzone(final Activity activity, final String title,
                              final String desc, final String url, final String imageUrl) {

        Tencent tencent = Tencent.createInstance(
                "YOUR_QQ_APP_ID", activity.getApplicationContext());
        Bundle params = new Bundle();

        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);

        // 设置跳转的链接
        params.putString("targetUrl", url);
        ArrayList<String> imgs = new ArrayList<String>(2);
        imgs.add(imageUrl);
        params.putStringArrayList("imageUrl", imgs);
        tencent.shareToQzone(activity, params, listener);

    }

    /**
     * .启动新浪微博的分享编辑页
     *
     * @param context
     * @param text    要分享的文本内容
     * @param path    要分享的图片的绝对路径
     * @param subject 分享的标题
     * @return 分享到微博的Intent，未找到微博客户端时返回null
     */
    private Intent share2sina(Context context, String text, String path,
                              String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        boolean ifShareSuccess = false;
        File file = null;
        if (path != null && path.length() > 0) {
            file = new File(path);
        }

        intent.setType("image/*");
        List<ResolveInfo> resInfo = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName
                        .toLowerCase(Locale.ENGLISH).contains("com.sina.weibo")
                        || info.activityInfo.name.toLowerCase(
                        Locale.ENGLISH).contains("com.sina.weibo")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);

                    // The image is attached only when the path names an existing file; otherwise
                    // Weibo receives subject and text only.
                    if (file != null && file.exists()) {

                        // 设置uri
                        Uri imageContentUri = Uri.fromFile(file);

                        if (Build.VERSION.SDK_INT
                                >= Build.VERSION_CODES.N) {
                            imageContentUri = FileProvider
                                    .getUriForFile(
                                            context,
                                            context.getPackageName()
                                                    + ".fileProvider",
                                            file);
                        }

                        intent.putExtra(Intent.EXTRA_STREAM,
                                imageContentUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    intent.setPackage(info.activityInfo.packageName);
                    ifShareSuccess = true;
                    break;
                }
            }
        }

        // A null result means no Weibo target was found, and the caller shows the not-installed
        // toast.
        return ifShareSuccess ? intent : null;
    }

    /**
     * optString returns "" for a missing key, which sends each field to its fallback; for example,
     * {"share_title":"A"} has no "title", so the title becomes "A". This overload always makes a
     * link share (isOnlyPic false).
     */
    public void showShareDialog(final Activity activity,
                                final JSONObject selectItem, final String imgpath) {

        selectItem.optJSONObject("share_friend");
        selectItem.optJSONObject("share_timeline");
        selectItem.optJSONObject("share_weibo");

        String share_title = selectItem.optString("title");
        if (StringUtil.isEmpty(share_title)) {
            share_title = selectItem.optString("share_title");
        }

        String share_desc = selectItem.optString("desc");
        if (StringUtil.isEmpty(share_desc)) {
            share_desc = selectItem.optString("share_desc");
        }

        String share_url = selectItem.optString("url");
        if (StringUtil.isEmpty(share_url)) {
            share_url = selectItem.optString("share_url");
        }

        String share_image = selectItem.optString("image");
        if (StringUtil.isEmpty(share_image)) {
            share_image = selectItem.optString("share_image");
        }

        showShareDialog(activity, share_title, share_desc, share_url,
                imgpath, share_image, false);

    }

    /**
     * Same key lookup as the overload above, but the caller chooses isOnlyPic.
     */
    public void showShareDialog(final Activity activity,
                                final JSONObject selectItem, final String imgpath, boolean isOnlyPic) {

        String share_title = selectItem.optString("title");
        if (StringUtil.isEmpty(share_title)) {
            share_title = selectItem.optString("share_title");
        }

        String share_desc = selectItem.optString("desc");
        if (StringUtil.isEmpty(share_desc)) {
            share_desc = selectItem.optString("share_desc");
        }

        String share_url = selectItem.optString("url");
        if (StringUtil.isEmpty(share_url)) {
            share_url = selectItem.optString("share_url");
        }

        String share_image = selectItem.optString("image");
        if (StringUtil.isEmpty(share_image)) {
            share_image = selectItem.optString("share_image");
        }

        showShareDialog(activity, share_title, share_desc, share_url,
                imgpath, share_image, isOnlyPic);

    }

    //压缩图片
    private byte[] comp(Bitmap image) {

        // First encodes the image as JPEG at quality 100, and if that exceeds 512KB, encodes again
        // at 50. It then reads only the bounds to pick inSampleSize, decodes a smaller bitmap from
        // the same bytes, and passes it to compressImage for the final size cap.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        if (baos.toByteArray().length > 512 * 1024) { // 判断压缩后图片是否大于0.5M,大于则以较低质量再压缩一次

            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 以50的质量压缩，把压缩后的数据存放到baos中

        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 只读取图片尺寸，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds true, decodeStream returns no bitmap and only fills outWidth and
        // outHeight. It also consumes the stream, so a new stream over the same bytes is built
        // before the real decode.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 150f;// 这里设置高度为150f
        float ww = 150f;// 这里设置宽度为150f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Example: 1080x1920 has h > w, so be = (int)(1920 / 150) = 12. The decoder rounds
        // inSampleSize down to a power of two, 8, which gives 135x240. A square image takes the
        // width branch.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        // be stays 1 when both sides are at most 150px, so small images decode at full size.
        newOpts.inSampleSize = be;// 设置缩放比例

        // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds
        // 设为false
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
    }

    /**
     * Re-encodes at falling quality until the output is at most 32KB. The first pass inside the
     * loop reuses quality 100, then 98, 96 and so on. For example, a 40KB result at 100 loops at
     * 100, then 98, and stops at the first quality whose output is 32KB or less, returning that
     * last encoding.
     */
    private byte[] compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

        int options = 100;
        while (baos.toByteArray().length > 32 * 1024) { // 循环判断如果压缩后图片是否大于32K,大于继续压缩

            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 按当前质量压缩，把压缩后的数据存放到baos中
            options -= 2;// 每次都减少2
        }
        return baos.toByteArray();
    }

    /**
     * 分享回调的接口
     */
    public interface ShareCallBack {
        void fav();

        void refresh();
    }

}
