/*
 * Shows a share sheet that sends a web page link to WeChat or QQ through the Tencent SDKs. The
 * title, description, image URL and page URL come from intent extras. Each share button checks
 * that the target app is installed, starts a background download of the image, and then finishes
 * the activity straight away. The download thread hands off to the UI thread, which builds either
 * a WeChat webpage message with a small JPEG thumbnail or a QQ share bundle, and sends it. Taps
 * outside the dialog, Cancel, any unhandled touch and the back key all close the sheet.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 注释：分享
 */

public class ShareTaker extends Activity {

    /**
     * Set in onCreate; used as the context for toasts and QQ calls and as the screen to finish.
     */
    public static ShareTaker instance;

    /**
     * Static, and replaced by a new instance in initControls each time the screen is created.
     */
    public static Tencent mTencent;

    /**
     * Internal tags passed to showShareWX and showShareQQ to pick the target; they are only
     * compared within this class.
     */
    private static final int TYPE_WECHAT_FRIEND = 101;

    private static final int TYPE_WECHAT_MOMENT = 102;

    private static final int TYPE_QQ_FRIEND = 201;

    private static final int TYPE_QQ_ZONE = 202;

    private String mShareImageUrl;

    private String mShareTitle;

    private String mShareDescription;

    private String mWebPageUrl;

    /**
     * Shared between the download thread and the UI-thread callback of whichever share is running.
     */
    private Bitmap bitmap;

    //微信接口
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_taker);

        instance = this;

        initControls();
    }

    private void initControls() {
        Intent intent = getIntent();
        // Extras are read by literal keys; any missing one is null.
        mShareImageUrl = intent.getStringExtra("ShareImageUrl");
        mShareTitle = intent.getStringExtra("ShareTitle");
        mShareDescription = intent.getStringExtra("ShareDescription");
        mWebPageUrl = intent.getStringExtra("WebPageUrl");

        // The WeChat API is registered with the app id here, before showShareWX calls sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // 创建 qq 操作对象
        mTencent=Tencent.createInstance("YOUR_QQ_APP_ID",this);

        //分享到微信好友
        findViewById(R.id.btnShareToWXFriend).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                shareToWXFriend();
            }
        });
        //分享到微信朋友圈
        findViewById(R.id.btnShareToWXMoment).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                shareToWXMoment();
            }
        });
        //分享到QQ好友
        findViewById(R.id.btnShareToQQFriend).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                shareToQQFriend();
            }
        });
        //分享到QQ空间
        findViewById(R.id.btnShareToQQZone).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                shareToQQZone();
            }
        });

        //点击弹窗以外部分
        findViewById(R.id.dialog_layout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        //点击"取消"
        findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

    }

    private void shareToWXFriend() {
        if(!wxApi.isWXAppInstalled()){
            CommonUtil.showToast(instance, "您的设备未安装微信客户端");
        } else {
            showShareWX(TYPE_WECHAT_FRIEND);
        }

        // finish runs right after the thread starts, so the send happens after this screen has
        // begun closing; the same holds for the other three share methods.
        finish();
    }

    private void shareToWXMoment() {
        if(!wxApi.isWXAppInstalled()){
            CommonUtil.showToast(instance, "您的设备未安装微信客户端");
        } else {
            showShareWX(TYPE_WECHAT_MOMENT);
        }

        finish();
    }

    private void shareToQQFriend() {
        if(!mTencent.isQQInstalled(instance)){
            CommonUtil.showToast(instance, "您的设备未安装QQ客户端");
        } else {
            showShareQQ(TYPE_QQ_FRIEND);
        }

        finish();
    }

    private void shareToQQZone() {
        if(!mTencent.isQQInstalled(instance)){
            CommonUtil.showToast(instance, "您的设备未安装QQ客户端");
        } else {
            showShareQQ(TYPE_QQ_ZONE);
        }

        finish();
    }

    // 微信朋友、朋友圈公用
    private void showShareWX(final int sendType){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network fetch runs off the main thread, and the message is built back on the
                // UI thread.
                bitmap = GetLocalOrNetBitmap(mShareImageUrl);
                //主线程刷新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download falls back to the launcher icon, so a thumbnail is
                        // always present.
                        if(bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        }

                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = mWebPageUrl;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = mShareTitle;
                        msg.description = mShareDescription;
                        // The image is scaled to 150×150, then getBitmapBytes redraws it onto an
                        // 80×80 JPEG and recycles the 150×150 copy, because recycleSource is true.
                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        if(bitmap != null && !bitmap.isRecycled()) {
                            bitmap = null;
                        }
                        msg.thumbData = getBitmapBytes(thumb, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The transaction is "webpage" followed by the current milliseconds, e.g.
                        // webpage12345 at 12345 ms.
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        // Friend maps to WXSceneSession and moment to WXSceneTimeline; any other
                        // type leaves scene at the request's default.
                        switch(sendType) {
                            case TYPE_WECHAT_FRIEND:
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                break;
                            case TYPE_WECHAT_MOMENT:
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                break;
                            default:
                                break;
                        }

                        wxApi.sendReq(req);
                    }
                });
            }
        }).start();
    }

    private String buildTransaction(String type) {
        // A null type yields only the millisecond timestamp as text.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Reads the whole URL stream into memory in 1 KB chunks, then decodes it. Any IOException,
     * including a MalformedURLException for a bad URL, makes it return null, and decodeByteArray
     * also returns null for bytes that are not an image.
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // flush must come before toByteArray, or up to 1024 bytes still buffered in out would
            // be missing and the image would be cut short.
            out.flush();
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        // read returns -1 at end of stream; each pass writes only the bytes actually read.
        while((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Draws the top-left square of the source, sized by its shorter side, onto an 80×80 RGB_565
     * bitmap and returns it as quality-100 JPEG bytes. For example, a 150×150 source is mapped
     * whole, and a 200×100 source maps its left 100×100 square. The thumb bitmap is recycled; the
     * source is recycled too when recycleSource is true.
     */
    public static byte[] getBitmapBytes(Bitmap bitmap, boolean recycleSource) {
        final int w =80;
        final int h =80;
        Bitmap thumbBitmap = null;
        Canvas canvas = null;
        Bitmap.Config config;
        int srcWidth ;
        int srcHeight ;
        int fallbackWidth;
        int fallbackHeight;
        config = Bitmap.Config.RGB_565;
        thumbBitmap = Bitmap.createBitmap(w, h, config);
        canvas = new Canvas(thumbBitmap);
        // 取源图左上角的正方形区域
        if(bitmap.getHeight() > bitmap.getWidth()) {
            srcWidth = bitmap.getWidth();
            srcHeight = bitmap.getWidth();
        }else {
            srcWidth = bitmap.getHeight();
            srcHeight = bitmap.getHeight();
        }

        while(true) {
            Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
            Rect dstRect = new Rect(0, 0, w, h);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            // The source is recycled right after its draw, so a caller passing true must not use
            // it afterwards.
            if(recycleSource) {
                bitmap.recycle();
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            thumbBitmap.recycle();
            byte[] bytes = outputStream.toByteArray();
            try {
                outputStream.close();
                return bytes;
            }catch(Exception e) {
            }
            fallbackWidth = bitmap.getHeight();
            fallbackHeight = bitmap.getHeight();

            srcWidth = fallbackWidth;
            srcHeight = fallbackHeight;
        }
    }

    //QQ
    private void showShareQQ(final int shareType){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The image is downloaded here, but the QQ bundle passes the image URL itself, not
                // the bitmap.
                bitmap = GetLocalOrNetBitmap(mShareImageUrl);
                //主线程刷新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle=new Bundle();
                        bundle.putString("title", mShareTitle);
                        bundle.putString("targetUrl",mWebPageUrl);
                        bundle.putString("summary",mShareDescription);
                        bundle.putString("imageUrl",mShareImageUrl);
                        bundle.putString("appName", getString(R.string.app_name));
                        // The cflag value is the only difference between a friend share and a zone
                        // share.
                        switch(shareType) {
                            case TYPE_QQ_FRIEND:
                                bundle.putInt("cflag", 2);
                                break;
                            case TYPE_QQ_ZONE:
                                bundle.putInt("cflag", 1);
                                break;
                            default:
                                bundle.putInt("cflag", 0);
                                break;
                        }

                        // The outcome is reported to qqShareListener, whose three callbacks
                        // contain no statements.
                        mTencent.shareToQQ(instance, bundle , qqShareListener);
                    }
                });
            }
        }).start();
    }

    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            //分享成功
        }
        @Override
        public void onError(UiError uiError) {
            //分享失败
        }

        @Override
        public void onCancel() {
            //分享取消
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity, meaning no view handled it, closes the sheet.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the sheet and consumes the key; other keys get the default handling.
            case KeyEvent.KEYCODE_BACK:
                instance.finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
