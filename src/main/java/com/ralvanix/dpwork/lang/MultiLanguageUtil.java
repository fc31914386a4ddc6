package com.ralvanix.dpwork.lang;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ralvanix.dpwork.util.ShPrefUtil;

import java.util.Locale;

/**
 * 多语言: the language type is a number.
 * 0 = follow the system, 1 = simplified Chinese, 2 = English.
 * The chosen type is kept in ShPrefUtil; until one is chosen, @DpLang's value (LanguageTypeValue) is used.
 */
public class MultiLanguageUtil {

    private static final int LANGUAGE_FOLLOW_SYSTEM = 0;
    private static final int LANGUAGE_CHINESE_SIMPLIFIED = 1;
    private static final int LANGUAGE_ENGLISH = 2;

    private static final String SAVE_LANGUAGE = "dpwork_save_language";

    /**
     * Set from @DpLang on the application before init.
     */
    public static int LanguageTypeValue = LANGUAGE_FOLLOW_SYSTEM;

    private static MultiLanguageUtil instance;

    private Application application;
    private int languageType;

    public static void init(Application application) {
        instance = new MultiLanguageUtil();
        instance.application = application;
        instance.languageType = ShPrefUtil.getPrefInt(SAVE_LANGUAGE, LanguageTypeValue);
        instance.apply();
    }

    public static MultiLanguageUtil getInstance() {
        return instance;
    }

    /**
     * Keeps the choice and applies it to the application's resources; activities started
     * afterwards get it through attachBaseContext.
     */
    public void updateLanguage(int languageType) {
        this.languageType = languageType;
        ShPrefUtil.setPrefInt(SAVE_LANGUAGE, languageType);
        apply();
    }

    public int getLanguageType() {
        return languageType;
    }

    /**
     * A context whose configuration carries the chosen locale. Works before init too: then the
     * @DpLang value (or the system) decides.
     */
    public static Context attachBaseContext(Context context) {
        int type = instance != null ? instance.languageType : LanguageTypeValue;
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(localeOf(type));
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private void apply() {
        Resources resources = application.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // updateConfiguration resets the density from the configuration: keep what Density set.
        float density = metrics.density;
        float scaledDensity = metrics.scaledDensity;
        int densityDpi = metrics.densityDpi;
        configuration.setLocale(localeOf(languageType));
        resources.updateConfiguration(configuration, metrics);
        metrics = resources.getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }

    private static Locale localeOf(int type) {
        switch (type) {
            case LANGUAGE_CHINESE_SIMPLIFIED:
                return Locale.SIMPLIFIED_CHINESE;
            case LANGUAGE_ENGLISH:
                return Locale.ENGLISH;
            default:
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }
}
