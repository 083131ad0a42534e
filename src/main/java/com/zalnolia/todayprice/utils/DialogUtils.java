/*
 * Builds the app's dialogs: two list pickers that report the tapped entry by posting an event on
 * the default EventBus, and factories for loading, confirmation and update dialogs. The pickers
 * show themselves and share the static itemContent field. The factories only create their dialog,
 * so callers must call show() and later dismiss it.
 */
package com.zalnolia.todayprice.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.events.PriceEvent;
import com.zalnolia.todayprice.events.ReleaseEvent;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {

    /**
     * Holds the text of the entry last tapped in either list dialog; every click overwrites it.
     */
    private static String itemContent;
    /**
     * item and type are only carried into the PriceEvent with the tapped text and its index.
     * show() returns before any choice is made, so the returned value is whatever an earlier click
     * left in itemContent, or null if there was none. The current choice reaches callers only
     * through the event.
     */
    public static String showListDialogByItem(final Context context,final String string[],final int item,final int type) {
        AlertDialog.Builder bulider = new AlertDialog.Builder(context);
        bulider.setItems(string, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemContent = string[which];
                EventBus.getDefault().post(new PriceEvent(type,item,itemContent,which));
            }
        });

        bulider.show();
        return itemContent;
    }


    /**
     * Same flow as the picker above, but it posts a ReleaseEvent holding type, the tapped text and
     * its index, and returns nothing.
     */
    public static void showListDialog(final Context context,final String string[],final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(string, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemContent = string[which];
                EventBus.getDefault().post(new ReleaseEvent(type,itemContent,which));
            }
        });

        builder.show();
    }

    /**
     * Wraps the inflated dialog_loading_layout in an AlertDialog and returns it without showing
     * it.
     */
    public static AlertDialog showLoadDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_layout,null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        return dialog;
    }


    /**
     * Uses the platform OK and Cancel labels. A null listener still gives a button, which just
     * dismisses the dialog.
     */
    public static Dialog CreateConfirm(Context ctx, String title, String message,android.content.DialogInterface.OnClickListener onOKClick,android.content.DialogInterface.OnClickListener onCancelClick)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, onOKClick)
                .setNegativeButton(android.R.string.cancel, onCancelClick);
        return builder.create();
    }

    /**
     * The animation starts on the image before the dialog is shown. Because the dialog is not
     * cancelable, it must be closed from code with dismiss().
     */
    public static Dialog loadingDialog(Context context,String text){
        LayoutInflater inflater=LayoutInflater.from(context);
        View v=inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        ImageView img = (ImageView)v.findViewById(R.id.loading_dialog_img);
        TextView tv_content = (TextView)v.findViewById(R.id.loading_dialog_tv);
        Animation fade= AnimationUtils.loadAnimation(context, R.anim.loading_dialog_anim);
        img.startAnimation(fade);
        tv_content.setText(text);// 显示文字
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }


    public static Dialog CreateUpdataViewDialog(Context ctx,View view,android.content.DialogInterface.OnClickListener onOKClick,android.content.DialogInterface.OnClickListener onCancelClick)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        // Each button is added only when its listener is non-null, so passing null for both leaves
        // only the supplied view.
        if(onOKClick!=null){
            builder.setPositiveButton("立即升级", onOKClick);
        }
        if(onCancelClick!=null){
            builder.setNegativeButton("下次再说", onCancelClick);
        }
        return builder.create();
    }

    /**
     * Unlike the view variant, this always adds both buttons, with fixed labels.
     */
    public static Dialog CreateUpdataConfirm(Context ctx, String title, String message,android.content.DialogInterface.OnClickListener onOKClick,android.content.DialogInterface.OnClickListener onCancelClick)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton("立即升级", onOKClick)
                .setNegativeButton("取消", onCancelClick);
        return builder.create();
    }
}
