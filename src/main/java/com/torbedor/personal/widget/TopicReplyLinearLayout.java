/*
 * Builds a feed list row entirely in code: a vertical LinearLayout whose children are added in
 * on-screen order by initViews. From top to bottom they are a grey top divider, a hidden title, a
 * user card, a reply text block of up to 3 lines, and a frame holding an info column. The info
 * column has a shadowed quote box (tag, chapter name, 2-line summary) above a row of time, book
 * and author text. Delete, edit and share icons sit over that column, and a bottom divider comes
 * last. Callers fill the public child fields after construction; the fade icons and the title,
 * book and author views start GONE.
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
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;

/**
 * 话题评论条目
 */
public class TopicReplyLinearLayout extends LinearLayout {

    public TextView titleView;//动态
    public ReversionUserCardView userCardView;//用户信息栏

    public View bottomDivider;
    public View topDivider;
    private BookNoteFrameLayout noteRemarkContainer;//书摘评论容器
    public TextView noteTimeView;//时间

    private Drawable tagDrawable;
    private Drawable shadowDrawable;
    private Drawable textShadowDrawable;

    public TextView noteSummaryView;//书摘摘要
    public TextView noteContentView;//评论内容
    public TextView originTagView;//原文标签
    public TextView chapterNameView; //章节名
    private BookNoteFrameLayout originNoteContainer;//原文摘容器

    public ImageView topicDelIcon;
    public ImageView topicEditIcon;
    public ImageView topicShareIcon;
    private Drawable deleteDrawable;
    private Drawable shareDrawable;
    private Drawable editDrawable;
    public TextView bookNameView;//书名
    public TextView authorNameView;//作者名

    /**
     * Both fade images start GONE and nothing in this class shows them; they only become visible
     * if outside code changes their visibility.
     */
    public ImageView noteDescIcon;//评论内容末尾的渐隐图
    public ImageView originDescIcon;//原文摘要末尾的渐隐图

    public TopicReplyLinearLayout(Context context) {
        this(context, null);
    }

    public TopicReplyLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Both shorter constructors chain here, so the whole child tree is built once, inside
     * construction. Because of that, a subclass overriding initTopDivider or initBottomDivider
     * runs before its own field initializers have executed.
     */
    public TopicReplyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Covers the deprecated getDrawable, getColor and setBackgroundDrawable calls used throughout
     * the build.
     */
    @SuppressWarnings("deprecation")
    private void initViews(Context context) {
        // Drawables come from the PluginRely application context's resources rather than the
        // context passed to the view.
        tagDrawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.mine_icon_tag);
        shadowDrawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.mine_shadow_bg);
        textShadowDrawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.note_list_fragment_text_shadow);
        deleteDrawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.mine_icon_delete);
        shareDrawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.mine_icon_share);
        editDrawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.mine_icon_edit);

        // Every spacing is converted from dp to pixels once here. Names don't always match use:
        // originNoteSummaryTopMargin (13dp) serves as left, right and bottom margins, and
        // originHorizontalMargin (17dp) as the chapter name's top margin.
        final int horizontalMargin = CommonUtils.dipToPixel(context, 24);//水平方向的外边距
        final int horizontalPadding = CommonUtils.dipToPixel(context, 20);//水平方向的内边距
        final int originHorizontalMargin = CommonUtils.dipToPixel(context, 17);//章节名上边距
        final int contentHorizontalMargin = CommonUtils.dipToPixel(context, 16);//内容左右间距
        final int authorNameLeftMargin = CommonUtils.dipToPixel(context, 9);//作者名左边距
        final int verticalMargin = CommonUtils.dipToPixel(context, 6);//垂直方向的外边距
        final int originNoteSummaryTopMargin = CommonUtils.dipToPixel(context, 13);//原文区域边距
        final int originItemMargin = CommonUtils.dipToPixel(context, 15);//操作按钮左右内边距

        final int descIconWidth = CommonUtils.dipToPixel(context, 60);//摘要描述布局宽度

        // These two are passed unconverted to TextView.setTextSize(float), which reads them as sp.
        final int moreFontSize = 13;
        final int authorFontSize = 10;

        final int textMargin = CommonUtils.dipToPixel(context, 5);//文字行间距
        final int descLineMargin = CommonUtils.dipToPixel(context, 3);
        final int userCardHorizontalMargin = CommonUtils.dipToPixel(context, 10);//用户信息左右间距

        // The 20dp top padding applies to the row as a whole, so it sits above the top divider as
        // well.
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, horizontalPadding, 0, 0);
        // Carries AbsListView.LayoutParams, the params type a ListView's children use.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setBackgroundDrawable(CommonUtils2.getItemBackground());

        // Called before any other addView, so the divider is always the first child.
        initTopDivider(context);

        // 动态
        titleView = new TextView(context);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(16);
        titleView.setTextColor(getResources().getColor(R.color.color_222222));
        titleView.setText(R.string.dynamic_title);
        titleView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(titleView);
        // Added to the tree but GONE, so it takes no space until someone shows it.
        titleView.setVisibility(View.GONE);

        // 用户卡片
        userCardView = new ReversionUserCardView(context);
        // Inside a LinearLayout subclass, bare LayoutParams resolves to LinearLayout.LayoutParams;
        // the later casts of the same type rely on that.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = userCardHorizontalMargin;
        lp.rightMargin = userCardHorizontalMargin;
        userCardView.setLayoutParams(lp);
        addView(userCardView);

        // NoteRemarkContainer
        noteRemarkContainer = new BookNoteFrameLayout(context);
        // A limit of 3 matches the content view's setMaxLines(3) below.
        noteRemarkContainer.setLimitCount(3);
        noteRemarkContainer.setId(R.id.id_card_note_remark_container);
        noteRemarkContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //desc
        noteDescIcon = new ImageView(context);
        noteDescIcon.setVisibility(View.GONE);
        noteDescIcon.setId(R.id.id_card_note_desc_iv);
        // Sized 60dp by 20dp with bottom-right gravity, so it overlays the tail of the last text
        // line. The gravity is set by mutating the params object afterwards, which works because
        // the view is not yet laid out.
        noteDescIcon.setLayoutParams(new FrameLayout.LayoutParams(descIconWidth, horizontalPadding));
        noteDescIcon.setImageDrawable(textShadowDrawable);
        ((FrameLayout.LayoutParams) noteDescIcon.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;

        //content
        noteContentView = new TextView(context);
        noteContentView.setIncludeFontPadding(false);
        noteContentView.setId(R.id.id_card_note_content);
        noteContentView.setTextColor(0xFF222222);
        noteContentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        noteContentView.setMaxLines(3);
        noteContentView.setTextSize(moreFontSize);
        // Adds textMargin (5dp) of extra pixels between lines, with a multiplier of 1.
        noteContentView.setLineSpacing(textMargin, 1f);
        noteContentView.setText("本专辑邀请旅法作曲家依据所选诗歌进行音乐创作，旅美小提琴家唐韵担任首席小提琴。音乐作品涉及钢琴、小提琴、大提琴、单簧管、双簧管、竖琴、小提琴、大提琴、单簧管、双簧管、竖琴本专辑邀请旅法作曲家依据所选诗歌进行音乐创作，旅美小提琴家唐韵担任首席小提琴。音乐作品涉及钢琴、小提琴、大提琴、单簧管、双簧管、竖琴、小提琴、大提琴、单簧管、双簧管、竖琴...");

        // container配置
        ((LayoutParams) noteRemarkContainer.getLayoutParams()).leftMargin = horizontalPadding;
        ((LayoutParams) noteRemarkContainer.getLayoutParams()).rightMargin = horizontalPadding;
        // Text is added before the fade icon, so the icon draws on top of it.
        noteRemarkContainer.addView(noteContentView);
        noteRemarkContainer.addView(noteDescIcon);
        addView(noteRemarkContainer);

        //容器信息
        FrameLayout rl = new FrameLayout(context);
        rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout info = new LinearLayout(context);
        info.setOrientation(VERTICAL);
        info.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The shadow-backed quote box, inset 16dp on each side.
        RelativeLayout rl0 = new RelativeLayout(context);
        rl0.setBackgroundDrawable(shadowDrawable);
        rl0.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) rl0.getLayoutParams()).leftMargin = contentHorizontalMargin;
        ((LayoutParams) rl0.getLayoutParams()).rightMargin = contentHorizontalMargin;
        originTagView = new TextView(context);
        originTagView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        originTagView.setBackgroundDrawable(tagDrawable);
        originTagView.setGravity(Gravity.CENTER_HORIZONTAL);
        originTagView.setText("原文");
        originTagView.setTextColor(0xFFFFFFFF);
        originTagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        ((RelativeLayout.LayoutParams) originTagView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.MATCH_PARENT);
        ((RelativeLayout.LayoutParams) originTagView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);
        // The rules above pass MATCH_PARENT, which is -1, the same value as RelativeLayout.TRUE,
        // so they take effect and pin the tag to the box's top-left corner.
        rl0.addView(originTagView);

        chapterNameView = new TextView(context);
        // The id must be set here, because the origin container's BELOW rule reads
        // chapterNameView.getId() when the rule is added; without an id the rule would anchor to
        // nothing.
        chapterNameView.setId(R.id.id_card_chapter_name);
        chapterNameView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        chapterNameView.setMaxLines(1);
        chapterNameView.setEllipsize(TextUtils.TruncateAt.END);
        chapterNameView.setTextColor(0x59222222);
        chapterNameView.setTextSize(13);
        chapterNameView.setIncludeFontPadding(false);
        chapterNameView.setVisibility(View.VISIBLE);
        chapterNameView.setText("第二章：百年孤独百年孤独...");
        ((RelativeLayout.LayoutParams) chapterNameView.getLayoutParams()).leftMargin = originNoteSummaryTopMargin;
        ((RelativeLayout.LayoutParams) chapterNameView.getLayoutParams()).topMargin = originHorizontalMargin;
        rl0.addView(chapterNameView);

        // NoteOriginContainer
        originNoteContainer = new BookNoteFrameLayout(context);
        // A limit of 2 matches the summary view's setMaxLines(2).
        originNoteContainer.setLimitCount(2);
        originNoteContainer.setId(R.id.id_card_note_origin_container);
        // Placed below the chapter name with 13dp side and bottom margins and a 6dp top gap.
        originNoteContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) originNoteContainer.getLayoutParams()).addRule(RelativeLayout.BELOW, chapterNameView.getId());
        ((RelativeLayout.LayoutParams) originNoteContainer.getLayoutParams()).leftMargin = originNoteSummaryTopMargin;
        ((RelativeLayout.LayoutParams) originNoteContainer.getLayoutParams()).rightMargin = originNoteSummaryTopMargin;
        ((RelativeLayout.LayoutParams) originNoteContainer.getLayoutParams()).topMargin = verticalMargin;
        ((RelativeLayout.LayoutParams) originNoteContainer.getLayoutParams()).bottomMargin = originNoteSummaryTopMargin;

        //summary
        noteSummaryView = new TextView(context);
        noteSummaryView.setIncludeFontPadding(false);
        noteSummaryView.setId(R.id.id_card_note_summary);
        noteSummaryView.setTextColor(0x59222222);
        noteSummaryView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        noteSummaryView.setMaxLines(2);
        noteSummaryView.setTextSize(moreFontSize);
        noteSummaryView.setLineSpacing(textMargin, 1f);
        noteSummaryView.setText("《百年孤独》，是哥伦比亚作家加西亚·马尔克斯创作的长篇小说，是其代表作，也是拉丁美洲…作品描写了布恩迪亚家族七代人的传奇故事，以及加勒比海沿岸小镇马孔多的百年兴衰，反映了拉丁美洲一个世纪以来风云变幻的历史。作品融入神话传说、民间故事、宗教典故等神秘因素，巧妙地糅合了现实与虚幻，展现出一个瑰丽的想象世界，成为20世纪重要的经典文学巨著之一示例书城独家发行很值得期待！");

        //desc
        originDescIcon = new ImageView(context);
        originDescIcon.setVisibility(View.GONE);
        originDescIcon.setId(R.id.id_card_note_origin_desc_iv);
        originDescIcon.setLayoutParams(new FrameLayout.LayoutParams(descIconWidth, horizontalPadding));
        originDescIcon.setImageDrawable(textShadowDrawable);
        ((FrameLayout.LayoutParams) originDescIcon.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;

        // 容器配置
        originNoteContainer.addView(noteSummaryView);
        // Same pattern as the reply block: summary first, then the 60dp by 20dp fade image drawn
        // over its bottom-right end.
        originNoteContainer.addView(originDescIcon);
        rl0.addView(originNoteContainer);

        info.addView(rl0);

        // The meta row under the quote box, inset 24dp, wider than the box's 16dp.
        RelativeLayout rl1 = new RelativeLayout(context);
        rl1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) rl1.getLayoutParams()).leftMargin = horizontalMargin;
        ((LayoutParams) rl1.getLayoutParams()).rightMargin = horizontalMargin;
        noteTimeView = new TextView(context);
        noteTimeView.setId(R.id.id_card_note_time);
        // Fills the row's width, with its text kept to one line and left-aligned.
        noteTimeView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        noteTimeView.setText("刚刚");
        noteTimeView.setTextSize(10);
        noteTimeView.setTextColor(0x59222222);
        noteTimeView.setMaxLines(1);
        noteTimeView.setIncludeFontPadding(false);
        noteTimeView.setGravity(Gravity.LEFT);

        // 书名
        bookNameView = new TextView(context);
        bookNameView.setId(R.id.id_card_book_name);
        bookNameView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bookNameView.setTextSize(authorFontSize);
        bookNameView.setTextColor(0xA6222222);
        bookNameView.setMaxLines(1);
        bookNameView.setIncludeFontPadding(false);
        bookNameView.setGravity(Gravity.CENTER_VERTICAL);
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        // Book and author start hidden. Author is placed RIGHT_OF the book name's id, so the book
        // view needs its id before that rule resolves at layout time.
        bookNameView.setVisibility(View.GONE);


        // 作者名
        authorNameView = new TextView(context);
        authorNameView.setId(R.id.id_card_author_name);
        authorNameView.setPadding(authorNameLeftMargin, 0, 0, 0);
        RelativeLayout.LayoutParams tempLp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tempLp2.addRule(RelativeLayout.RIGHT_OF, R.id.id_card_book_name);
        authorNameView.setLayoutParams(tempLp2);
        authorNameView.setTextSize(authorFontSize);
        authorNameView.setTextColor(0xA6222222);
        authorNameView.setMaxLines(1);
        authorNameView.setIncludeFontPadding(false);
        authorNameView.setGravity(Gravity.CENTER_VERTICAL);
        authorNameView.setVisibility(View.GONE);
        authorNameView.setEllipsize(TextUtils.TruncateAt.END);

        rl1.addView(noteTimeView);
        rl1.addView(bookNameView);
        rl1.addView(authorNameView);
        info.addView(rl1);

        rl.addView(info);

        // actionContainer
        RelativeLayout actionContainer = new RelativeLayout(context);
        // A strip 16dp tall, pinned bottom-right in the frame, with a 9dp right margin, so the
        // icons overlay the right end of the meta row.
        actionContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentHorizontalMargin));
        ((FrameLayout.LayoutParams) actionContainer.getLayoutParams()).leftMargin = horizontalMargin;
        ((FrameLayout.LayoutParams) actionContainer.getLayoutParams()).rightMargin = authorNameLeftMargin;
        ((FrameLayout.LayoutParams) actionContainer.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;

        topicShareIcon = new ImageView(context);
        topicShareIcon.setId(R.id.id_card_topic_share);
        // Share is aligned to the parent's right; the single-argument addRule sets the rule to
        // TRUE.
        topicShareIcon.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, contentHorizontalMargin));
        topicShareIcon.setPadding(originItemMargin, 0, originItemMargin, 0);
        topicShareIcon.setImageDrawable(shareDrawable);
        ((RelativeLayout.LayoutParams) topicShareIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        topicEditIcon = new ImageView(context);
        topicEditIcon.setId(R.id.id_card_topic_edit);
        topicEditIcon.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, contentHorizontalMargin));
        topicEditIcon.setPadding(originItemMargin, 0, originItemMargin, 0);
        topicEditIcon.setImageDrawable(editDrawable);
        ((RelativeLayout.LayoutParams) topicEditIcon.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, topicShareIcon.getId());

        // Delete is LEFT_OF edit, which is LEFT_OF share, giving delete, edit, share from left to
        // right. Each anchor's id is set before its getId() is read.
        topicDelIcon = new ImageView(context);
        topicDelIcon.setId(R.id.id_card_topic_del);
        topicDelIcon.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, contentHorizontalMargin));
        topicDelIcon.setPadding(originItemMargin, 0, originItemMargin, 0);
        topicDelIcon.setImageDrawable(deleteDrawable);
        ((RelativeLayout.LayoutParams) topicDelIcon.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, topicEditIcon.getId());

        actionContainer.addView(topicShareIcon);
        actionContainer.addView(topicEditIcon);
        actionContainer.addView(topicDelIcon);

        // Added after info, so the icons draw above it and receive touches first where they
        // overlap.
        rl.addView(actionContainer);
        // 整体布局
        addView(rl);

        // Added last so the divider ends the row.
        initBottomDivider(context);
    }

    /**
     * An 8dp light-grey strip with a 16dp gap above it. It is protected so a subclass can restyle
     * or replace it.
     */
    protected void initBottomDivider(Context context) {
        bottomDivider = new View(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 8));
        lp.topMargin = CommonUtils.dipToPixel(context, 16);
        bottomDivider.setLayoutParams(lp);
        bottomDivider.setBackgroundColor(0xFFF5F5F5);
        addView(bottomDivider);
    }

    /**
     * The same 8dp strip without a top margin. It is called first from initViews.
     */
    protected void initTopDivider(Context context) {
        topDivider = new View(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 8));
        topDivider.setLayoutParams(lp);
        topDivider.setBackgroundColor(0xFFF5F5F5);
        addView(topDivider);
    }


}
