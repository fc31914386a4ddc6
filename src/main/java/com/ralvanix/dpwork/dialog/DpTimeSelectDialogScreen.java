/*
 * Shows a time picker with three cyclic wheels for hours 0–23, minutes 0–59 and seconds 0–59. A
 * factory method creates the instance, and the chained setters store a title, a flag to hide
 * seconds, default positions and a listener. initView reads all of these when the view is built,
 * so the setters must be called before the dialog is opened. The confirm control passes the
 * wheels' current indexes to the listener. The cancel control and the outside area close the
 * dialog.
 */
package com.ralvanix.dpwork.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.ralvanix.dpwork.R;
import com.ralvanix.dpwork.annotation.DpSlidingAnim;
import com.ralvanix.dpwork.dialog.dialogInterface.IDpTimeSelectDialogScreen;
import com.ralvanix.dpwork.util.TouchUtil;

import java.util.ArrayList;
import java.util.List;

@DpSlidingAnim
public class DpTimeSelectDialogScreen extends DialogScreen implements IDpTimeSelectDialogScreen {

    /**
     * Receives the dialog and the selected wheel indexes. Each list starts at "0", so an index
     * equals its value: index 7 on the hour wheel means hour 7.
     */
    public static interface ButtonClickListener {
        void click(DialogScreen dialogScreen, int h, int m, int s);
    }

    /**
     * Sets only the layout id; the blur flag is left as inherited.
     */
    public static DpTimeSelectDialogScreen create() {
        DpTimeSelectDialogScreen dpTimeSelectDialogScreen = new DpTimeSelectDialogScreen();
        dpTimeSelectDialogScreen.dpLayoutId = R.layout.dp_time_dialog_fragment;
        return dpTimeSelectDialogScreen;
    }

    /**
     * Uses the same layout as create() and also sets isBlur to true.
     */
    public static DpTimeSelectDialogScreen createBlur() {
        DpTimeSelectDialogScreen dpTimeSelectDialogScreen = new DpTimeSelectDialogScreen();
        dpTimeSelectDialogScreen.dpLayoutId = R.layout.dp_time_dialog_fragment;
        dpTimeSelectDialogScreen.isBlur = true;
        return dpTimeSelectDialogScreen;
    }

    @Override
    public void onDelListener() {

    }
    @Override
    public void onBack() {
        // Closes without calling buttonClickListener, as the cancel control does.
        close();
    }
    public TextView timeLinText;
    public LinearLayout downTouch;
    public LinearLayout noTouch;
    public WheelView wheelView1;
    public WheelView wheelView2;
    public WheelView wheelView3;
    public RelativeLayout outTouch;
    public RelativeLayout secondView;
    /**
     * An empty title hides timeLinText in initView; any other value is shown.
     */
    private String title = "";

    /**
     * When false, initView hides secondView, but the listener still receives wheelView3's current
     * index, which starts at default3.
     */
    private boolean showSecond = true;
    /**
     * The defaults are wheel indexes that setCurrentItem applies after each adapter is set; 0
     * selects "0".
     */
    private int default1 = 0;
    private int default2 = 0;
    private int default3 = 0;

    ButtonClickListener buttonClickListener;
    @Override
    public  DpTimeSelectDialogScreen setTitle(String title) {
        this.title = title;
        return this;
    }
    public  DpTimeSelectDialogScreen setNoSecond() {
        this.showSecond = false;
        return this;
    }
    /**
     * No range check is made here. For example, setDefault(9, 30, 0) selects "9", "30" and "0"
     * once initView runs.
     */
    public  DpTimeSelectDialogScreen setDefault(int h,int m,int s) {
        this.default1 = h;
        this.default2 = m;
        this.default3 = s;
        return this;
    }
    @Override
    public DpTimeSelectDialogScreen setButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
        return this;
    }
    @Override
    protected void initView() {
        timeLinText = superView.findViewById(R.id.timeLinText);
        downTouch = superView.findViewById(R.id.downTouch);
        noTouch = superView.findViewById(R.id.noTouch);
        wheelView1 = superView.findViewById(R.id.wheelView1);
        wheelView2 = superView.findViewById(R.id.wheelView2);
        wheelView3 = superView.findViewById(R.id.wheelView3);
        outTouch = superView.findViewById(R.id.outTouch);
        secondView = superView.findViewById(R.id.secondView);
        if(title.equals("")){
            timeLinText.setVisibility(View.GONE);
        }else {
            timeLinText.setVisibility(View.VISIBLE);
            timeLinText.setText(title);
        }
        if(!showSecond){
            secondView.setVisibility(View.GONE);
        }

        // Fills 24 strings, "0" to "23", so a position maps straight to an hour.
        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourList.add( i+"" );
        }
        wheelView1.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return hourList.size();
            }

            @Override
            public Object getItem(int index) {
                return hourList.get(index);
            }

            @Override
            public int indexOf(Object o) {
                return hourList.size();
            }
        });
        wheelView1.setCurrentItem(default1);
        wheelView1.setDividerColor(Color.TRANSPARENT);
        // Cyclic, so scrolling past "23" wraps back to "0".
        wheelView1.setCyclic(true);
        wheelView1.setTextColorCenter(Color.BLACK);

        // Minutes and seconds below use 60 entries, "0" to "59", set up the same way as the hours.
        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteList.add( i+"" );
        }
        wheelView2.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return minuteList.size();
            }

            @Override
            public Object getItem(int index) {
                return minuteList.get(index);
            }

            @Override
            public int indexOf(Object o) {
                return minuteList.size();
            }
        });
        wheelView2.setCurrentItem(default2);
        wheelView2.setDividerColor(Color.TRANSPARENT);
        wheelView2.setCyclic(true);
        wheelView2.setTextColorCenter(Color.BLACK);

        List<String> secondList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            secondList.add( i+"" );
        }
        wheelView3.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return secondList.size();
            }

            @Override
            public Object getItem(int index) {
                return secondList.get(index);
            }

            @Override
            public int indexOf(Object o) {
                return secondList.size();
            }
        });
        wheelView3.setCurrentItem(default3);
        wheelView3.setDividerColor(Color.TRANSPARENT);
        wheelView3.setCyclic(true);
        wheelView3.setTextColorCenter(Color.BLACK);


        // A tap outside the content closes the dialog without reporting a selection.
        outTouch.setOnClickListener(v -> {
            close();
        });
        downTouch.setLongClickable(true);
        // The indexes are read when TouchUtil calls OnUp.get, not when the dialog opens. This path
        // never calls close, so with no listener nothing happens; a listener can close the dialog
        // through the DialogScreen it is given.
        downTouch.setOnTouchListener((v, event) ->TouchUtil.newInstance().get(downTouch, event,()->{}, new TouchUtil.OnUp()  {
            @Override
            public void get() {
                if(buttonClickListener!=null){
                    buttonClickListener.click(DpTimeSelectDialogScreen.this,wheelView1.getCurrentItem(),wheelView2.getCurrentItem(),wheelView3.getCurrentItem());
                }
            }

            @Override
            public void no() {

            }
        }));

        noTouch.setLongClickable(true);
        // On the same OnUp.get callback this control only closes the dialog, and the listener is
        // not called.
        noTouch.setOnTouchListener((v, event) ->TouchUtil.newInstance().get(noTouch, event,()->{}, new TouchUtil.OnUp()  {
            @Override
            public void get() {
                close();
            }

            @Override
            public void no() {

            }
        }));
    }
}
