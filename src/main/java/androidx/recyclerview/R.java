package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        /**  Whether fast scrolling is enabled for the RecyclerView.
 @attr description  */
        public static final int fastScrollEnabled = 2130968882;
        /**  Sets the horizontal thumb drawable. Must be specified with its corresponding track
drawable.
@attr description  */
        public static final int fastScrollHorizontalThumbDrawable = 2130968883;
        /**  Sets the horizontal track drawable. Must be specified with its corresponding thumb
drawable.
@attr description  */
        public static final int fastScrollHorizontalTrackDrawable = 2130968884;
        /**  Sets the vertical thumb drawable. Must be specified with its corresponding track
drawable.
@attr description  */
        public static final int fastScrollVerticalThumbDrawable = 2130968885;
        /**  Sets the vertical track drawable. Must be specified with its corresponding thumb
drawable.
@attr description  */
        public static final int fastScrollVerticalTrackDrawable = 2130968886;
        /**  The layout manager used for this recycler view.
 <p>Accepts a full class name of a LayoutManager implementation.</p>
@attr description  */
        public static final int layoutManager = 2130968965;
        /**  True if RecyclerView should iterate over items in the opposite direction.
This affects anchoring, scroll-to-bottom position and layout direction.
@attr description  */
        public static final int reverseLayout = 2130969173;
        /**  The number of columns/rows to show.
@attr description  */
        public static final int spanCount = 2130969219;
        /**  When LayoutManager supports it, whether to layout children from end to start.
This value may not be respected by some LayoutManagers and will possibly be
completely ignored by others such as <code><a>androidx.recyclerview.widget.GridLayoutManager</a></code>
and <code><a>androidx.recyclerview.widget.StaggeredGridLayoutManager</a></code>.
@see androidx.recyclerview.widget.RecyclerView.LayoutManager#setReverseLayout(boolean)
@attr description  */
        public static final int stackFromEnd = 2130969234;
        public static final int recyclerViewStyle = 2130969166;

        private attr() {}
    }

    public static final class dimen {
        /**  Default thickness of fastscroll bars.
@dimen description  */
        public static final int fastscroll_default_thickness = 2131165381;
        /**  Margin between the fastscroll bars and the screen edges. This is whitespace outside any
background or padding.
@dimen description  */
        public static final int fastscroll_margin = 2131165382;
        /**  Minimum range of the fastscroll bar tracks.
@dimen description  */
        public static final int fastscroll_minimum_range = 2131165383;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165470;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165471;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165472;

        private dimen() {}
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131362363;

        private id() {}
    }

    public static final class styleable {
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
        public static final int[] RecyclerView = { 16842948, 16842987, 16842993, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968965, 2130969173, 2130969219, 2130969234 };

        private styleable() {}
    }
}
