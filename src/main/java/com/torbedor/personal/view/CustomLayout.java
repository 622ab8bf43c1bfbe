/*
 * Lays out a single row in which every placed child is centered vertically. A book name goes on
 * the left, a tag/operations view follows it, and the rank and add-to-wishes views are pinned to
 * the right. onMeasure measures every child at most the full size, then subtracts the widths and
 * horizontal margins of the visible optional views. If the book name is wider than what remains,
 * it is measured again at exactly the remaining width. onLayout looks up the same four views by id
 * and places only those. The layout must contain a NewTextView with id id_tv_book_name.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.personal.R;
import com.torbedor.personal.widget.NewTextView;

public class CustomLayout extends FrameLayout {

    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used, and the final width is always the full spec width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i)
                    .measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            // The row height is the tallest child's measured height, with no vertical padding
            // added.
            maxHeight = Math.max(maxHeight, getChildAt(i).getMeasuredHeight());
        }
        NewTextView tvBookName = (NewTextView) findViewById(R.id.id_tv_book_name);
        View tvTagAndOperations = findViewById(R.id.tv_tag_operations);
        View tvRank = findViewById(R.id.tv_rank);
        View tvAddToWishes = findViewById(R.id.tv_add_to_wishes);
        // Horizontal padding is not subtracted. Example: width 1080, add-to-wishes 200 plus
        // margins of 20, rank 100 with no margins, and tag 150 plus a margin of 10 leave the book
        // name 1080-220-100-160 = 600.
        int availableWidth = width;
        if (tvAddToWishes != null && tvAddToWishes.getVisibility() != GONE) {
            FrameLayout.LayoutParams tvAddToWishesLayoutParams = (FrameLayout.LayoutParams) tvAddToWishes
                    .getLayoutParams();
            availableWidth -= (tvAddToWishes.getMeasuredWidth() + tvAddToWishesLayoutParams.leftMargin + tvAddToWishesLayoutParams.rightMargin);
        }

        if (tvRank != null && tvRank.getVisibility() != GONE) {
            FrameLayout.LayoutParams tvRankLayoutParams = (FrameLayout.LayoutParams) tvRank
                    .getLayoutParams();
            availableWidth -= (tvRank.getMeasuredWidth() + tvRankLayoutParams.leftMargin + tvRankLayoutParams.rightMargin);
        }

        if (tvTagAndOperations != null && tvTagAndOperations.getVisibility() != GONE) {
            FrameLayout.LayoutParams tvTagAndOperationsLayoutParams = (FrameLayout.LayoutParams) tvTagAndOperations
                    .getLayoutParams();
            availableWidth -= (tvTagAndOperations.getMeasuredWidth() + tvTagAndOperationsLayoutParams.leftMargin + tvTagAndOperationsLayoutParams.rightMargin);
        }

        // The name is measured again only when it overflows, so a shorter name keeps its own
        // width. The second pass uses EXACTLY, so the name fills exactly the remaining width.
        if (tvBookName.getMeasuredWidth() > availableWidth) {
            tvBookName.setMeasureInvalid();
            tvBookName.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }

        setMeasuredDimension(width, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        NewTextView tvBookName = (NewTextView) findViewById(R.id.id_tv_book_name);
        View tvTagAndOperations = findViewById(R.id.tv_tag_operations);
        View tvRank = findViewById(R.id.tv_rank);
        View tvAddToWishes = findViewById(R.id.tv_add_to_wishes);

        if (tvAddToWishes != null && tvAddToWishes.getVisibility() != GONE) {
            FrameLayout.LayoutParams tvAddToWishesLayoutParams = (FrameLayout.LayoutParams) tvAddToWishes.getLayoutParams();
            // Centered vertically in the measured height, with the right edge inside the right
            // padding and the right margin.
            int t = getMeasuredHeight() / 2 - tvAddToWishes.getMeasuredHeight() / 2;
            int l = getMeasuredWidth() - (getPaddingRight()) - tvAddToWishes.getMeasuredWidth() - tvAddToWishesLayoutParams.rightMargin;
            tvAddToWishes.layout(l, t, l + tvAddToWishes.getMeasuredWidth(), t + tvAddToWishes.getMeasuredHeight());

        }

        // Uses the same right-edge formula as the add-to-wishes view.
        if (tvRank != null && tvRank.getVisibility() != GONE) {
            FrameLayout.LayoutParams tvRankLayoutParams = (FrameLayout.LayoutParams) tvRank.getLayoutParams();
            int t = getMeasuredHeight() / 2 - tvRank.getMeasuredHeight() / 2;
            int l = getMeasuredWidth() - (getPaddingRight()) - tvRank.getMeasuredWidth() - tvRankLayoutParams.rightMargin;
            tvRank.layout(l, t, l + tvRank.getMeasuredWidth(), t + tvRank.getMeasuredHeight());

        }

        // The tag view is placed only inside this branch, because its position follows the name's
        // right edge r.
        if (tvBookName != null && tvBookName.getVisibility() != GONE) {
            FrameLayout.LayoutParams tvBookNameLayoutParams = (FrameLayout.LayoutParams) tvBookName.getLayoutParams();
            int t = getMeasuredHeight() / 2 - tvBookName.getMeasuredHeight() / 2;
            int l = getPaddingLeft() + tvBookNameLayoutParams.leftMargin;
            int r = l + tvBookName.getMeasuredWidth();
            tvBookName.layout(l, t, r, t + tvBookName.getMeasuredHeight());

            if (tvTagAndOperations != null && tvTagAndOperations.getVisibility() != GONE) {
                FrameLayout.LayoutParams tvTagOperationsLayoutParams = (FrameLayout.LayoutParams) tvTagAndOperations.getLayoutParams();
                int topRight = getMeasuredHeight() / 2 - tvTagAndOperations.getMeasuredHeight() / 2;

                int nextWidth = r + tvTagOperationsLayoutParams.leftMargin + tvTagAndOperations.getMeasuredWidth();

                // If the tag would extend past the measured width, it is placed flush against the
                // right edge, ignoring padding and margin. Otherwise it follows the name after its
                // own left margin.
                if (nextWidth > getMeasuredWidth()) {

                    tvTagAndOperations.layout(getMeasuredWidth() - tvTagAndOperations
                            .getMeasuredWidth(), topRight, getMeasuredWidth(), topRight + tvTagAndOperations
                            .getMeasuredHeight());
                } else {
                    tvTagAndOperations.layout(r + tvTagOperationsLayoutParams.leftMargin, topRight, r + tvTagOperationsLayoutParams.leftMargin + tvTagAndOperations
                            .getMeasuredWidth(), topRight + tvTagAndOperations
                            .getMeasuredHeight());
                }
            }
        }
    }
}
