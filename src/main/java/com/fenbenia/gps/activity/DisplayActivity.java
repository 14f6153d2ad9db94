/*
 * Lets the user pick one of three display styles, one of two display modes and whether tapping
 * queries altitude. onCreate looks up the views, clears every style highlight, then marks the
 * style and settings read from MyApplication. The layout's click handlers move the highlight and
 * write the choice back to the application; the mode and altitude handlers also save the local
 * settings. The styleType field mirrors the application's style type and indexes both view arrays.
 */
package com.fenbenia.gps.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenbenia.gps.R;
import com.fenbenia.gps.activity.test.BaseActivity;
import com.fenbenia.gps.app.MyApplication;

public class DisplayActivity extends BaseActivity {
	/**
	 * These are parallel arrays: entry i of imageViews and entry i of views belong to style i, so
	 * both must hold exactly the three panels pnl_1 to pnl_3.
	 */
	ImageView[] imageViews = new ImageView[3];
    View[] views = new View[3];
	ImageView ivDisplayMode1,ivDisplayMode2,ivClickQueryAlt;
	int unCheckResourceId = R.mipmap.ic_checkbox;
	int checkedResourceId = R.mipmap.ic_checkbox_selected;
	int unSelect =  R.drawable.shape_border_all_round_unselect;
	int selected =  R.drawable.shape_border_all_round_normal_default;
	int styleType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display);
		setTitle("显示样式设置");
        // The stored style type must be 0, 1 or 2, because it later indexes the three-element
        // arrays.
        setStyleType(getApp().getStyleType());
		
        //样式
		imageViews[0] = findViewById(R.id.iv_1);
		imageViews[1] = findViewById(R.id.iv_2);
		imageViews[2] = findViewById(R.id.iv_3);
		
		views[0] = findViewById(R.id.pnl_1);
		views[1] = findViewById(R.id.pnl_2);
		views[2] = findViewById(R.id.pnl_3);

		//显示模式
		ivDisplayMode1 = findViewById(R.id.iv_display_mode_1);
		ivDisplayMode2 = findViewById(R.id.iv_display_mode_2);
		
		//点击查询高程
		ivClickQueryAlt = findViewById(R.id.iv_click_query_alt);
        
		// This has to run after both arrays are filled, since the loops would throw on the null
		// entries left before the lookups.
		resetViewStates();
		
		imageViews[getStyleType()].setImageResource(checkedResourceId);
		views[getStyleType()].setBackgroundResource(selected);
        
        //显示模式
        updateDisplayModeViews(getApp().getLocalSettings().getDisplayMode());
        
        //点击查询高程
        updateClickQueryAltViews(getApp().getLocalSettings().isClickQueryAltitude());
	}
	
	public void onViewsClick(View v) {
		resetViewStates();
		
		int index = 0;
		// An id matching none of the three panels leaves index at 0, so the first style gets
		// selected.
		if(v.getId() == R.id.pnl_1) {
			index = 0;
		}else if(v.getId() == R.id.pnl_2) {
			index = 1;
		}else if(v.getId() == R.id.pnl_3) {
			index = 2;
		}
		
		imageViews[index].setImageResource(checkedResourceId);
		views[index].setBackgroundResource(selected);
		
		setStyleType(index);
		// The choice is written to MyApplication so that the next onCreate reads it back.
		getApp().setStyleType(getStyleType());
	}
	
	public void onDisplayModeViewsClick(View v) {
		if(v.getId() == R.id.pnl_display_mode_1) {
			setDisplayMode(0);
		}else if(v.getId() == R.id.pnl_display_mode_2) {
			setDisplayMode(1);
		}
	}
	
	public void onClickQueryAltViewsClick(View v) {
		if(v.getId() == R.id.pnl_click_query_alt) {
            // Flips the stored flag, so a false setting becomes true and the checkbox shows as
            // selected.
            boolean checked = !getApp().getLocalSettings().isClickQueryAltitude();
			getApp().getLocalSettings().setClickQueryAltitude(checked);
			updateClickQueryAltViews(checked);
			getApp().saveLocalSettings(getContext(), getApp().getLocalSettings());
		}
	}

	public void resetViewStates() {
		for (ImageView iv : imageViews) {
			iv.setImageResource(unCheckResourceId);
		}
		for (View v : views) {
			v.setBackgroundResource(unSelect);
		}
	}
	
	/**
	 * 设置显示模式
	 * 
	 * @param mode	0 或 1
	 */
	public void setDisplayMode(int mode) {
		updateDisplayModeViews(mode);
		getApp().getLocalSettings().setDisplayMode(mode);
		getApp().saveLocalSettings(getContext(), getApp().getLocalSettings());
        
	}
	
	/**
	 * 更新显示模式
	 * 
	 * @param mode	0 或 1
	 */
	public void updateDisplayModeViews(int mode) {
		// Any mode other than 0 or 1 leaves both icons as they were.
		if(mode == 0) {
			ivDisplayMode1.setImageResource(R.mipmap.ic_checkbox_selected);
			ivDisplayMode2.setImageResource(R.mipmap.ic_checkbox);
		}else if(mode == 1) {
			ivDisplayMode1.setImageResource(R.mipmap.ic_checkbox);
			ivDisplayMode2.setImageResource(R.mipmap.ic_checkbox_selected);
		}
	}
	
	/**
	 * 更新点击查询高程
	 */
	public void updateClickQueryAltViews(boolean checked) {
		ivClickQueryAlt.setImageResource(checked?R.mipmap.ic_checkbox_selected:R.mipmap.ic_checkbox);
	}

	public int getStyleType() {
		return styleType;
	}

	public void setStyleType(int styleType) {
		this.styleType = styleType;
	}

    @Override
    public MyApplication getApp() {
        // Casts the Application, so the app must be declared as MyApplication or this throws
        // ClassCastException.
        return ((MyApplication)getApplication());
    }
}
