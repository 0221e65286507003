package com.android.app.cloud.zmcaplayer.ime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** The hidden text field that takes the local keyboard's input for the remote screen. */
public class ImeInput extends EditText {

    public interface ActionListener {
        boolean onKeyEvent(int keyCode, KeyEvent event);

        boolean onEditorAction(int editorAction);
    }

    public ImeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
