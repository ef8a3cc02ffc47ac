package androidx.core;

public final class R {

	private R() {
	}

	public static final class style {
		public static final int TextAppearance_Compat_Notification = 2131558636;
		public static final int TextAppearance_Compat_Notification_Info = 2131558637;

		public static final int TextAppearance_Compat_Notification_Line2 = 2131558638;

		public static final int TextAppearance_Compat_Notification_Time = 2131558639;

		public static final int TextAppearance_Compat_Notification_Title = 2131558640;

		public static final int Widget_Compat_NotificationActionContainer = 2131558744;

		public static final int Widget_Compat_NotificationActionText = 2131558745;

		private style() {
		}
	}

	public static final class color {
		public static final int notification_action_color_filter;
		public static final int notification_icon_bg_color = 2131034173;

		public static final int ripple_material_light = 2131034183;

		public static final int secondary_text_default_material_light = 2131034185;

		static {
			notification_action_color_filter = 2131034172;
		}

		private color() {
		}
	}

	public static final class layout {
		public static final int notification_action;
		public static final int notification_action_tombstone;
		public static final int notification_template_custom_big;
		public static final int notification_template_icon_group = 2131361824;

		public static final int notification_template_part_chronometer = 2131361825;

		public static final int notification_template_part_time = 2131361826;

		static {
			notification_action = 2131361821;
			notification_action_tombstone = 2131361822;
			notification_template_custom_big = 2131361823;
		}

		private layout() {
		}
	}

	public static final class drawable {
		public static final int notification_action_background = 2131165269;
		public static final int notification_bg;
		public static final int notification_bg_low;
		public static final int notification_bg_low_normal = 2131165272;

		public static final int notification_bg_low_pressed = 2131165273;

		public static final int notification_bg_normal = 2131165274;

		public static final int notification_bg_normal_pressed = 2131165275;

		public static final int notification_icon_background;
		public static final int notification_template_icon_bg;
		public static final int notification_template_icon_low_bg;

		public static final int notification_tile_bg = 2131165279;

		public static final int notify_panel_notification_icon_bg = 2131165280;

		static {
			notification_bg = 2131165270;
			notification_bg_low = 2131165271;
			notification_icon_background = 2131165276;
			notification_template_icon_bg = 2131165277;
			notification_template_icon_low_bg = 2131165278;
		}

		private drawable() {
		}
	}

	public static final class id {
		public static final int action_container;
		public static final int action_divider;
		public static final int action_image;
		public static final int action_text;
		public static final int actions;
		public static final int async = 2131230756;

		public static final int blocking = 2131230758;

		public static final int chronometer;
		public static final int forever = 2131230783;

		public static final int icon;
		public static final int icon_group = 2131230788;

		public static final int info;
		public static final int italic = 2131230792;

		public static final int line1;
		public static final int line3;
		public static final int normal = 2131230803;

		public static final int notification_background;
		public static final int notification_main_column;
		public static final int notification_main_column_container;
		public static final int right_icon;
		public static final int right_side;
		public static final int tag_transition_group;
		public static final int tag_unhandled_key_event_manager;
		public static final int tag_unhandled_key_listeners;
		public static final int text;
		public static final int text2;
		public static final int time;
		public static final int title;

		static {
			action_container = 2131230735;
			action_divider = 2131230737;
			action_image = 2131230739;
			action_text = 2131230748;
			actions = 2131230750;
			chronometer = 2131230765;
			icon = 2131230787;
			info = 2131230791;
			line1 = 2131230794;
			line3 = 2131230795;
			notification_background = 2131230804;
			notification_main_column = 2131230805;
			notification_main_column_container = 2131230806;
			right_icon = 2131230812;
			right_side = 2131230813;
			tag_transition_group = 2131230842;
			tag_unhandled_key_event_manager = 2131230843;
			tag_unhandled_key_listeners = 2131230844;
			text = 2131230845;
			text2 = 2131230846;
			time = 2131230849;
			title = 2131230850;
		}

		private id() {
		}
	}

	public static final class integer {
		public static final int status_bar_notification_info_maxnum;

		static {
			status_bar_notification_info_maxnum = 2131296260;
		}

		private integer() {
		}
	}

	public static final class string {
		public static final int status_bar_notification_info_overflow;

		static {
			status_bar_notification_info_overflow = 2131492914;
		}

		private string() {
		}
	}

	public static final class dimen {

		public static final int compat_button_inset_horizontal_material;

		public static final int compat_button_inset_vertical_material;

		public static final int compat_button_padding_horizontal_material;

		public static final int compat_button_padding_vertical_material = 2131099728;

		public static final int compat_control_corner_material = 2131099729;

		public static final int compat_notification_large_icon_max_height;

		public static final int compat_notification_large_icon_max_width;

		public static final int notification_action_icon_size = 2131099741;

		public static final int notification_action_text_size = 2131099742;

		public static final int notification_big_circle_margin;

		public static final int notification_content_margin_start = 2131099744;

		public static final int notification_large_icon_height = 2131099745;

		public static final int notification_large_icon_width;

		public static final int notification_main_column_padding_top = 2131099747;

		public static final int notification_media_narrow_margin = 2131099748;

		public static final int notification_right_icon_size;

		public static final int notification_right_side_padding_top = 2131099750;

		public static final int notification_small_icon_background_padding;

		public static final int notification_small_icon_size_as_large;

		public static final int notification_subtext_size;

		public static final int notification_top_pad;

		public static final int notification_top_pad_large_text;

		static {
			compat_button_inset_horizontal_material = 2131099725;
			compat_button_inset_vertical_material = 2131099726;
			compat_button_padding_horizontal_material = 2131099727;
			compat_notification_large_icon_max_height = 2131099730;
			compat_notification_large_icon_max_width = 2131099731;
			notification_big_circle_margin = 2131099743;
			notification_large_icon_width = 2131099746;
			notification_right_icon_size = 2131099749;
			notification_small_icon_background_padding = 2131099751;
			notification_small_icon_size_as_large = 2131099752;
			notification_subtext_size = 2131099753;
			notification_top_pad = 2131099754;
			notification_top_pad_large_text = 2131099755;
		}

		private dimen() {
		}
	}

	public static final class styleable {
		public static final int ColorStateListItem_alpha;
		public static final int ColorStateListItem_android_alpha;
		public static final int ColorStateListItem_android_color;

		public static final int FontFamilyFont_android_font;

		public static final int FontFamilyFont_android_fontStyle;

		public static final int FontFamilyFont_android_fontVariationSettings;

		public static final int FontFamilyFont_android_fontWeight;

		public static final int FontFamilyFont_android_ttcIndex;

		public static final int FontFamilyFont_font;

		public static final int FontFamilyFont_fontStyle;

		public static final int FontFamilyFont_fontVariationSettings;

		public static final int FontFamilyFont_fontWeight;

		public static final int FontFamilyFont_ttcIndex;

		public static final int FontFamily_fontProviderAuthority;

		public static final int FontFamily_fontProviderCerts;

		public static final int FontFamily_fontProviderFetchStrategy;

		public static final int FontFamily_fontProviderFetchTimeout;

		public static final int FontFamily_fontProviderPackage;

		public static final int FontFamily_fontProviderQuery;

		public static final int GradientColorItem_android_color;

		public static final int GradientColorItem_android_offset;

		public static final int GradientColor_android_centerColor;

		public static final int GradientColor_android_centerX;

		public static final int GradientColor_android_centerY;

		public static final int GradientColor_android_endColor;

		public static final int GradientColor_android_endX;

		public static final int GradientColor_android_endY;

		public static final int GradientColor_android_gradientRadius;

		public static final int GradientColor_android_startColor;

		public static final int GradientColor_android_startX;

		public static final int GradientColor_android_startY;

		public static final int GradientColor_android_tileMode;

		public static final int GradientColor_android_type;
		public static final int[] ColorStateListItem;
		public static final int[] FontFamily;
		public static final int[] FontFamilyFont;
		public static final int[] GradientColor;
		public static final int[] GradientColorItem;

		static {
			ColorStateListItem_alpha = 2;
			ColorStateListItem_android_alpha = 1;
			ColorStateListItem_android_color = 0;
			FontFamilyFont_android_font = 0;
			FontFamilyFont_android_fontStyle = 2;
			FontFamilyFont_android_fontVariationSettings = 4;
			FontFamilyFont_android_fontWeight = 1;
			FontFamilyFont_android_ttcIndex = 3;
			FontFamilyFont_font = 5;
			FontFamilyFont_fontStyle = 6;
			FontFamilyFont_fontVariationSettings = 7;
			FontFamilyFont_fontWeight = 8;
			FontFamilyFont_ttcIndex = 9;
			FontFamily_fontProviderAuthority = 0;
			FontFamily_fontProviderCerts = 1;
			FontFamily_fontProviderFetchStrategy = 2;
			FontFamily_fontProviderFetchTimeout = 3;
			FontFamily_fontProviderPackage = 4;
			FontFamily_fontProviderQuery = 5;
			GradientColorItem_android_color = 0;
			GradientColorItem_android_offset = 1;
			GradientColor_android_centerColor = 7;
			GradientColor_android_centerX = 3;
			GradientColor_android_centerY = 4;
			GradientColor_android_endColor = 1;
			GradientColor_android_endX = 10;
			GradientColor_android_endY = 11;
			GradientColor_android_gradientRadius = 5;
			GradientColor_android_startColor = 0;
			GradientColor_android_startX = 8;
			GradientColor_android_startY = 9;
			GradientColor_android_tileMode = 6;
			GradientColor_android_type = 2;
			ColorStateListItem = new int[]{16843173, 16843551, 2130903079};
			FontFamily = new int[]{2130903157, 2130903158, 2130903159, 2130903160, 2130903161, 2130903162};
			FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903155, 2130903163, 2130903164, 2130903165, 2130903299};
			GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
			GradientColorItem = new int[]{16843173, 16844052};
		}

		private styleable() {
		}
	}

	public static final class attr {
		public static final int alpha;
		public static final int font = 2130903155;

		public static final int fontProviderAuthority = 2130903157;

		public static final int fontProviderCerts = 2130903158;

		public static final int fontProviderFetchStrategy = 2130903159;

		public static final int fontProviderFetchTimeout = 2130903160;

		public static final int fontProviderPackage = 2130903161;

		public static final int fontProviderQuery = 2130903162;

		public static final int fontStyle = 2130903163;

		public static final int fontVariationSettings = 2130903164;

		public static final int fontWeight = 2130903165;

		public static final int ttcIndex = 2130903299;

		static {
			alpha = 2130903079;
		}

		private attr() {
		}
	}
}
