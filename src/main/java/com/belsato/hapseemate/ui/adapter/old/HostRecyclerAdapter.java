/*
 * Shows a list of camera devices from a Vector shared with the caller, in one of two row layouts
 * picked by the isbiglist flag. onCreateViewHolder picks the holder type from getItemViewType, and
 * the BaseViewHolder constructor reads the same flag to decide which views to look up, so both
 * must agree when a holder is built. onBindViewHolder fills each row with name, connection state,
 * a snapshot read from a path stored in PreferBox under the device id plus "snapshot", and cloud
 * or flow status, and routes taps to the DevOperationListener, which may be null until
 * setDevOperationListener is called. In the big layout, row 0 also holds an ad slot that
 * notifyAdViewChange fills or clears.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.HelpAndFeedback;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.own.app.Power;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.LanguageBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.Util;
import com.belsato.own.inteface.DevOperationListener;
import com.belsato.own.md.mate.CameraMate;
import com.google.zxing.activity.GGGGUtil;
import com.renrotor.sdk.UNADFeedAdView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class HostRecyclerAdapter extends RecyclerView.Adapter<HostRecyclerAdapter.BaseViewHolder> {

  /**
   * The same Vector the caller passed in, not a copy, so notifyItemRemovedByDid also removes the
   * entry from the caller's list.
   */
  private final Vector<CameraMate> hostList;
  private DevOperationListener devOperationListener;
  private final LayoutInflater inflater;
  private final Context mContext;
  /**
   * Read both by getItemViewType and by the BaseViewHolder constructor; change it only through
   * setIsbiglist so that every row is rebuilt with holders of the matching layout.
   */
  private boolean isbiglist = false;
  /**
   * Set by notifyAdViewChange and read when row 0 is bound in the big layout, which decides
   * whether that row's ad area stays shown after a rebind.
   */
  public boolean isShowAD = false;
  /**
   * Becomes true after the first non-null view passed to notifyAdViewChange, so render is called
   * on at most one ad view.
   */
  public boolean haveAddView = false;
  public UNADFeedAdView adview;

  /**
   * The holder last bound at position 0 in the big layout; notifyAdViewChange puts the ad into its
   * container, and it stays null until such a bind happens.
   */
  private HostRecyclerAdapter.BaseViewHolder mAdViewHolder;


  public HostRecyclerAdapter(Context context, Vector<CameraMate> hostList) {
    this.hostList = hostList;
    this.mContext = context;
    inflater = LayoutInflater.from(context);
  }


  @Override
  public int getItemCount() {
    return hostList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Every row gets the same type: 1 while the big layout is on, 0 otherwise.
    if (isbiglist) {
      return 1;
    } else {
      return 0;
    }
  }


  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    BaseViewHolder holder;
    // Type 0 uses the compact layout with a HostViewHolder; any other type uses the big layout
    // with a CameraViewHolder. The holder class later chooses the branch in onBindViewHolder.
    if (viewType == 0) {
      View view = inflater.inflate(R.layout.host_list_item_new, null);
      holder = new HostViewHolder(view);
    } else {
      View view = inflater.inflate(R.layout.host_list_item_big, null);
      holder = new CameraViewHolder(view);
    }
    return holder;
  }


  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    // Rows whose entry is null stay as the recycled holder left them.
    if (hostList != null) {
      if (hostList.get(position) != null) {
        CameraMate hostDevBean = hostList.get(position);
        // The device id is the key for per-device preferences, such as the snapshot path and the
        // "updating" flag.
        String username = hostDevBean.did;

        holder.tv_dev_name.setText(hostDevBean.name);
        if (holder instanceof HostViewHolder) {
          HostViewHolder holderNew = (HostViewHolder) holder;
          holder.tv_dev_did.setText(username);
          // For a device id "A1" this reads the key "A1snapshot"; a missing entry returns the
          // empty default, and then the placeholder picture is shown.
          String path = PreferBox.getString(username + "snapshot", "");
          if (path.length() > 0) {
            //初始化Bitmap
            Bitmap bitmap = getLoacalBitmap(path);
            // getLoacalBitmap returns null when storage permission is missing, the file is absent
            // or the file does not decode, so every failure shows the small placeholder.
            if (bitmap != null) {
              holderNew.iv_dev_type.setImageBitmap(bitmap);
            } else {
              holderNew.iv_dev_type.setImageResource(R.mipmap.fm_camera_pic_small);
            }
          } else {
            //设备
            holderNew.iv_dev_type.setImageResource(R.mipmap.fm_camera_pic_small);
          }
          // Each known connection code is mapped to its own status string; this chain sets only
          // the text, and the colour is chosen below.
          if (hostDevBean.online == 2) {
            //0:离线 1.连接中 2.在线 3.认证失败 5:连接数超过最大值
            holder.tv_dev_state.setText(R.string.connstus_connected);
          } else if (hostDevBean.online == 1) {
            holder.tv_dev_state.setText(R.string.connstus_connecting);
          } else if (hostDevBean.online == 3) {
            holder.tv_dev_state.setText(R.string.connstus_wrong_password);
          } else if (hostDevBean.online == 0) {
            holder.tv_dev_state.setText(R.string.connstus_disconnect);
          } else if (hostDevBean.online == 5) {
            holder.tv_dev_state.setText(R.string.connstus_max_number);
          }

          // Only the online code 2 gets the red_old colour and the play icon; every other code
          // shares the line colour and the alternative icon.
          if (hostDevBean.online == 2) {
            //判断设备是否在线
            holder.tv_dev_state.setTextColor(mContext.getResources().getColor(R.color.red_old));
            holder.tv_gap.setBackgroundColor(mContext.getResources().getColor(R.color.red_old));
            if (holder.iv_video_play != null) {
              holder.iv_video_play.setImageResource(R.mipmap.host_list_play);
            }
            // Clears this device's "updating" flag in preferences whenever an online row is bound.
            PreferBox.putBoolean(hostDevBean.did + "updating", false);
          } else {
            holder.tv_dev_state.setTextColor(mContext.getResources().getColor(R.color.color_connect_host_line));
            holder.tv_gap.setBackgroundColor(mContext.getResources().getColor(R.color.color_connect_host_line));
            if (holder.iv_video_play != null) {
              holder.iv_video_play.setImageResource(R.mipmap.host_list_display_new);
            }
          }
          // The compact layout shows the cloud icon only when LanguageBox reports China and the
          // device is not in AP mode; in every other case it is hidden.
          if (LanguageBox.isChina() && !hostDevBean.isApMode) {
            if (hostDevBean.cloudstatus.equals("-2")) {
              //不启用云服务
              holder.iv_cloud_state.setVisibility(View.GONE);
            } else {
              if (LanguageBox.isChina()) {
                holder.iv_cloud_state.setVisibility(View.VISIBLE);
              } else {
                holder.iv_cloud_state.setVisibility(View.GONE);
              }
              // Only "0", "-1" and "-4" change the icon here, so other codes keep whatever image
              // the view already had.
              switch (hostDevBean.cloudstatus) {
                case "0":
                  //正常
                  holder.iv_cloud_state.setImageResource(R.mipmap.cloud_normal);
                  break;
                case "-1":
                  //过期
                  holder.iv_cloud_state.setImageResource(R.mipmap.cloud_overdue);
                  break;
                case "-4":
                  //快到期
                  holder.iv_cloud_state.setImageResource(R.mipmap.cloud_willexpire);
                  break;
                default:
                  break;
              }
            }
          } else {
            holder.iv_cloud_state.setVisibility(View.GONE);
          }
        } else {
          // Any holder that is not a HostViewHolder is bound as the big layout.
          CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
          // The device icon depends on two things: whether DeviceUtil treats the device as low
          // power (battery icons) and whether it is online (code 2).
          if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (hostDevBean.online == 2) {
              cameraViewHolder.iv_dev_type.setImageResource(R.mipmap.ic_batter_online);
            } else {
              cameraViewHolder.iv_dev_type.setImageResource(R.mipmap.ic_batter_dissonline);
            }
          } else {
            if (hostDevBean.online == 2) {
              cameraViewHolder.iv_dev_type.setImageResource(R.mipmap.ic_camera_online);
            } else {
              cameraViewHolder.iv_dev_type.setImageResource(R.mipmap.ic_camera_offline);
            }
          }
          // The big layout shows just two states: code 2 as connected with the green-named shape,
          // and any other code as offline.
          if (hostDevBean.online == 2) {
            cameraViewHolder.tv_dev_state.setText(R.string.connstus_connected);
            cameraViewHolder.tv_dev_state.setBackgroundResource(R.drawable.shape_2abda0_10);
          } else {
            cameraViewHolder.tv_dev_state.setText(R.string.dev_offine);
            cameraViewHolder.tv_dev_state.setBackgroundResource(R.drawable.shape_ff4c30_10);
          }

          String path = PreferBox.getString(username + "snapshot", "");
          if (path.length() > 0) {
            //初始化Bitmap
            Bitmap bitmap = getLoacalBitmap(path);
            if (bitmap != null) {
              cameraViewHolder.iv_video_thumb.setImageBitmap(bitmap);
            } else {
              cameraViewHolder.iv_video_thumb.setImageResource(R.mipmap.fm_camera_pic_big);
            }
          } else {
            //设备
            cameraViewHolder.iv_video_thumb.setImageResource(R.mipmap.fm_camera_pic_big);
          }
          // Resets the warning strip and play icon first, because holders are recycled and the
          // previous row's warning would otherwise remain; AlarmCardStatus then shows a warning
          // again where needed.
          holder.itemWarning.setVisibility(View.GONE);
          holder.iv_video_play.setVisibility(View.VISIBLE);
          AlarmCardStatus(cameraViewHolder, hostDevBean);
          // GGGG-type devices show a buy prompt instead of cloud-storage status. A tap checks url,
          // then iccid: if either is missing, it offers a dialog whose refresh button asks the
          // listener to reload the list. Otherwise it opens Util.GBuy when appletId is empty and
          // Util.onApplet when it is set.
          if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            if (holder.tv_cloud != null) {
              holder.tv_cloud.setText(R.string.fm_camera_gggg_buy);
            }
            holder.iv_cloud_state.setImageResource(R.mipmap.gggg_cloud_normal);
            holder.tv_cloud_state.setText(R.string.fm_camera_buy);
            holder.tv_cloud_state.setTextColor(mContext.getResources().getColor(R.color.color_2275FF));
            holder.tv_cloud_state.setBackground(mContext.getResources().getDrawable(R.drawable.shape_cloud_state_normal));
            holder.ll_cloud_state.setBackground(null);
            if (holder.rl_cloud != null) {
              // The cast of mContext to Activity sits inside the try, so a non-Activity context
              // ends in the catch and only prints the stack trace.
              holder.rl_cloud.setOnClickListener(v -> {
                try {
                  if (hostDevBean.url == null || hostDevBean.url.equals("")) {
                    DialogMesg dialogMesg = new DialogMesg();
                    dialogMesg.showDialog(mContext, mContext.getString(R.string.dialog_hint), mContext.getString(R.string.list_cz_gggg_error), mContext.getString(R.string.cancel), mContext.getString(R.string.share_code_refresh), v2 -> dialogMesg.dismissDialog(), v2 -> {
                      dialogMesg.dismissDialog();
                      if (devOperationListener != null) {
                        devOperationListener.reflashList();
                      }
                    });
                  } else {
                    if (hostDevBean.iccid == null || hostDevBean.iccid.equals("")) {
                      DialogMesg dialogMesg = new DialogMesg();
                      dialogMesg.showDialog(mContext, mContext.getString(R.string.dialog_hint), mContext.getString(R.string.list_cz_gggg_error), mContext.getString(R.string.cancel), mContext.getString(R.string.share_code_refresh), v2 -> dialogMesg.dismissDialog(), v2 -> {
                        dialogMesg.dismissDialog();
                        if (devOperationListener != null) {
                          devOperationListener.reflashList();
                        }
                      });
                    } else {
                      if (hostDevBean.appletId == null || hostDevBean.appletId.equals("")) {
                        Util.GBuy((Activity) mContext, hostDevBean.iccid, hostDevBean.url);
                      } else {
                        Util.onApplet((Activity) mContext, hostDevBean.url, hostDevBean.appletId);
                      }
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              });
            }
          } else {
            if (holder.tv_cloud != null) {
              holder.tv_cloud.setText(R.string.live_cloud_storage);
            }
            holder.tv_cloud_state.setBackground(null);
            // Cloud status codes: "0" normal, "-1" past due, "-4" about to expire. Any other code,
            // such as "-2", falls to the default case and shows the activate prompt with the pay
            // text.
            switch (hostDevBean.cloudstatus) {
              case "0":
                //正常
                holder.iv_cloud_state.setImageResource(R.mipmap.ic_cloud_normal);
                holder.ll_cloud_state.setBackground(mContext.getResources().getDrawable(R.drawable.shape_cloud_state_normal));
                holder.tv_cloud_state.setText(R.string.cloud_state_normal);
                holder.tv_cloud_state.setTextColor(mContext.getResources().getColor(R.color.cloud_state_normal_text));
                if (holder.tv_cloud_notice != null) {
                  holder.tv_cloud_notice.setText(R.string.to_renew);
                  // The click handler is attached only when the layout has the notice text view;
                  // it hands the device to the listener's cloud-storage callback.
                  holder.rl_cloud.setOnClickListener(v -> {
                    if (devOperationListener != null) {
                      devOperationListener.onCloudStorageClick(hostDevBean);
                    }
                  });
                }
                break;
              case "-1":
                //过期
                holder.iv_cloud_state.setImageResource(R.mipmap.ic_cloud_pastdue);
                holder.ll_cloud_state.setBackground(mContext.getResources().getDrawable(R.drawable.shape_cloud_state_pastdue));
                holder.tv_cloud_state.setText(R.string.cloud_state_pastdue);
                holder.tv_cloud_state.setTextColor(mContext.getResources().getColor(R.color.cloud_state_pastdue_text));
                if (holder.tv_cloud_notice != null) {
                  holder.tv_cloud_notice.setText(R.string.to_renew);
                  holder.rl_cloud.setOnClickListener(v -> {
                    if (devOperationListener != null) {
                      devOperationListener.onCloudStorageClick(hostDevBean);
                    }
                  });
                }
                break;
              case "-4":
                //快到期
                holder.iv_cloud_state.setImageResource(R.mipmap.ic_cloud_about_to_expire);
                holder.ll_cloud_state.setBackground(mContext.getResources().getDrawable(R.drawable.shape_cloud_state_about_expire));
                holder.tv_cloud_state.setText(R.string.cloud_state_about_expire);
                holder.tv_cloud_state.setTextColor(mContext.getResources().getColor(R.color.cloud_state_expire_text));
                if (holder.tv_cloud_notice != null) {
                  holder.tv_cloud_notice.setText(R.string.to_renew);
                  holder.rl_cloud.setOnClickListener(v -> {
                    if (devOperationListener != null) {
                      devOperationListener.onCloudStorageClick(hostDevBean);
                    }
                  });
                }
                break;
              default:
                //未激活
                holder.iv_cloud_state.setImageResource(R.mipmap.ic_cloud_activate);
                holder.ll_cloud_state.setBackground(mContext.getResources().getDrawable(R.drawable.shape_cloud_state_activate));
                holder.tv_cloud_state.setText(R.string.cloud_state_activate);
                holder.tv_cloud_state.setTextColor(mContext.getResources().getColor(R.color.cloud_state_activate_text));
                if (holder.tv_cloud_notice != null) {
                  holder.tv_cloud_notice.setText(R.string.pay_goto);
                  holder.rl_cloud.setOnClickListener(v -> {
                    if (devOperationListener != null) {
                      devOperationListener.onCloudStorageClick(hostDevBean);
                    }
                  });
                }
                break;
            }
          }
          // AP-mode devices hide every cloud view in the big layout; other devices make them
          // visible again, which undoes hiding done for a previous row by the check below.
          if (hostDevBean.isApMode) {
            holder.iv_cloud_state.setVisibility(View.GONE);
            holder.ll_cloud_notice.setVisibility(View.GONE);
            holder.tv_cloud.setVisibility(View.GONE);
            holder.ll_cloud_state.setVisibility(View.GONE);
            holder.tv_cloud_state.setVisibility(View.GONE);
          } else {
            holder.iv_cloud_state.setVisibility(View.VISIBLE);
            holder.ll_cloud_notice.setVisibility(View.VISIBLE);
            holder.tv_cloud.setVisibility(View.VISIBLE);
            holder.ll_cloud_state.setVisibility(View.VISIBLE);
            holder.tv_cloud_state.setVisibility(View.VISIBLE);
          }
          // Only row 0 carries the ad area. The holder is remembered so that notifyAdViewChange
          // can fill it, and isShowAD restores its visibility when the row is rebound.
          if (position == 0) {
            mAdViewHolder = holder;
            if (isShowAD) {
              holder.ad_ll.setVisibility(View.VISIBLE);
            } else {
              holder.ad_ll.setVisibility(View.GONE);
            }
          } else {
            holder.ad_ll.setVisibility(View.GONE);
          }
        }
        // The badge view shows the AP icon only for a device that is in AP mode and online.
        if (hostDevBean.isApMode && hostDevBean.online == 2) {
          holder.iv_mode_ap.setVisibility(View.VISIBLE);
          holder.iv_mode_ap.setImageResource(R.mipmap.host_ap_icon);
        } else {
          holder.iv_mode_ap.setVisibility(View.GONE);
        }
        //是否共享设备
        if (hostDevBean.isShareDevice) {
          // A shared device replaces the AP icon with a shared badge, picked in Chinese or English
          // by LanguageBox, so a shared device in AP mode shows only the shared badge.
          holder.iv_mode_ap.setVisibility(View.VISIBLE);
          if (LanguageBox.isChina()) {
            holder.iv_mode_ap.setImageResource(R.mipmap.host_list_shared_cn);
          } else {
            holder.iv_mode_ap.setImageResource(R.mipmap.host_list_shared_en);
          }
        }
        // A remoteId that parses to a negative number, for example "-3", hides the cloud views.
        // The null checks skip this in the compact layout, where tv_cloud is never looked up.
        if (hostDevBean.remoteId != null && Integer.parseInt(hostDevBean.remoteId) < 0) {
          if (holder.iv_cloud_state != null && holder.ll_cloud_notice != null && holder.tv_cloud != null) {
            holder.iv_cloud_state.setVisibility(View.GONE);
            holder.ll_cloud_notice.setVisibility(View.GONE);
            holder.tv_cloud.setVisibility(View.GONE);
            holder.tv_cloud_state.setVisibility(View.GONE);
            holder.ll_cloud_state.setVisibility(View.GONE);
          }
        }
        if (hostDevBean.id == 99999999) {
          if (holder.ib_warning != null) {
            holder.ib_warning.setVisibility(View.GONE);
          }
        } else {
          if (holder.ib_warning != null) {
            holder.ib_warning.setVisibility(View.GONE);
          }
        }
        // Each listener keeps the id of the view it is attached to, and MyMenuClickListener passes
        // that id on so the listener can tell content taps from config or warning taps.
        holder.rl_index_content.setOnClickListener(new MyMenuClickListener(holder.rl_index_content.getId(), hostDevBean));
        holder.ib_config.setOnClickListener(new MyMenuClickListener(holder.ib_config.getId(), hostDevBean));//设置
        if (holder.ib_warning != null) {
          holder.ib_warning.setOnClickListener(new MyMenuClickListener(holder.ib_warning.getId(), hostDevBean));
        }
        // setOnClickListener keeps only the latest listener, so this block decides what rl_cloud
        // does when tapped; in the compact layout rl_cloud is null and nothing is attached.
        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
          if (holder.rl_cloud != null) {
            holder.rl_cloud.setOnClickListener(v -> {
              try {
                if (hostDevBean.url == null || hostDevBean.url.equals("")) {
                  DialogMesg dialogMesg = new DialogMesg();
                  dialogMesg.showDialog(mContext, mContext.getString(R.string.dialog_hint), mContext.getString(R.string.list_cz_gggg_error), mContext.getString(R.string.cancel), mContext.getString(R.string.share_code_refresh), v2 -> dialogMesg.dismissDialog(), v2 -> {
                    dialogMesg.dismissDialog();
                    if (devOperationListener != null) {
                      devOperationListener.reflashList();
                    }
                  });
                } else {
                  if (hostDevBean.iccid == null || hostDevBean.iccid.equals("")) {
                    DialogMesg dialogMesg = new DialogMesg();
                    dialogMesg.showDialog(mContext, mContext.getString(R.string.dialog_hint), mContext.getString(R.string.list_cz_gggg_error), mContext.getString(R.string.cancel), mContext.getString(R.string.share_code_refresh), v2 -> dialogMesg.dismissDialog(), v2 -> {
                      dialogMesg.dismissDialog();
                      if (devOperationListener != null) {
                        devOperationListener.reflashList();
                      }
                    });
                  } else {
                    if (hostDevBean.appletId == null || hostDevBean.appletId.equals("")) {
                      Util.GBuy((Activity) mContext, hostDevBean.iccid, hostDevBean.url);
                    } else {
                      Util.onApplet((Activity) mContext, hostDevBean.url, hostDevBean.appletId);
                    }
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            });
          }
        } else {
          if (holder.rl_cloud != null) {
            holder.rl_cloud.setOnClickListener(v -> {
              if (devOperationListener != null) {
                devOperationListener.onCloudStorageClick(hostDevBean);
              }
            });
          }
        }

        // Runs for both layouts; it sets the play icon image from the online state and clears the
        // "updating" flag for online devices.
        if (hostDevBean.online == 2) {
          //判断设备是否在线
          if (holder.iv_video_play != null) {
            holder.iv_video_play.setImageResource(R.mipmap.host_list_play);
          }
          PreferBox.putBoolean(hostDevBean.did + "updating", false);
        } else {
          if (holder.iv_video_play != null) {
            holder.iv_video_play.setImageResource(R.mipmap.host_list_display_new);
          }
        }
        // The build label shows only for a device marked as new build that is not a shared device
        // with access 1. For example, a shared device with access 2 and isNewBuild true shows it.
        if ((hostDevBean.isShareDevice && hostDevBean.access == 1) || !hostDevBean.isNewBuild) {
          holder.tv_build.setVisibility(View.GONE);
        } else {
          holder.tv_build.setVisibility(View.VISIBLE);
        }

        // This runs last, so its outcome is the play icon's final visibility for this bind: a GGGG
        // state of -1 shows the card warning and hides play, and any other state shows play and
        // hides the card warning.
        if (hostDevBean.getGGGGState() == -1) {
          holder.layout_cardwarn.setVisibility(View.VISIBLE);
          holder.iv_video_play.setVisibility(View.GONE);
        } else {
          holder.layout_cardwarn.setVisibility(View.GONE);
          holder.iv_video_play.setVisibility(View.VISIBLE);
        }
      }
    }


  }

  /**
   * Both branches pick warning text by string code. For GGGG devices alarm "1" or unknown codes
   * show nothing; "2", "3" and "6" pick flow warnings. A null alarm also shows nothing.
   */
  private void AlarmCardStatus(CameraViewHolder cameraViewHolder, CameraMate hostDevBean) {
    // Any exception while filling the warning or attaching listeners is caught below and printed,
    // so binding of the row continues.
    try {
      if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
        if ("1".equals(hostDevBean.alarm)) {
          // 正常
        } else if ("2".equals(hostDevBean.alarm)) {
          // 无流量
          cameraViewHolder.itemWarning.setVisibility(View.VISIBLE);
          cameraViewHolder.iv_video_play.setVisibility(View.GONE);
          cameraViewHolder.itemTitle.setText(mContext.getString(R.string.warn_flow1));
          cameraViewHolder.itemTitle.setTextColor(mContext.getResources().getColor(R.color.color_gray));
        } else if ("3".equals(hostDevBean.alarm)) {
          // 流量快用完
          cameraViewHolder.itemWarning.setVisibility(View.VISIBLE);
          cameraViewHolder.iv_video_play.setVisibility(View.GONE);
          cameraViewHolder.itemTitle.setText(mContext.getString(R.string.warn_flow2));
          cameraViewHolder.itemTitle.setTextColor(mContext.getResources().getColor(R.color.color_FF524E));
        } else if ("6".equals(hostDevBean.alarm)) {
          // 流量将要用完
          cameraViewHolder.itemWarning.setVisibility(View.VISIBLE);
          cameraViewHolder.iv_video_play.setVisibility(View.GONE);
          cameraViewHolder.itemTitle.setText(mContext.getString(R.string.warn_flow3));
          cameraViewHolder.itemTitle.setTextColor(mContext.getResources().getColor(R.color.color_FFC951));
        } else {
          // 正常
        }
      } else {
        // Non-GGGG devices with isAutoFee "1" never get a cloud warning; otherwise only "-1"
        // (expired) and "-4" (about to expire) show one.
        if ("1".equals(hostDevBean.isAutoFee)) {
          // 自动续费模式不显示预警
        } else {
          if ("-1".equals(hostDevBean.cloudstatus)) {
            // 云服务已过期
            cameraViewHolder.itemWarning.setVisibility(View.VISIBLE);
            cameraViewHolder.iv_video_play.setVisibility(View.GONE);
            cameraViewHolder.itemTitle.setText(mContext.getString(R.string.warn_cloud1));
            cameraViewHolder.itemTitle.setTextColor(mContext.getResources().getColor(R.color.color_gray));
          } else if ("-4".equals(hostDevBean.cloudstatus)) {
            // 云服务快到期
            cameraViewHolder.itemWarning.setVisibility(View.VISIBLE);
            cameraViewHolder.iv_video_play.setVisibility(View.GONE);
            cameraViewHolder.itemTitle.setText(mContext.getString(R.string.warn_cloud2));
            cameraViewHolder.itemTitle.setTextColor(mContext.getResources().getColor(R.color.color_FFC951));
          } else {
            // 其他不处理
          }
        }
      }
      // The buy button follows the rl_cloud rules for GGGG devices, but it checks url and iccid
      // together, so one missing value opens the same refresh dialog.
      cameraViewHolder.itemBuy.setOnClickListener(v -> {
        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
          if (hostDevBean.url == null || hostDevBean.url.equals("") || hostDevBean.iccid == null || hostDevBean.iccid.equals("")) {
            DialogMesg dialogMesg = new DialogMesg();
            dialogMesg.showDialog(mContext, mContext.getString(R.string.dialog_hint), mContext.getString(R.string.list_cz_gggg_error), mContext.getString(R.string.cancel), mContext.getString(R.string.share_code_refresh), v2 -> dialogMesg.dismissDialog(), v2 -> {
              dialogMesg.dismissDialog();
              if (devOperationListener != null) {
                devOperationListener.reflashList();
              }
            });
          } else {
            if (hostDevBean.appletId == null || hostDevBean.appletId.equals("")) {
              Util.GBuy((Activity) mContext, hostDevBean.iccid, hostDevBean.url);
            } else {
              Util.onApplet((Activity) mContext, hostDevBean.url, hostDevBean.appletId);
            }
          }
        } else {
          if (devOperationListener != null) {
            devOperationListener.onCloudStorageClick(hostDevBean);
          }
        }
      });
      // Opens the help screen with a URL built from the server root and the current locale
      // language. For example, language "en" gives root + "/public/cloudbirds/help?lang=en",
      // passed under the "gggg_url" extra.
      cameraViewHolder.itemSupport.setOnClickListener(v -> {
        //打开帮助页面
        String language = mContext.getResources().getConfiguration().locale.getLanguage();
        String url = Power.Url.getUSER_DO_ROOT() + "/public/cloudbirds/help?lang="+language;
        Intent intent = new Intent(mContext, HelpAndFeedback.class);
        intent.putExtra("gggg_url", url);
        mContext.startActivity(intent);
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * notifyDataSetChanged rebinds every row. Because getItemViewType now returns the other type,
   * new holders are created whose constructor sees the new flag value.
   */
  public void setIsbiglist(boolean isbiglist) {
    this.isbiglist = isbiglist;
    notifyDataSetChanged();
  }

  //设置adapter的事件监听器
  public void setDevOperationListener(DevOperationListener devOperationListener) {
    // Stored without a check; every callback in this class tests it for null first, so taps before
    // this call do nothing.
    this.devOperationListener = devOperationListener;
  }

  /**
   * Looks up all child views once, when the holder is built. Views absent from the inflated layout
   * are left null, and the cloud views are looked up only in the big layout and tv_dev_did and
   * tv_gap only in the compact one, which is why bind code checks some of them for null.
   */
  class BaseViewHolder extends RecyclerView.ViewHolder {
    TextView tv_cloud;
    ImageView iv_video_thumb;
    ImageView iv_video_play;
    RelativeLayout rl_cloud;
    TextView tv_cloud_state;
    LinearLayout ll_cloud_state;
    TextView tv_build;
    TextView tv_dev_did;
    TextView tv_gap;
    TextView tv_dev_state;
    ImageView iv_cloud_state;
    ImageView iv_mode_ap;
    ImageView iv_mode_battry;
    ImageView iv_dev_type;
    RelativeLayout rl_index_content;
    TextView tv_dev_name;
    ImageButton ib_config;
    ImageButton ib_warning;
    TextView tv_cloud_notice;
    LinearLayout ll_cloud_notice;
    LinearLayout itemWarning;
    TextView itemTitle;
    TextView itemBuy;
    TextView itemSupport;
    LinearLayout layout_cardwarn;
    FrameLayout mAdContainer;
    LinearLayout ad_ll;

    public BaseViewHolder(View contenView) {
      super(contenView);
      // This reads the adapter's current flag, so it must match the layout chosen in
      // onCreateViewHolder; setIsbiglist keeps them in step by triggering a full rebind.
      if (isbiglist) {
        tv_cloud = (TextView) contenView.findViewById(R.id.tv_cloud);
        iv_video_thumb = (ImageView) contenView.findViewById(R.id.iv_video_thumb);
        rl_cloud = (RelativeLayout) contenView.findViewById(R.id.rl_cloud);
        tv_cloud_state = (TextView) contenView.findViewById(R.id.tv_cloud_state);
        ll_cloud_state = (LinearLayout) contenView.findViewById(R.id.ll_cloud_state);
      } else {
        tv_dev_did = (TextView) contenView.findViewById(R.id.tv_dev_did);
        tv_gap = (TextView) contenView.findViewById(R.id.tv_gap);
      }
      iv_video_play = (ImageView) contenView.findViewById(R.id.iv_video_play);
      tv_build = (TextView) contenView.findViewById(R.id.tv_build);
      tv_dev_state = (TextView) contenView.findViewById(R.id.tv_dev_state);
      iv_cloud_state = (ImageView) contenView.findViewById(R.id.iv_cloud_state);
      iv_mode_ap = (ImageView) contenView.findViewById(R.id.iv_mode_ap);
      iv_mode_battry = (ImageView) contenView.findViewById(R.id.iv_mode_battry);
      iv_dev_type = (ImageView) contenView.findViewById(R.id.iv_dev_type);
      rl_index_content = (RelativeLayout) contenView.findViewById(R.id.rl_index_content);
      tv_dev_name = (TextView) contenView.findViewById(R.id.tv_dev_name);
      ib_config = (ImageButton) contenView.findViewById(R.id.config);
      ib_warning = (ImageButton) contenView.findViewById(R.id.warning);
      tv_cloud_notice = (TextView) contenView.findViewById(R.id.tv_cloud_notice);
      ll_cloud_notice = (LinearLayout) contenView.findViewById(R.id.ll_cloud_notice);
      itemWarning = (LinearLayout) contenView.findViewById(R.id.layout_warning);
      itemTitle = (TextView) contenView.findViewById(R.id.item_title);
      itemBuy = (TextView) contenView.findViewById(R.id.item_gggg_buy);
      itemSupport = (TextView) contenView.findViewById(R.id.item_gggg_support);
      layout_cardwarn = (LinearLayout) contenView.findViewById(R.id.layout_cardwarn);
      mAdContainer = contenView.findViewById(R.id.unad_feedview_container);
      ad_ll = contenView.findViewById(R.id.ad_ll);
    }

  }

  /**
   * Adds no fields; onBindViewHolder uses instanceof on this type to choose the compact-layout
   * branch.
   */
  class HostViewHolder extends BaseViewHolder {

    public HostViewHolder(View contenView) {
      super(contenView);
    }

  }

  /**
   * Adds no fields; any holder that is not a HostViewHolder is bound as a CameraViewHolder in the
   * big-layout branch.
   */
  class CameraViewHolder extends BaseViewHolder {

    public CameraViewHolder(View contenView) {
      super(contenView);
    }

  }

  /**
   * Forwards menu taps to devOperationListener together with the view id it was built with and the
   * row's device.
   */
  private class MyMenuClickListener implements View.OnClickListener {

    private final int viewId;
    private final CameraMate hostDevBean;

    public MyMenuClickListener(int viewId, CameraMate hostDevBean) {
      this.viewId = viewId;
      this.hostDevBean = hostDevBean;
    }

    @Override
    public void onClick(View v) {
      if (devOperationListener != null) {
        // Only the delete id passes the tapped view as an ImageButton; every other id passes null.
        if (viewId == R.id.delete) {
          devOperationListener.onMenuClickListener(viewId, (ImageButton) v, hostDevBean);
        } else {
          devOperationListener.onMenuClickListener(viewId, null, hostDevBean);
        }
      }
    }
  }

  /**
   * Does a linear scan that returns the index of the first entry whose did equals the argument, or
   * -1 when none matches or the list is empty; with duplicate ids only the first is found.
   */
  private int getItemPositionByDid(String did) {
    if (hostList != null && hostList.size() > 0) {
      for (int i = 0; i < hostList.size(); i++) {
        String name = hostList.get(i).did;
        if (name.equals(did)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Returns null before touching the file when the write-storage permission is not granted. A
   * missing file throws FileNotFoundException, which is an IOException, so it also ends in null.
   */
  public Bitmap getLoacalBitmap(String path) {
    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    // The stream is closed after decoding; a file that exists but is not an image makes decodeStream
    // return null, so callers show the default picture.
    try (FileInputStream fis = new FileInputStream(path)) {
      return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Removes the entry from the shared list before notifying, so the item count the RecyclerView
   * reads afterwards already reflects the removal. An unknown id changes nothing.
   */
  public void notifyItemRemovedByDid(String did) {
    int position = getItemPositionByDid(did);
    if (position > -1) {
      hostList.remove(position);
      notifyItemRemoved(position);
    }
  }

  /**
   * Rebinds only the first row with this id; an unknown id is ignored.
   */
  public void notifyItemByDid(String did) {
    int position = getItemPositionByDid(did);
    if (position > -1) {
      notifyItemChanged(position);
    }

  }

  /**
   * Needs row 0 to have been bound in the big layout, since mAdViewHolder is null until then. A
   * non-null view replaces whatever the ad container holds; a null view hides the ad area.
   */
  public void notifyAdViewChange(View view) {
    if (view != null && mAdViewHolder != null && mAdViewHolder.mAdContainer != null) {
      // Empties and hides the container first, so at most the new view stays inside it after this
      // call.
      if (mAdViewHolder.mAdContainer != null && mAdViewHolder.mAdContainer.getChildCount() > 0) {
        mAdViewHolder.mAdContainer.removeAllViews();
        mAdViewHolder.mAdContainer.setVisibility(View.GONE);
        mAdViewHolder.ad_ll.setVisibility(View.GONE);
      }
      // A view can have only one parent, and addView throws IllegalStateException for a view that
      // still has one, so it is detached from any earlier FrameLayout first.
      if (view.getParent() != null && view.getParent() instanceof FrameLayout) {
        ((FrameLayout) view.getParent()).removeAllViews();
      }
      // render is called only for the first view passed here, and only if that view is a
      // UNADFeedAdView; later views are added without rendering.
      if (!haveAddView) {
        if (view instanceof UNADFeedAdView) {
          adview = (UNADFeedAdView) view;
          adview.render();
        }
        haveAddView = true;
      }
      FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      ps.gravity = Gravity.CENTER;
      LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mAdViewHolder.mAdContainer.getLayoutParams();
      // setMargins takes pixels, so the inset is 20 px left and right and 15 px top and bottom.
      // The cast requires the container's parent to give it LinearLayout parameters.
      llp.setMargins(20, 15, 20, 15);
      mAdViewHolder.mAdContainer.addView(view);

      mAdViewHolder.mAdContainer.setVisibility(View.VISIBLE);
      mAdViewHolder.ad_ll.setVisibility(View.VISIBLE);
      // Remembered so that rebinding row 0 keeps the ad area visible.
      isShowAD = true;
    }
    // Hides the ad area. isShowAD goes back to false only when the container still had children to
    // remove.
    if (view == null) {
      if (mAdViewHolder != null && mAdViewHolder.mAdContainer != null) {
        mAdViewHolder.mAdContainer.setVisibility(View.GONE);
        mAdViewHolder.ad_ll.setVisibility(View.GONE);
        if (mAdViewHolder.mAdContainer != null && mAdViewHolder.mAdContainer.getChildCount() > 0) {
          mAdViewHolder.mAdContainer.removeAllViews();
          isShowAD = false;
        }
      }
    }
  }
}
