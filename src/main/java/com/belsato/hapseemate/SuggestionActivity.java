/*
 * Feedback page where the user can attach photos from the gallery, shown in three preview slots.
 * Picking runs in two steps through onActivityResult. Request 11 is the gallery pick, and its URI
 * goes to the system crop activity as request 12, which writes a 300 by 300 square to photoFile;
 * request 12 then decodes that file into the next preview. The user line shows the phone number
 * from CommonUtil, or the user name when no phone is set.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;

import java.io.File;
import java.util.Date;

public class SuggestionActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton photoButton;
    private ImageView photoView1;
    private ImageView photoView2;
    private ImageView photoView3;
    private TextView userText;
    private TextView titleText;
    private File photoFile;
    /**
     * The value 00 marks that no file path has been made yet. preparePhotoFile replaces it once,
     * so every later crop writes to the same path.
     */
    private String photoPath = "00";
    /**
     * Width and height in pixels asked of the crop activity.
     */
    private int cropSize = 300;
    /**
     * Number of finished crops, counted up before decoding; it chooses which preview gets the
     * picture.
     */
    int photoCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initViews();
    }
    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.feedback);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestionActivity.this.finish();
            }
        });

        photoButton = (ImageButton) findViewById(R.id.ibtn_get_photo);
        photoButton.setOnClickListener(this);
        photoView1 = (ImageView) findViewById(R.id.iv_1);
        photoView2 = (ImageView) findViewById(R.id.iv_2);
        photoView3 = (ImageView) findViewById(R.id.iv_3);

        userText=(TextView)findViewById(R.id.tv_user);

        if(!TextUtils.isEmpty(CommonUtil.phone)){
            userText.setText(CommonUtil.phone);
        }else if(!TextUtils.isEmpty(CommonUtil.userName)){
            userText.setText(CommonUtil.userName);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_get_photo:
                preparePhotoFile();
                pickImage();
                break;
        }
    }
    /**
     * Builds the path only on the first call. When SharedPrefs.hasSdCard is true, the path starts
     * with the ICare folder of external storage, which is made if absent; otherwise the prefix is
     * empty. The current epoch milliseconds and user_head_photo.jpg follow. On later calls, only a
     * missing card is reported, by toast.
     */
    public void preparePhotoFile() {
        if (photoPath.equals("00")) {
            String path = "";
            if (SharedPrefs.hasSdCard()) {

                path = Environment.getExternalStorageDirectory() + File.separator + "ICare" + File.separator;

                File dir = new File(path);
                if (! dir.exists())
                {
                    dir.mkdir();
                }
            }

            photoPath = path + new Date().getTime() + "user_head_photo.jpg";
            photoFile = new File(this.photoPath);
        }
        else if (!SharedPrefs.hasSdCard())
        {
            ToastUtil.show(this, getString(R.string.insert_sdcare));
        }
    }
    /**
     * Asks for any image from external media, passing photoFile as the output extra; the result
     * returns as request 11.
     */
    public void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pickIntent.putExtra("output",Uri.fromFile(photoFile));
        startActivityForResult(pickIntent, 11);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, stops here.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode) {
            case 11:
                if ((data != null) && (data.getData() != null))
                {
                    cropPhoto(data.getData());
                }
                break;
            // Crop finished: the file is decoded with inSampleSize 2, so a 300 by 300 crop gives a
            // 150 by 150 bitmap. Counts 1 and 2 fill the first two previews, and every later count
            // replaces the third; a failed decode still uses up a count.
            case 12:
                photoCount++;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;

                    Bitmap bmp = BitmapFactory.decodeFile(photoPath, options);
                    if (bmp != null) {
                        if (photoCount == 1) {
                            photoView1.setImageBitmap(bmp);
                        } else if (photoCount == 2) {
                            photoView2.setImageBitmap(bmp);
                        } else {
                            photoView3.setImageBitmap(bmp);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the picked image to the com.android.camera.action.CROP action with a 1:1 aspect and
     * cropSize output, writing into photoFile; its result returns as request 12.
     */
    public void cropPhoto(Uri data){
        Intent cutIntent = new Intent("com.android.camera.action.CROP");
        cutIntent.setDataAndType(data, "image/*");
        cutIntent.putExtra("output",Uri.fromFile(this.photoFile));
        cutIntent.putExtra("crop", true);
        cutIntent.putExtra("aspectX", 1);
        cutIntent.putExtra("aspectY", 1);
        cutIntent.putExtra("outputX", cropSize);
        cutIntent.putExtra("outputY", cropSize);
        startActivityForResult(cutIntent, 12);
    }
}
