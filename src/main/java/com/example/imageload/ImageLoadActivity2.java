package com.example.imageload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.valnefen.dashixiong.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Image picker. Shows the jpg/png files of the device's DCIM and Pictures folders in a grid.
 * Extra "type": 1 picks one picture (avatar), 2 several. 确定 returns the selected paths as the
 * string list extra "list".
 */
public class ImageLoadActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_load);
		int type = getIntent().getIntExtra("type", 2);

		List<String> paths = new ArrayList<String>();
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths, 2);
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths, 2);

		GridView gvImage = (GridView) findViewById(R.id.gv_image_load);
		gvImage.setAdapter(new ImageAdapter(this, paths, type == 1));

		Button btnBack = (Button) findViewById(R.id.btn_back_image_load);
		Button btnOk = (Button) findViewById(R.id.btn_ok_image_load);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The avatar callers read list.get(0), so an empty list is not returned.
				if (ImageAdapter.mSeletedImg.isEmpty()) {
					Toast.makeText(ImageLoadActivity2.this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putStringArrayListExtra("list", new ArrayList<String>(ImageAdapter.mSeletedImg));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/** Adds the image files of dir to paths, looking depth folder levels further down. */
	private void findImages(File dir, List<String> paths, int depth) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				if (depth > 0) {
					findImages(file, paths, depth - 1);
				}
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				paths.add(file.getAbsolutePath());
			}
		}
	}
}
