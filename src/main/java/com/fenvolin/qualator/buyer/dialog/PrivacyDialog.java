/*
 * Shows a full-screen privacy consent screen as a Fragment and reports the user's choice to a
 * PrivacyActionListener taken from DialogStateHolder.DialogState.INSTANCE. onCreateView fills the
 * title and text with clickable policy links, choosing new-user or policy-update wording from the
 * isNewUser argument. The cancel button does not end the flow; it swaps the same root view to a
 * browser-mode panel whose two buttons end it. Every exit pops the back stack, clears the stored
 * listener and then calls onConfirm or onCancel. Link clicks add PrivacyWebViewFragment on top,
 * through the FragmentManager passed to newInstance.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.PrivacyWebViewFragment;

public class PrivacyDialog extends Fragment {
    /**
     * PrivacyLinkSpan opens these two pages for link types 1 and 2; no other link type opens a
     * page.
     */
    private static final String privacyUrl = "https://pages.shop.example/gaia/64681/59bad2fd.html";
    private static final String userAgreementUrl = "https://pages.shop.example/gaia/5813/facd0114.html";
    
    /**
     * Picks the content branch in onCreateView: true gives the agreement-and-policy text with two
     * links, false gives the policy-update text with one link.
     */
    private boolean isNewUser;
    private PrivacyActionListener listener;
    
    private RelativeLayout mainLayout;
    private ImageView titleImage;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private FrameLayout contentArea;
    private View blurOverlay;
    /**
     * Set only by newInstance, not stored in the arguments Bundle; openWebFragment needs it to be
     * non-null.
     */
    public FragmentManager fragmentManager;

    /**
     * The caller must use this factory rather than the constructor, because it is the only place
     * that sets both the isNewUser argument and fragmentManager.
     */
    public static PrivacyDialog newInstance(boolean isNewUser, FragmentManager fm) {
        PrivacyDialog fragment = new PrivacyDialog();
        Bundle args = new Bundle();
        args.putBoolean("isNewUser", isNewUser);
        fragment.setArguments(args);
        fragment.fragmentManager = fm;
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so the new-user wording is shown if the flag was never put in the
        // arguments.
        isNewUser = getArguments().getBoolean("isNewUser", true);
        // 获取监听器
        listener = DialogStateHolder.DialogState.INSTANCE.getListener();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_main_dialog_privacy, container, false);
        
        mainLayout = view.findViewById(R.id.privacy_main);
        titleImage = view.findViewById(R.id.privacy_title_img);
        titleView = view.findViewById(R.id.privacy_title);
        contentView = view.findViewById(R.id.privacy_content);
        confirmButton = view.findViewById(R.id.privacy_button);
        cancelButton = view.findViewById(R.id.privacy_button_left);
        contentArea = view.findViewById(R.id.content_area);
        blurOverlay = view.findViewById(R.id.blur_overlay);

        if (isNewUser) {
            titleImage.setImageDrawable(getResources().getDrawable(R.drawable.wdb_privacy_new_user_header));
            titleView.setText("用户协议与隐私政策提示");
            String privacyAnnounce = "《示例平台隐私声明》";
            String buyerAgreement = "《示例买家服务协议》";
            SpannableString spannableString = new SpannableString(privacyAnnounce);
            SpannableString buyerText = new SpannableString(buyerAgreement);
            // The last argument is the link type: 1 opens the privacy page and 2 opens the buyer
            // agreement.
            PrivacyLinkSpan span = new PrivacyLinkSpan(getContext(), Color.parseColor("#2B7CDB"),1);
            PrivacyLinkSpan buyerSpan = new PrivacyLinkSpan(getContext(), Color.parseColor("#2B7CDB"),2);

            // Each span covers its whole bracketed title, from index 0 to the string's length, so
            // the full title is the click target.
            spannableString.setSpan(span, 0, privacyAnnounce.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            buyerText.setSpan(buyerSpan, 0, privacyAnnounce.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            contentView.setText("根据《常见类型移动互联网应用程序必要个人信息范围规定》，本APP属于网上购物类型，主要功能为网上购物等服务，为提供服务收集使用的个人信息：\n" +
                    "1. 为了实现账户注册、登录与验证，我们可能需要收集账号、密码、手机号；\n" +
                    "2. 为了实现网络身份识别，我们可能需要收集昵称、性别、生日及其他；\n" +
                    "3. 为了实现实名认证，我们可能需要收集证件信息、姓名；\n" +
                    "4. 为了实现商品或服务展示，我们可能需要收集设备信息；\n" +
                    "5. 为了实现下单交易，我们可能需要收集下单商品、下单时间、支付信息；\n" +
                    "6. 为了实现交付配送，我们可能需要收集收货人姓名、收货地址以及手机号码；\n" +
                    "7. 为了实现客服与售后，我们可能需要收集账号信息、订单信息、联系方式及其他；\n" +
                    "8. 为了实现安全风控，我们可能需要收集设备信息、历史上网记录、日志信息、订单信息及其他必要信息；\n" +
                    "9. 为了实现购物、拍照、录制视频、售后沟通、分享及其他功能，我们可能会申请使用您的摄像头（相机）、麦克风、日历、电话、存储、剪切板、位置及其他必要权限。\n" +
                    "请您知悉，您同意隐私政策仅代表您已了解应用提供的功能，以及功能运行所需的必要个人信息，并不代表您已同意我们可以收集非必要个人信息，非必要个人信息会根据您使用过程中的授权情况单独征求您的同意。\n" +
                    "尊敬的用户，我们非常重视您的个人信息和隐私保护。在您使用示例客户端之前，请务必仔细阅读、充分理解");
            // 要先添加买家协议
            contentView.append(buyerText);
            contentView.append("以及");
            contentView.append(spannableString);
            contentView.append("\n" +
                    "1. 为向您更好地提供购买商品、浏览推荐、交流互动等服务，在您使用示例的产品或服务时，我们会收集和使用您的必要的个人信息；\n" +
                    "2. 我们会采取业界先进的安全措施保护您的信息安全；");
            contentView.append("\n" +
                    "3. 未经您同意，我们不会从第三方处获取、共享或向其提供您的信息；\n" +
                    "4. 您可以查询、更正、删除您的个人信息，我们也提供账户注销的渠道。\n" +
                    "需要注意的是：如您不同意上述协议内容，我们将无法为您提供服务。");
            
            // ClickableSpan.onClick only fires when the TextView uses LinkMovementMethod; setting
            // the text with spans is not enough.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setLongClickable(false);
        } else {

            // Existing-user branch: a shorter policy-update notice with a single privacy link.
            titleImage.setImageDrawable(getResources().getDrawable(R.drawable.wdb_privacy_new_user_header));
            titleView.setText("隐私政策更新提示");


            String privacyAnnounce = "《示例平台隐私声明》";
            String p1="特别是字体加粗画横线的重要条款";
            SpannableString spannableString = new SpannableString(privacyAnnounce);
            SpannableString bspannableString = new SpannableString(p1);
            PrivacyLinkSpan span = new PrivacyLinkSpan(getContext(),Color.parseColor("#199AEE"),1);
            // Link type 0 matches neither branch in openLinkByType, so this span only colours its
            // text; clicking it opens nothing.
            PrivacyLinkSpan span1 = new PrivacyLinkSpan(getContext(),Color.parseColor("#9e360f"),0);
            spannableString.setSpan(span, 0, privacyAnnounce.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            bspannableString.setSpan(span1,0,p1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            contentView.setText("各位示例用户:\n");
            contentView.append("根据相关法律法规要求，我们对");
            contentView.append(spannableString);
            contentView.append("进行了详细修订，更新后的隐私声明于2022年11月30日正式生效，我们在隐私声明中详细描述了我们如何收集、使用、共享您的个人信息。未经您授权的情况下，我们不会向任何第三方提供您的个人信息。特殊业务场景需要单独收集您个人信息的，我们会再次征求您的授权同意。");
            contentView.append("\n在您使用示例平台服务前，我们建议您花一些时间阅读我们的隐私声明，可以帮助您更好的了解我们平台情况。");

            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setLongClickable(false);
        }
        
        // 标题图片圆角
        titleImage.setClipToOutline(true);
        titleImage.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is made radius pixels taller than the view, so the bottom corners
                // are rounded outside the visible area and only the top corners appear rounded;
                // with density 2.0 the radius is 30 px.
                float radius = 15 * getResources().getDisplayMetrics().density; // 15dp圆角
                // 扩展裁剪区域，确保底部无圆角
                outline.setRoundRect(0,0, view.getWidth(), (int)(view.getHeight() + radius) , radius);
            }
        });
        
        // 设置背景条渐变效果
        addGradientOverlay(blurOverlay);

        // dismissPrivacyDialog runs first and already clears the holder's listener; the callback
        // still works because the field kept its own reference.
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                dismissPrivacyDialog();
                // 清除保存的监听器
                DialogStateHolder.DialogState.INSTANCE.setListener(null);
                // 调用确认回调
                listener.onConfirm();
            }
        });

        // Cancel does not call onCancel here; it only switches this same root view to the
        // browser-mode panel, where the final choice is made.
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                // 切换到浏览模式
                showBrowserMode(view,listener);
            }
        });
        
        // Returning true consumes every touch on the root, so taps do not reach views behind this
        // full-screen fragment.
        view.setOnTouchListener((v, event) -> {
            return true; // 拦截所有触摸事件
        });
        
        return view;
    }
    

    
    // 添加由透明到白色的渐变覆盖效果
    private void addGradientOverlay(View overlay) {
        // A layout without the overlay view skips the gradient instead of failing.
        if (overlay != null) {
            GradientDrawable gradient = new GradientDrawable();
            gradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            gradient.setColors(new int[]{
                Color.argb(0, 255, 255, 255),   // 透明白色
                Color.argb(255, 255, 255, 255)  // 不透明白色
            });
            overlay.setBackground(gradient);
            
            // 添加阴影效果
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation only exists from Lollipop on, so older devices get the gradient
                // without the shadow.
                overlay.setElevation(2f);
            }
        }
    }
    
    /**
     * Pops the top back-stack entry on the activity's fragment manager; a failure is printed and
     * ignored, and the listener is still cleared afterwards.
     */
    private void dismissPrivacyDialog() {
        try {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DialogStateHolder.DialogState.INSTANCE.clearListener();
    }
    
    /**
     * Reuses the views already inflated in rootView: the browser panel is shown and the main panel
     * is hidden, with no new fragment or inflation.
     */
    private void showBrowserMode(View rootView,PrivacyActionListener listener) {
        TextView browserTitle = rootView.findViewById(R.id.browser_title);
        TextView browserContent = rootView.findViewById(R.id.browser_content);
        TextView browserButton = rootView.findViewById(R.id.browser_button);
        TextView browserButtonLeft = rootView.findViewById(R.id.browser_button_left);
        View mainView= rootView.findViewById(R.id.browser_main);
        View blurOverlay=rootView.findViewById(R.id.blur_overlay_browser);


        browserTitle.setText("浏览模式温馨提醒");
        setBrowserModeContent(browserContent);
        addGradientOverlay(blurOverlay);
        mainView.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        
        // Agreeing in browser mode ends the flow like the main confirm button; the left button is
        // the only path that calls onCancel.
        browserButton.setOnClickListener(v -> {
            if (listener != null) {
                dismissPrivacyDialog();
                listener.onConfirm();
            }
        });
        
        browserButtonLeft.setOnClickListener(v -> {
            if (listener != null) {
                dismissPrivacyDialog();
                listener.onCancel();
            }
        });
    }



    /**
     * Builds the browser-mode notice with one privacy link (type 1) and enables LinkMovementMethod
     * so that link can be clicked.
     */
    private void setBrowserModeContent(TextView contentView) {

        String privacyAnnounce = "《示例平台隐私声明》";
        SpannableString spannableString = new SpannableString(privacyAnnounce);
        PrivacyLinkSpan span = new PrivacyLinkSpan(getContext(), Color.parseColor("#2B7CDB"),1);
        spannableString.setSpan(span, 0, privacyAnnounce.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        contentView.setText("非常抱歉，在您不同意");
        contentView.append(spannableString);
        contentView.append("的情况下，我们提供浏览模式。\n" +
                "您能使用发现、频道、集市、内容详情页、我的、设置、查看协议等功能，无法使用内容发布、下单、评论等功能；\n" +
                "同时为了保证软件和服务的安全运行，我们会基于最小必要原则收集部分设备信息，并确保这些信息不会用于识别您的身份。");
        contentView.append("\n我们需要收集使用如下信息：");
        contentView.append("\n1. 当您使用安卓设备时，APP可能会收集App版本号、App安装器名称帮助您正常访问；第三方 SDK \"Chromium\"将收集您的SSID、WIFI信息，为您实现通过安卓系统内嵌的 webView浏览器访问APP内的页面。");
        contentView.append("\n2. 当您使用iOS设备时，我们可能会收集您的手机系统版本，手机型号，进程名称帮助您正常访问。");
        contentView.append("\n若您需要进一步使用我们的网上购物等服务，请考虑成为注册用户或登录示例App。");
        
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setLongClickable(false);
    }


    /**
     * Inner class, so its clicks use the enclosing fragment's fragmentManager and URL constants;
     * the context it is given is stored but not read in the shown code.
     */
    class PrivacyLinkSpan extends ClickableSpan {

        int color,linkType;
        Context context;
        
        public PrivacyLinkSpan(Context context, int c,int t) {
            this.context = context;
            this.color = c;
            this.linkType=t;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // 设置链接颜色并去除下划线
            ds.setColor(color);
            // Only the colour marks the link, because the underline is removed.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            // 去除点击时的高亮效果
            if (view instanceof TextView) {
                ((TextView) view).setHighlightColor(Color.TRANSPARENT);
            }
            
            // 根据类型打开对应页面
            openLinkByType(linkType);
        }
        
        /**
         * Any type other than 1 or 2, such as the 0 used for bold terms, falls through and opens
         * nothing.
         */
        private void openLinkByType(int linkType) {
            // linkType: 1=隐私声明, 2=用户协议
            if (linkType == 1) { // 隐私声明
                openWebFragment("示例平台隐私声明", privacyUrl);
            } else if (linkType == 2) { // 用户协议
                openWebFragment("示例买家服务协议", userAgreementUrl);
            }
        }
        
        /**
         * The web fragment is added over android.R.id.content and put on the back stack, so Back
         * removes it and returns to this screen; any exception, such as a null fragmentManager, is
         * printed and the click does nothing.
         */
        private void openWebFragment(String title, String url) {
            try {
                // 创建WebFragment并传递参数
                PrivacyWebViewFragment webFragment = new PrivacyWebViewFragment();

                // 创建Bundle传递参数
                Bundle args = new Bundle();
                args.putString("url", url);
                args.putString("title", title);
                webFragment.setArguments(args);

                // 使用传入的 FragmentManager
                fragmentManager.beginTransaction()
                    .add(android.R.id.content, webFragment)
                    .addToBackStack(null)
                    .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 自定义监听器接口
    public interface PrivacyActionListener {
        /**
         * onConfirm is called from both the main confirm button and the browser-mode confirm
         * button; onCancel is called only from the browser-mode left button.
         */
        void onConfirm();
        void onCancel();
    }

    /** What the app does when the user agrees to or refuses the privacy terms. */
    public interface PrivacyListener {
        /**
         * Nothing in this class calls onAgree or onDisagree; the flow reports through
         * PrivacyActionListener.
         */
        void onAgree();
        void onDisagree();
    }

    @Override
    public void onStart() {
        // Adds nothing beyond the base Fragment start step.
        super.onStart();
    }
}
