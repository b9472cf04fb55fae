/*
 * Bottom-sheet style dialog with save and cancel buttons. Save only calls the SaveClick callback
 * registered through setCallback, if there is one, and leaves the dialog open. Cancel closes it
 * through cancel(), so any cancel listener also runs.
 */
package com.dravidor.views.preview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dravidor.R;

public class SavePicDialog extends Dialog implements View.OnClickListener{

    public SavePicDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private View mSave;
    private View mCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_save_pic_layout);
        mSave = findViewById(R.id.btn_save_pic);
        mSave.setOnClickListener(this);
        mCancel = findViewById(R.id.btn_save_pic_cancel);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares against the two button views found in onCreate, so clicks are handled only once
        // the dialog has been created.
        int id = v.getId();
        if (id == mSave.getId()){
            if (mSaveClick != null){
                mSaveClick.onSavePicClick();
            }
        }
        else if (id == mCancel.getId()){
            cancel();
        }
    }



    /**
     * Reapplied each time the dialog is shown: full screen width, anchored to the bottom edge.
     */
    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    public interface SaveClick{
        public void onSavePicClick();
    }

    private SaveClick mSaveClick;

    public void setCallback(SaveClick callback){
        this.mSaveClick = callback;
    }
}
