/*
 * Shows one life-circle post with its images and comments in a ListView through
 * CircleCommentAdapter. It acts on the adapter's callbacks to reply, like, share, delete the post
 * or a comment, and open an image full screen. Each action starts an HttpTask given this
 * activity's handler and a message code, and the handler's case for that code reads the
 * ApiResponse code, where "0" counts as success. Replies, likes and comment deletions change the
 * shared LifeCircleBean at once and refresh the adapter before the server answers. The reply
 * target is held in replyMode, replyPosition and the send button's tag; onReplyClick sets them and
 * onClick consumes them.
 */
package com.belsato.hapseemate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.adapter.CircleCommentAdapter;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.device.LifeCircleBean;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.net.HttpTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeCirclePictureDetails extends AppCompatActivity implements View.OnClickListener, CircleCommentAdapter.CircleActionListener{

    private TextView titleText;
    private LifeCircleBean lifeCircleBean;
    private ListView commentList;
    private CircleCommentAdapter adapter;
    private LinearLayout commentLayout;
    private EditText commentInput;
    private TextView sendButton;
    private TextView commentLine;
    private InputMethodManager inputManager;
    /**
     * Whether the current user's like is on, as toggled locally. It starts false whatever the
     * server holds.
     */
    private boolean zanChecked = false;
    /**
     * Holds +1 for the last like and -1 for the last unlike, kept so that a failed request can
     * undo exactly that change.
     */
    private int zanFlag = 0;
    /**
     * True means the next comment replies to the post author; false means it replies to the
     * comment at replyPosition.
     */
    boolean replyMode = false;
    private TextView leftText;
    private List<LifeCircleBean.LifeCircleImage> imageList;
    /**
     * Shown while a share request runs and cleared by the handler's case 3.
     */
    private LoadingDialog loadingDialog;

    /**
     * Receives request results by code: 1 like, 2 comment, 3 share, 4 post deletion, 5 comment
     * deletion. These match the code each HttpTask below is created with.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Object jsonString = msg.obj;
                    Log.e("FriendCircle","ZAN_CIRCLE js:" + jsonString);
                    if(jsonString !=null){
                        Gson gson = new Gson();
                        Type type = new TypeToken<ApiResponse<String>>() {}.getType();
                        ApiResponse<String> response = gson.fromJson(jsonString.toString(), type);
                        // A code other than "0" undoes the optimistic change. A like that moved
                        // the count from 5 to 6 with zanFlag 1 returns to 6 - 1 = 5, and an unlike
                        // from 5 to 4 with zanFlag -1 returns to 4 + 1 = 5.
                        if(!"0".equals(response.getCode())){
                            zanChecked = !zanChecked;
                            lifeCircleBean.setZanCount(Integer.valueOf(lifeCircleBean.getZanCount()) - zanFlag);
                            adapter.notifyDataSetChanged();
                            ToastUtil.show(LifeCirclePictureDetails.this, getString(R.string.click_up_failure));
                        }
                    }else{
                        ToastUtil.show(LifeCirclePictureDetails.this, getString(R.string.click_up_failure));
                    }
                    break;
                }
                case 2: {
                    Object json = msg.obj;
                    if(json !=null){
                        Gson gson = new Gson();
                        Type type = new TypeToken<ApiResponse<String>>() {}.getType();
                        ApiResponse<String> response = gson.fromJson(json.toString(), type);
                        // The reply is already in the list, so on success the adapter is only
                        // handed the post again. A code other than "0" shows nothing.
                        if("0".equals(response.getCode())){
                            adapter.updateData(lifeCircleBean);
                        }
                    }else{
                        ToastUtil.show(LifeCirclePictureDetails.this, getString(R.string.send_comment_failure));
                    }

                    break;
                }
                case 3:
                    // The dialog is dropped after dismissal so that a later share creates a fresh
                    // one. The response itself is only logged.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object obj = msg.obj;
                    Log.e("FriendCircle","TRANSMIT_CIRCLE js:" + obj);
                    break;
                case 4: {
                    Log.e("FriendCircle","TRANSMIT_CIRCLE js:" + msg.obj);
                    ApiResponse<String> deleteResponse = null;
                    if (msg.obj != null) {
                        Type type = new TypeToken<ApiResponse<String>>() {}.getType();
                        deleteResponse = new Gson().fromJson(msg.obj.toString(), type);
                    }
                    // Success closes this screen, since the post it shows is gone. A null result
                    // or a code other than "0" keeps the screen open with a failure message.
                    if (deleteResponse != null && "0".equals(deleteResponse.getCode())) {
                        ToastUtil.show(LifeCirclePictureDetails.this, getString(R.string.host_delete_success));
                        finish();
                    } else {
                        ToastUtil.show(LifeCirclePictureDetails.this, getString(R.string.host_delete_fail));
                    }
                    break;
                }
                // deleteComment has already applied the comment deletion locally, so its result is
                // only logged.
                case 5:
                    Log.e("FriendCircle","DELETE_REPLY_CIRCLE js:" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds -1 when no comment is chosen; otherwise it is the index, in the post's reply list, of
     * the comment being answered.
     */
    private int replyPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_circle_picture_detail);
        // Views must exist before loadData, which sets the adapter on commentList.
        initViews();
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        loadData();
    }


    private void loadData() {
        // Both extras must be present, because the log line below dereferences them. They come
        // from the details button of BigImageSeeActivity.
        lifeCircleBean = (LifeCircleBean) getIntent().getSerializableExtra("lifeCircleBean");
        imageList = (List<LifeCircleBean.LifeCircleImage>) getIntent().getSerializableExtra("imageList");
        Log.e("PictureDetails","点赞人数:"+lifeCircleBean.getZanCount()+",,,,,,,,mCircelImageList.size的值:"+imageList.size());
        adapter = new CircleCommentAdapter(this,lifeCircleBean,imageList);
        commentList.setAdapter(adapter);
        // This activity handles every adapter action through the CircleActionListener callbacks
        // below.
        adapter.setOnCircleActionListener(this);
    }

    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        leftText = (TextView) findViewById(R.id.tv_left);
        leftText.setText(R.string.finish);
        titleText.setText(R.string.picture_details);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        commentList = (ListView) findViewById(R.id.lv_content);
        commentLayout = (LinearLayout) findViewById(R.id.ll_write_comment);
        commentInput = (EditText) findViewById(R.id.et_comment);
        sendButton = (TextView) findViewById(R.id.tv_send_comment);
        sendButton.setOnClickListener(this);
        commentLine = (TextView) findViewById(R.id.tv_comment_line);
        commentList = (ListView) findViewById(R.id.lv_content);
        leftText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_send_comment:
                String content = commentInput.getText().toString();
                Log.i("Lifeqq", content);
                // Sending needs non-empty text and a target post in the tag. When the tag has been
                // cleared, either for one's own comment or after a send, the tap does nothing.
                if (!TextUtils.isEmpty(content) && sendButton.getTag() != null) {
                    // This local shadows the field: the post to reply under is the one
                    // onReplyClick stored in the tag.
                    LifeCircleBean lifeCircleBean = (LifeCircleBean) sendButton.getTag();
                    List<LifeCircleBean.CircleComment> replyList = lifeCircleBean.getReplyList();
                    int replyId = 0;
                    String replyName = lifeCircleBean.getUserName();
                    // replyMode is reset here so the next send defaults to a comment reply. In
                    // that case replyPosition must still point at a valid comment, as set by
                    // onReplyClick with flag 1.
                    if (replyMode) {
                        replyMode = false;
                        replyId = lifeCircleBean.getUserId();
                    } else {
                        replyId = replyList.get(replyPosition).getUserId();
                        replyName = replyList.get(replyPosition).getUserName();
                    }

                    Map<String, String> postBody = new HashMap<String, String>();
                    postBody.put("topicid", String.valueOf(lifeCircleBean.getTopicId()));
                    postBody.put("touserid", String.valueOf(replyId));
                    postBody.put("userid", CommonUtil.userId);
                    postBody.put("content", content);
                    postBody.put("ip", CommonUtil.ip);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("url", "https://bbs.forum.example/circle/reply.html");
                    // Code 2 routes the server's answer to the handler's comment case.
                    HttpTask task = new HttpTask(handler, 2, 1);
                    task.execute(params, postBody);

                    // The new reply is added to the list right away, without waiting for the
                    // server, so it shows at once. CommonUtil.userId must parse as an int here.
                    LifeCircleBean.CircleComment newReply = new LifeCircleBean.CircleComment();
                    newReply.setTopicId(lifeCircleBean.getTopicId());
                    newReply.setToUserId(replyId);
                    newReply.setUserId(Integer.parseInt(CommonUtil.userId));
                    newReply.setContent(content);
                    newReply.setToUserName(replyName);
                    newReply.setUserName(CommonUtil.userName);
                    newReply.setTime(DensityUtils.getCurrentTime());
                    replyList.add(newReply);
                    lifeCircleBean.setReplyList(replyList);
                    adapter.notifyDataSetChanged();
                    // Clears all reply state and closes the input, so the next reply has to start
                    // from onReplyClick again.
                    replyPosition = -1;
                    commentLayout.setVisibility(View.GONE);
                    sendButton.setTag(null);
                    commentInput.setText("");
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    commentLine.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReplyClick(int position, LifeCircleBean lifeCircleBean, int flag) {
        // The box opens first in every branch, including the own-comment case where the delete
        // dialog appears.
        commentLayout.setVisibility(View.VISIBLE);
        commentLine.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        String publisher = lifeCircleBean.getUserName();
        if(flag==1){
            replyPosition = position;
            // Ownership is decided by matching user names, not ids.
            if(lifeCircleBean.getReplyList().get(position).getUserName().equals(CommonUtil.userName)){
                sendButton.setTag(null); // one's own comment is no reply target (it may be deleted)
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.show(this, getText(R.string.dialog_hint).toString(),
                        "是否删除?",
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                //删除自己的评论
                                Map<String, String> postBody = new HashMap<String, String>();
                                // position and lifeCircleBean are read when OK is tapped, so they
                                // must still index the same comment at that time.
                                postBody.put("replyid", String.valueOf(lifeCircleBean.getReplyList().get(position).getReplyId()));

                                Map<String, String> params = new HashMap<String, String>();
                                params.put("url", "http://bbs.forum.example/circle/deletereply.html");
                                // Code 5 routes the result to the handler case that only logs it;
                                // the list is changed locally right after.
                                HttpTask task2 = new HttpTask(handler, 5, 1);
                                task2.execute(params, postBody);
                                deleteComment(position,lifeCircleBean);
                            }
                        });
            }else{
                replyMode = false;
                // Replying to someone else's comment: replyPosition was set above, and with
                // replyMode false onClick takes that comment's user as the target.
                commentInput.setHint("@" + lifeCircleBean.getReplyList().get(position).getUserName());
                sendButton.setTag(lifeCircleBean);
                // Toggles the soft keyboard, which opens it while it is hidden, for typing the
                // reply.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }else{
            replyMode = true;
            commentInput.setHint("@" + publisher);
            sendButton.setTag(lifeCircleBean);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 点赞功能的实现
     * @param lifeCircleBean
     */
    @Override
    public void onLikeClick(LifeCircleBean lifeCircleBean) {
        // The like state flips on each tap, and zanFlag records the direction: the first tap gives
        // 1, the next -1, then 1 again.
        if (!zanChecked) {
            zanFlag = 1;
            zanChecked = !zanChecked;
        } else {
            zanFlag = -1;
            zanChecked = !zanChecked;
        }

        Map<String, String> postValues = new HashMap<String, String>();
        postValues.put("topicid", String.valueOf(lifeCircleBean.getTopicId()));
        postValues.put("flg",String.valueOf(zanFlag));
        postValues.put("userid",CommonUtil.userId);
        // flg tells the server whether to add or remove the like; zanid comes from the post.
        postValues.put("zanid",String.valueOf(lifeCircleBean.getZanId()));

        Map<String,String> params = new HashMap<String, String>();
        params.put("url","https://bbs.forum.example/circle/zan.html");
        // Code 1 means a failure answer makes the handler undo the count change below, using
        // zanFlag.
        HttpTask task = new HttpTask(handler,1,1);
        task.execute(params,postValues);

        // Optimistic update: a count of 7 becomes 8 on a like or 6 on an unlike before the server
        // replies.
        int likeCount = Integer.valueOf(lifeCircleBean.getZanCount());
        if (zanFlag == 1) {
            likeCount += 1;
            lifeCircleBean.setZanCount(likeCount);
        }else if (zanFlag == -1) {
            likeCount -= 1;
            lifeCircleBean.setZanCount(likeCount);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除评论的功能
     * @param position
     * @param lifeCircleBean
     */
    public void deleteComment(int position, LifeCircleBean lifeCircleBean) {
        // 删除数据更新界面
        List<LifeCircleBean.CircleComment> list = lifeCircleBean.getReplyList();
        // The position is turned into an id first, and position must be in range. Removal then
        // matches by this id, so every comment carrying it is removed.
        int replyId = lifeCircleBean.getReplyList().get(position).getReplyId();
        // 遍历副本，避免边遍历边删除
        Object[] snapshot = list.toArray();
        for (Object item : snapshot) {
            LifeCircleBean.CircleComment comment = (LifeCircleBean.CircleComment) item;
            if (replyId == comment.getReplyId()) {
                list.remove(comment);
            }
        }
        // The list is the bean's own and was changed in place; setting it back keeps the bean
        // holding it.
        lifeCircleBean.setReplyList(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 晒出此朋友圈
     * @param lifeCircleBean
     */
    @Override
    public void onShareClick(LifeCircleBean lifeCircleBean) {
        // The handler's case 3 dismisses this when the share request returns.
        loadingDialog = new LoadingDialog(this, "Loading...", false);
        loadingDialog.show();
        // Uses the bean's own images, shadowing the field, and expects a non-null list.
        List<LifeCircleBean.LifeCircleImage> imageList = lifeCircleBean.getImageList();
        List<Map<String, String>> imageStringList = new ArrayList<Map<String, String>>();
        for (LifeCircleBean.LifeCircleImage image : imageList) {
            Map<String, String> imageMap = new HashMap<String, String>();
            imageMap.put("url", image.getUrl());
            imageStringList.add(imageMap);
        }

        String imageJson = null;
        // Images are sent as a JSON array of single-key maps; for example, two images give
        // [{"url":"a"},{"url":"b"}]. With no images the image value stays null.
        if (imageStringList.size() > 0) {
            Gson gson = new Gson();
            imageJson = gson.toJson(imageStringList);
        }

        //请求体与参数
        Map<String, String> postValues = new HashMap<String, String>();
        postValues.put("topicid", String.valueOf(lifeCircleBean.getTopicId()));
        postValues.put("content", lifeCircleBean.getContent());
        postValues.put("ip", CommonUtil.ip);
        postValues.put("userid", CommonUtil.userId);
        postValues.put("longitude", CommonUtil.longitude);
        postValues.put("latitude", CommonUtil.latitude);
        postValues.put("image", imageJson);

        Map<String, String> params = new HashMap<String, String>();
        params.put("url", "https://bbs.forum.example/circle/share.html");
        HttpTask task = new HttpTask(handler, 3, 1);
        task.execute(params, postValues);
    }

    @Override
    public void onCircleUserClick(LifeCircleBean lifeCircleBean) {
    }

    @Override
    public void hideSoftKey(View view) {
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The comment box is hidden 200 ms after the keyboard, through the same handler that takes
        // request results.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCommentBox();
            }
        }, 200);
    }

    public void hideCommentBox() {
        commentLayout.setVisibility(View.GONE);
        commentInput.setHint(R.string.write_comment);
        commentLine.setVisibility(View.GONE);
    }

    /**
     * 朋友圈主贴删除
     * @param lifeCircleBean
     */
    @Override
    public void onDeleteClick(LifeCircleBean lifeCircleBean) {
        // Nothing is sent until OK is tapped; cancel only closes the dialog.
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.show(this, getText(R.string.dialog_hint).toString(),
                "是否删除?",
                getText(R.string.cancel).toString(),
                getText(R.string.ok).toString(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Map<String, String> postValuesCircle = new HashMap<String, String>();
                        postValuesCircle.put("topicid", String.valueOf(lifeCircleBean.getTopicId()));
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("url", "http://bbs.forum.example/topic/delete.html");
                        // Code 4 means that on success the handler closes this screen.
                        HttpTask task1 = new HttpTask(handler, 4, 1);
                        task1.execute(params, postValuesCircle);
                    }
                });
    }

    /**
     * 点击查看大图
     * @param position
     * @param lifeCircleBean
     * @param imageList
     * @param imageId
     */
    @Override
    public void onImageClick(int position, LifeCircleBean lifeCircleBean, List<LifeCircleBean.LifeCircleImage> imageList, String imageId) {
        // A null or empty list opens nothing.
        if (imageList != null && imageList.size() > 0) {
            Intent intent = new Intent(this, BigImageSeeActivity.class);
            // Type 0 makes the viewer treat the list as life-circle images and start at the image
            // whose id is imageId.
            intent.putExtra("imageType", 0);
            intent.putExtra("imageId",imageId);
            intent.putExtra("imageList", (Serializable) imageList);
            // isDetailPicture hides the details button in the viewer, so the viewer does not lead
            // on to another details screen.
            intent.putExtra("isDetailPicture",true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("lifeCircleBean", lifeCircleBean);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
