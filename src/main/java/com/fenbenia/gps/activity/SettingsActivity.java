/*
 * Settings menu that shows the version name and routes taps on its panels. The display panel opens
 * DisplayActivity, and the contact panel shows a dialog that can copy an id to the clipboard. Two
 * further panels open WebBrowserActivity with a url and title bundle for the user agreement and
 * the privacy policy.
 */
package com.fenbenia.gps.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbenia.gps.R;
import com.fenbenia.gps.activity.test.BaseActivity;
import com.fenbenia.gps.activity.test.WebBrowserActivity;
import com.fenbenia.gps.util.CommonUtils;
import com.fenbenia.gps.util.DialogXUtil;

public class SettingsActivity extends BaseActivity {

	TextView tvVersionInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		tvVersionInfo = findViewById(R.id.tv_verinfo);
		init();
	}

	public void init() {
		// The version name comes from CommonUtils for the current context and is shown after a
		// version label.
		tvVersionInfo.setText(String.format("版本号 %s",CommonUtils.getVersionName(getContext())));
	}

	public void onViewsClick(View v) {
		// A view id matching none of the four panels does nothing.
		if(v.getId() == R.id.pnl_settings) {
			CommonUtils.startActivity(getContext(),DisplayActivity.class,null);
		}else if(v.getId() == R.id.pnl_contact_us) {
				DialogXUtil.showDialog("联系客服", getResources().getString(R.string.contact_us), "关闭", "复制微信号", (dialog, which) -> {
					// Copying and the toast happen only when the dialog reports BUTTON_NEGATIVE,
					// and every button press dismisses the dialog.
					if(which == DialogInterface.BUTTON_NEGATIVE) {
						CommonUtils.copyStr(getContext(), "wx_example_id");
						Toast.makeText(getContext(),"微信号复制成功",Toast.LENGTH_SHORT).show();
					}
					
					dialog.dismiss();
				});
		}else if(v.getId() == R.id.pnl_yhxy) {
			CommonUtils.startActivity(getContext(),WebBrowserActivity.class,
					CommonUtils.nBundle(
							new String[]{"url","title"},
							new String[]{"http://gps.example/statics/service/service.htm","用户协议"}));
		}else if(v.getId() == R.id.pnl_ystk) {
			CommonUtils.startActivity(getContext(),WebBrowserActivity.class,
					CommonUtils.nBundle(
							new String[]{"url","title"},
							new String[]{"http://gps.example/statics/privacy/index-cn.htm","隐私政策"}));
		}
	}

}
