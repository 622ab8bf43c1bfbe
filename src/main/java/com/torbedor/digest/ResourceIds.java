/*
 * Holds the attribute tables for a set of custom views. Each view has one int array of attribute
 * ids and a set of int constants that are positions into that array. A constant named View_attr is
 * read together with the array named View, so the pair picks one id out of the table. Every array
 * is in ascending numeric order, and the constants number its entries from 0 in that same order.
 * This is why a constant's value follows the id's rank and not the attribute's name.
 */
package com.torbedor.digest;

/**
 * Only a container for the nested Styleable class; it has no members of its own.
 */
public final class ResourceIds {

    /**
     * Index constants come first, grouped by view, and the arrays follow; the value 0 repeats
     * across groups because each group counts within its own array.
     */
    public static final class Styleable {

        /**
         * AudioCardView has a single entry, so its only index is 0 and it selects 2097348612.
         */
        public static final int AudioCardView_audioCardStyle = 0;
        public static final int AvatartFrameView_isSelfFrame = 0;
        public static final int AvatartFrameView_isSupportAvatartFrame = 1;
        /**
         * BannerView indexes run 0 to 9 over its ten ids; for example BannerView_can_play is 4, so
         * it reads BannerView[4], the fifth id, 2097348624.
         */
        public static final int BannerView_animation_duration = 0;
        public static final int BannerView_banner_count = 1;
        public static final int BannerView_banner_duration = 2;
        public static final int BannerView_can_circulation = 3;
        public static final int BannerView_can_play = 4;
        public static final int BannerView_default_color = 5;
        public static final int BannerView_indicato_bottom = 6;
        public static final int BannerView_indicator_color = 7;
        public static final int BannerView_indicator_padding = 8;
        public static final int BannerView_indicator_radius = 9;
        public static final int BookCardView_bookCardStyle = 0;
        public static final int BookView_bottomLine = 0;
        public static final int BookView_bottomShadow = 1;
        public static final int BookView_leftShadow = 2;
        public static final int BookView_rightShadow = 3;
        /**
         * The two android_ constants are numbered 1 for background and 0 for orientation, out of
         * name order, because they follow the rank of their ids, which are the two smallest in the
         * CirclePageIndicator array.
         */
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_pageStrokeColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int CirclePageIndicator_unselectedColor = 9;
        public static final int CirclePhotoView_CircleBorderColor = 0;
        public static final int CirclePhotoView_CircleBorderWidth = 1;
        public static final int CirclePhotoView_CircleBorderWidthFloat = 2;
        public static final int MultiShapeView_border_color = 0;
        public static final int MultiShapeView_border_width = 1;
        public static final int MultiShapeView_cover_color = 2;
        public static final int MultiShapeView_round_radius = 3;
        public static final int MultiShapeView_shape = 4;
        public static final int NumView_bitmapHeight = 0;
        public static final int NumView_fixedLength = 1;
        public static final int NumView_numColorFilter = 2;
        /**
         * PullToRefresh indexes run 0 to 18 and its ids are consecutive, so index i reads
         * 2097348646 + i; ptrMode is 12 and reads 2097348658.
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        /**
         * SlidingTabStrip has 21 entries; useRedPoint at 20 is the last, and tabBackground1 at 12
         * reads 2097348675.
         */
        public static final int SlidingTabStrip_bottomBorderColor = 0;
        public static final int SlidingTabStrip_bottomBorderHeight = 1;
        public static final int SlidingTabStrip_defaultColor = 2;
        public static final int SlidingTabStrip_dividerColor = 3;
        public static final int SlidingTabStrip_dividerFactor = 4;
        public static final int SlidingTabStrip_indicatorColor = 5;
        public static final int SlidingTabStrip_indicatorHeight = 6;
        public static final int SlidingTabStrip_indicatorInterpolation = 7;
        public static final int SlidingTabStrip_scrollOffset = 8;
        public static final int SlidingTabStrip_selectedColor = 9;
        public static final int SlidingTabStrip_shouldExpand = 10;
        public static final int SlidingTabStrip_tabBackground = 11;
        public static final int SlidingTabStrip_tabBackground1 = 12;
        public static final int SlidingTabStrip_tabPadding = 13;
        public static final int SlidingTabStrip_tabPadding1 = 14;
        public static final int SlidingTabStrip_tabPaddingBottom = 15;
        public static final int SlidingTabStrip_tabPaddingLeft = 16;
        public static final int SlidingTabStrip_tabPaddingRight = 17;
        public static final int SlidingTabStrip_tabPaddingTop = 18;
        public static final int SlidingTabStrip_tabTextSize = 19;
        public static final int SlidingTabStrip_useRedPoint = 20;
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        /**
         * Each array's length is its group's highest index plus one; adding an id anywhere but at
         * the end of an array shifts the position of every id after it, and each such constant
         * then needs renumbering.
         */
        public static final int[] AudioCardView = {2097348612};
        public static final int[] AvatartFrameView = {2097348640, 2097348641};
        public static final int[] BannerView = {2097348611, 2097348613, 2097348614, 2097348623, 2097348624, 2097348628,
                2097348633, 2097348637, 2097348638, 2097348639};
        public static final int[] BookCardView = {2097348616};
        public static final int[] BookView = {2097348621, 2097348622, 2097348642, 2097348666};
        /**
         * Entries 0 and 1 lie far below the rest, which all sit in the 2097348xxx range; snap is 7
         * and reads 2097348672.
         */
        public static final int[] CirclePageIndicator = {16842948, 16842964, 2097348625, 2097348631, 2097348644,
                2097348645, 2097348665, 2097348672, 2097348673, 2097348683};
        public static final int[] CirclePhotoView = {2097348608, 2097348609, 2097348610};
        public static final int[] MultiShapeView = {2097348617, 2097348618, 2097348626, 2097348667, 2097348670};
        public static final int[] NumView = {2097348615, 2097348632, 2097348643};
        public static final int[] PullToRefresh = {2097348646, 2097348647, 2097348648, 2097348649, 2097348650,
                2097348651, 2097348652, 2097348653, 2097348654, 2097348655, 2097348656, 2097348657, 2097348658,
                2097348659, 2097348660, 2097348661, 2097348662, 2097348663, 2097348664};
        /**
         * The ids are not contiguous: gaps such as 2097348636 to 2097348668 hold ids used by other
         * arrays, for example all of PullToRefresh.
         */
        public static final int[] SlidingTabStrip = {2097348619, 2097348620, 2097348627, 2097348629, 2097348630,
                2097348634, 2097348635, 2097348636, 2097348668, 2097348669, 2097348671, 2097348674, 2097348675,
                2097348676, 2097348677, 2097348678, 2097348679, 2097348680, 2097348681, 2097348682, 2097348684};
        /**
         * Single-entry table for ViewPagerIndicator, read with index 0.
         */
        public static final int[] ViewPagerIndicator = {2097348685};
    }
}
