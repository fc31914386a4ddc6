/*
 * Shows a dialog with an optional title, one text input and a row of caller-defined buttons, built
 * on DialogScreen. The factory methods pick the layout and the blur flag. The chained setters
 * store text, color resource ids and sizes, and addButton stores inflated button views; initView
 * is the only place that reads any of them. initView applies those values to the views in
 * superView, asks for the soft keyboard on editText and registers a layout listener through
 * SoftListenerUtil, which onDestroy removes again. Button release, a tap outside and back each
 * hide the keyboard first, and button listeners receive the input's current text as a String.
 */
package com.ralvanix.dpwork.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvanix.dpwork.R;
import com.ralvanix.dpwork.dialog.dialogInterface.IDpEditTextDialogScreen;
import com.ralvanix.dpwork.util.InputManagerUtil;
import com.ralvanix.dpwork.util.SoftListenerUtil;
import com.ralvanix.dpwork.util.TouchUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// • 描述：带文本输入框的窗口fragment对话框可自定义
public class DpEditTextDialogScreen extends DialogScreen implements IDpEditTextDialogScreen {

    private String title="";
    /**
     * These color fields hold resource ids that are passed to color(), not ARGB values.
     */
    private int titleColor= R.color.darkText;
    /**
     * A size in scaled pixels, because initView passes it to TextView.setTextSize(float);
     * contentSize works the same way.
     */
    private int titleSize=20;
    /**
     * The initial input text; an empty string leaves the EditText's text as the layout defines it,
     * rather than clearing it.
     */
    private String content="";
    private int contentColor= R.color.darkText;
    private int contentSize=20;
    /**
     * An empty hint leaves the layout's hint in place; hintColor is applied either way.
     */
    private String hint="";
    private int hintColor= R.color.normalText;
    public TextView titleText;
    public EditText editText;
    public RelativeLayout outTouch;
    public LinearLayout bottomLin;
    public View bottomViewLin;
    /**
     * Button views in call order, moved into bottomLin by initView.
     */
    private List<View> viewList=new ArrayList<>();
    /**
     * Kept so that onDestroy can unregister the exact listener SoftListenerUtil returned in
     * initView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Sets the edit-dialog layout; createBlur also sets isBlur.
     */
    public static DpEditTextDialogScreen create(){
        DpEditTextDialogScreen dpDialog = new DpEditTextDialogScreen();
        dpDialog.dpLayoutId=R.layout.dp_edit_dialog_fragment;
        return dpDialog;
    }

    public static DpEditTextDialogScreen createBlur(){
        DpEditTextDialogScreen dpDialog = new DpEditTextDialogScreen();
        dpDialog.dpLayoutId=R.layout.dp_edit_dialog_fragment;
        dpDialog.isBlur=true;
        return dpDialog;
    }

    @Override
    public DpEditTextDialogScreen setTitleStyle(int titleColor, int titleSize) {
        this.titleColor=titleColor;
        this.titleSize=titleSize;
        return this;
    }

    @Override
    public DpEditTextDialogScreen setTitle(String title) {
        this.title=title;
        return this;
    }

    @Override
    public DpEditTextDialogScreen setContentStyle(int contentColor, int contentSize) {
        this.contentColor = contentColor;
        this.contentSize=contentSize;
        return this;
    }

    @Override
    public DpEditTextDialogScreen setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public DpEditTextDialogScreen setHintStyle(int hintColor) {
        this.hintColor = hintColor;
        return this;
    }

    @Override
    public DpEditTextDialogScreen setHint(String hint) {
        this.hint = hint;
        return this;
    }

    @Override
    public DpEditTextDialogScreen addButton(Context context, String s, ButtonClickListener listener) {
        View view= LayoutInflater.from(context).inflate(R.layout.button_layout,null);
        TextView okButton=view.findViewById(R.id.okButton);
        okButton.setText(s);
        okButton.setLongClickable(true);
        okButton.setOnTouchListener((v, event) -> TouchUtil.newInstance().get(okButton, event, ()->{}, new TouchUtil.OnUp() {
            @Override
            public void get() {
                // The keyboard is hidden before the listener runs; requireNonNull throws
                // NullPointerException if getActivity() returns null at that moment.
                InputManagerUtil.hiddenSoftInputFromWindow(Objects.requireNonNull(getActivity()),editText);
                if(listener!=null){
                    // The text is read at release time, so it includes every edit made up to that
                    // touch.
                    listener.click(DpEditTextDialogScreen.this,editText.getText().toString());
                }
            }
            @Override
            public void no() {}
        }));
        viewList.add(view);
        return this;
    }

    @Override
    public DpEditTextDialogScreen addButton(Context context, String s, int colorId, ButtonClickListener listener) {
        View view= LayoutInflater.from(context).inflate(R.layout.button_layout,null);
        TextView okButton=view.findViewById(R.id.okButton);
        okButton.setText(s);
        okButton.setLongClickable(true);
        // colorId is a color resource id resolved by color().
        okButton.setTextColor(color(context,colorId));
        okButton.setOnTouchListener((v, event) -> TouchUtil.newInstance().get(okButton, event, ()->{}, new TouchUtil.OnUp() {
            @Override
            public void get() {
                InputManagerUtil.hiddenSoftInputFromWindow(Objects.requireNonNull(getActivity()),editText);
                if(listener!=null){
                    listener.click(DpEditTextDialogScreen.this,editText.getText().toString());
                }
            }
            @Override
            public void no() {}
        }));
        viewList.add(view);
        return this;
    }

    @Override
    public DpEditTextDialogScreen addButton(Context context, String s, ButtonListener listener) {
        View view= LayoutInflater.from(context).inflate(R.layout.button_layout,null);
        TextView okButton=view.findViewById(R.id.okButton);
        okButton.setText(s);
        okButton.setLongClickable(true);
        okButton.setOnTouchListener((v, event) -> TouchUtil.newInstance().get(okButton, event, ()->{
            if(listener!=null){
                // down reads the text at press time, and up reads it again at release.
                listener.down(DpEditTextDialogScreen.this,editText.getText().toString());
            }
        }, new TouchUtil.OnUp() {
            @Override
            public void get() {
                // Only the release path hides the keyboard; the down callback leaves it open.
                InputManagerUtil.hiddenSoftInputFromWindow(Objects.requireNonNull(getActivity()),editText);
                if(listener!=null){
                    listener.up(DpEditTextDialogScreen.this,editText.getText().toString());
                }
            }
            @Override
            public void no() {}
        }));
        viewList.add(view);
        return this;
    }

    @Override
    public DpEditTextDialogScreen addButton(Context context, String s, int colorId, ButtonListener listener) {
        View view= LayoutInflater.from(context).inflate(R.layout.button_layout,null);
        TextView okButton=view.findViewById(R.id.okButton);
        okButton.setText(s);
        okButton.setLongClickable(true);
        okButton.setTextColor(color(context,colorId));
        okButton.setOnTouchListener((v, event) -> TouchUtil.newInstance().get(okButton, event, ()->{
            if(listener!=null){
                listener.down(DpEditTextDialogScreen.this,editText.getText().toString());
            }
        }, new TouchUtil.OnUp() {
            @Override
            public void get() {
                InputManagerUtil.hiddenSoftInputFromWindow(Objects.requireNonNull(getActivity()),editText);
                if(listener!=null){
                    listener.up(DpEditTextDialogScreen.this,editText.getText().toString());
                }
            }
            @Override
            public void no() {}
        }));
        viewList.add(view);
        return this;
    }

    @Override
    public void onDelListener() {
        // Hides the keyboard for editText; requireNonNull makes a null activity fail here with
        // NullPointerException.
        InputManagerUtil.hiddenSoftInputFromWindow(Objects.requireNonNull(getActivity()),editText);
    }

    @Override
    protected void initView() {
        titleText=superView.findViewById(R.id.titleText);
        editText=superView.findViewById(R.id.editText);
        bottomLin=superView.findViewById(R.id.bottomLin);
        outTouch=superView.findViewById(R.id.outTouch);
        bottomViewLin=superView.findViewById(R.id.bottomViewLin);
        if(title.equals("")){
            titleText.setVisibility(View.GONE);
        }else{
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        // Style is applied whatever the title's visibility, so setTitleStyle also affects a hidden
        // title.
        titleText.setTextColor(color(getContext(),titleColor));
        titleText.setTextSize(titleSize);
        if(!content.equals("")){
            editText.setText(content);
        }
        editText.setTextColor(color(getContext(),contentColor));
        editText.setTextSize(contentSize);
        if(!hint.equals("")){
            editText.setHint(hint);
        }
        editText.setHintTextColor(color(getContext(),hintColor));
        // Clearing first means that a repeated initView on the same container still shows each
        // button once.
        bottomLin.removeAllViews();
        for (int i = 0; i < viewList.size(); i++) {
            bottomLin.addView(viewList.get(i));
        }
        // A tap outside hides the keyboard before close(), in the same order that onBack uses.
        outTouch.setOnClickListener(v -> {
            InputManagerUtil.hiddenSoftInputFromWindow(Objects.requireNonNull(getActivity()),editText);
            close();
        });
        // Asks for the keyboard on editText only after the text, styles and buttons are in place.
        InputManagerUtil.showSoftInputFromWindow(Objects.requireNonNull(getActivity()),editText);
        // The returned listener is stored so that onDestroy can remove it from outTouch's tree
        // observer.
        onGlobalLayoutListener=SoftListenerUtil.viewHeight(getActivity(), outTouch,bottomViewLin);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener saved in initView, so it stops getting layout passes once the
        // dialog is destroyed.
        outTouch.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void onBack() {
        InputManagerUtil.hiddenSoftInputFromWindow(Objects.requireNonNull(getActivity()),editText);
        close();
    }

    /**
     * Both listener interfaces hand back the dialog and the input's text as a String.
     */
    public interface ButtonClickListener{
        void click(DialogScreen dialog, String text);
    }

    public interface ButtonListener{
        void down(DialogScreen dialog, String text);
        void up(DialogScreen dialog, String text);
    }
}
