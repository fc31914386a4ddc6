/*
 * Drives a five-button remote: pressing a button starts a 30 ms repeat on a main-looper Handler
 * that sends a packet with one flag byte set through BlueSend, and releasing it sends zero packets
 * to stop. The touch listeners only post messages, mHandler does all sending, and the shared
 * isStop flag ties them together. EventBus scan events from one fixed address are checksum-checked
 * and decoded into a battery value, which is stored in CoreApp.blueDataBean, saved and shown.
 */
package com.ralvanix.shuipin.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralvanix.dpwork.annotation.DpLayout;
import com.ralvanix.dpwork.annotation.DpStatus;
import com.ralvanix.dpwork.dialog.DialogScreen;
import com.ralvanix.dpwork.dialog.DpDialogScreen;
import com.ralvanix.dpwork.util.ShPrefUtil;
import com.ralvanix.dpwork.util.Lag;
import com.ralvanix.shuipin.R;
import com.ralvanix.shuipin.base.TBaseScreen;
import com.ralvanix.shuipin.blue.BlueSend;
import com.ralvanix.shuipin.core.CoreApp;
import com.ralvanix.shuipin.event.AddDeviceEvent;
import com.ralvanix.shuipin.util.MusicUtil;
import com.telvotor.blue.Bun;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@DpStatus(blackFont = true)
@DpLayout(R.layout.main_screen)
public class MainScreen extends TBaseScreen {


  @BindView(R.id.dianTv)
  TextView dianTv;
  @BindView(R.id.dianView)
  LinearLayout dianView;
  @BindView(R.id.jianTouch)
  ImageView jianTouch;
  @BindView(R.id.jiaTouch)
  ImageView jiaTouch;
  @BindView(R.id.outTouch)
  ImageView outTouch;
  @BindView(R.id.hTouch)
  ImageView hTouch;
  @BindView(R.id.vTouch)
  ImageView vTouch;
  @BindView(R.id.nowMac)
  TextView nowMac;
  @BindView(R.id.guoLvMac)
  TextView guoLvMac;

  /**
   * These are used as Message.what codes; final fields with constant initializers are constant
   * expressions, so mHandler's switch can use them as case labels.
   */
  public final int action_down = 1; //按下
  public final int action_up = 2;  //放开
  public final int delay_send_over = 3;  //延时最后发的数
  /**
   * One flag is shared by all five buttons. It becomes 1 once a release is queued and returns to 0
   * on a new ACTION_DOWN or in delay_send_over, so a repeated ACTION_UP before then posts nothing.
   */
  public volatile int isStop = 0;
  /**
   * Counts hTouch releases and is read only in log lines.
   */
  private int pid = 0;

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Stops the shared Bun instance's data sending whenever the screen pauses; messages already
   * queued in mHandler are not removed here.
   */
  @Override
  public void onPause() {
    super.onPause();
    //停止数据发送
    Bun.get().stopDataSend();
  }

  /**
   * Hides the battery row until a valid frame is decoded. Each button then posts action_down with
   * its code on press and action_up on release, returning false so the view's own touch handling
   * also runs. The codes pick the flag byte: outTouch 2 sets the first, jiaTouch 3 the second,
   * jianTouch 4 the third, vTouch 5 the fourth and hTouch 6 the fifth.
   */
  @Override
  public void init() {
    dianView.setVisibility(View.GONE);
    jiaTouch.setOnTouchListener((view, motionEvent) -> {
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN://数据处于持续发送状态
          MusicUtil.get().playBi(getContext());
          mHandler.sendMessage(mHandler.obtainMessage(action_down, 3));
          isStop = 0;
          break;
        case MotionEvent.ACTION_UP://手指放开屏幕时发送最后一次数据
          // The isStop check lets only one action_up be posted per press.
          if (view == jiaTouch && isStop == 0) {
            mHandler.sendMessage(mHandler.obtainMessage(action_up, 3));
            isStop = 1;
          }
          break;
      }
      return false;
    });
    jianTouch.setOnTouchListener((view, motionEvent) -> {
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN://数据处于持续发送状态
          MusicUtil.get().playBi(getContext());
          mHandler.sendMessage(mHandler.obtainMessage(action_down, 4));
          isStop = 0;
          break;
        case MotionEvent.ACTION_UP://手指放开屏幕时发送最后一次数据
          if (view == jianTouch && isStop == 0) {
            mHandler.sendMessage(mHandler.obtainMessage(action_up, 4));
            isStop = 1;
          }
          break;
      }
      return false;
    });
    outTouch.setOnTouchListener((view, motionEvent) -> {
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN://数据处于持续发送状态
          MusicUtil.get().playBi(getContext());
          mHandler.sendMessage(mHandler.obtainMessage(action_down, 2));
          isStop = 0;
          break;
        case MotionEvent.ACTION_UP://手指放开屏幕时发送最后一次数据
          if (view == outTouch && isStop == 0) {
            mHandler.sendMessage(mHandler.obtainMessage(action_up, 2));
            isStop = 1;
          }
          break;
      }
      return false;
    });
    hTouch.setOnTouchListener((view, motionEvent) -> {
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN://数据处于持续发送状态
          MusicUtil.get().playBi(getContext());
          mHandler.sendMessage(mHandler.obtainMessage(action_down, 6));
          isStop = 0;
          Lag.i("点击: 按下 pid" + pid);
          break;
        case MotionEvent.ACTION_UP://手指放开屏幕时发送最后一次数据
          if (view == hTouch && isStop == 0) {
            mHandler.sendMessage(mHandler.obtainMessage(action_up, 6));
            isStop = 1;
            Lag.i("点击: 放开 pid" + pid);
            pid++;
          }
          break;
      }
      return false;
    });
    vTouch.setOnTouchListener((view, motionEvent) -> {
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN://数据处于持续发送状态
          MusicUtil.get().playBi(getContext());
          mHandler.sendMessage(mHandler.obtainMessage(action_down, 5));
          isStop = 0;
          break;
        case MotionEvent.ACTION_UP://手指放开屏幕时发送最后一次数据
          if (view == vTouch && isStop == 0) {
            mHandler.sendMessage(mHandler.obtainMessage(action_up, 5));
            isStop = 1;
          }
          break;
      }
      return false;
    });
  }

  /**
   * Asks before quitting: 确定 closes the dialog and then finishes the activity, while 取消 only
   * closes the dialog.
   */
  @Override
  public void onBack() {
    DpDialogScreen.create()
        .setMsg("确定退出应用程序?")
        .addButton(getContext(), "确定", screen -> screen.close(() -> _dpActivity.finish()))
        .addButton(getContext(), "取消", DialogScreen::close)
        .open(getFragmentManager());
  }


  /**
   * Runs on the main thread, so it can set views directly. event.s is read as hex: characters 8–15
   * are four id bytes, and 16–17, 18–19 and 20–21 are the ninth, tenth and eleventh bytes.
   * Anything shorter than 22 characters or not hex makes substring or parseInt throw.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(AddDeviceEvent event) {
    Lag.i("扫描到信号:" + event.mac + " 数据:" + event.s);
    if (event.s.contains("02011a")) {
      Lag.i("ios数据:" + event.s);
    }
    nowMac.setText("当前周围信号: " + event.mac + "\n刷新时间:" + System.currentTimeMillis());
    // Only events from this one fixed address are parsed; every other event only refreshes nowMac.
    if (event.mac.equals("76:39:DA:97:43:3C")) {
      Lag.i("扫描到相关设备: " + event.s);
      Lag.i("---------------------");
      guoLvMac.setText("扫描到信号: " + event.mac + "\n刷新时间:" + System.currentTimeMillis());

      //未记录时保存设备ID，已记录时判断ID是否相同
      if (!CoreApp.blueDataBean.isFirst) {
        CoreApp.blueDataBean.ids[0] = (byte) (Integer.parseInt(event.s.substring(8, 10), 16));
        CoreApp.blueDataBean.ids[1] = (byte) (Integer.parseInt(event.s.substring(10, 12), 16));
        CoreApp.blueDataBean.ids[2] = (byte) (Integer.parseInt(event.s.substring(12, 14), 16));
        CoreApp.blueDataBean.ids[3] = (byte) (Integer.parseInt(event.s.substring(14, 16), 16));

        int ninth = Integer.parseInt(event.s.substring(16, 18), 16);
        int tenth = Integer.parseInt(event.s.substring(18, 20), 16);
        int eleventh = Integer.parseInt(event.s.substring(20, 22), 16);

        int jieMi = BlueSend.jieMi(ninth, tenth);
        // The checksum is the low byte of ninth plus tenth. For example, ninth 0xF0 (240) plus
        // tenth 0x20 (32) is 272; the byte cast keeps 16, so the eleventh byte must be 0x10.
        int v = (byte) (ninth + tenth) & 0x000000FF;

        Lag.i("第九位:" + ninth + " 第十位:" + tenth);
        Lag.i("原第十一位，校验码为:" + eleventh);
        Lag.i("第九位加第十位，校验码为:" + v);

        if (v != eleventh) {
          Lag.i("条件不成立");
          return;
        }

        // Power is the low byte of jieMi's result. After this isFirst is true and the bean is
        // saved, so later frames must carry the same four ids.
        CoreApp.blueDataBean.power = jieMi & 0x000000FF;
        Lag.i("解析电量: " + CoreApp.blueDataBean.power);
        CoreApp.blueDataBean.isFirst = true;
        ShPrefUtil.setSerializable(CoreApp.blueDataBean);

        dianTv.setText(CoreApp.blueDataBean.power + "%");
        dianView.setVisibility(View.VISIBLE);
      } else {
        // Frames whose four id bytes differ from the stored ones are dropped without logging a
        // reason; matching frames go through the same checksum and decoding as the first.
        if (CoreApp.blueDataBean.ids[0] == (byte) Integer.parseInt(event.s.substring(8, 10), 16) &&
            CoreApp.blueDataBean.ids[1] == (byte) Integer.parseInt(event.s.substring(10, 12), 16) &&
            CoreApp.blueDataBean.ids[2] == (byte) Integer.parseInt(event.s.substring(12, 14), 16) &&
            CoreApp.blueDataBean.ids[3] == (byte) Integer.parseInt(event.s.substring(14, 16), 16)) {

          int ninth = Integer.parseInt(event.s.substring(16, 18), 16);
          int tenth = Integer.parseInt(event.s.substring(18, 20), 16);
          int eleventh = Integer.parseInt(event.s.substring(20, 22), 16);

          int jieMi = BlueSend.jieMi(ninth, tenth);
          int v = (byte) (ninth + tenth) & 0x000000FF;

          Lag.i("第九位:" + ninth + " 第十位:" + tenth);
          Lag.i("原第十一位，校验码为:" + eleventh);
          Lag.i("第九位加第十位，校验码为:" + v);

          if (v != eleventh) {
            Lag.i("条件不成立");
            return;
          }
          CoreApp.blueDataBean.power = jieMi & 0x000000FF;
          Lag.i("解析电量: " + CoreApp.blueDataBean.power);
          CoreApp.blueDataBean.isFirst = true;
          ShPrefUtil.setSerializable(CoreApp.blueDataBean);

          dianTv.setText(CoreApp.blueDataBean.power + "%");
          dianView.setVisibility(View.VISIBLE);
        }
      }
      Lag.i("---------------------");
    }
  }

  /**
   * Every send happens here on the main looper; action_down reposts itself every 30 ms with the
   * same what and obj until action_up removes it.
   */
  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case action_down:
          // A repeat that comes due after the release returns first, so the queued action_up still
          // runs. A new press clears every pending message, including a queued delay_send_over
          // from an earlier release.
          if (isStop == 1) return;
          mHandler.removeCallbacksAndMessages(null);
          // Codes 2 to 6 each set exactly one of the five flag bytes; any other code sends nothing
          // but is still rescheduled.
          int buttonCode = (int) msg.obj;
          if (buttonCode == 2) {
            BlueSend.send((byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
          } else if (buttonCode == 3) {
            BlueSend.send((byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0);
          } else if (buttonCode == 4) {
            BlueSend.send((byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0);
          } else if (buttonCode == 5) {
            BlueSend.send((byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0);
          } else if (buttonCode == 6) {
            BlueSend.send((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1);
          }
          Lag.i("点击: 按下");
          mHandler.sendMessageDelayed(mHandler.obtainMessage(msg.what, msg.obj), 30);
          break;
        case action_up:
          // The pending repeat is cancelled before the zero packet so that no flagged packet
          // follows it; delay_send_over is then queued to send more zeros.
          mHandler.removeMessages(action_down);
          BlueSend.send((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
          Lag.i("点击: 放开2");
          mHandler.sendMessage(mHandler.obtainMessage(delay_send_over, msg.obj));
          break;
        case delay_send_over:
          // Clears any repeat or release still queued and sends the zero packet three more times.
          // Only then does it set isStop to 0, which lets the next press through.
          mHandler.removeMessages(action_down);
          mHandler.removeMessages(action_up);
          BlueSend.send((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
          BlueSend.send((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
          BlueSend.send((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
          Lag.i("点击: 放开3");
          isStop = 0;
          break;
      }
    }
  };
}
