/*
 * Builds a dialog that shows a vertical list of tappable rows, each with an optional icon and its
 * own callback. Static factories set the layout and the blur flag, and setTitle stores the title.
 * Each addButton overload inflates one row, attaches a TouchUtil handler that forwards to the
 * given listener, and appends the row to viewList. initView then places the rows in bottomLin in
 * add order and makes msgText, outTouch and the back key close the dialog. Row callbacks never
 * close the dialog themselves.
 */
package com.ralvanix.dpwork.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvanix.dpwork.R;
import com.ralvanix.dpwork.dialog.dialogInterface.IDpSingleListDialogScreen;
import com.ralvanix.dpwork.util.TouchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表对话框
 */
public class DpSingleListDialogScreen extends DialogScreen implements IDpSingleListDialogScreen {
    public TextView titleText;
    public TextView msgText;
    public LinearLayout bottomLin;
    public View titleLine;
    public RelativeLayout outTouch;
    private String title = "";
    /**
     * Rows in the order addButton was called, which is also the order initView displays them in.
     */
    private List<View> viewList = new ArrayList<>();

    public static DpSingleListDialogScreen create() {
        DpSingleListDialogScreen dpSingleListDialogScreen = new DpSingleListDialogScreen();
        dpSingleListDialogScreen.dpLayoutId = R.layout.dp_list_dialog_fragment;
        return dpSingleListDialogScreen;
    }

    public static DpSingleListDialogScreen createBlur() {
        DpSingleListDialogScreen dpSingleListDialogScreen = new DpSingleListDialogScreen();
        dpSingleListDialogScreen.dpLayoutId = R.layout.dp_list_dialog_fragment;
        dpSingleListDialogScreen.isBlur = true;
        return dpSingleListDialogScreen;
    }

    @Override
    public DpSingleListDialogScreen setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public DpSingleListDialogScreen addButton(Context context, int resId, String buttonName, ButtonClickListener listener) {
        View buttonView;
        // A resId of 0 means no icon, so the simpler row layout is used and its image view is
        // hidden. Any other value picks the framed layout and shows that drawable.
        if (resId == 0) {
            buttonView = LayoutInflater.from(context).inflate(R.layout.button_list_layout, null);
        } else {
            buttonView = LayoutInflater.from(context).inflate(R.layout.button_list_frame_layout, null);
        }
        ImageView imgView = buttonView.findViewById(R.id.okImg);
        TextView textView = buttonView.findViewById(R.id.okButton);
        View backBg = buttonView.findViewById(R.id.backBg);
        if (resId != 0) {
            imgView.setImageResource(resId);
        } else {
            imgView.setVisibility(View.GONE);
        }
        textView.setText(buttonName);
        backBg.setLongClickable(true);
        backBg.setOnTouchListener((v, event) -> {
            // The first TouchUtil callback is left empty, so only OnUp.get reaches the listener. A
            // null listener leaves the row with no effect.
            return TouchUtil.newInstance().get(backBg, event, () -> {

            }, new TouchUtil.OnUp() {
                @Override
                public void get() {
                    if (listener != null) {
                        listener.click(DpSingleListDialogScreen.this);
                    }
                }

                @Override
                public void no() {

                }
            });
        });
        viewList.add(buttonView);
        return this;
    }

    @Override
    public DpSingleListDialogScreen addButton(Context context, int resId, String buttonName, int buttonColor, ButtonClickListener listener) {
        View buttonView;
        if (resId == 0) {
            buttonView = LayoutInflater.from(context).inflate(R.layout.button_list_layout, null);
        } else {
            buttonView = LayoutInflater.from(context).inflate(R.layout.button_list_frame_layout, null);
        }
        ImageView imgView = buttonView.findViewById(R.id.okImg);
        TextView textView = buttonView.findViewById(R.id.okButton);
        View backBg = buttonView.findViewById(R.id.backBg);
        if (resId != 0) {
            imgView.setImageResource(resId);
        } else {
            imgView.setVisibility(View.GONE);
        }
        textView.setText(buttonName);
        textView.setTextColor(color(context, buttonColor));
        backBg.setLongClickable(true);
        backBg.setOnTouchListener((v, event) -> {
            return TouchUtil.newInstance().get(backBg, event, () -> {

            }, new TouchUtil.OnUp() {
                @Override
                public void get() {
                    if (listener != null) {
                        listener.click(DpSingleListDialogScreen.this);
                    }
                }

                @Override
                public void no() {

                }
            });
        });
        viewList.add(buttonView);
        return this;
    }

    @Override
    public DpSingleListDialogScreen addButton(Context context, int resId, String buttonName, ButtonListener listener) {
        View buttonView;
        if (resId == 0) {
            buttonView = LayoutInflater.from(context).inflate(R.layout.button_list_layout, null);
        } else {
            buttonView = LayoutInflater.from(context).inflate(R.layout.button_list_frame_layout, null);
        }
        ImageView imgView = buttonView.findViewById(R.id.okImg);
        TextView textView = buttonView.findViewById(R.id.okButton);
        View backBg = buttonView.findViewById(R.id.backBg);
        if (resId != 0) {
            imgView.setImageResource(resId);
        } else {
            imgView.setVisibility(View.GONE);
        }
        textView.setText(buttonName);
        backBg.setLongClickable(true);
        backBg.setOnTouchListener((v, event) -> {
            return TouchUtil.newInstance().get(backBg, event, () -> {
                if (listener != null) {
                    // Inside this lambda, this refers to the enclosing dialog, so down receives
                    // the same object that up does.
                    listener.down(this);
                }
            }, new TouchUtil.OnUp() {
                @Override
                public void get() {
                    if (listener != null) {
                        listener.up(DpSingleListDialogScreen.this);
                    }
                }

                @Override
                public void no() {

                }
            });
        });
        viewList.add(buttonView);
        return this;
    }

    @Override
    public DpSingleListDialogScreen addButton(Context context, int resId, String buttonName, int buttonColor, ButtonListener listener) {
        View buttonView;
        if (resId == 0) {
            buttonView = LayoutInflater.from(context).inflate(R.layout.button_list_layout, null);
        } else {
            buttonView = LayoutInflater.from(context).inflate(R.layout.button_list_frame_layout, null);
        }
        ImageView imgView = buttonView.findViewById(R.id.okImg);
        TextView textView = buttonView.findViewById(R.id.okButton);
        View backBg = buttonView.findViewById(R.id.backBg);
        if (resId != 0) {
            imgView.setImageResource(resId);
        } else {
            imgView.setVisibility(View.GONE);
        }
        textView.setText(buttonName);
        textView.setTextColor(color(context, buttonColor));
        backBg.setLongClickable(true);
        backBg.setOnTouchListener((v, event) -> {
            return TouchUtil.newInstance().get(backBg, event, () -> {
                if (listener != null) {
                    listener.down(this);
                }
            }, new TouchUtil.OnUp() {
                @Override
                public void get() {
                    if (listener != null) {
                        listener.up(DpSingleListDialogScreen.this);
                    }
                }

                @Override
                public void no() {

                }
            });
        });
        viewList.add(buttonView);
        return this;
    }

    @Override
    protected void initView() {
        titleText = superView.findViewById(R.id.titleText);
        msgText = superView.findViewById(R.id.msgText);
        bottomLin = superView.findViewById(R.id.bottomLin);
        titleLine = superView.findViewById(R.id.titleLine);
        outTouch = superView.findViewById(R.id.outTouch);
        // title must be non-null here. The empty default hides the title text and its divider.
        if (title.equals("")) {
            titleText.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        // Emptied first so that calling initView again does not attach the rows a second time.
        bottomLin.removeAllViews();
        for (int i = 0; i < viewList.size(); i++) {
            bottomLin.addView(viewList.get(i));
        }
        msgText.setLongClickable(true);
        // msgText works as a cancel action: on OnUp.get it closes the dialog without notifying any
        // row listener.
        msgText.setOnTouchListener((v, event) -> {
            return TouchUtil.newInstance().get(msgText, event, () -> {

            }, new TouchUtil.OnUp() {
                @Override
                public void get() {
                    close();
                }

                @Override
                public void no() {

                }
            });
        });

        // Tapping outside the panel also closes the dialog, with no row listener called.
        outTouch.setOnClickListener(v -> {
            close();
        });
    }

    @Override
    public void onDelListener() {

    }

    @Override
    public void onBack() {
        close();
    }

    /**
     * Receives the dialog so the handler can close it, because tapping a row alone leaves the
     * dialog open.
     */
    public interface ButtonClickListener {
        void click(DialogScreen dialog);
    }

    /**
     * Split into the two touch phases reported by TouchUtil, each given this dialog.
     */
    public interface ButtonListener {
        void down(DialogScreen dialog);

        void up(DialogScreen dialog);
    }
}
