/*
 * Shows the settings screen, where every row in the layout goes to this activity's single onClick.
 * That handler closes the screen, opens another screen, shows the hotline dialog, clears the
 * new-notice marker, or starts a two-step cache clear. The cache clear first asks for
 * confirmation. cleanExternalCache then passes the external cache directory to
 * deleteFilesByDirectory, which totals the file sizes and asks again before deleting. The marker
 * and the new-notice row depend on the activity held by the UpdataClass singleton, which is read
 * once in onCreate.
 */
package com.example.bradaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvidor.analysis.UpdataClass;
import com.welmerix.more.MoreAbout;

import java.io.File;

public class SettingActivity extends Activity implements View.OnClickListener {
	private ImageView readpoint;
	/**
	 * Activity taken from the UpdataClass singleton in onCreate. When it is null, no marker is
	 * shown and the new-notice row does nothing. When it is set, it must be a MainTabActivity,
	 * because onClick casts it.
	 */
	private Context contextactivity;
	/**
	 * Kept as fields so the cancel listeners, which are built before create() returns, can reach
	 * the dialog when they are clicked.
	 */
	private AlertDialog alertdialog;// 删除缓存alerDialog
	private AlertDialog dialogs;// 删除缓存alerDialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// 单例模式获取动态数据更新单例类
		UpdataClass instance = UpdataClass.getInstance();
		// 获取当前Activity
		contextactivity = instance.getAcitvity();
		ImageView setting_back = (ImageView) findViewById(R.id.setting_back);
		setting_back.setOnClickListener(this);
		// 关于我们layout
		RelativeLayout aboutcompany = (RelativeLayout) this
				.findViewById(R.id.aboutcompany);
		// 洗车记录layout
		RelativeLayout yourrecord = (RelativeLayout) this
				.findViewById(R.id.yourrecord);
		// 客服热线layout
		RelativeLayout waiterofcompany = (RelativeLayout) this
				.findViewById(R.id.waiterofcompany);
		// 清除缓存
		RelativeLayout clearcache = (RelativeLayout) this
				.findViewById(R.id.clearcache);
		// 有新的提示
		RelativeLayout newsention = (RelativeLayout) this
				.findViewById(R.id.newsention);
		// 给各个layout设置点击事件
		aboutcompany.setOnClickListener(this);
		yourrecord.setOnClickListener(this);
		waiterofcompany.setOnClickListener(this);
		clearcache.setOnClickListener(this);
		newsention.setOnClickListener(this);
		readpoint = (ImageView) this.findViewById(R.id.readpoint);
		// This only makes the marker visible; hiding it again happens only from the new-notice
		// row.
		if (contextactivity != null) {
			readpoint.setVisibility(View.VISIBLE);
		}
	}

	// 监听的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.clearcache:
			alertdialog = new AlertDialog.Builder(this)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Opens a second dialog that shows the cache size; nothing is deleted
							// at this step. If external storage is not mounted or the cache
							// directory is missing, no second dialog appears.
							cleanExternalCache(SettingActivity.this);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							alertdialog.dismiss();
						}
					}).create();
			alertdialog.setTitle("要清除所有数据吗？");
			alertdialog.show();
			break;
		// 跳转到关于我们界面
		case R.id.aboutcompany:
			Intent intent = new Intent(SettingActivity.this, MoreAbout.class);
			startActivity(intent);
			break;
		// 跳转到洗车记录界面
		case R.id.yourrecord:
			Intent intentrecord = new Intent(SettingActivity.this,
					YiJIanActivity.class);
			startActivity(intentrecord);
			break;
		// 显示客服热线
		case R.id.waiterofcompany:
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("客服热线")
					.setMessage("0000-0000000").setPositiveButton("确定", null)
					.setNegativeButton("取消", null).create();
			dialog.show();
			break;
		case R.id.newsention:
			if (contextactivity != null) {
				// Hides the marker and tells the main tab to update its notice state. The cast
				// throws ClassCastException if the stored activity is not a MainTabActivity.
				readpoint.setVisibility(View.INVISIBLE);
				((MainTabActivity) contextactivity).updatasention();
			}
			break;
		default:
			break;
		}
	}

	// 清除缓存功能
	public void cleanExternalCache(Context context) {
		// Only the app's external cache directory is touched, and only while external storage is
		// mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 清除外部缓存...
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	// 删除目录下的文件
	private void deleteFilesByDirectory(final File directory) {
		long filelength = 0;
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Sums length() of the direct children only; nothing inside subdirectories is visited.
			for (File item : directory.listFiles()) {
				long length = item.length();
				filelength += length;
			}

			// Integer division rounds down to whole megabytes. For example, 3,500,000 bytes shows
			// as 3 M, and anything under 1,048,576 bytes shows as 0 M.
			dialogs = new AlertDialog.Builder(this)
					.setTitle("共有" + filelength / 1024 / 1024 + "M缓存，是否删除？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The directory is listed again at click time, so files created after
							// the dialog opened are also included.
							for (File item : directory.listFiles()) {
								item.delete();
							}
							// Re-sums what is left. The success toast appears only when the
							// remaining lengths add up to zero; otherwise the dialog closes with
							// no message.
							long filelen = 0;
							for (File item : directory.listFiles()) {
								long length = item.length();
								filelen += length;
							}
							if (filelen == 0) {
								Toast.makeText(SettingActivity.this, "删除成功",
										Toast.LENGTH_SHORT).show();
							}
						}

					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							dialogs.dismiss();
						}
					}).create();
			dialogs.show();
		}
	}
}
