/*
 * Builds one-off custom-themed dialogs: two-button confirm boxes, an HTML message variant,
 * full-screen guide overlays placed against an anchor view, a device-offline notice and two record
 * dialogs, one of them with a timed progress bar. Each show method creates a new Dialog and stores
 * it in the single dialog field, so dismissDialog reaches only the most recent one, and an earlier
 * dialog still on screen can no longer be closed through this object. Most variants turn
 * cancelling off, which leaves closing to the listeners the caller passes.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.box.LanguageBox;

public class DialogMesg {
    private Dialog dialog;
    /**
     * Companion instance created lazily by createDialogConfig; each DialogMesg object keeps its
     * own.
     */
    private DialogMesg dialogComm = null;

    public DialogMesg createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogMesg();
        }
        return dialogComm;
    }

    /**
     * Same two-button box as showDialog, but built on the dialog_mesg2 layout.
     */
    public void showDialog2(Context context, String title, String content, String str_left, String str_right,
                            View.OnClickListener leftListener, View.OnClickListener rightListener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg2);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
        TextView tv_left = (TextView) dialog.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) dialog.findViewById(R.id.tv_right);
        tv_title.setText(title);
        tv_mesg.setText(content);
        tv_left.setText(str_left);
        tv_right.setText(str_right);
        tv_left.setOnClickListener(leftListener);
        tv_right.setOnClickListener(rightListener);
        // Neither the back key nor an outside tap can cancel, so a button listener has to call
        // dismissDialog to close it.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Hides the title view, so the title argument is set but never seen, and draws the message in
     * black.
     */
    public void showDialog4(Context context, String title, String content, String str_left, String str_right,
                            View.OnClickListener leftListener, View.OnClickListener rightListener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
        TextView tv_left = (TextView) dialog.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) dialog.findViewById(R.id.tv_right);
        tv_mesg.setTextColor(context.getResources().getColor(R.color.black));
        tv_title.setVisibility(View.GONE);
        tv_title.setText(title);
        tv_mesg.setText(content);
        tv_left.setText(str_left);
        tv_right.setText(str_right);
        tv_left.setOnClickListener(leftListener);
        tv_right.setOnClickListener(rightListener);
        dialog.setCancelable(false);
        // Any exception from show() is caught and dropped, so the caller gets no sign that the
        // window could not be opened.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }


    public void showDialogupgrade(Context context, String title, String content, String str_left, String str_right,
                                  View.OnClickListener leftListener, View.OnClickListener rightListener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
        TextView tv_left = (TextView) dialog.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) dialog.findViewById(R.id.tv_right);
        tv_title.setText(title);
        // The content is parsed as HTML, so any tags in it format the message instead of appearing
        // as text.
        tv_mesg.setText(Html.fromHtml(content));
        tv_left.setText(str_left);
        tv_right.setText(str_right);
        tv_left.setOnClickListener(leftListener);
        tv_right.setOnClickListener(rightListener);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Plain two-button box on the dialog_mesg layout, with the title and message as given.
     */
    public void showDialog(Context context, String title, String content, String str_left, String str_right,
                           View.OnClickListener leftListener, View.OnClickListener rightListener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
        TextView tv_left = (TextView) dialog.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) dialog.findViewById(R.id.tv_right);
        tv_title.setText(title);
        tv_mesg.setText(content);
        tv_left.setText(str_left);
        tv_right.setText(str_right);
        tv_left.setOnClickListener(leftListener);
        tv_right.setOnClickListener(rightListener);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }


    // type:0主机列表，1添加，2直播，3时间轴，4注册
    public void showDialogGuide(Context context, View view, int type, View.OnClickListener gelistener) {
        // Only the panel that matches type is made visible, and only its close icon gets
        // gelistener; a type outside 0 to 4 shows none of the panels but still opens the
        // full-screen, non-cancelable dialog. For types 2 to 4 a non-null view is the on-screen
        // element the panel is placed against.
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_guide);
        RelativeLayout rl_guide_host_list = (RelativeLayout) dialog.findViewById(R.id.rl_guide_host_list);
        RelativeLayout rl_guide_add_type = (RelativeLayout) dialog.findViewById(R.id.rl_guide_add_type);
        RelativeLayout rl_guide_live = (RelativeLayout) dialog.findViewById(R.id.rl_guide_live);
        RelativeLayout rl_guide_timeruler = (RelativeLayout) dialog.findViewById(R.id.rl_guide_timeruler);
        RelativeLayout rl_guide_login_reg = (RelativeLayout) dialog.findViewById(R.id.rl_login_reg);
        LinearLayout iv_live_line = dialog.findViewById(R.id.iv_live_line);//直播线
        RelativeLayout rl_guide_reg = (RelativeLayout) dialog.findViewById(R.id.rl_reg);
        ImageView iv_add_icon = dialog.findViewById(R.id.iv_add_icon);
        ImageView iv_add_close = dialog.findViewById(R.id.iv_add_close);
        ImageView iv_addtype_icon = dialog.findViewById(R.id.iv_addtype_icon);
        ImageView iv_addtype_close = dialog.findViewById(R.id.iv_addtype_close);
        ImageView iv_live_icon = dialog.findViewById(R.id.iv_live_icon);
        ImageView iv_live_close = dialog.findViewById(R.id.iv_live_close);
        ImageView iv_timeruler_icon = dialog.findViewById(R.id.iv_timeruler_icon);
        ImageView iv_timeruler_close = dialog.findViewById(R.id.iv_timeruler_close);
        ImageView iv_guide_reg = dialog.findViewById(R.id.iv_reg_icon);
        ImageView iv_reg_close = dialog.findViewById(R.id.iv_reg_close);
        switch (type) {
            case 0:
                rl_guide_host_list.setVisibility(View.VISIBLE);
                // The cn image is used when LanguageBox.isChina() returns true, and the other
                // image otherwise.
                if (LanguageBox.isChina()) {
                    iv_add_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.guideadd2cn));
                } else {
                    iv_add_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.guideadd2));
                }
                iv_add_close.setOnClickListener(gelistener);
                break;
            case 1:
                rl_guide_add_type.setVisibility(View.VISIBLE);
                if (LanguageBox.isChina()) {
                    iv_addtype_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.guideaddtypeiconcn));
                } else {
                    iv_addtype_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.guideaddtypeicon));
                }
                iv_addtype_close.setOnClickListener(gelistener);
                break;
            case 2:
                rl_guide_live.setVisibility(View.VISIBLE);
                if (LanguageBox.isChina()) {
                    iv_live_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.guideliveiconcn));
                } else {
                    iv_live_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.guideliveicon));
                }
                iv_live_close.setOnClickListener(gelistener);
                if (view != null) {
                    // Converts 10 dp to pixels and pads the line so it starts that far below the
                    // view's bottom edge within its parent; at density 3 with a bottom of 200 the
                    // top padding is 200 + 30 = 230.
                    int bottom1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                    iv_live_line.setPadding(0, view.getBottom() + bottom1, 0, 0);
                }
                break;
            case 3:
                rl_guide_timeruler.setVisibility(View.VISIBLE);
                iv_timeruler_close.setOnClickListener(gelistener);
                if (view != null) {
                    // The top padding puts the close icon 35 dp above the view's vertical middle;
                    // at density 2 with a top of 400 and a height of 100 it is 400 + 50 - 70 =
                    // 380.
                    int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, context.getResources().getDisplayMetrics());
                    iv_timeruler_close.setPadding(0, view.getTop() + view.getHeight() / 2 - bottom, 0, 0);
                }
                break;
            case 4:
                rl_guide_login_reg.setVisibility(View.VISIBLE);
                if (LanguageBox.isChina()) {
                    iv_guide_reg.setImageDrawable(context.getResources().getDrawable(R.mipmap.dl_guide_login_cn));
                } else {
                    iv_guide_reg.setImageDrawable(context.getResources().getDrawable(R.mipmap.dl_guide_login_en));
                }
                iv_reg_close.setOnClickListener(gelistener);
                if (view != null) {
                    int padBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
                    // The bottom padding is the display height from the window manager metrics,
                    // minus the view's on-screen y, minus 40 dp; with a height of 2000, y at 1500
                    // and density 3 it is 2000 - 1500 - 120 = 380.
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager wm = (WindowManager)
                            context.getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(dm);
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    Log.i("BelsaTo", "view.getBottom():" + view.getBottom() + "--" + view.getTop() + "--" + view.getY() + "-" + location[0] + "-" + location[1] + "-" + dm.heightPixels);
                    rl_guide_reg.setPadding(0, 0, 0, dm.heightPixels - location[1] - padBottom);
                }
                break;

        }
        dialog.setCancelable(false);
        dialog.show();
        // After showing, the decor padding is removed and the window is set to match its parent in
        // both directions, so the overlay covers the whole area.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Sets only the message: the title and buttons keep the layout's text and get no listeners,
     * and the dialog stays cancelable by default.
     */
    public void showWowDialog(Context context, String conent) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg);
        TextView tv_mesg = dialog.findViewById(R.id.tv_mesg);
        tv_mesg.setText(conent);
        dialog.show();
    }

    /**
     * Closes whichever dialog the latest show call stored; if no show call came first, the field
     * is null and this throws.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    // 设备下线
    public void showDialogDevoff(Context context, View.OnClickListener listener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_devoff);
        // The single button's listener is the only way out, since cancelling is off.
        TextView tv_button = dialog.findViewById(R.id.tv_button);
        tv_button.setOnClickListener(listener);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * The progress shown is timed, not measured: a handler ticks once a second and raises the bar
     * until it stops at 99 or 100.
     */
    public void dialogRecode_loading(Context context, String conent, String leftStr, int imgId,
                                     View.OnClickListener listener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_recode);
        ImageView img_icon = dialog.findViewById(R.id.img_icon);
        TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
        TextView tv_mesg2 = (TextView) dialog.findViewById(R.id.tv_mesg2);
        SeekBar sbar_recode = (SeekBar) dialog.findViewById(R.id.seekbar_recode);
        TextView tv_percentage = (TextView) dialog.findViewById(R.id.tv_percentage);
        TextView tv_button = (TextView) dialog.findViewById(R.id.tv_button);

        // Switches the layout to its progress form: the second message is hidden, the bar and
        // percentage are shown, and the bar is disabled so the user cannot drag it.
        tv_mesg2.setVisibility(View.GONE);
        sbar_recode.setVisibility(View.VISIBLE);
        tv_percentage.setVisibility(View.VISIBLE);
        sbar_recode.setEnabled(false);
        tv_mesg.setText(conent);
        tv_button.setText(leftStr);
        img_icon.setImageResource(imgId);
        tv_button.setOnClickListener(listener);

        // The no-argument Handler binds to the calling thread's looper, so this method must run on
        // a thread that has one, such as the main thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // handler自带方法实现定时器
                try {
                    // Once the dialog is gone the bar is forced to 100, which the check below
                    // treats as finished; the timer ends because no new post is made.
                    if (!dialog.isShowing()) {
                        // 关闭定时器
                        handler.removeCallbacks(this);
                        sbar_recode.setProgress(100);
                        tv_percentage.setText("100%");
                    }
                    int _time = sbar_recode.getProgress();

                    // Starting from 0, the bar goes 10, 20 and on up to 80 in eight ticks, then
                    // rises by 1 per tick to 98, then to 99, where it stops; it never reaches 100
                    // while the dialog stays open.
                    if (_time == 100 || _time == 99) {
                        // 关闭定时器
                        handler.removeCallbacks(this);
                    } else {
                        // The next tick is queued before this tick's update, so each tick
                        // reschedules itself until a stop branch is taken.
                        handler.postDelayed(this, 1000);
                        if (_time < 80) {
                            _time = _time + 10;
                            sbar_recode.setProgress(_time);
                            tv_percentage.setText(_time + "%");
                        } else if (_time == 98) {
                            _time = 99;
                            sbar_recode.setProgress(_time);
                            tv_percentage.setText(_time + "%");
                        } else {
                            _time = _time + 1;
                            sbar_recode.setProgress(_time);
                            tv_percentage.setText(_time + "%");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first tick is scheduled one second after this call; the runnable posts every later
        // tick itself.
        handler.postDelayed(runnable, 1000);//调用延时1秒。。。。

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reuses the record layout as a result notice: colorId tints the title and the button text,
     * and the bar and percentage views keep the visibility the layout gives them.
     */
    public void dialogRecode_download(Context context, String title, String conent, int imgId,
                                      int colorId, View.OnClickListener listener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_recode);
        ImageView img_icon = dialog.findViewById(R.id.img_icon);
        TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
        TextView tv_mesg2 = (TextView) dialog.findViewById(R.id.tv_mesg2);
        TextView tv_button = (TextView) dialog.findViewById(R.id.tv_button);

        tv_mesg.setText(title);
        tv_mesg2.setText(conent);
        tv_mesg.setTextColor(context.getResources().getColor(colorId));
        tv_button.setTextColor(context.getResources().getColor(colorId));
        img_icon.setImageResource(imgId);
        tv_button.setOnClickListener(listener);

        dialog.setCancelable(false);
        dialog.show();
    }
}
