/*
 * Lets the user fill in or edit a profile (name, nickname, gender, company and company address)
 * and change the head picture, then submits it through API.changeMemberInfo. The bundle flag
 * isInputInfo picks the mode: fill-in mode hides the cancel button and moves on to
 * SelectMsgGroupFragment after a successful submit, while edit mode downloads the current head
 * picture and shows a toast and posts ModifyHeadEvent(false). A new picture comes from a popup
 * that offers the album or the camera. The chosen image goes through a crop activity, and the
 * cropped bitmap is saved to disk. That saved path is the one sent with the submit.
 */
package com.zalnolia.todayprice.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.PostData;
import com.zalnolia.todayprice.bean.User;
import com.zalnolia.todayprice.events.ModifyHeadEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.FileUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.StringUtils;
import com.zalnolia.todayprice.utils.ThreadPoolUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ModifyInfoFragment extends BaseFragment {

    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.confirm_modify)
    private Button confirmModify;
    @ViewInject(R.id.back_cancel)
    private Button backCancel;
    @ViewInject(R.id.head_img)
    private ImageView headImg;
    @ViewInject(R.id.user_name)
    private EditText userName;
    @ViewInject(R.id.nick_name)
    private EditText nickName;
    @ViewInject(R.id.user_company_name)
    private EditText company;
    @ViewInject(R.id.user_company_addr)
    private EditText companyAddr;
    @ViewInject(R.id.user_gender)
    private Spinner sex;
    @ViewInject(R.id.title_tv)
    private TextView title;

    /**
     * Backs the gender spinner: index 0 is "男" and index 1 is "女", the same numbering isMan uses
     * and the value myGender carries into PostData.
     */
    private List<String> genders = new ArrayList<String>();
    /**
     * Set from the bundle's isInputInfo flag. When true, a successful submit navigates to
     * SelectMsgGroupFragment instead of showing a toast and posting an event.
     */
    private boolean isInputUserInfo;
    /**
     * Filled either by the worker thread in setHeadPic or by the crop result in onActivityResult,
     * and read on submit to build photo.
     */
    private Bitmap head = null;// 头像Bitmap
    /**
     * bmpPath is only assigned after a cropped picture is saved, so it stays null when the user
     * never picks a new picture; headerImgUrl is only read from the bundle in edit mode.
     */
    private String bmpPath, headerImgUrl;
    /**
     * Target directory handed to FileUtils.setPicToView when a cropped head picture is saved.
     */
    private static String path = "/sdcard/myHead/";// sd路径

    private API.APIResult<User> result;
    private PostData postData;
    private byte[] photo;
    private MainActivity mainActivity;
    /**
     * myGender starts at 0 (the first spinner entry) and follows the spinner's selected position;
     * userId is loaded from BaseApplication in initFState.
     */
    private int myGender = 0, userId;
    private Dialog loadDialog;
    private View view;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_modifyinfo, container, false);
        x.view().inject(this, view);
        initListener();

        return view;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        if (bundle != null) {
            isInputUserInfo = bundle.getBoolean("isInputInfo");
            if (isInputUserInfo) {
                confirmModify.setText("确认提交");
                backCancel.setVisibility(View.GONE);
                title.setText("填写个人资料");
            } else {
                headerImgUrl = bundle.getString("HEADER_IMG_URL");
                tvBack.setVisibility(View.VISIBLE);
                title.setText("修改个人资料");
            }
        } else {
            tvBack.setVisibility(View.VISIBLE);
            title.setText("修改个人资料");
        }
    }

    @Override
    protected void initFState() {
        super.initFState();
        mainActivity = (MainActivity) getActivity();
        userId = BaseApplication.getInt("USER_ID");

        // Uses the key "HEADER_PIC", which is the same key onActivityResult stores the saved crop
        // path under.
        FileUtils.modifyHeadImg(headImg, head, "HEADER_PIC");
        // The adapter wraps the genders list itself, so the two entries added afterwards, before
        // setAdapter, are what the spinner shows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, genders);
        genders.add("男");
        genders.add("女");
        //设置下拉列表风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sex.setAdapter(adapter);
        sex.setSelection(0);
    }

    private void initListener() {

        sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                myGender = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            //返回
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.goBack();
            }
        });

        confirmModify.setOnClickListener(new View.OnClickListener() {
            //提交修改
            @Override
            public void onClick(View view) {

                // head is non-null only after a download or a crop has produced a bitmap;
                // otherwise photo keeps its previous value.
                if (head != null) {        //将修改好的头像转换为byte[]数据
                    photo = FileUtils.tranBitmapToByte(head);
                    LogUtil.log("-----》head is not null！" + photo.toString());
                }
                // Builds the request from the current text of the four fields plus the spinner
                // position captured in myGender.
                postData = new PostData(StringUtils.getEidtString(userName),
                        StringUtils.getEidtString(nickName), myGender,
                        StringUtils.getEidtString(company),
                        StringUtils.getEidtString(companyAddr));

                // Both the success and the failure callbacks dismiss this dialog, so each outcome
                // of the request closes it.
                loadDialog = DialogUtils.loadingDialog(getActivity(), "正在提交");
                loadDialog.show();

                LogUtil.log("------------->" + postData.toString()
                );
                DownUtils.downData(new DownUtils.OnDownLoad() {
                    @Override
                    public API.APIResult downLoading() {
                        // bmpPath is null here unless a cropped picture was saved during this
                        // fragment's life.
                        return API.changeMemberInfo(userId, postData, bmpPath);
                    }
                }, new DownUtils.OnDownCompelet() {
                    @Override
                    public void downSucc(API.APIResult result) {
                        loadDialog.dismiss();
                        if (isInputUserInfo) {
                            mainActivity.startFragment(new SelectMsgGroupFragment(), null);
                        } else {
                            ToastUtil.showToast("修改个人资料成功！");
                            // Posts false after a profile save, whereas onActivityResult posts
                            // true when a new head picture has been cropped.
                            EventBus.getDefault().post(new ModifyHeadEvent(false));
                            LogUtil.log("modify info:" + result.isSuccess + ":" + result.message + ":" + result.errorCode);
                        }
                    }
                }, new DownUtils.OnDownFail() {
                    @Override
                    public void downFail(API.APIResult result) {
                        loadDialog.dismiss();
                        ToastUtil.showToast("修改个人资料失败！");
                    }
                });
            }
        });

        backCancel.setOnClickListener(new View.OnClickListener() {
            //返回取消
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.goBack();
            }
        });

        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchors the picture-source popup to the fragment's root view kept from initView.
                showPopWindow(ModifyInfoFragment.this.view);
            }
        });
    }

    @Override
    protected void initData() {
        // Only edit mode sets headerImgUrl, so fill-in mode shows no downloaded picture.
        if (!TextUtils.isEmpty(headerImgUrl)) {
            setHeadPic(headerImgUrl);
        }
    }

    private void setHeadPic(final String url) {
        // Downloads on a pool thread and stores the bitmap in head, then hops to the UI thread
        // only to set the ImageView. A null download leaves head and the image unchanged.
        ThreadPoolUtil.runTaskInThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("MeFragment---------setHeadPic---runTaskInThread----->:photo url : " + url);
                head = API.getHttpBitmap(url, 0, 0);
                if (head != null) {
                    ThreadPoolUtil.runTaskInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            headImg.setImageBitmap(head);
                        }
                    });
                }
            }
        });
    }

    //0:Man,1:Girl
    private int isMan(String sex) {
        // Maps "男" to 0 and "女" to 1, matching the spinner positions; any other text, including
        // null, yields -1.
        return "男".equals(sex) ? 0 : "女".equals(sex) ? 1 : -1;
    }


    /*************************** 上传照片部分 ***************************/
    /**
     * 弹窗
     */
    private void showPopWindow(View parentView) {
        View popView = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.view_custiom_dialog, null);
        // The last argument makes the popup focusable, so it takes input until dismissed.
        PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setTouchable(true);
        LinearLayout phoneAlbum = (LinearLayout) popView.findViewById(R.id.photo_album);
        LinearLayout takePicture = (LinearLayout) popView.findViewById(R.id.take_picture);
        ColorDrawable colorDrawable = new ColorDrawable(0xffffffff);
        popWindow.setBackgroundDrawable(colorDrawable);
        //添加动画
        popWindow.setAnimationStyle(R.style.popWindow_animation);
        //设置位置
        popWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //相册选取图片
        phoneAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 marks an album pick in onActivityResult.
                startActivityForResult(albumIntent, 1);
                popWindow.dismiss();
            }
        });
        //启动相机拍照
        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The camera writes its full image to head.jpg in the external storage root, and
                // case 2 of onActivityResult reads the same file back.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(cameraIntent, 2);//采用ForResult打开
                popWindow.dismiss();
            }
        });
    }

    //融合相册与相机返回值
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Album (1) and camera (2) results both feed cropPhoto, and only the crop result (3)
        // changes head, saves it and updates the view.
        switch (requestCode) {
            case 1:
                //相册数据
                if (data != null) {
                    // Only the presence of data is checked here, not resultCode.
                    cropPhoto(data.getData());
                }
                break;
            case 2:
                //拍照数据
                File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                // The camera returns its image through the file, not through data, so only
                // RESULT_OK is checked before cropping.
                if (resultCode == Activity.RESULT_OK) cropPhoto(Uri.fromFile(temp));
                break;
            case 3:
                if (data != null) {
                    //设置到ImageView
                    head = data.getExtras().getParcelable("data");
                    if (head != null) {
                        /*
                        保存图片
                         */
                        bmpPath = FileUtils.setPicToView(head, path);
                        // Stores the saved file path under "HEADER_PIC" so initFState can show it
                        // again later.
                        BaseApplication.putString("HEADER_PIC", bmpPath);
                        headImg.setImageBitmap(head);
                        EventBus.getDefault().post(new ModifyHeadEvent(true));
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    剪切图片功能
     */
    public void cropPhoto(Uri uri) {
        // Starts the crop activity with request code 3. Its result is the only path that sets
        // bmpPath.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Asks for a square 1:1 crop scaled to 65 by 65 pixels.
        intent.putExtra("outputX", 65);
        intent.putExtra("outputY", 65);
        // Requests the cropped bitmap in the result's extras rather than in a file.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 3);
    }

    @Override
    public boolean finish() {
        return true;
    }
}
