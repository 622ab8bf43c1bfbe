/*
 * Builds a talk card in code as a RelativeLayout. It holds a title row, an avatar with caption,
 * and content text of at most two lines. Below sit a row of up to three fan avatars with a label,
 * fans and comment counters at the right, a centred write button and a divider. Children are
 * placed by RelativeLayout rules that refer to sibling resource ids, so the ids set in initViews
 * must match the rules that point at them. Owners fill in data through the public fields, size the
 * avatar row with hideFansViewBySize and move the write button with setWriteTalkTopMargin.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.DimenValues;

public class AuthorTalkLayout extends RelativeLayout {
    /**
     * Plain spacer view with no background set here, placed below the write button.
     */
    public View                          divider;
    public TextView                      writeButton;

    public TextView                      contentText;
    public TextView                      commentNum;
	public LinearLayout					 commentLayout;
    public ImageView                     commentIcon;
    public TextView                      fansNum;
    public LinearLayout                  fansLayout;
    public AgreeView fansIcon;
    public LinearLayout                  fansHeaderLayout;
    public AvatartFrameView              fansHeader1;
    public AvatartFrameView              fansHeader2;
    public AvatartFrameView              fansHeader3;
    public TextView                      fansLabel;

    public AvatartFrameView              headerCover;
    public TextView						 headerCaption;

    /**
     * Title row, added first; the avatar and content text are placed below the view with id
     * id_card_book_title_layout.
     */
    public MineDetailBooksTitleLayout titleLayout;


    public AuthorTalkLayout(Context context) {
        this(context, null);
    }

    public AuthorTalkLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthorTalkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleLayout = new MineDetailBooksTitleLayout(getContext());
        titleLayout.setPadding(0, DimenValues.dimen14, 0, DimenValues.dimen14);
        addView(titleLayout);

        headerCover = new AvatartFrameView(getContext());
        headerCover.setId(R.id.id_card_user_header_cover);
        headerCover.setIsSupportAvatartFrame(false);
        headerCover.setCanShowPress(false);
        // Square avatar dimen08 on each side; the caption is placed below it and the content text
        // to its right, both by referring to its id.
        LayoutParams headerLP = new LayoutParams(new ViewGroup.LayoutParams(DimenValues.dimen08, DimenValues.dimen08));
        headerLP.rightMargin = DimenValues.dimen20;
        headerLP.addRule(RelativeLayout.BELOW, R.id.id_card_book_title_layout);
        headerCover.setLayoutParams(headerLP);
        addView(headerCover);

        headerCaption = new TextView(getContext());
    	headerCaption.setTextColor(getResources().getColor(R.color.color_59222222));
        headerCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0F);
        headerCaption.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(DimenValues.dimen08, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.BELOW, R.id.id_card_user_header_cover);
        headerParams.topMargin = DimenValues.dimen22;
        headerCaption.setLayoutParams(headerParams);
        addView(headerCaption);

        contentText = new TextView(getContext());
        contentText.setTextColor(getResources().getColor(R.color.color_222222));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        contentText.setId(R.id.id_card_talk_content);
        contentText.setPadding(DimenValues.dimen14, DimenValues.dimen17, DimenValues.dimen14, DimenValues.dimen17);
        // Content is capped at two lines and ends with an ellipsis when the text is longer.
        contentText.setMaxLines(2);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.RIGHT_OF, R.id.id_card_user_header_cover);
        contentParams.addRule(RelativeLayout.BELOW, R.id.id_card_book_title_layout);
        contentText.setLayoutParams(contentParams);
        addView(contentText);
        
        // Avatar row sits under the content, aligned with its left edge, and holds the three fan
        // avatars followed by the label.
        fansHeaderLayout=new LinearLayout(getContext());
        fansHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        fansHeaderLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams headerLayoutParams=new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayoutParams.addRule(RelativeLayout.BELOW, R.id.id_card_talk_content);
        headerLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_card_talk_content);
        headerLayoutParams.topMargin = DimenValues.dimen20;
        fansHeaderLayout.setLayoutParams(headerLayoutParams);
        addView(fansHeaderLayout);
        
        // -1 marks the first avatar, which gets no left margin; the next two each get dimen23 from
        // their neighbour.
        fansHeader1 = createFansHeader(R.id.id_card_talk_fansheader_1,-1);
        fansHeaderLayout.addView(fansHeader1);
        
        fansHeader2 = createFansHeader(R.id.id_card_talk_fansheader_2,R.id.id_card_talk_fansheader_1);
        fansHeaderLayout.addView(fansHeader2);
        
        fansHeader3 = createFansHeader(R.id.id_card_talk_fansheader_3,R.id.id_card_talk_fansheader_2);
        fansHeaderLayout.addView(fansHeader3);
        
        fansLabel=new TextView(getContext());
        fansLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        fansLabel.setTextColor(getResources().getColor(R.color.color_222222));
        // The label's height is fixed at dimen12, the same as an avatar, and its text is centred
        // vertically so it lines up with the avatars.
        LinearLayout.LayoutParams labelLayoutParams=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenValues.dimen12));
        labelLayoutParams.leftMargin = DimenValues.dimen20;
        fansLabel.setLayoutParams(labelLayoutParams);
        fansLabel.setGravity(Gravity.CENTER_VERTICAL);
        fansHeaderLayout.addView(fansLabel);

        commentLayout = new LinearLayout(getContext());
        commentLayout.setId(R.id.id_card_talk_comment_layout);
        commentLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams commentLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, DimenValues.dimen07));
        // The comment counter is pinned to the right edge under the content, and the fans counter
        // below is placed LEFT_OF it, so the two sit side by side at the right.
        commentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        commentLayoutParams.addRule(RelativeLayout.BELOW, R.id.id_card_talk_content);
        commentLayoutParams.leftMargin = DimenValues.dimen15;
        commentLayout.setLayoutParams(commentLayoutParams);

        commentIcon = new ImageView(getContext());
        commentIcon.setId(R.id.id_card_talk_comment_icon);
        commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.comment));
        LinearLayout.LayoutParams commentIconParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(DimenValues.dimen10, DimenValues.dimen07));
        commentIcon.setLayoutParams(commentIconParams);
        // Vertical padding with CENTER_INSIDE fits the icon inside the padded part of its dimen10
        // by dimen07 box without enlarging it.
        commentIcon.setPadding(0, DimenValues.dimen19, 0, DimenValues.dimen19);
        commentIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        commentLayout.addView(commentIcon);

        commentNum = new TextView(getContext());
        commentNum.setId(R.id.id_card_talk_comment_num);
        commentNum.setPadding(DimenValues.dimen23,0,0,0);
        commentNum.setTextColor(getResources().getColor(R.color.color_59222222));
        commentNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LinearLayout.LayoutParams commentNumParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        commentNum.setLayoutParams(commentNumParams);
        commentLayout.addView(commentNum);

        addView(commentLayout);

        
        fansLayout = new LinearLayout(getContext());
        fansLayout.setId(R.id.id_card_talk_fans_layout);
        fansLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams fansLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, DimenValues.dimen07));
        fansLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.id_card_talk_comment_layout);
        fansLayoutParams.addRule(RelativeLayout.BELOW, R.id.id_card_talk_content);
        fansLayout.setLayoutParams(fansLayoutParams);

        fansIcon = new AgreeView(getContext());
        fansIcon.setId(R.id.id_card_talk_fans_icon);
        LinearLayout.LayoutParams fansIconParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(DimenValues.dimen10, DimenValues.dimen07));
        fansIcon.setLayoutParams(fansIconParams);
        fansLayout.addView(fansIcon);

        fansNum = new TextView(getContext());
        fansNum.setPadding(DimenValues.dimen23,0,0,0);
        fansNum.setId(R.id.id_card_talk_fans_num);
        fansNum.setTextColor(getResources().getColor(R.color.color_59222222));
        fansNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LinearLayout.LayoutParams fansNumParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        fansNum.setLayoutParams(fansNumParams);
        fansLayout.addView(fansNum);

        addView(fansLayout);


        writeButton = new TextView(getContext());
        writeButton.setGravity(Gravity.CENTER);
        writeButton.setId(R.id.id_card_talk_write_btn);
        writeButton.setTextColor(getResources().getColor(R.color.color_fcfcfc));
        writeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        String sendTxt = getResources().getString(R.string.talk_write_btn);
        writeButton.setText(sendTxt);
        // Fixed dimen01 by dimen11 button centred horizontally under the content; its top margin
        // is the one setWriteTalkTopMargin later changes.
        RelativeLayout.LayoutParams writeParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(DimenValues.dimen01, DimenValues.dimen11));
        writeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        writeParams.addRule(RelativeLayout.BELOW, R.id.id_card_talk_content);
        writeParams.topMargin = DimenValues.dimen06;
        writeButton.setLayoutParams(writeParams);
        writeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_talk_btn_bg));
        addView(writeButton);

        divider = new View(getContext());
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DimenValues.dimen14));
        // Anchored below the write button, so the divider's position depends on how that button is
        // laid out.
        dividerParams.addRule(RelativeLayout.BELOW, R.id.id_card_talk_write_btn);
        divider.setLayoutParams(dividerParams);
        addView(divider);
    }
    
    /**
     * Changes only the button's top margin and reapplies the params so a new layout pass follows.
     * The cast holds because initViews gave the button RelativeLayout params.
     */
    public void setWriteTalkTopMargin(int topMargin){
    	if(writeButton != null){
    		LayoutParams layout = (LayoutParams)writeButton.getLayoutParams();
    		layout.topMargin = topMargin;
    		writeButton.setLayoutParams(layout);
    	}
	}
    
    /**
     * Creates one dimen12 square fan avatar with its frame and press feedback turned off. lastId
     * is only compared with -1 to decide the left margin; order inside the row comes from the
     * order of addView calls.
     */
    private AvatartFrameView createFansHeader(int id,int lastId){
    	final AvatartFrameView headerView=new AvatartFrameView(getContext());
    	headerView.setId(id);
    	headerView.setIsSupportAvatartFrame(false);
    	headerView.setCanShowPress(false);
    	LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(DimenValues.dimen12, DimenValues.dimen12));
		if(lastId!=-1){
			headerParams.leftMargin=DimenValues.dimen23;
		}
    	headerView.setLayoutParams(headerParams);
    	headerView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {

			}});
    	return headerView;
    }
    
    /**
     * Shows as many avatars as the count, up to three. A count of 0 hides all three, 1 and 2 show
     * the first one or two, and 3 or any other value, negatives included, shows all three. The
     * label loses its left margin only for a count of 0, so it then starts where the first avatar
     * would be.
     */
    public void hideFansViewBySize(int fansNum){
    	switch(fansNum){
    	case 3:
    		fansHeader1.setVisibility(VISIBLE);
    		fansHeader2.setVisibility(VISIBLE);
    		fansHeader3.setVisibility(VISIBLE);
    		break;
    	case 2:
    		fansHeader1.setVisibility(VISIBLE);
    		fansHeader2.setVisibility(VISIBLE);
    		fansHeader3.setVisibility(GONE);
    		break;
    	case 1:
    		fansHeader1.setVisibility(VISIBLE);
    		fansHeader2.setVisibility(GONE);
    		fansHeader3.setVisibility(GONE);
    		break;
    	case 0:
    		fansHeader1.setVisibility(GONE);
    		fansHeader2.setVisibility(GONE);
    		fansHeader3.setVisibility(GONE);
    		break;
    	default:
    		fansHeader1.setVisibility(VISIBLE);
    		fansHeader2.setVisibility(VISIBLE);
    		fansHeader3.setVisibility(VISIBLE);
    		break;
    	}
		LinearLayout.LayoutParams fansLabelParams = (LinearLayout.LayoutParams)fansLabel.getLayoutParams();
		if(fansNum==0){
			fansLabelParams.leftMargin = 0;
		}else{
			fansLabelParams.leftMargin = DimenValues.dimen20;
		}
		fansLabel.setLayoutParams(fansLabelParams);
    }

}
