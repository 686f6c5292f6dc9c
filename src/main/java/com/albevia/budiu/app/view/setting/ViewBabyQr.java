/*
 * A screen that shows one baby's QR code, chip-code text, nickname and avatar. A type-2 view
 * request gives the baby's mac, and initBabyInfo finds that baby in the cached user's list, fills
 * in the text fields and posts a task to the UI handler. That task encodes the mac as a 400x400 QR
 * bitmap through ZXing and then loads the avatar. The avatar is read from a jpg under the user
 * directory, named by MD5 hashes of the stored phone number and of phone plus mac, and drawn
 * rounded. Network replies are ignored.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ViewBabyQr extends LVCBase implements View.OnClickListener, CallBackClickHandler {
    public static final String TAG = ViewBabyQr.class.getSimpleName();

    /**
     * Used both as the size requested from the encoder and as the pixel bounds in createBitmap, so
     * the two must stay in step.
     */
    private static final int QR_WIDTH = 400;

    private static final int QR_HEIGHT = 400;

    private ImageView mQr;
    private TextView babyname;
    private TextView babymac;
    private ImageView mBabyavatar;
    private String click_mac;
    /**
     * Set by initBabyInfo and read later by showUserAvatar inside the posted task.
     */
    private int mId;

    public ViewBabyQr(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.color_white);
    }

    @Override
    public void init() {
        super.init();
        mBabyavatar = (ImageView) findViewById(R.id.img_baby_avatar);
        mQr = (ImageView) findViewById(R.id.img_qr);
        babyname = (TextView) findViewById(R.id.tv_babyname);
        babymac = (TextView) findViewById(R.id.tv_baby_qr_text);
        ((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
    }

    @Override
    public void onCome() {
        super.onCome();
        changeSkin();
    }

    @Override
    public void viewHandle(Request data) {
        if (data != null) {
            switch (data.getIntExtra("view_action_type", -1)) {
                case 2:
                    Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
                    Bundle bind = data.getBundleExtra("view_action_result");
                    if (bind != null) {
                        click_mac = bind.getString("user_baby_mac");
                    }
                    // The lookup runs on every type-2 request, whether or not the bundle supplied
                    // a mac.
                    initBabyInfo();
                    break;
            }
        }
    }

    @Override
    public void netHandle(Request data) {
    }

    /**
     * description:   初始化 Babyinfo
     *
     */
    private void initBabyInfo() {
        UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        BabyInfo info = userinfo.babylist[0];
        for (int i = 0; i < userinfo.babylist.length; i++) {
            // Each matching entry fills the fields and posts its own encoding task; mId keeps the
            // last match.
            if (click_mac.equals(userinfo.babylist[i].mac)) {
                mId = i;
                // The chip-code label is the string resource followed directly by the mac.
                babymac.setText(getResources().getString(R.string.xinpian_code) + userinfo.babylist[i].mac);
                babyname.setText(userinfo.babylist[i].baby_nickname);
                // The QR work runs later on the UI handler, after the loop has set mId.
                UIHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        MultiFormatWriter multiFormatWriter = null;
                        try {
                            multiFormatWriter = new MultiFormatWriter();
                            Map hints = new HashMap();//关于字符集等的标识
                            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");//字符集
                            // The old code is cleared first, so a failed encode leaves the image
                            // empty.
                            mQr.setImageBitmap(null);
                            // 参数顺序分别为：要生成二维码的字符串内容、二维码形式、宽度、高度、额外配置参数
                            BitMatrix bitMatrix = multiFormatWriter.encode(click_mac, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
                            Bitmap myBitmap = createBitmap(bitMatrix);
                            mQr.setImageBitmap(myBitmap);
                            // The avatar is only loaded after the QR code has been drawn; an
                            // exception skips it and clears the avatar image.
                            showUserAvatar();

                        } catch (Exception e) {
                            e.printStackTrace();
                            mBabyavatar.setImageBitmap(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * description:  创建 bitmap
     *
     */
    private static Bitmap createBitmap(BitMatrix matrix) {
        // Fully opaque ARGB values for set and unset modules.
        final int BLACK = 0xff000000;
        final int WHITE = 0xffffffff;
        // Pixels are stored row by row at index y * QR_WIDTH + x; for example, x = 3, y = 2 lands
        // at 803.
        int[] mBitmapColor = new int[QR_WIDTH * QR_HEIGHT];
        // Reads every cell from 0 to 399 in both directions, so the matrix must be at least
        // QR_WIDTH by QR_HEIGHT, as requested from encode.
        for (int y = 0; y < QR_HEIGHT; y++) {
            for (int x = 0; x < QR_WIDTH; x++) {
                if (matrix.get(x, y)) {
                    mBitmapColor[y * QR_WIDTH + x] = BLACK;
                } else {
                    mBitmapColor[y * QR_WIDTH + x] = WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
        // A stride of QR_WIDTH matches the row-by-row layout built above.
        bitmap.setPixels(mBitmapColor, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
        return bitmap;
    }

    /**
     * description:  显示 宝贝头像
     *
     */
    private void showUserAvatar() {
        UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        String pid = AppData.getInstance().getString("user_phone");
        String mac = userinfo.babylist[mId].mac;
        // 显示头像
        if (userinfo != null && mBabyavatar != null) {

            // Path layout: the USER directory, then MD5 of the phone number as a folder, then MD5
            // of phone plus mac with ".jpg".
            String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(pid + mac) + ".jpg";
            Bitmap avatar = BitmapFactory.decodeFile(path);
            // decodeFile gives null when the file is missing or cannot be decoded, which leads to
            // this branch.
            if (avatar == null || avatar.isRecycled()) {
                Bitmap bmp_src = null;
                // baby_age must parse as an integer; otherwise parseInt throws
                // NumberFormatException.
                if (Integer.parseInt(userinfo.babylist[mId].baby_age) >= 6) {
                    userinfo.babylist[mId].baby_gender.equals("1");
                    Log.e("年龄", userinfo.babylist[mId].baby_age);
                } else {
                    userinfo.babylist[mId].baby_gender.equals("1");
                    Log.e("年龄", userinfo.babylist[mId].baby_age);
                }

                if (bmp_src != null) {
                    Bitmap bitmap = ImageUtils.getRoundedBitmap(bmp_src, bmp_src.getWidth() / 2, bmp_src.getWidth(), bmp_src.getHeight());
                    mBabyavatar.setImageBitmap(bitmap);
                }
            } else {
                // A radius of half the width gives a round avatar when the image is square.
                Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth() / 2, avatar.getWidth(), avatar.getHeight());
                mBabyavatar.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onSkinChange() {
        changeSkin();
    }

    public void changeSkin() {
        Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
        Bar.showTitleView(this, R.string.baby_qr);
    }

    @Override
    public void onClick(View view) {
        MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onLeave() {
        // Only the mac is cleared; the QR and avatar images stay until the next lookup replaces
        // them.
        click_mac = null;
    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
        if (view != null) {
            Request rqt = new Request();
            switch (view.getId()) {
                case R.id.bar_rl_left:
                    Log.i(TAG, "onClickMonkey back_button");
                    // Type 3 to activity_main leaves this screen, as on the other setting screens.
                    rqt.putExtra("view_action_type", 3);
                    updateView(R.id.activity_main, rqt);
                    break;
            }
        }
    }

}
