/*
 * Downloads the file named in the start intent to external storage on a background thread, showing
 * progress in a notification and broadcasting it. onStartCommand stores url, fileName and type in
 * fields, and then startLoad starts a thread that runs getData with them. The thread sends
 * progress percentages as messages to mHandler, which runs on the main thread, updates the
 * notification built in onCreate and sends the broadcast. At 100 percent the file name is handed
 * to SystemUtil.installApk and the service stops itself. onDestroy interrupts the thread, and the
 * read loop checks that flag.
 */
package com.zalnolia.todayprice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.SystemUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    private BaseApplication mApplication;
    private  File file;
    /**
     * A fixed id, so each notify call replaces the same notification rather than adding a new one.
     */
    private  int notification_id=19172439;
    private String url,fileName;
    private int type;
    private NotificationManager nm;
    private Notification notification;
    // 线程
    private Thread downThread;

    /**
     * Created while the service is constructed on the main thread, so handleMessage runs there and
     * can update the notification views.
     */
    private Handler mHandler  = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            //获取消息
            Log.d("TAG","msg : " + msg.arg1);
             LogUtil.log("------------------Service ："+msg.arg1);
            //下载
            switch (type) {
                case 0://跟新
                    mySendBroadcast(msg.arg1, 0);
                    break;
                case 1://下载
                    mySendBroadcast(msg.arg1, 0);
                    break;
            }
        };
    };

    private void mySendBroadcast(int progress, int updataTyoe) {

        notification.contentView.setProgressBar(R.id.pb, 100, progress, false);
        // The bar's maximum is 100, so the raw percentage is passed straight through.
        notification.contentView.setTextViewText(R.id.pg_tv, progress + "%");
        showNotification();
        Intent intent = new Intent(
                "com.abestone.updata");
        intent.putExtra("i", progress); // 0-100
        // Only an exact 100 triggers the install and stopSelf; the broadcast with 100 is still
        // sent afterwards.
        if (progress == 100) {
            SystemUtil.installApk(mApplication,fileName,updataTyoe);
            Log.d("TAG", "文件夹-------->名称:" + fileName);
            stopSelf();
        }
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only works through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication=(BaseApplication) getApplication();
        // 设置通知信息
        setNotification();

        Log.d("TAG","service onCreate");
    }

    /**
     * 将下载任务加入到线程
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TAG","service onCreate onStartCommand");
        url = intent.getStringExtra("urlStr");
        fileName = intent.getStringExtra("fileName");
        // updataType defaults to 0 when the extra is missing.
        type = intent.getIntExtra("updataType",0);
        // 开始下载
        startLoad();
        // 进程被杀后重启时重新交回这个intent，继续下载
        return START_REDELIVER_INTENT;
    }

    private void startLoad() {
        // downThread keeps a reference so onDestroy can interrupt it.
        downThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getData(url, fileName);
            }
        });
        downThread.start();
    }

    // 设置通知相关信息
    @SuppressWarnings("deprecation")
    private void setNotification() {
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Icon, ticker text and timestamp; the progress layout is attached just below.
        notification = new Notification(R.drawable.msg_r1_c1_s1, getResources().getString(R.string.loading),
                System.currentTimeMillis());
        notification.contentView = new RemoteViews(getPackageName(),
                R.layout.notification);
        // The bar starts at 0 of 100 before any data arrives.
        notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
    }

    // 显示通知信息
    public void showNotification() {
        nm.notify(notification_id, notification);
    }

    // 下载数据
    @SuppressWarnings("resource")
    private void getData(String urlStr, String fileName) {
        float all_size;
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        HttpURLConnection uc = null;

        Log.d("TAG", "开始下载数据!");
        try {
            URL url = new URL(urlStr);
            uc = (HttpURLConnection) url.openConnection();
            // A connection not made within 5 seconds throws and ends in the failure branch.
            uc.setConnectTimeout(5000);
            uc.connect();
            // 请求返回状态码
            int code = uc.getResponseCode();
            // Any status other than 200 writes no file and sends no progress.
            if (code == HttpURLConnection.HTTP_OK) {
                // 获取文件总长度
                all_size = uc.getContentLength();
                Log.d("TAG", "文件长度：" + all_size);
                // 获取下载流（读取字节流）
                is = uc.getInputStream();
                // 定义存储下载文件的路径及名称
                file = new File(Environment.getExternalStorageDirectory(), fileName);
                // 写到字节流
                fos = new FileOutputStream(file);
                bis = new BufferedInputStream(is);
                // 存储下载数据的缓存
                byte[] buff = new byte[1024];
                // 每次写到本地的长度
                int len;
                // 下载进度条
                int progress = 0;
                // 总共下载的长度
                int download_size = 0;
                // 已通知的下载百分比
                int total = 0;
                // 判断是否是第一次获取信息
                boolean isFirst = true;

                showNotification();
                // Stops at the end of the stream or once onDestroy has set the interrupt flag.
                while ((len = bis.read(buff)) != -1 && !Thread.currentThread().isInterrupted()) {
                    fos.write(buff, 0, len);
                    download_size += len;
                    Log.d("TAG", "下载进度:" + download_size);
                    // 获取百分比
                    // 由于直接获取会是0~1的小数, 所以需要乘100;
                    progress = (int) (((float) download_size / all_size) * 100);
                    // 为了防止频繁的通知导致应用吃紧，百分比增加1时才更新通知信息。
                    if (!isFirst && progress - 1 < total) {
                        continue;
                    }
                    // 下载进度文件
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = total = progress;

                    // 发送一条消息至handle
                    mHandler.sendMessage(msg);
                    Log.d("TAG", "下载数据百分比：" + total);
                    // 如果下载到了100%就跳出循环
                    if (total == 100) {
                        break;
                    }
                    isFirst = false;
                }
                // 没有文件长度时无法计算百分比，读完即为100%
                if (all_size < 0 && len == -1) {
                    mHandler.sendMessage(mHandler.obtainMessage(0, 100, 0));
                }
                Log.d("TAG", "下载完成");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 下载失败：在通知中告知用户，并停止服务
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notification.contentView.setTextViewText(R.id.pg_tv, "下载失败");
                    showNotification();
                    stopSelf();
                }
            });
        } finally {
            try {
                // Each non-null stream is closed and the connection disconnected on success and on
                // failure alike.
                if (fos != null)
                    fos.close();
                if (bis != null)
                    bis.close();
                if (is != null)
                    is.close();
                if (uc != null)
                    uc.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 销毁数据
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The read loop sees the flag on its next iteration and stops writing.
        downThread.interrupt();
    }

}
