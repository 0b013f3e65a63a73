package com.fenvolin.lib.im.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 聊天模块页面（IMActivity）的基类：androidx 的 AppCompatActivity
 */
public class BaseCompatHookActivity extends AppCompatActivity {
}
