/*
 * Overlays a page with one of three panels (a loading animation, a tap-to-retry failure message,
 * or an empty-data tip with image and optional jump link) and can also hide itself entirely. The
 * constructor builds all three panels once and stacks them as full-size children. It then wires
 * click forwarding and enters the loading state, so a new instance shows the animation at once.
 * loading, loadSuccess and loadError all funnel into showState to switch panels. setTips,
 * setNoDataTip, setJumpTip and setTipImage find children by resource id inside the cached panels,
 * and taps on the failure panel and the jump link both go to one OnViewClickListener.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.PersonalUtils;

/**
 * 包含：loading、successful 、error 三种状态的View
 * 可以添加 success 展示布局。
 *
 */
public class EmptyView extends FrameLayout {

    /**
     * Added last in init, so it draws above the other two panels.
     */
    private BallProgressBar progressBar;
    /**
     * Built by createFailLayout; its centered text has id detail_fail_tip, which setTips looks up.
     */
    public RelativeLayout failLayout;
    /**
     * Built by createTipLayout; it holds children with ids iv_tip, id_tv_tips and id_tv_jump,
     * which the setters and resetNoData find by id.
     */
    public LinearLayout tipLayout;
    /**
     * Shared target for taps on the failure panel and on the jump link; while it is null, taps do
     * nothing.
     */
    private OnViewClickListener clickListener;
    /**
     * Last texts passed to setTips, setNoDataTip or setJumpTip; they are stored even when empty,
     * though empty values are not pushed to the views.
     */
    private String failTipText;
    private String tipText;
    private CharSequence jumpTip;

    /**
     * 显示状态
     */
    private static final int STATE_LOADING = 0;
    /**
     * ERROR_WITH_BUTTON and ERROR produce the same visible result in showState; GONE hides the
     * whole view rather than switching panels.
     */
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_ERROR_WITH_BUTTON = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_GONE = 4;


    public EmptyView(Context context) {
        this(context,null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The two shorter constructors delegate here, so init runs once per instance whichever
     * constructor is used.
     */
    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        setBackgroundColor(getResources().getColor(R.color.color_fcfcfc));
        // The order of addView sets the drawing order: the tip panel at the bottom, then the
        // failure panel, then the progress bar on top, each filling this view.
        addView(createTipLayout(context), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(createFailLayout(context),new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(createProgressBar(context),new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //默认的点击回调
        bindFailClick();

        //默认为loading 状态
        loading();

        //默认错误提示
        setTips("点击屏幕，重新加载","没有数据哦~");
    }

    /**
     * 绑定 FailLayout 的点击事件
     */
    private void bindFailClick(){
        // Runs after createFailLayout in init, so failLayout is already set here.
        if(failLayout!=null){
            failLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read on each tap, so one set later through
                    // setOnViewClickListener still takes effect.
                    if(clickListener!=null){
                        clickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void loading(){
        loading(true);
    }

    /**
     * true shows the loading panel; false hides the whole view through STATE_GONE.
     */
    public void loading(boolean isShow){
        if(isShow){
            showState(STATE_LOADING);
        } else {
            showState(STATE_GONE);
        }
    }

    /**
     * The no-argument form passes false, so the whole view is hidden; loadSuccess(true) shows the
     * empty-data tip panel instead.
     */
    public void loadSuccess(){
        loadSuccess(false);
    }

    public void loadSuccess(boolean isShow){
        showState(isShow?STATE_SUCCESS:STATE_GONE);
    }

    /**
     * 显示失败布局
     */
    public void loadError() {
        loadError(false);
    }

    /**
     * Both values show the failure panel: false maps to STATE_ERROR_WITH_BUTTON and true to
     * STATE_ERROR.
     */
    public void loadError(boolean isShow){
        showState(isShow?STATE_ERROR:STATE_ERROR_WITH_BUTTON);
    }

    /**
     * Each visible state shows this view plus exactly one panel and hides the other two, so panels
     * never overlap. STATE_GONE leaves the panels as they are and hides only this view; the next
     * visible state sets them again. Unknown values change nothing.
     */
    private void showState(int state){
        switch (state){
            case STATE_LOADING:
                PersonalUtils.showViews(this,progressBar);
                PersonalUtils.hideView(failLayout,tipLayout);
                // Loading is the only state that starts the ball animation.
                progressBar.startBallAnimation();
                break;
            case STATE_SUCCESS:
                PersonalUtils.showViews(this,tipLayout);
                PersonalUtils.hideView(progressBar,failLayout);
                break;
            case STATE_ERROR_WITH_BUTTON:
                PersonalUtils.showViews(this,failLayout);
                PersonalUtils.hideView(progressBar,tipLayout);
                break;
            case STATE_GONE:
                PersonalUtils.hideView(this);
                break;
            case STATE_ERROR:
                PersonalUtils.showViews(this,failLayout);
                PersonalUtils.hideView(progressBar,tipLayout);
            default:
                break;
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener){
        this.clickListener = listener;
    }

    /**
     * 创建 提示布局
     */
    private LinearLayout createTipLayout(final Context context){
        // Returns the already-built panel, so a second call cannot add duplicate children.
        if(tipLayout!=null){
            return tipLayout;
        }
        tipLayout = new LinearLayout(context);
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        tipLayout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.iv_tip);

        // 150 by 100 dp image slot, centered horizontally above the text.
        int width = PersonalUtils.dipToPixelRounded(context,150);
        int height = PersonalUtils.dipToPixelRounded(context,100);
        LinearLayout.LayoutParams
                imageViewLayout = new LinearLayout.LayoutParams(width,height);
        imageViewLayout.gravity = Gravity.CENTER_HORIZONTAL;
        tipLayout.addView(imageView,imageViewLayout);

        TextView textView = new TextView(context);
        textView.setTextColor(0xFF999999);
        textView.setId(R.id.id_tv_tips);
        // Single line with an end ellipsis, so a long tip never makes the panel taller.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        // tipText is still null while init builds this panel; the default text arrives when init
        // calls setTips afterwards.
        textView.setText(tipText);
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.dp_20);
        textView.setPadding(paddingHorizontal,0,paddingHorizontal,0);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewLayout.topMargin = PersonalUtils.dipToPixel(context,3);
        tipLayout.addView(textView,textViewLayout);

        TextView jumpTextView = new TextView(context);
        jumpTextView.setId(R.id.id_tv_jump);
        jumpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        jumpTextView.setTextColor(getResources().getColor(R.color.item_h1_text_color));
        jumpTextView.setGravity(Gravity.CENTER);
        Drawable right = getResources().getDrawable(R.drawable.arrow_next);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first; without bounds the arrow would have zero size.
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        jumpTextView.setCompoundDrawables(null, null, right, null);
        jumpTextView.setCompoundDrawablePadding(PersonalUtils.dipToPixel(context,9));
        // Forwards the tap to the same listener as the failure panel; getTag() on the passed view
        // returns the url given to setJumpTip.
        jumpTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(clickListener!=null){
                        clickListener.onClick(v);
                    }
            }
        });
        // Stays hidden until setJumpTip receives non-empty text.
        jumpTextView.setVisibility(View.GONE);
        // Gravity and the 30 dp top margin are set on the attached params right after adding,
        // before any layout pass reads them.
        tipLayout.addView(jumpTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) jumpTextView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout.LayoutParams) jumpTextView.getLayoutParams()).topMargin = PersonalUtils.dipToPixel(context,30);
        return tipLayout;
    }


    /**
     * Switches the tip panel to a compact form: content is top-aligned with 24 dp top padding
     * instead of vertically centered, the image is hidden and the text is recolored. Nothing here
     * restores the centered form.
     */
    public void resetNoData(){
        tipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        tipLayout.setPadding(0, PersonalUtils.dipToPixel(getContext(),24), 0, 0);

        View imageView = tipLayout.findViewById(R.id.iv_tip);
        PersonalUtils.hideView(imageView);

        TextView textView = tipLayout.findViewById(R.id.id_tv_tips);
        textView.setTextColor(getResources().getColor(R.color.item_h3_text_color));
    }

    /**
     * failLayout 提示布局，图片下边距 15
     */
    private RelativeLayout createFailLayout(Context context){
        // Cached the same way as the tip panel.
        if(failLayout!=null){
            return failLayout;
        }

        failLayout = new RelativeLayout(context);

        TextView textView = new TextView(context);
        textView.setId(R.id.detail_fail_tip);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textView.setTextColor(0xFF333333);
        textView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textViewLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        failLayout.addView(textView,textViewLayout);

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams imageViewLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        imageViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        // ABOVE pins the image's bottom to the text's top, so CENTER_IN_PARENT only centers it
        // horizontally; the 15 dp bottom margin is the gap above the text.
        imageViewLayout.addRule(RelativeLayout.ABOVE,R.id.detail_fail_tip);
        imageViewLayout.setMargins(0,0,0,PersonalUtils.dipToPixel(context,15));
        failLayout.addView(imageView,imageViewLayout);
        return failLayout;
    }

    private View createProgressBar(Context context){
        if(progressBar!=null){
            return progressBar;
        }

        // The dp sizes are converted to pixels for this screen: radii between 3 and 7 dp and a
        // distance of 10 dp.
        progressBar = new BallProgressBar(context);
        progressBar.setMaxRadius(PersonalUtils.dipToPixel(context,7));
        progressBar.setMinRadius(PersonalUtils.dipToPixel(context,3));
        progressBar.setmDistance(PersonalUtils.dipToPixel(context,10));
        return progressBar;
    }

    /**
     * 设置失败提示语和空数据提示语
     * @param failTip 失败提示语
     * @param tip 空数据提示语
     */
    public void setTips(String failTip,String tip){
        // Both fields are stored first, but a view is updated only when its text is non-empty, so
        // null or empty input keeps the text already shown. For example, setTips("x", null)
        // changes the failure text and leaves the empty-data tip as it was.
        failTipText = failTip;
        tipText = tip;
        if(tipLayout!=null && tipLayout.findViewById(R.id.id_tv_tips)!=null && !TextUtils.isEmpty(tipText)){
            ((TextView)tipLayout.findViewById(R.id.id_tv_tips)).setText(tipText);
        }
        if(failLayout!=null && failLayout.findViewById(R.id.detail_fail_tip)!=null && !TextUtils.isEmpty(failTipText)){
            ((TextView)failLayout.findViewById(R.id.detail_fail_tip)).setText(failTipText);
        }
    }

    /**
     * 设置空数据提示，图片
     * @param tipText 提示文字
     * @param tipImage 提示图标的资源ID
     */
    public void setNoDataTip(String tipText, int tipImage) {
        // Uses the same non-empty rule as setTips for the text, but the image is set whatever the
        // text is.
        this.tipText = tipText;
        if (tipLayout != null && tipLayout.findViewById(R.id.id_tv_tips) != null && !TextUtils.isEmpty(this.tipText)) {
            ((TextView) tipLayout.findViewById(R.id.id_tv_tips)).setText(this.tipText);
        }
        setTipImage(tipImage);
    }

    public void setJumpTip(CharSequence text,String url){
        jumpTip = text;
        // Empty text leaves the link as it was, hidden by default; the url is kept as the link's
        // tag for the click listener.
        if(tipLayout != null && tipLayout.findViewById(R.id.id_tv_jump)!=null && !TextUtils.isEmpty(jumpTip)){
            PersonalUtils.showViews(tipLayout.findViewById(R.id.id_tv_jump));
            ((TextView)tipLayout.findViewById(R.id.id_tv_jump)).setText(jumpTip);
            ((TextView)tipLayout.findViewById(R.id.id_tv_jump)).setTag(url);
        }
    }

    /**
     * Does nothing if the tip panel or its image cannot be found.
     */
    public void setTipImage(int drawableId) {
        if (tipLayout != null && tipLayout.findViewById(R.id.iv_tip) != null) {
            ((ImageView) tipLayout.findViewById(R.id.iv_tip)).setImageResource(drawableId);
        }
    }

    /**
     * Receives the tapped view, which is either the failure panel or the jump-link TextView.
     */
    public interface OnViewClickListener {
        void onClick(View v);
    }
}
