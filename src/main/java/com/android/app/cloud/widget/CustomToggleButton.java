package com.android.app.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * 开关按钮：点击切换状态并通知监听者
 */
public class CustomToggleButton extends Switch {

    public interface OnSwitchButtonClickListener {
        void onClick(CustomToggleButton button, boolean isOpen);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggle(boolean open) {
        setChecked(open);
    }

    public void setOnSwitchButtonClickListener(OnSwitchButtonClickListener listener) {
        setOnClickListener(v -> listener.onClick(this, isChecked()));
    }
}
