/*
 * Shows a small popup near the top-right corner with one icon-and-text row, either a report entry
 * or a privacy-settings entry, chosen by the type passed in. The constructor stores the size, type
 * and target URL, then builds the content only for types 1 and 2, so type 0 leaves the dialog with
 * no content view. Tapping the row dismisses the popup and then opens the matching page through
 * PluginRely.
 */
package com.torbedor.personal.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

public class MineDetailMoreDialog extends Dialog {
    private View contentView ;
    private TextView textView ;
    private int width;
    private int height;
    /**0：无举报   1：举报 2： 个人设置隐私*/
    private int dialogType = 0;
    private String targetUrl;
    /**
     * Read once when the dialog is created, so a night-mode change afterwards does not alter this
     * dialog's background or dim.
     */
    private boolean nightMode = PluginRely.getEnableNight();
    public MineDetailMoreDialog(Activity context , int type, String url) {
        super(context, R.style.dialog_default);
        // The window size is fixed at 150 by 58 dp, converted to pixels here and applied to the
        // window in showContent.
        width = CommonUtils.dipToPixel(context, 150);
        height = CommonUtils.dipToPixel(context, 58);
        dialogType = type;
        targetUrl = url;
        if (dialogType == 1 || dialogType == 2){
            showContent(context);
        }
    }
    
    private void showContent(final Activity context){
        // Nothing is built for a missing or finishing activity, which leaves the dialog without
        // content.
        if(context == null)
            return;
        if(context!=null&&context.isFinishing())
            return;
        contentView = LayoutInflater.from(context).inflate(R.layout.mine_detail_more_dialog , null);
        textView = (TextView) contentView.findViewById(R.id.mine_detail_more_dialog_text);
        contentView.setBackgroundResource(nightMode? R.drawable.pop_list_shadow_neight :R.drawable.pop_list_shadow);
        Drawable drawable = null;
        if (dialogType == 1){
            drawable = context.getResources().getDrawable(R.drawable.mine_detail_icon_report);
            textView.setText(context.getResources().getString(R.string.mine_detail_dialog_report));
        }else if (dialogType == 2){
            drawable = context.getResources().getDrawable(R.drawable.mine_detail_icon_privacy);
            textView.setText(context.getResources().getString(R.string.mine_detail_dialog_privacy));
        }
        // Compound drawables need explicit bounds; setting them to the icon's intrinsic size shows
        // it at its natural size to the left of the text.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(drawable,null,null,null);
        textView.setCompoundDrawablePadding(CommonUtils.dipToPixel(context , 10));
        setContentView(contentView);

        //按钮监听
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击关闭弹窗
                dismiss();
                if (dialogType == 1 ){
                    PluginRely.startActivityOrFragment(context , targetUrl , null);
                }else if (dialogType == 2){
                    PluginRely.startActivityOrFragment(context, "plugin://pluginwebdiff_personal/PrivacySettingFragment", null);
                }
            }
        }) ;

        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // With TOP | RIGHT gravity, x and y below are offsets from the right and top edges, so the
        // popup sits 10 dp in from each.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.width = width ;
        layoutParams.height= height;
        layoutParams.x = CommonUtils.dipToPixel(context, 10);
        layoutParams.y = CommonUtils.dipToPixel(context, 10);
        if (nightMode) {
                // Night mode halves the background dim; for example, a dim of 0.6 becomes 0.3.
                layoutParams.dimAmount = layoutParams.dimAmount / 2;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        getWindow().setAttributes(layoutParams);
        PluginRely.setBookDetailWindowAnim(getWindow());
    }
}
