/*
 * Shows three privacy toggles (reading, recent activity, profile) under a title bar that also
 * hosts the listen-to-book entry. Tapping a row does not flip its switch; it asks PrivacyPresenter
 * for the opposite state, and the switches change only when bindPrivacyStatus is called with all
 * three states. A checked switch stands for a closed setting. The audio entry view is removed from
 * PluginRely before the menu is rebuilt and on destroy, and it is registered again once the new
 * menu is in the title bar.
 */
package com.torbedor.personal.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.personal.R;
import com.torbedor.personal.presenter.PrivacyPresenter;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.ShapeDrawables;

/**
 * 隐私设置界面
 */
public class PrivacySettingFragment extends BaseFragment<PrivacyPresenter> implements View.OnClickListener {

    private View rootView;
    private TitleBar titleBar;
    /**
     * Created in initTitleBar; it holds the lazily built play view that is registered with
     * PluginRely.
     */
    private Menu<PlayTrendsView> audioPlayMenu;

    // 三个布局
    private RelativeLayout readBookLayout;
    private RelativeLayout dynamicLayout;
    private RelativeLayout profileLayout;

    // 三个开关
    private SwitchCompat readBookSwitch;
    private SwitchCompat dynamicSwitch;
    private SwitchCompat profileSwitch;

    public PrivacySettingFragment() {
        setPresenter(new PrivacyPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes of the XML root are not resolved
        // against a container.
        rootView = inflater.inflate(R.layout.fragment_privacy_setting, null);
        initTitleBar();
        initViews();
        return rootView;
    }

    private void initTitleBar() {
        titleBar = rootView.findViewById(R.id.title_bar);
        titleBar.setNavigationIcon(R.drawable.btn_back_selector);
        titleBar.setTitle(getResources().getString(R.string.privacy_setting_title));
        titleBar.setImmersive(getIsImmersive());
        titleBar.enableDrawStatusCover(true);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), 0, titleBar.getPaddingBottom());
        // 添加右上角听书入口
        handleAudioPlayEntry(true);
        audioPlayMenu = new Menu<PlayTrendsView>() {
            @Override
            public PlayTrendsView getMenuView() {
                // Reuses the cached view while the context is alive, builds it on first use, and
                // drops the cache once the context has been collected; with no context reference
                // it returns whatever is cached.
                if (mContextRef != null) {
                    Context context = mContextRef.get();
                    if (context != null) {
                        if (mView != null) {
                            return (PlayTrendsView) mView;
                        }
                        mView = new PlayTrendsView(context);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((PlayTrendsView) mView).setLayoutParams(layoutParams);
                        ((PlayTrendsView) mView).setDefaultPadding();
                        return (PlayTrendsView) mView;
                    } else {
                        if (mView != null) {
                            mView = null;
                        }
                    }
                }
                return (PlayTrendsView) mView;
            }
        };

        titleBar.addMenu(audioPlayMenu);
        titleBar.onThemeChanged(true);
        CommonUtils2.setActionBarBackground(titleBar.getNavigationView(), getActivity());
        // Registers the view of the new menu only after the menu has been added to the title bar.
        handleAudioPlayEntry(false);
    }

    private void initViews() {
        readBookLayout = rootView.findViewById(R.id.privacy_setting_read_book_layout);
        dynamicLayout = rootView.findViewById(R.id.privacy_setting_dynamic_layout);
        profileLayout = rootView.findViewById(R.id.privacy_setting_profile_layout);
        // 三个开关
        readBookSwitch = rootView.findViewById(R.id.switch_button_privacy_setting_read_book);
        dynamicSwitch = rootView.findViewById(R.id.switch_button_privacy_setting_dynamic);
        profileSwitch = rootView.findViewById(R.id.switch_button_privacy_setting_profile);
        // 设置开关样式
        int thumbColor_checked = OppoCompat.getColor(getActivity(), R.color.switch_thumb_color_checked);
        int thumbColor_unchecked = OppoCompat.getColor(getActivity(), R.color.switch_thumb_color_unchecked);
        int trackColor_checked = OppoCompat.getColor(getActivity(), R.color.switch_track_checked);
        ShapeDrawables.setSwitchCompatThumb(readBookSwitch, thumbColor_checked, thumbColor_unchecked);
        ShapeDrawables.setSwitchCompatTrack(readBookSwitch, trackColor_checked, thumbColor_unchecked);
        ShapeDrawables.setSwitchCompatThumb(dynamicSwitch, thumbColor_checked, thumbColor_unchecked);
        ShapeDrawables.setSwitchCompatTrack(dynamicSwitch, trackColor_checked, thumbColor_unchecked);
        ShapeDrawables.setSwitchCompatThumb(profileSwitch, thumbColor_checked, thumbColor_unchecked);
        ShapeDrawables.setSwitchCompatTrack(profileSwitch, trackColor_checked, thumbColor_unchecked);
        // 设置监听
        readBookLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
    }

    /**
     * 处理听书
     */
    public void handleAudioPlayEntry(boolean isRemoveMenu) {
        // Does nothing until the menu has been created in initTitleBar.
        if (audioPlayMenu != null) {
            if (isRemoveMenu) {//移除
                PluginRely.removeViewAudioPlayEntry(audioPlayMenu.getMenuView());
            } else {
                PluginRely.addViewAudioPlayEntry(audioPlayMenu.getMenuView());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //都要移除
        handleAudioPlayEntry(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_setting_read_book_layout:
                // “我的阅读”隐私设置
                if (!PluginRely.inQuickClick()) {
                    // Asks for the opposite of the shown state: an unchecked switch (open) sends
                    // "closed" and a checked one sends "open". Items 1, 2 and 3 are reading,
                    // recent activity and profile.
                    mPresenter.setPrivacyInfo(1, !readBookSwitch.isChecked() ? "closed" : "open");
                }
                break;
            case R.id.privacy_setting_dynamic_layout:
                // “最近动态”隐私设置
                if (!PluginRely.inQuickClick()) {
                    mPresenter.setPrivacyInfo(2, !dynamicSwitch.isChecked() ? "closed" : "open");
                }
                break;
            case R.id.privacy_setting_profile_layout:
                // “个人资料”隐私设置
                if (!PluginRely.inQuickClick()) {
                    mPresenter.setPrivacyInfo(3, !profileSwitch.isChecked() ? "closed" : "open");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定隐私状态
     */
    public void bindPrivacyStatus(String readBook, String dynamic, String profile) {
        // If any of the three states is empty, the network-error toast is shown and no switch
        // changes, even for the states that did arrive.
        if (TextUtils.isEmpty(readBook) || TextUtils.isEmpty(dynamic) || TextUtils.isEmpty(profile)) {
            PluginRely.showToast(getResources().getString(R.string.net_error));
            return;
        }
        // Checked means the setting is not "open": "closed" checks the switch, "open" unchecks it,
        // and any other non-empty value also checks it.
        readBookSwitch.setChecked(!readBook.equals("open"));
        dynamicSwitch.setChecked(!dynamic.equals("open"));
        profileSwitch.setChecked(!profile.equals("open"));
    }
}
