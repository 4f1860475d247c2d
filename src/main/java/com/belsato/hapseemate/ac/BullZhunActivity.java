/*
 * Lets the user drag a marker across a 16:9 preview picture and sends the chosen point as
 * percentages. Screen size is cached in MainAC statics. The preview bitmaps come from static
 * fields on RealBallActivity; this screen recycles and clears them when it is destroyed. onCreate
 * measures the screen, sizes the preview and calls fuwei to centre the marker. The touch listener
 * then moves the marker, shows a crop of JZBitmap under it, and updates ssx and ssy. OK posts an
 * Opera.ADJUST built from ssx and ssy through EventBusBox and closes the screen.
 */
package com.belsato.hapseemate.ac;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.Opera;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BullZhunActivity extends AppCompatActivity {
    RelativeLayout yidong;
    ImageView jtv;
    ImageView zhunxing_j;
    RelativeLayout rl_jtv;
    RelativeLayout ll_tip_pic;
    /**
     * Last chosen position as whole percentages of the marker's travel range, 0 to about 100;
     * fuwei resets both to 50.
     */
    int ssx, ssy;
    /**
     * Marker extents in pixels, built from dimension resources in onCreate; fuwei reads them, so
     * they must be set before it runs.
     */
    int p_h = 0;
    int p_w = 0;
    /**
     * Offset between the finger and the marker's margins, captured on ACTION_DOWN so the grabbed
     * point stays under the finger while dragging.
     */
    private int xd = 0;
    private int yd = 0;
    int sw, sh;
    /**
     * The empty body means calls such as the one in onCreate leave the orientation unchanged.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true).init();
        setContentView(R.layout.ac_gub_zhun);
        TitleView tv = (TitleView) findViewById(R.id.acTitle);
        tv.onData(R.string.liandong,true,false);
        tv.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.getBackView().setImageResource(R.mipmap.add_dev_back);
        tv.onBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BullZhunActivity.this.finish();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A cached value of zero means no screen has measured yet, so this one measures, stores
        // the size for later screens and uses it.
        if(MainAC.getScreenWidthW()==0){
            int ww = dm.widthPixels;
            MainAC.setScreenWidthW(ww);
            sw = ww;
        }else{
            sw =  MainAC.getScreenWidthW();
        }
        if(MainAC.getScreenHeightH()==0){
            int hh = dm.heightPixels;
            MainAC.setScreenHeightH(hh);
            sh = hh;
        }else{
            sh =  MainAC.getScreenHeightH();
        }
        EventBusBox.getDefault(this).register( this );
        ll_tip_pic = (RelativeLayout)findViewById(R.id.ll_tip_pic);
        zhunxing_j = (ImageView) findViewById(R.id.zhunxing_j);
        jtv= (ImageView) findViewById(R.id.jtv);
        yidong=(RelativeLayout)findViewById(R.id.yidong);
        p_h= (int) this.getResources().getDimension(R.dimen.dp_50)+(int) this.getResources().getDimension(R.dimen.live_k_b_margin)*2;
        p_w= (int) this.getResources().getDimension(R.dimen.dp_50)+(int) this.getResources().getDimension(R.dimen.dp_40);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ll_tip_pic.getLayoutParams();
        // The preview is 9/16 of the screen width, truncated: a width of 1080 gives 9720/16 = 607.
        layoutParams.height = sw*9/16;
        ll_tip_pic.setLayoutParams(layoutParams);

        TextView ok= (TextView) findViewById(R.id.OKdo);
        rl_jtv= (RelativeLayout)findViewById(R.id.rl_jtv);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Opera.ADJUST adj=new Opera.ADJUST((short) ssx, (short) ssy);
                EventBusBox.getDefault(BullZhunActivity.this).post(adj);
                BullZhunActivity.this.finish();
            }
        });
        // Both bitmaps are optional; a missing one leaves its view with its layout height.
        if(RealBallActivity.JZBitmap != null){
            ImageView bt=(ImageView)findViewById(R.id.qjbt);
            bt.setImageBitmap(RealBallActivity.JZBitmap);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)bt.getLayoutParams();
            layoutParams1.height = sw*9/16;
            bt.setLayoutParams(layoutParams1);
        }
        if(RealBallActivity.JZQJBitmap != null){
            ImageView bt=(ImageView)findViewById(R.id.QJ_bm);
            bt.setImageBitmap(RealBallActivity.JZQJBitmap);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)bt.getLayoutParams();
            layoutParams1.height = sw*9/16;
            bt.setLayoutParams(layoutParams1);
        }
        TextView wzdl = (TextView) this.findViewById (R.id.wzdl);
        wzdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                RelativeLayout tiprl = (RelativeLayout) BullZhunActivity.this.findViewById(R.id.tip_rl);
                tiprl.setVisibility(View.GONE);
            }
        });
        // Runs only after sw, p_h and p_w are set, since it derives the start margins from them.
        fuwei();
        yidong.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getRawX();
                int y = (int) motionEvent.getRawY();
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Without these parent-alignment rules the marker's position follows the
                        // margins alone, so the margin updates below take effect.
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        xd = x - layoutParams.leftMargin;
                        yd = y - layoutParams.topMargin;
                        zhunxing_j.setVisibility(View.GONE);
                        jtv.setVisibility(View.VISIBLE);
                        rl_jtv.setVisibility(View.VISIBLE);
                    }break;
                    case MotionEvent.ACTION_MOVE:
                    {
                        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        //控制按钮不出屏幕
                        int hfw =(int) BullZhunActivity.this.getResources().getDimension(R.dimen.dp_50);
                        int hfw2 =(int) BullZhunActivity.this.getResources().getDimension(R.dimen.dp_5);
                        int hfw3 =(int) BullZhunActivity.this.getResources().getDimension(R.dimen.live_k_b_margin);

                        // left and bottom are candidate margins. right and top are the largest
                        // margins allowed. With sw 1080, dp_50 at 150 and live_k_b_margin at 30,
                        // right is 870 and top is 607 - 150 = 457.
                        int left = x - xd;
                        int right = sw -hfw-hfw3 * 2;
                        int top = sw*9/16-hfw;
                        int bottom = y - yd;
                        // A margin is only updated while the candidate is inside its range.
                        // Otherwise the previous margin stays, so the marker stops at the edge
                        // instead of being clamped.
                        if (-hfw2 < left && left < right) {
                            par.leftMargin = left;
                        }
                        if (bottom > 0 && bottom < top) {
                            par.topMargin = bottom;
                        }
                        view.setLayoutParams(par);

                        int mleft=  par.leftMargin;
                        int mtop=   par.topMargin;

                        if(RealBallActivity.JZBitmap!=null) {
                            int xpotAll= RealBallActivity.JZBitmap.getWidth();
                            int ypotAll= RealBallActivity.JZBitmap.getHeight();
                            // Turns margins into fractions of the travel range. The x fraction is
                            // shifted by dp_5 so the lowest allowed left margin maps near 0.
                            // Example with dp_5 at 15: left 427 gives (427+15)/(870+15), about
                            // 0.5.
                            float xddy= (float) (mleft+hfw2)/ (right+hfw2);
                            float yddy= (float) (mtop)/ (top);

                            // Takes a square of side dp_50 pixels from the bitmap at the same
                            // fraction. A 1920-wide bitmap at 0.5 gives mex (1920-150)*0.5 = 885.
                            // The checks below keep the square inside the bitmap, which
                            // Bitmap.createBitmap requires.
                            int mex= (int) ((xpotAll-hfw)*xddy);
                            int mey= (int) ((ypotAll-hfw)*yddy);
                            if(mex+hfw> xpotAll){
                                mex = RealBallActivity.JZBitmap.getWidth()-hfw;
                            }
                            if(mey+hfw> ypotAll){
                                mey = RealBallActivity.JZBitmap.getHeight()-hfw;
                            }
                            Bitmap def2 = Bitmap.createBitmap(RealBallActivity.JZBitmap, mex, mey, hfw, hfw);
                            jtv.setImageBitmap(def2);
                            // Truncated to whole percents; 0.5 becomes 50, which fits the short
                            // fields of Opera.ADJUST.
                            ssx = (int) (xddy*100);
                            ssy = (int) (yddy*100);

                        }
                    }break;
                    // Lifting the finger keeps the new margins and ssx/ssy, and only swaps the
                    // magnified crop back for the crosshair image.
                    case MotionEvent.ACTION_UP:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        zhunxing_j.setVisibility(View.VISIBLE);
                        jtv.setVisibility(View.GONE);
                        rl_jtv.setVisibility(View.GONE);
                        break;
                }
                // Returning true consumes ACTION_DOWN, so the later MOVE and UP events of the same
                // gesture reach this listener.
                return true;
            }
        });
    }
    /**
     * 复位
     */
    public void fuwei(){
        // Centres the marker in the preview, moved down by dp_20. With sw 1080, p_h 210 and p_w
        // 270: startX is 870/2 = 435, and starY is (607-270)/2 = 168 before the dp_20 offset. ssx
        // and ssy are set to the matching 50.
        int maxx=sw-p_h;
        int startX=maxx/2;
        int maxy=sw*9/16-p_w;
        int starY=maxy/2;

        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) yidong.getLayoutParams();
        int hfw =(int) this.getResources().getDimension(R.dimen.dp_20);
        par.leftMargin = startX;
        par.topMargin = starY+hfw;
        yidong.setLayoutParams(par);
        ssx=50;
        ssy=50;

    }
    @Override
    protected void onDestroy() {
        // Recycling and nulling the shared bitmaps means RealBallActivity has to supply new ones
        // before this screen is opened again.
        if(RealBallActivity.JZBitmap!=null) {
            RealBallActivity.JZBitmap.recycle();
            RealBallActivity.JZBitmap=null;
        }
        if(RealBallActivity.JZQJBitmap!=null) {
            RealBallActivity.JZQJBitmap.recycle();
            RealBallActivity.JZQJBitmap=null;
        }
        // Unregistering before super.onDestroy stops bus deliveries to a destroyed activity.
        EventBusBox.getDefault(this).unregister(this);
        super.onDestroy();

    }

    /**
     * MAIN thread mode delivers each Opera.ADJUST on the UI thread; the body takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealADJUST(Opera.ADJUST spmg) {

    }
}
