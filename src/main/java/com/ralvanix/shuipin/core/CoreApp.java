/*
 * Application subclass configured through framework annotations, with a static BlueDataBean bound
 * by @DpDataBase. When asked to trim memory, it first stops any Bun data send.
 */
package com.ralvanix.shuipin.core;

import com.ralvanix.dpwork.DpWorkApplication;
import com.ralvanix.dpwork.annotation.DpBugly;
import com.ralvanix.dpwork.annotation.DpDataBase;
import com.ralvanix.dpwork.annotation.DpLang;
import com.ralvanix.shuipin.data.BlueDataBean;
import com.telvotor.blue.Bun;

@DpLang(0)
@DpBugly("YOUR_BUGLY_APP_ID")
public class CoreApp extends DpWorkApplication {

    @DpDataBase(BlueDataBean.class)
    public static BlueDataBean blueDataBean;

    @Override
    protected void initApplication() {
    }

    @Override
    public void onTrimMemory(int level) {
        // Caught so that super.onTrimMemory runs even if stopping fails.
        try {
            Bun.get().stopDataSend();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTrimMemory(level);
    }
}
