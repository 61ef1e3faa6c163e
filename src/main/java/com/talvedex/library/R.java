package com.talvedex.library;

public final class R {
	public static final class drawable {
		public static final int yw_1222_0335 = 0x7f02004f;
		public static final int yw_1222_0335_mwua = 0x7f020050;
	}
	public static final class string {
		public static final int app_name = 0x7f070000;
	}
}
