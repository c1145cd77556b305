package com.wc.widget.dialog;

public final class R {
	public static final class style {
		public static final int IosDialog = 2131755209;
	}

	/**
	 * drawable 专区
	 */
	public static final class drawable {
		public static final int ios_dialog_bg = 2131230858;
		public static final int dialog_button = 2131230839;
		public static final int dialog_left_button = 2131230842;
		public static final int dialog_right_button = 2131230846;
		public static final int dialog_button_normal = 2131230840;
		public static final int dialog_button_pressed = 2131230841;
		public static final int dialog_left_button_normal = 2131230843;
		public static final int dialog_left_button_pressed = 2131230844;
		public static final int dialog_right_button_normal = 2131230847;
		public static final int dialog_right_button_pressed = 2131230848;
	}
}
