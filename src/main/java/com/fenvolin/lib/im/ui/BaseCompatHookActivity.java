package com.fenvolin.lib.im.ui;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 聊天模块页面的基类：字号不随系统“字体大小”缩放，聊天气泡的排版保持一致
 */
public class BaseCompatHookActivity extends AppCompatActivity {

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1.0f) {
            Configuration fixed = new Configuration(config);
            fixed.fontScale = 1.0f;
            res.updateConfiguration(fixed, res.getDisplayMetrics());
        }
        return res;
    }
}
