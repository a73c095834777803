package com.renririo.infinitslots.resources;

public final class R
{
	private R()
	{
	}

	public static final class drawable
	{
		private drawable()
		{
		}

		public static final int back33 = 2131230943;
		public static final int default_push_lg_bg = 2131231007;
		public static final int default_push_sm_bg = 2131231008;
		public static final int is_daily_coins_2m_lg14 = 2131231176;
		public static final int is_daily_coins_2m_lg7 = 2131231177;
		public static final int is_daily_coins_sm14 = 2131231178;
		public static final int is_daily_coins_sm7 = 2131231179;
		public static final int leanplum_default_push_icon = 2131231180;
		public static final int new5 = 2131231346;
		public static final int notif_icon = 2131231347;
	}

	public static final class id
	{
		private id()
		{
		}

		public static final int notifi_bg_field = 2131362611;
		public static final int notifi_icon_field = 2131362612;
		public static final int notifi_text_field = 2131362613;
		public static final int notifi_title_field = 2131362614;
	}

	public static final class layout
	{
		private layout()
		{
		}

		public static final int notification_large = 2131558618;
		public static final int notification_small = 2131558621;
	}
}
