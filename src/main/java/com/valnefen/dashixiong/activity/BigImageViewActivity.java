/*
 * Shows the images of the ShouyeClass passed in the "xiangqing" extra as pages of a ViewPager.
 * init_view builds one FIT_XY ImageView per image name and has ImageLoader load each one from the
 * high-resolution prefix. It then gives the views and the names to BannerAdapter2.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.entity.cn.ShouyeClass;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.adapter.BannerAdapter2;
import com.valnefen.dashixiong.utils.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BigImageViewActivity extends Activity {
	private Context context;

	ViewPager viepager;
	ShouyeClass shouyeclass = new ShouyeClass();
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private RelativeLayout bigimg_layout;
	private ProgressDialog progress_dialog;

	GestureDetector mDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image_view);

		MyApplication.getIntance().addactivity(this);
		init_view();
		init_event();
	}

	private void init_view() {
		context = this;
		progress_dialog = new ProgressDialog(context);
		progress_dialog.show();
		viepager = (ViewPager) findViewById(R.id.vp_bigImage);
		bigimg_layout=(RelativeLayout) findViewById(R.id.bigimage_layout);

		// Replaces the instance created by the field initialiser, and getImagesarr() supplies both
		// the URL suffixes and the page count.
		shouyeclass = (ShouyeClass) getIntent().getSerializableExtra("xiangqing");

		for (int j=0;j<shouyeclass.getImagesarr().length;j++) {
			ImageView img=new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
		
			// Each page's URL is FILEDOWNLOADGAOQING followed by the j-th image name.
			ImageLoader.getInstance().displayImage(HttpUrlClass.FILEDOWNLOADGAOQING+shouyeclass.getImagesarr()[j],img);
			imageViews.add(img);
			// hide the progress dialog once the last image has been queued
			if(j==shouyeclass.getImagesarr().length-1){
				// With three names this runs at j == 2, just after the third load is started, so
				// the dialog can close before any picture is drawn.
				progress_dialog.cancel();
			}
		}
		viepager.setAdapter(new BannerAdapter2(imageViews, shouyeclass.getImagesarr(), context));

	}

	private void init_event() {

		
	}



}
