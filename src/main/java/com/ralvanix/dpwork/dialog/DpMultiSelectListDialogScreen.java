/*
 * Builds a dialog that lists checkable rows and reports which rows are ticked. Static factories
 * set the layout and, optionally, blur. Chained setters store the title, the tick image and the
 * listener. Each addButton call inflates one row whose touch handler toggles its tick image and
 * copies that state into the row's Boolean tag. Rows sit in viewList in add order, and initView
 * later attaches them to bottomLin and makes releasing msgText pass the indices of ticked rows to
 * the listener, while outTouch and back close without reporting.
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
import com.ralvanix.dpwork.dialog.dialogInterface.IDpMultiSelectListDialogScreen;
import com.ralvanix.dpwork.util.TouchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选列表对话框
 */
public class DpMultiSelectListDialogScreen extends DialogScreen implements IDpMultiSelectListDialogScreen {
    public TextView titleText;
    public TextView msgText;
    public LinearLayout bottomLin;
    public View titleLine;
    public RelativeLayout outTouch;
    private String title = "";
    /**
     * Tick image for every row. addButton reads it when the row is built, so setResId only affects
     * rows added after it is called.
     */
    private int selectImg = R.mipmap.ic_have_select;
    /**
     * May stay null, in which case the confirm handler in initView reports nothing.
     */
    ButtonClickListener buttonClickListener;

    /**
     * Every row added, in call order. A row's index here is the position reported to
     * ButtonClickListener, and its tag holds its Boolean selected state.
     */
    List<View> viewList = new ArrayList<>();

    public static DpMultiSelectListDialogScreen create() {
        DpMultiSelectListDialogScreen dpMultiSelectListDialogScreen = new DpMultiSelectListDialogScreen();
        dpMultiSelectListDialogScreen.dpLayoutId = R.layout.dp_multi_list_dialog_fragment;
        return dpMultiSelectListDialogScreen;
    }

    /**
     * Identical to create apart from setting isBlur.
     */
    public static DpMultiSelectListDialogScreen createBlur() {
        DpMultiSelectListDialogScreen dpMultiSelectListDialogScreen = new DpMultiSelectListDialogScreen();
        dpMultiSelectListDialogScreen.dpLayoutId = R.layout.dp_multi_list_dialog_fragment;
        dpMultiSelectListDialogScreen.isBlur = true;
        return dpMultiSelectListDialogScreen;
    }

    @Override
    public DpMultiSelectListDialogScreen setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public DpMultiSelectListDialogScreen addButton(Context context, String buttonName, boolean isSelect) {
        // Inflated with no parent so initView can later add it to bottomLin. isSelect sets both
        // the starting tick visibility and the tag, so the two start out in agreement.
        View buttonView = LayoutInflater.from(context).inflate(R.layout.button_multi_list_frame_layout, null);
        buttonView.setTag(false);
        ImageView imgView = buttonView.findViewById(R.id.okImg);
        TextView textView = buttonView.findViewById(R.id.okButton);
        View backBg = buttonView.findViewById(R.id.backBg);
        imgView.setImageResource(selectImg);
        if (!isSelect) {
            imgView.setVisibility(View.GONE);
        } else {
            imgView.setVisibility(View.VISIBLE);
        }
        buttonView.setTag(isSelect);
        textView.setText(buttonName);
        backBg.setLongClickable(true);
        // Touches on the row go through TouchUtil. The first callback does nothing, and only
        // OnUp.get toggles the selection.
        backBg.setOnTouchListener((v, event) -> {
            return TouchUtil.newInstance().get(backBg, event, () -> {

            }, new TouchUtil.OnUp() {
                @Override
                public void get() {
                    // Finds this row in viewList by identity. The row is appended before any touch
                    // can reach it, so index is its position, for example 1 for the second row
                    // added.
                    int index = -1;
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i) == buttonView) {
                            index = i;
                        }
                    }
                    // The tick's visibility is the state being flipped, and the tag is rewritten
                    // to match it. A hidden tick becomes visible with tag true, and a visible tick
                    // becomes hidden with tag false.
                    if (imgView.getVisibility() == View.GONE) {
                        imgView.setVisibility(View.VISIBLE);
                        if (index != -1) {
                            viewList.get(index).setTag(true);
                        }
                    } else {
                        imgView.setVisibility(View.GONE);
                        if (index != -1) {
                            viewList.get(index).setTag(false);
                        }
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
    public DpMultiSelectListDialogScreen addButton(Context context, String buttonName, int buttonColor, boolean isSelect) {
        View buttonView = LayoutInflater.from(context).inflate(R.layout.button_multi_list_frame_layout, null);
        buttonView.setTag(false);
        ImageView imgView = buttonView.findViewById(R.id.okImg);
        TextView textView = buttonView.findViewById(R.id.okButton);
        View backBg = buttonView.findViewById(R.id.backBg);
        imgView.setImageResource(selectImg);
        if (!isSelect) {
            imgView.setVisibility(View.GONE);
        } else {
            imgView.setVisibility(View.VISIBLE);
        }
        buttonView.setTag(isSelect);
        textView.setText(buttonName);
        textView.setTextColor(color(context, buttonColor));
        backBg.setLongClickable(true);
        backBg.setOnTouchListener((v, event) -> {
            return TouchUtil.newInstance().get(backBg, event, () -> {

            }, new TouchUtil.OnUp() {
                @Override
                public void get() {
                    int index = -1;
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i) == buttonView) {
                            index = i;
                        }
                    }
                    if (imgView.getVisibility() == View.GONE) {
                        imgView.setVisibility(View.VISIBLE);
                        if (index != -1) {
                            viewList.get(index).setTag(true);
                        }
                    } else {
                        imgView.setVisibility(View.GONE);
                        if (index != -1) {
                            viewList.get(index).setTag(false);
                        }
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
    public DpMultiSelectListDialogScreen setResId(int resId) {
        this.selectImg = resId;
        return this;
    }

    @Override
    public DpMultiSelectListDialogScreen setButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
        return this;
    }

    @Override
    protected void initView() {
        titleText = superView.findViewById(R.id.titleText);
        msgText = superView.findViewById(R.id.msgText);
        bottomLin = superView.findViewById(R.id.bottomLin);
        titleLine = superView.findViewById(R.id.titleLine);
        outTouch = superView.findViewById(R.id.outTouch);
        // title must not be null here. The empty default hides both the title text and its divider
        // line.
        if (title.equals("")) {
            titleText.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        // Clearing first means a repeated initView re-attaches the same rows instead of adding
        // them twice.
        bottomLin.removeAllViews();
        for (int i = 0; i < viewList.size(); i++) {
            bottomLin.addView(viewList.get(i));
        }
        msgText.setLongClickable(true);
        // msgText serves as the confirm action that reports the current selection.
        msgText.setOnTouchListener((v, event) -> {
            return TouchUtil.newInstance().get(msgText, event, () -> {

            }, new TouchUtil.OnUp() {
                @Override
                public void get() {
                    // Scans rows in add order, so indices come out ascending. With rows A, B and
                    // C, and only B and C ticked, the list is [1, 2]; with nothing ticked it is
                    // empty.
                    List<Integer> selectPosition = new ArrayList<>();
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i).getTag() != null && (boolean) viewList.get(i).getTag()) {
                            selectPosition.add(i);
                        }
                    }
                    // The dialog is not closed here. The listener receives the dialog and must
                    // call close itself if it wants the dialog dismissed.
                    if (buttonClickListener != null) {
                        buttonClickListener.click(DpMultiSelectListDialogScreen.this, selectPosition);
                    }
                }

                @Override
                public void no() {

                }
            });
        });

        // Tapping outside the panel dismisses the dialog without invoking the listener.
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
     * selectPosition holds ascending indices into the order in which rows were added.
     */
    public interface ButtonClickListener {
        void click(DialogScreen dialog, List<Integer> selectPosition);
    }
}
