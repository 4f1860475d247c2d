/*
 * Drives a full-screen, non-cancelable dialog that first offers two or three text options and can
 * then switch in place to a progress screen. Tapping an option reports the stored type and the
 * chosen string through OnClickView. The caller then calls showSd or showZd, which hide the option
 * area, reset count and start the once-a-second tiktok tick on handler. setSDComplite or
 * setZDComplite marks completion, and the tick acts on it once count reaches 5, either calling
 * OnLoadingJump and closing or switching to the completion view. dismissDialog ends both the
 * dialog and the tick.
 */
package com.belsato.hapseemate.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.king.view.circleprogressview.CircleProgressView;

import java.util.List;

public class DialogTypeChoose {

    private Dialog dialog;
    private DialogTypeChoose dialogComm = null;
    TextView one;
    TextView two;
    TextView three;
    LinearLayout cancel_c;
    /**
     * Value passed back as the second argument of every OnClickView call.
     */
    private String type;
    /**
     * Progress percentage advanced by tiktok, reset to 0 by showSd and showZd and held at 100 at
     * most.
     */
    private int count = 0;

    OnClickView onClickView;
    /**
     * isZD picks which flow the tick serves: showZd sets it, while showSd and showDialog clear it.
     * zdC and sdC are the completion signals that setZDComplite and setSDComplite give for those
     * flows.
     */
    private boolean isZD = false;
    private boolean zdC = false;
    private boolean sdC = false;

    public interface OnClickView {
        public void onClick(View view, String type, String value);
    }

    /**
     * Created on the thread that builds this object, so the tick runs on that thread's looper.
     * dismissDialog sets it to null and the show methods recreate it.
     */
    private Handler handler = new Handler();
    // 每秒推进一次进度，并在完成后切换到结果界面
    private Runnable tiktok = new Runnable() {
        // Each run adds one to count, so progress advances 1% per second, starting one second
        // after showSd or showZd.
        public void run() {
            if (dialog != null) {
                count++;
                CircleProgressView progressView = (CircleProgressView) dialog.findViewById(R.id.cpv);
                // The clamp holds count at 100, so the count <= 100 test below stays true and the
                // tick keeps rescheduling every second until dismissDialog removes it.
                if (count >= 100) {
                    count = 100;
                }
                if (progressView != null) {
                    progressView.setMax(100);
                    progressView.setLabelText(count + "%");
                    progressView.setProgress(count);
                }
            }
            if (count <= 100) {
                if (handler != null) {
                    handler.postDelayed(tiktok, 1000);
                }
            }

            // In the ZD flow, showZdComplete runs once count is at least 5 and zdC is set. If
            // setZDComplite(true) is called two seconds in, the switch happens on the fifth tick,
            // five seconds after showZd, and it repeats on every later tick because nothing clears
            // zdC.
            if (count >= 5) {
                if (isZD) {
                    if (zdC) {
                        showZdComplete();
                    }

                }
            }

            // In the SD flow, once count is 5 or more and sdC is set, onLoadEnd("1", "jumpload")
            // is reported and the dialog closes. With no OnLoadingJump registered, nothing happens
            // and the tick continues.
            if (!isZD) {
                if (count >= 5) {
                    if (sdC) {
                        if (onLoadingJump != null) {
                            onLoadingJump.onLoadEnd("1","jumpload");
                            dismissDialog();
                        }
                    }
                }
            }


        }
    };

    /**
     * Stores type on the receiving instance, whose option clicks report it, and returns the
     * instance held in dialogComm, creating it on the first call.
     */
    public DialogTypeChoose createDialogConfig(String type) {
        if (dialogComm == null) {
            dialogComm = new DialogTypeChoose();
        }
        this.type = type;
        return dialogComm;
    }

    /**
     * A two-entry list uses dl_select_type_two and a three-entry list uses dl_select_type_three,
     * filling one, two and three in order. A null list shows the two-option layout with no option
     * text. The flags are cleared so each new dialog starts with no completion state.
     */
    public void showDialog(Activity context, final List<String> all, String title) {
        dialog = new Dialog(context, R.style.DialogStyle2);
        //调用setContentView()方法，需要在show之前
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialogWindow.setAttributes(p);
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            dialogWindow.setAttributes(lp);
        }

        dialog.setCancelable(false);

        isZD = false;
        zdC = false;
        sdC = false;

        if (all != null) {
            if (all.size() == 2) {
                dialog.setContentView(R.layout.dl_select_type_two);
                one = dialog.findViewById(R.id.one);
                two = dialog.findViewById(R.id.two);
                one.setText(all.get(0));
                two.setText(all.get(1));
            }
            if (all.size() == 3) {
                dialog.setContentView(R.layout.dl_select_type_three);
                one = dialog.findViewById(R.id.one);
                two = dialog.findViewById(R.id.two);
                three = dialog.findViewById(R.id.three);
                one.setText(all.get(0));
                two.setText(all.get(1));
                three.setText(all.get(2));
            }
        } else {
            dialog.setContentView(R.layout.dl_select_type_two);
        }
        // A non-empty title is shown in grey; otherwise titlev keeps its layout visibility.
        if (!TextUtils.isEmpty(title)) {
            TextView titleV = dialog.findViewById(R.id.titlev);
            titleV.setText(title);
            titleV.setTextColor(Color.parseColor("#666666"));
            titleV.setVisibility(View.VISIBLE);
        }
        cancel_c = dialog.findViewById(R.id.cancel_c);
        cancel_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // Each option looks up its string in all by index at tap time. Without an OnClickView a
        // tap does nothing and the dialog stays open.
        if (one != null) {
            one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickView != null) {
                        onClickView.onClick(v, type, all.get(0));
                    }
                }
            });
        }

        if (two != null) {
            two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickView != null) {
                        onClickView.onClick(v, type, all.get(1));
                    }
                }
            });
        }

        if (three != null) {
            three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickView != null) {
                        onClickView.onClick(v, type, all.get(2));
                    }
                }
            });
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removing the pending tick and setting handler to null stops the tick loop. showSd and showZd
     * create a new handler when needed.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacks(tiktok);
            handler = null;
        }


    }

    public boolean isShow() {
        if (dialog == null) {
            return false;
        }

        return dialog.isShowing();
    }

    public boolean dialogIsNotNull() {
        return (dialog != null);
    }


    /**
     * Switches the open dialog to the progress screen for the SD flow. The option area is hidden,
     * the loading area shown, cancel made to close the dialog and stop the tick, and progress
     * reset to 0%. Does nothing when no dialog exists, and the first tick follows one second
     * later.
     */
    public void showSd() {
        isZD = false;
        zdC = false;
        sdC = false;
        if (dialog != null) {
            LinearLayout sll = (LinearLayout) dialog.findViewById(R.id.select_ll);
            if (sll != null) {
                sll.setVisibility(View.GONE);
            }
            RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.loading_rl);
            if (rl != null) {
                rl.setVisibility(View.VISIBLE);
            }


            TextView tv = dialog.findViewById(R.id.cancel_tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            TextView ing = (TextView) dialog.findViewById(R.id.jiaozhun_ing);
            if (ing != null) {
                ing.setText(R.string.jiaozhun_cshing);
            }

            CircleProgressView progressView = (CircleProgressView) dialog.findViewById(R.id.cpv);
            if (progressView != null) {
                progressView.setMax(100);
                progressView.setLabelText("0%");
            }

            // dismissDialog may have nulled the handler, so a fresh one is made before the tick is
            // posted.
            if (handler == null) {
                handler = new Handler();
            }
            if (handler != null) {
                count = 0;
                handler.postDelayed(tiktok, 1000);
            }
        }

    }

    /**
     * Does the same switch as showSd but sets isZD and shows the in-progress text for the ZD flow,
     * so completion ends in showZdComplete instead of closing.
     */
    public void showZd() {
        isZD = true;
        zdC = false;
        sdC = false;
        if (dialog != null) {
            LinearLayout sll = (LinearLayout) dialog.findViewById(R.id.select_ll);
            if (sll != null) {
                sll.setVisibility(View.GONE);
            }
            RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.loading_rl);
            if (rl != null) {
                rl.setVisibility(View.VISIBLE);
            }

            TextView tv = dialog.findViewById(R.id.cancel_tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            TextView ing = (TextView) dialog.findViewById(R.id.jiaozhun_ing);
            if (ing != null) {
                ing.setText(R.string.jiaozhun_ing);
            }

            CircleProgressView progressView = (CircleProgressView) dialog.findViewById(R.id.cpv);
            if (progressView != null) {
                progressView.setMax(100);
                progressView.setLabelText("0%");
            }

            if (handler == null) {
                handler = new Handler();
            }
            if (handler != null) {
                count = 0;
                handler.postDelayed(tiktok, 1000);
            }
        }

    }

    /**
     * Shows the final ZD screen: the cancel text changes, the status text reports success, the
     * progress ring is hidden and the zd_success image is shown. The dialog stays open until
     * cancel is tapped, which also stops the tick.
     */
    public void showZdComplete() {
        if (dialog != null) {
            LinearLayout sll = (LinearLayout) dialog.findViewById(R.id.select_ll);
            if (sll != null) {
                sll.setVisibility(View.GONE);
            }
            RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.loading_rl);
            if (rl != null) {
                rl.setVisibility(View.VISIBLE);
            }

            TextView tv = dialog.findViewById(R.id.cancel_tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            tv.setText(R.string.recode_setting_off);

            TextView ing = (TextView) dialog.findViewById(R.id.jiaozhun_ing);
            if (ing != null) {
                ing.setText(R.string.jiaozhun_zd_success);
            }

            CircleProgressView progressView = (CircleProgressView) dialog.findViewById(R.id.cpv);
            if (progressView != null) {
                progressView.setMax(100);
                progressView.setLabelText("0%");
                progressView.setVisibility(View.GONE);
            }

            ImageView imageView = (ImageView) dialog.findViewById(R.id.zd_success);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Only the tick reads this flag, so the change takes effect on the next one-second tick, not
     * at once.
     */
    public void setZDComplite(boolean zdC) {
        this.zdC = zdC;
    }

    public void setSDComplite(boolean sdC) {
        this.sdC = sdC;
    }


    public void setOnClickView(OnClickView onClickView) {
        this.onClickView = onClickView;
    }

    /**
     * When null, SD completion neither reports nor closes the dialog.
     */
    OnLoadingJump onLoadingJump;

    public void setOnLoadingJump(OnLoadingJump onLoadingJump){
        this.onLoadingJump = onLoadingJump;
    }
    public interface OnLoadingJump{
        public void onLoadEnd(String mode, String tag);
    }
}
