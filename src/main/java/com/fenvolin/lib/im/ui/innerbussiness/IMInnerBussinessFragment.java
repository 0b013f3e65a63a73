package com.fenvolin.lib.im.ui.innerbussiness;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 聊天模块内页（IMInnerBussinessActivity 承载）的页面：子类往给它的容器里放自己的内容，
 * 说明要不要工具栏、标题是什么、工具栏菜单放什么，以及返回键要不要由自己处理
 */
public abstract class IMInnerBussinessFragment extends Fragment {

    /** 往容器里放这个页面的内容 */
    public abstract void createContentView(ViewGroup parent);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout contentContainer = new FrameLayout(inflater.getContext());
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        createContentView(contentContainer);
        return contentContainer;
    }

    /** 宿主页只在这里为 true 且标题不空时显示工具栏 */
    public boolean showToolbar() {
        return true;
    }

    public String getTitle() {
        return null;
    }

    /** 工具栏显示时，宿主页把菜单交给页面填写 */
    public void setToolbarMenu(Menu menu) {
    }

    /** 为 true 时，工具栏的返回由 interceptBack 处理 */
    public boolean interceptBackEvent() {
        return false;
    }

    /** 返回：关掉宿主页 */
    public void interceptBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
