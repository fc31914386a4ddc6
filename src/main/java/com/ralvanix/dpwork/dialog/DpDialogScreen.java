/*
 * Builds a dialog with an optional title, an optional message and a row of caller-defined buttons,
 * on top of DialogScreen. The factory methods pick the layout and the blur flag. The chained
 * setters and addButton calls only store state: text goes into fields and each inflated button
 * view goes into viewList. initView later finds the views in superView, shows or hides the title
 * and message by whether their text is empty, and moves the stored buttons into bottomLin, so all
 * setup has to happen before initView runs. Button presses reach the caller's listener through
 * TouchUtil, which passes this dialog back.
 */
package com.ralvanix.dpwork.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvanix.dpwork.R;
import com.ralvanix.dpwork.dialog.dialogInterface.IDpDialogScreen;
import com.ralvanix.dpwork.util.TouchUtil;

import java.util.ArrayList;
import java.util.List;

// • 描述：可自定义按钮的对话框，方便快捷的实现对话框
public class DpDialogScreen extends DialogScreen implements IDpDialogScreen {

    /**
     * An empty string means no title, and initView then hides both titleText and titleLine.
     */
    private String title="";
    /**
     * An empty string means no message, and initView then hides msgText.
     */
    private String msg="";
    public TextView titleText;
    public TextView msgText;
    public LinearLayout bottomLin;
    public View titleLine;
    public RelativeLayout outTouch;
    /**
     * Button views inflated by addButton, kept in call order; initView adds them to bottomLin in
     * that same order, so the first button added is the first in the row.
     */
    private List<View> viewList=new ArrayList<>();

    /**
     * Sets an empty Bundle as the fragment arguments and the plain dialog layout; createBlur
     * differs only by also setting isBlur.
     */
    public static DpDialogScreen create(){
        Bundle bundle = new Bundle();
        DpDialogScreen dpDialog = new DpDialogScreen();
        dpDialog.setArguments(bundle);
        dpDialog.dpLayoutId=R.layout.dp_dialog_fragment;
        return dpDialog;
    }

    public static DpDialogScreen createBlur(){
        Bundle bundle = new Bundle();
        DpDialogScreen dpDialog = new DpDialogScreen();
        dpDialog.setArguments(bundle);
        dpDialog.dpLayoutId=R.layout.dp_dialog_fragment;
        dpDialog.isBlur=true;
        return dpDialog;
    }

    @Override
    public DpDialogScreen setTitle(String title) {
        this.title=title;
        return this;
    }

    @Override
    public DpDialogScreen setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    @Override
    public DpDialogScreen addButton(Context context, String s, ButtonClickListener listener) {
        // Inflated with a null parent, so the view stays detached until initView adds it to
        // bottomLin.
        View view= LayoutInflater.from(context).inflate(R.layout.button_layout,null);
        TextView okButton=view.findViewById(R.id.okButton);
        okButton.setText(s);
        okButton.setLongClickable(true);
        // TouchUtil gets an empty down action and an OnUp whose get() fires the click listener;
        // no() does nothing. With a null listener the button still takes touches but calls
        // nothing.
        okButton.setOnTouchListener((v, event) -> TouchUtil.newInstance().get(okButton, event, ()->{}, new TouchUtil.OnUp() {
            @Override
            public void get() {
                if(listener!=null){
                    listener.click(DpDialogScreen.this);
                }
            }
            @Override
            public void no() {}
        }));
        viewList.add(view);
        return this;
    }

    @Override
    public DpDialogScreen addButton(Context context, String s, int colorId, ButtonClickListener listener) {
        View view= LayoutInflater.from(context).inflate(R.layout.button_layout,null);
        TextView okButton=view.findViewById(R.id.okButton);
        okButton.setText(s);
        okButton.setLongClickable(true);
        // colorId is a color resource id that color() resolves, not a packed ARGB value.
        okButton.setTextColor(color(context,colorId));
        okButton.setOnTouchListener((v, event) -> TouchUtil.newInstance().get(okButton, event, ()->{}, new TouchUtil.OnUp() {
            @Override
            public void get() {
                if(listener!=null){
                    listener.click(DpDialogScreen.this);
                }
            }
            @Override
            public void no() {}
        }));
        viewList.add(view);
        return this;
    }

    @Override
    public DpDialogScreen addButton(Context context, String s, ButtonListener listener) {
        View view= LayoutInflater.from(context).inflate(R.layout.button_layout,null);
        TextView okButton=view.findViewById(R.id.okButton);
        okButton.setText(s);
        okButton.setLongClickable(true);
        // Here the down action forwards to listener.down and OnUp.get forwards to listener.up, so
        // the caller can react to press and release separately.
        okButton.setOnTouchListener((v, event) -> TouchUtil.newInstance().get(okButton, event, ()->{
            if(listener!=null){
                listener.down(DpDialogScreen.this);
            }
        }, new TouchUtil.OnUp() {
            @Override
            public void get() {
                if(listener!=null){
                    listener.up(DpDialogScreen.this);
                }
            }
            @Override
            public void no() {}
        }));
        viewList.add(view);
        return this;
    }

    @Override
    public DpDialogScreen addButton(Context context, String s, int colorId, ButtonListener listener) {
        View view= LayoutInflater.from(context).inflate(R.layout.button_layout,null);
        TextView okButton=view.findViewById(R.id.okButton);
        okButton.setText(s);
        okButton.setLongClickable(true);
        okButton.setTextColor(color(context,colorId));
        okButton.setOnTouchListener((v, event) -> TouchUtil.newInstance().get(okButton, event, ()->{
            if(listener!=null){
                listener.down(DpDialogScreen.this);
            }
        }, new TouchUtil.OnUp() {
            @Override
            public void get() {
                if(listener!=null){
                    listener.up(DpDialogScreen.this);
                }
            }
            @Override
            public void no() {}
        }));
        viewList.add(view);
        return this;
    }

    /**
     * This dialog has nothing to release here, while the edit-text variant hides the keyboard in
     * the same hook.
     */
    @Override
    public void onDelListener() {}

    @Override
    protected void initView() {
        titleText=superView.findViewById(R.id.titleText);
        msgText=superView.findViewById(R.id.msgText);
        bottomLin=superView.findViewById(R.id.bottomLin);
        titleLine=superView.findViewById(R.id.titleLine);
        outTouch=superView.findViewById(R.id.outTouch);
        // An empty title hides titleLine too, so no divider is left above the message.
        if(title.equals("")){
            titleText.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        }else{
            titleText.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        if(msg.equals("")){
            msgText.setVisibility(View.GONE);
        }else{
            msgText.setVisibility(View.VISIBLE);
            msgText.setText(msg);
        }
        // Clearing first means that a repeated initView on the same container still shows each
        // button once.
        bottomLin.removeAllViews();
        for (int i = 0; i < viewList.size(); i++) {
            bottomLin.addView(viewList.get(i));
        }
        // A tap on the outer area closes the dialog, just as onBack does.
        outTouch.setOnClickListener(v -> close());
    }

    @Override
    public void onBack() {
        close();
    }

    /**
     * click receives this dialog, typed as DialogScreen.
     */
    public interface ButtonClickListener{
        void click(DialogScreen dialog);
    }

    public interface ButtonListener{
        void down(DialogScreen dialog);
        void up(DialogScreen dialog);
    }
}
