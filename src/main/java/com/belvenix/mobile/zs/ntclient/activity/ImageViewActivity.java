/*
 * Shows one image file: initBase reads a file path from the "imagepath" intent extra, decodes it
 * with MyUtils.loadBitmapFile and puts the bitmap into the layout's ImageView, while the title
 * bar's back button closes the screen.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.utils.MyUtils;
import com.qingyun.mobile.dswz.R;

public class ImageViewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_image;

    @Override
    protected int setLayout() {
        return R.layout.activity_imageview;
    }

    @Override
    protected TitleModel setTitleModel() {
        // The activity itself is handed to TitleModel as listener, which is how title-bar clicks
        // such as btn_back_title can reach onClick below.
        return new TitleModel(TitleModel.TitleOfActivity.other, this, this, R.string.app_name);
    }

    @Override
    protected void initBase() {
        Intent intent = getIntent();
        String path = intent.getStringExtra("imagepath");
        Bitmap bm = MyUtils.loadBitmapFile(path);

        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_image.setImageBitmap(bm);
    }

    @Override
    protected View setGestureView() {
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_title:
                finishCurrentActivity();
                break;
        }
    }
}
