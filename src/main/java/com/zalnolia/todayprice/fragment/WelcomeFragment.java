/*
 * Runs the welcome screen. It shows a screen-sized background, logs in with stored credentials,
 * checks for an app update after a successful login, and then opens the next fragment after a
 * delay. On login failure it opens LoginFragment after 3 seconds. An update check with no update,
 * or a failed check, calls startToFragment. An optional update (type 0) shows a dialog whose two
 * buttons both lead on to startToFragment. A forced update (type 1) either starts the download and
 * shows a progress dialog, or closes the activity. Login writes dataReslut and startToFragment
 * reads it; MBroadcaseReceiver drives the progress widgets that createUpdataDialog stores in
 * fields.
 */
package com.zalnolia.todayprice.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.UpdateService;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.UpdateBean;
import com.zalnolia.todayprice.bean.User;
import com.zalnolia.todayprice.content.Content;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.MyBitmapUtils;
import com.zalnolia.todayprice.utils.SystemUtil;
import com.zalnolia.todayprice.utils.ToastUtil;
import com.zalnolia.todayprice.utils.UrlUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Desc:欢迎界面
 */

public class WelcomeFragment extends BaseFragment {
    /**
     * Filled by x.view().inject in initView, so it is null before that call.
     */
    @ViewInject(R.id.welcome_img)
    private ImageView welcomeImg;
    private MainActivity mainActivity;
    private Dialog confirmDialog, confirmForceDialog;
    private AlertDialog updataDialog;
    /**
     * Stays -1 until an update check succeeds; checkVersion branches on 0 (optional) and 1
     * (forced), and the receiver reacts only to 1.
     */
    private int updataType = -1;
    private BaseApplication mBaseApplication;
    private MBroadcaseReceiver receiver;
    private IntentFilter intentFilter;
    private int version;
    /**
     * Set true when the server reports an update and false when it reports none.
     */
    private boolean isUpdata = false;
    private String apkMd5;
    private String user;
    private String password;
    private Dialog loadDialog;
    /**
     * Stored only in onSuccess; startToFragment reads data.isTried() and isSuccess from it, which
     * works because checkVersion is reached only from onSuccess.
     */
    private API.APIResult<User> dataReslut;
    /**
     * This field and tvProgress are assigned in createUpdataDialog and updated by
     * MBroadcaseReceiver.
     */
    private ProgressBar mProgressBar;
    private TextView tvProgress;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the returned view is added by the fragment machinery and not
        // here.
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        // Injection must happen before initFState uses welcomeImg.
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        int w = SystemUtil.getScreenWidth(getContext());
        int h = SystemUtil.getScreenHeight(getContext());
        // Loads welcome_bg for the screen's pixel width and height.
        Bitmap bitmap = MyBitmapUtils.cyBitmapByRes(getContext(), R.drawable.welcome_bg, w, h);
        welcomeImg.setImageBitmap(bitmap);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;

        mainActivity = (MainActivity) getActivity();
        mBaseApplication = (BaseApplication) mainActivity.getApplication();
        receiver = new MBroadcaseReceiver();
        // Listens for the "com.abestone.updata" action; onDestroy unregisters this same receiver
        // from mainActivity.
        intentFilter = new IntentFilter("com.abestone.updata");
        getActivity().registerReceiver(receiver, intentFilter);
        // On API 23 and up, write access must be requested at runtime; older versions grant it at
        // install.
        if(SystemUtil.getAndroidOSVersion()>=Build.VERSION_CODES.M){
            SystemUtil.askWritePermission(getActivity());
        }
        // Runs last, so the receiver is already registered before any download can broadcast
        // progress.
        goTo();
    }

    private void goTo() {
        // Either value may be empty; login is attempted anyway, and an empty pair is only logged.
        user = BaseApplication.getString("MOBILE");
        password = BaseApplication.getString("USER_PWD");
        // Kept in a field so onDestroy can dismiss it.
        loadDialog = DialogUtils.loadingDialog(getActivity(),"数据加载中");
        if (TextUtils.isEmpty(user) && TextUtils.isEmpty(password)) {
            LogUtil.log("WelcomeFragment userName："+user+"::: password: "+password);
        }
        mBaseApplication.login(user, password, new BaseApplication.OnUserLoginListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(API.APIResult<User> result) {
                dataReslut = result;
                // onFailure reads this flag: a failure toast appears only if an earlier login had
                // set it true.
                BaseApplication.putBoolean("isLogin",true);
                ToastUtil.showToast("登陆成功！");
                // The update check starts only after login succeeds, so dataReslut is set before
                // any path reaches startToFragment.
                checkVersion();
            }

            @Override
            public void onFailure(API.APIResult result) {
                if(BaseApplication.getBoolean("isLogin")){
                    ToastUtil.showToast("登陆失败，"+result.message);
                }
                // The task runs once on the Timer's own thread after 3000 ms; timer.cancel()
                // inside the task ends that thread after the single run.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mainActivity.startFragment(new LoginFragment(),null);
                        timer.cancel();
                    }
                };
                timer.schedule(timerTask, 3000);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * After 3 seconds, picks the next screen from the login result. When isTried() is false it
     * clears flags and opens ModifyInfoFragment with isInputInfo=true; otherwise it opens
     * MainFragment. Both branches store isSuccess under "isLogin".
     */
    private void startToFragment() {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!dataReslut.data.isTried()) {
                    BaseApplication.putBoolean("login-in", true);
                    BaseApplication.putBoolean("isFromMessage",false);
                    BaseApplication.putBoolean("isTral",false);
                    Bundle b = new Bundle();
                    b.putBoolean("isInputInfo", true);
                    BaseApplication.putBoolean("isLogin",dataReslut.isSuccess);
                    mainActivity.startFragment(new ModifyInfoFragment(), b);
                } else {
                    BaseApplication.putBoolean("isTral",false);
                    BaseApplication.putBoolean("isLogin",dataReslut.isSuccess);
                    mainActivity.startFragment(new MainFragment(), null);
                }
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 3000);
    }

    private boolean checkVersion() {
        // The local version code and signature MD5 go to the server with the device type; the
        // server's reply decides whether an update is offered.
        version = SystemUtil.getVersionCode(AppUtil.getContext());
        apkMd5 = SystemUtil.getSignMd5Str(AppUtil.getContext());
        LogUtil.log("--------------->local apkMd5:" + apkMd5);

        // downLoading builds the request, and its result is passed to downSucc or downFail.
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.upDateCheck(Content.deviceType, version, apkMd5);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                final API.APIResult<UpdateBean> dataResult = result;
                // Built before any dialog is shown, so mProgressBar and tvProgress exist before a
                // forced download starts broadcasting.
                updataDialog = createUpdataDialog(mainActivity);
                updataType = dataResult.data.getUpdateType();
                LogUtil.log("----------------->CheckVersion is succ" + dataResult.data.toString());
                if (dataResult.data.isUpdate()) {
                    // Turns the server's relative update path into an absolute HTTP URL.
                    final String url = UrlUtils.ToAbsUrl(UrlUtils.PROTOCOL_HTTP,"update.example",dataResult.data.getUpdateUrl());
                    // If isUpdate is true but the type is neither 0 nor 1, no dialog is shown and
                    // no navigation happens.
                    if (dataResult.data.getUpdateType() == 0) {
                        showDialog(dataResult.data.getUpdateLog(), url);
                    } else if (dataResult.data.getUpdateType() == 1) {
                        showForceDialog(dataResult.data.getUpdateLog(), url);
                    }
                    isUpdata = true;
                } else {
                    startToFragment();
                    isUpdata = false;
                }

            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                ToastUtil.showToastInUIThread("检查更新失败：" + result.message);
                LogUtil.log("WelcomeFragment check version is fails！"+result.message);
                // A failed check still moves on, so the user is not held on this screen.
                startToFragment();
            }
        });
        return isUpdata;
    }


    /**
     * Offers an optional update. Confirm starts UpdateService with updataType 0 and the fixed
     * Content.FILE_NAME, then proceeds; dismiss just proceeds. Both buttons call startToFragment.
     */
    private void showDialog(String content, final String apkUrl) {
        View view = View.inflate(AppUtil.getContext(), R.layout.view_updata_viewdialog, null);
        TextView updataTorF = ((TextView) view.findViewById(R.id.updata_view_dialog_type));
        TextView updataLog = ((TextView) view.findViewById(R.id.updata_view_dialog_updatalog));
        if (!TextUtils.isEmpty(content)) {
            updataLog.setText(content);
        }
        confirmDialog = DialogUtils.CreateUpdataViewDialog(mainActivity, view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), UpdateService.class);
                intent.putExtra("urlStr", apkUrl);
                intent.putExtra("fileName", Content.FILE_NAME);
                Log.d("TAG", "apk name : " + Content.FILE_NAME);
                intent.putExtra("updataType", 0);
                confirmDialog.dismiss();
                mainActivity.startService(intent);
                startToFragment();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
                startToFragment();
            }
        });
        // Back and outside touches are disabled, so only a button can close the dialog, and each
        // button continues the flow.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * Offers a mandatory update. Confirm starts the download and shows the progress dialog; the
     * other button finishes the activity, so the app cannot be used without updating.
     */
    private void showForceDialog(String content, final String aUrl) {
        View view = View.inflate(AppUtil.getContext(), R.layout.view_updata_viewdialog, null);
        TextView updataTorF = ((TextView) view.findViewById(R.id.updata_view_dialog_type));
        TextView updataLog = ((TextView) view.findViewById(R.id.updata_view_dialog_updatalog));
        if (!TextUtils.isEmpty(content)) {
            updataLog.setText(content);
        }
        confirmForceDialog = DialogUtils.CreateUpdataViewDialog(mainActivity, view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mainActivity, UpdateService.class);
                // The file name is the last path segment: for ".../apk/app-2.apk" the split gives
                // "app-2.apk".
                String[] urlParts = aUrl.split("/");
                intent.putExtra("urlStr", aUrl);
                intent.putExtra("fileName", urlParts[urlParts.length - 1]);
                // Value 1 tells the service this is a forced update, matching the updataType == 1
                // check in the receiver.
                intent.putExtra("updataType", 1);
                dialog.dismiss();
                mainActivity.startService(intent);
                // This path does not navigate on; the progress dialog stays up until the receiver
                // sees 100.
                showUpdateDialog(updataDialog);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mainActivity.finish();
            }
        });
        confirmForceDialog.setCancelable(false);
        confirmForceDialog.setCanceledOnTouchOutside(false);
        confirmForceDialog.show();
    }

    /**
     * Builds a non-cancelable dialog holding a progress bar and label, and stores both widgets in
     * fields for the receiver to update.
     */
    private AlertDialog createUpdataDialog(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.updata_progressdialog, null);
        alertDialog.setView(view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.update_progressbar);
        tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    private void showUpdateDialog(AlertDialog alertDialog) {
        alertDialog.show();
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean finish() {
        // Returns true regardless of state.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its window when the fragment is
        // destroyed.
        if(loadDialog!=null){
            loadDialog.dismiss();
        }
        if(receiver!=null){
            mainActivity.unregisterReceiver(receiver);
        }
    }

    /**
     * Updates the progress dialog with download progress during a forced update.
     */
    class MBroadcaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless the last update check reported a forced update.
            if (updataType == 1) {
                // A missing "i" extra gives -1, which leaves the bar unchanged. For example, i=42
                // sets the bar to 42 of 100 and the label to "42%"; i=100 also dismisses the
                // dialog.
                int progress = intent.getIntExtra("i", -1);
                mProgressBar.setMax(100);
                if (progress != -1) {
                    mProgressBar.setProgress(progress);
                    tvProgress.setText(progress + "%");
                }
                if (progress == 100) {
                    updataDialog.dismiss();
                }
            }
        }
    }

}
