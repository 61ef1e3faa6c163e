package com.pridarel.lib;

public final class R {
	public static final class drawable {
		public static final int yw_1222_0335 = 2130837583;
		public static final int yw_1222_0335_mwua = 2130837584;
	}
	public static final class string {
		public static final int app_name = 2131165184;
	}
}
