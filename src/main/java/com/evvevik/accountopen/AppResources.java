/*
 * Gives Android resource ids fixed names, grouped by kind: strings, drawables, layouts, view ids,
 * integers and animations. `AccountOpenActivity` passes `StringRes.dialog_loading` to
 * `getResources().getString`, for example. Every field is a static final int set from a literal,
 * so it is a compile-time constant that javac copies into each class that reads it. After a value
 * changes, those classes must be recompiled too, or they keep the old number. Nothing here checks
 * the numbers; a value that names no resource of the expected kind fails only when looked up, with
 * `Resources.NotFoundException`.
 */
package com.evvevik.accountopen;

public final class AppResources {
	
	/**
	 * Ids for string lookups such as `getString`. Fields are grouped by topic, not sorted by
	 * value, so always refer to them by name. For example, `dialog_error_webview` is listed before
	 * `dialog_loading`, yet `dialog_error_no_network` further down has a lower value than both.
	 */
	public static final class StringRes {
		public static final int btn_confirm										= 2131099649;
		/**
		 * The names `btn_leave` and `btn_yes` also exist in `IdRes` with different values. Because
		 * every id is a plain int, the compiler cannot tell `StringRes.btn_yes` from
		 * `IdRes.btn_yes`, so the enclosing class must be named correctly.
		 */
		public static final int btn_leave										= 2131099650;
		public static final int btn_logout										= 2131099651;
		public static final int btn_no											= 2131099652;
		public static final int btn_yes											= 2131099653;
		
		/**
		 * `dialog_loading` in this group is the text `showLoading` puts in its progress dialog.
		 */
		public static final int dialog_confirm_quit_title						= 2131099654;
		public static final int dialog_confirm_save_quit_title					= 2131099655;
		public static final int dialog_error_webview							= 2131099665;
		public static final int dialog_loading									= 2131099666;
		public static final int dialog_error_no_network							= 2131099661;
		public static final int dialog_error_no_camera							= 2131099659;
		public static final int dialog_error_server 							= 2131099662;
		public static final int dialog_error_delete_fail						= 2131099657;
		public static final int dialog_error_upload_fail						= 2131099663;
		public static final int dialog_error_video								= 2131099664;
		public static final int dialog_delete_success							= 2131099656;
		public static final int dialog_upload_success							= 2131099667;
		public static final int dialog_error_no_front_camera					= 2131099660;
		
		/**
		 * Document screens: the capture messages come first, then the preview message and its
		 * three uploading texts.
		 */
		public static final int document_capture_address_message				= 2131099668;
		public static final int document_capture_hkid_back_message				= 2131099669;
		public static final int document_capture_hkid_message					= 2131099670;
		public static final int document_preview_message						= 2131099674;
		public static final int document_preview_identity_uploading				= 2131099673;
		public static final int document_preview_identity_back_uploading		= 2131099672;
		public static final int document_preview_address_uploading				= 2131099671;
		
		/**
		 * Video capture texts; their values are not in listing order, so
		 * `video_capture_page_title` has the highest value of the group.
		 */
		public static final int video_capture_page_message						= 2131099700;
		public static final int video_capture_page_complete						= 2131099698;
		public static final int video_capture_page_error_memory					= 2131099699;
		public static final int video_capture_page_title						= 2131099702;
		public static final int video_capture_page_reminder						= 2131099701;
		
		public static final int video_preview_page_uploading					= 2131099703;
		
		public static final int signature_preview_message						= 2131099696;
		public static final int signature_preview_uploading						= 2131099697;
		
		/**
		 * The largest group. `file_document_address_message` is listed last, yet its value sits
		 * between `file_document_address_loading_fail` and `file_document_address_message_format`.
		 */
		public static final int file_document_address							= 2131099675;
		public static final int file_document_address_loading					= 2131099676;
		public static final int file_document_address_loading_fail				= 2131099677;
		public static final int file_document_address_message_format			= 2131099679;
		public static final int file_document_bottom_message					= 2131099680;
		public static final int file_document_delete							= 2131099681;
		public static final int file_document_hkid								= 2131099682;
		public static final int file_document_hkid_back							= 2131099683;
		public static final int file_document_hkid_front						= 2131099684;
		public static final int file_document_identity_back_loading				= 2131099685;
		public static final int file_document_identity_back_loading_fail		= 2131099686;
		public static final int file_document_identity_loading					= 2131099687;
		public static final int file_document_identity_loading_fail				= 2131099688;
		public static final int file_document_other_address						= 2131099689;
		public static final int file_document_perm_address						= 2131099690;
		public static final int file_document_res_address						= 2131099691;
		public static final int file_document_work_address						= 2131099692;
		public static final int file_document_address_message					= 2131099678;
		/**
		 * `file_upload_complete` and `file_upload_next_step` take the two highest string values;
		 * the `con_address` pair just below them is listed afterwards.
		 */
		public static final int file_upload_complete							= 2131099706;
		public static final int file_upload_document							= 2131099694;
		public static final int file_reupload_document							= 2131099693;
		public static final int file_upload_next_step							= 2131099707;
		public static final int file_document_con_address_company				= 2131099704;
		public static final int file_document_con_address_other					= 2131099705; 
		/**
		 * Carries the `dialog_` prefix but is kept with the file upload entries, so searching only
		 * the dialog group will not find it.
		 */
		public static final int dialog_error_document_not_upload				= 2131099658;
		
		/**
		 * `loading_page_title` is a string id; the drawable `bg_loading_page` is a separate entry
		 * in `DrawableRes`.
		 */
		public static final int loading_page_title								= 2131099695;
	}
	
	/**
	 * Image ids. They are plain ints like every other group, so passing one where a string or
	 * layout id is expected compiles, and only the runtime lookup can reject it.
	 */
	public static final class DrawableRes {
		public static final int bg_loading_page									= 2130903040;
		public static final int bg_upload_address								= 2130903041;
		public static final int bg_upload_identity								= 2130903042;
		
		public static final int btn_back										= 2130903045;
		public static final int btn_circle_cross								= 2130903046;
		public static final int btn_cross										= 2130903047;
		/**
		 * The cross icon variants are listed by style, not by value; `btn_cross_gold` has a lower
		 * value than `btn_cross_grey`, which is listed above it.
		 */
		public static final int btn_cross_grey									= 2130903049;
		public static final int btn_cross_white									= 2130903051;
		public static final int btn_cross_gold									= 2130903048;
		public static final int btn_cross_small									= 2130903050;
		public static final int btn_grid_active									= 2130903052;
		public static final int btn_grid_inactive								= 2130903053;
		public static final int btn_playback									= 2130903054;
		public static final int btn_tick										= 2130903055;
		public static final int btn_triangle									= 2130903056;
		public static final int btn_upload										= 2130903057;
		/**
		 * The same holds for the upload icons: `btn_upload_gold` sits below `btn_upload_grey` in
		 * value.
		 */
		public static final int btn_upload_grey									= 2130903059;
		public static final int btn_upload_gold									= 2130903058;
		public static final int btn_video_capture								= 2130903060;
		
		public static final int evvevik_logo									= 2130903062;
		
		/**
		 * The two banners are separate ids, so code that picks between them must choose one
		 * explicitly; neither falls back to the other.
		 */
		public static final int broker_banner_sc 								= 2130903043;
		public static final int broker_banner_tc								= 2130903044;
	}
	
	/**
	 * Layout ids. Four names here (`layout_action_bar_normal`, `layout_action_bar_video`,
	 * `layout_row_file_upload_double_box` and `layout_row_file_upload_single_box`) also appear in
	 * `IdRes` with other values, so the enclosing class decides which resource is meant.
	 */
	public static final class LayoutRes {
		public static final int activity_document_capture						= 2130968576;
		public static final int activity_document_preview						= 2130968577;
		public static final int activity_file_upload_listview					= 2130968578;
		public static final int activity_form_complete							= 2130968579;
		public static final int activity_form_index								= 2130968580;
		public static final int activity_landing								= 2130968581;
		public static final int activity_more									= 2130968583;
		public static final int activity_my_form								= 2130968584;
		public static final int activity_signature_capture						= 2130968585;
		public static final int activity_video_capture							= 2130968586;
		public static final int activity_video_player							= 2130968587;
		/**
		 * Each dialog layout has its own id, separate from the string ids that share similar
		 * names.
		 */
		public static final int dialog_confirm_quit								= 2130968588;
		public static final int dialog_error									= 2130968589;
		public static final int dialog_no_network								= 2130968590;
		public static final int dialog_server_error								= 2130968591;
		public static final int dialog_webview_error							= 2130968592;
		public static final int layout_action_bar_back							= 2130968593;
		public static final int layout_action_bar_confirm						= 2130968594;
		public static final int layout_action_bar_normal						= 2130968595;
		public static final int layout_action_bar_video							= 2130968596;
		public static final int layout_row_file_upload_double_box				= 2130968597;
		public static final int layout_row_file_upload_double_box_vertical		= 2130968598;
		/**
		 * `layout_row_file_upload_textbox` is listed before `single_box` although its value is one
		 * higher.
		 */
		public static final int layout_row_file_upload_textbox					= 2130968600;
		public static final int layout_row_file_upload_single_box				= 2130968599;
	}
	
	/**
	 * Ids named after the screen or widget they belong to, kept in a separate class from the
	 * layout ids with matching names.
	 */
	public static final class IdRes {
		public static final int activity_document_capture_buttom_layout			= 2131492869;
		public static final int activity_document_capture_top_layout			= 2131492866;
		public static final int activity_document_preview_bottom_bar			= 2131492874;
		public static final int activity_document_preview_top_bar				= 2131492871;
		public static final int activity_document_capture_btn_record			= 2131492870;
		public static final int activity_document_capture_rect_view				= 2131492868;
		public static final int activity_document_capture_relative_layout		= 2131492864;
		public static final int activity_document_capture_surfaceView			= 2131492865;
		public static final int activity_document_capture_title					= 2131492867;
		public static final int activity_document_preview_img					= 2131492873;
		public static final int activity_document_preview_message				= 2131492872;
		
		/**
		 * Ids for the file upload screen and for the four web view screens.
		 */
		public static final int activity_file_upload_capture_btn_action			= 2131492876;
		public static final int activity_file_upload_capture_title				= 2131492875;
		public static final int activity_form_complete_webview					= 2131492878;
		public static final int activity_landing_webview						= 2131492880;
		public static final int activity_more_webview							= 2131492882;
		public static final int activity_my_form_webview						= 2131492883;
		public static final int activiy_form_index_webview						= 2131492879;
		
		public static final int activity_signature_capture_top_layout			= 2131492884;
		public static final int activity_signature_capture_btn_capture			= 2131492887;
		
		/**
		 * The video capture and video player ids are interleaved here, not split by screen or
		 * ordered by value.
		 */
		public static final int activity_video_capture_buttom_layout			= 2131492894;
		public static final int activity_video_capture_group					= 2131492890;
		public static final int activity_video_player_bottom_bar				= 2131492900;
		public static final int activity_video_player_top_bar					= 2131492899;
		public static final int activity_video_capture_btn_record				= 2131492898;		
		public static final int activity_video_capture_time						= 2131492893;
		public static final int activity_video_capture_message                  = 2131492892;
		public static final int activity_video_auto_resize_rectangle_layout		= 2131492888;
		public static final int activity_video_capture_gridview					= 2131492896;
		public static final int activity_video_capture_preview					= 2131492889;
		public static final int activity_video_capture_reminder_layout			= 2131492897;
		public static final int activity_video_capture_square_layout			= 2131492895;
		public static final int activity_video_capture_title					= 2131492891;
		public static final int activity_video_player_btn_play					= 2131492903;
		public static final int activity_video_player_current_time				= 2131492905;
		public static final int activity_video_player_hold_layout				= 2131492902;
		public static final int activity_video_player_max_time					= 2131492906;
		public static final int activity_video_player_seek_bar					= 2131492904;
		public static final int activity_video_player_surfaceview				= 2131492901;
		
		/**
		 * Shared button ids, used across more than one layout by name alone.
		 */
		public static final int btn_cancel										= 2131492908;
		public static final int btn_leave										= 2131492911;
		public static final int btn_ok 											= 2131492910;
		public static final int btn_yes											= 2131492912;
		/**
		 * Each of the single, first and second boxes has its own upload button, delete button,
		 * image, title and autoresize layout id. Code that handles a row must use the set that
		 * matches the box it is filling.
		 */
		public static final int btn_file_upload_box_upload						= 2131492941;
		public static final int btn_file_upload_first_box_upload				= 2131492929;
		public static final int btn_file_upload_second_box_upload				= 2131492934;
		
		public static final int ib_file_upload_box_delete						= 2131492940;
		public static final int ib_file_upload_first_box_delete					= 2131492928;
		public static final int ib_file_upload_second_box_delete				= 2131492933;
		public static final int iv_file_upload_box								= 2131492939;
		public static final int iv_file_upload_first_box						= 2131492927;
		public static final int iv_file_upload_second_box						= 2131492932;
		
		/**
		 * Action bar ids; the names `layout_action_bar_normal` and `layout_action_bar_video`
		 * repeat layout ids from `LayoutRes` with different values.
		 */
		public static final int layout_action_bar_btn_back						= 2131492914;
		public static final int layout_action_bar_confirm_btn_cross				= 2131492916;
		public static final int layout_action_bar_confirm_btn_tick				= 2131492917;
		public static final int layout_action_bar_logo							= 2131492915;
		public static final int layout_action_bar_normal						= 2131492913;
		public static final int layout_action_bar_normal_btn_logout				= 2131492918;
		public static final int layout_action_bar_normal_btn_submit				= 2131492919;
		public static final int layout_action_bar_video							= 2131492920;
		public static final int layout_action_bar_video_btn_back				= 2131492921;
		public static final int layout_action_bar_video_btn_gridview			= 2131492922;
		public static final int layout_btn										= 2131492909;
		public static final int layout_file_upload_box_autoresizerectangle		= 2131492938;
		public static final int layout_file_upload_first_box_autoresizerectangle	= 2131492926;
		public static final int layout_file_upload_second_box_autoresizerectangle	= 2131492931;
		public static final int layout_row_file_upload_double_box				= 2131492923;
		public static final int layout_row_file_upload_single_box				= 2131492935;
		public static final int layout_signature								= 2131492885;
		
		/**
		 * List, text view and signature ids; `tv_title` and `tv_message` carry no screen prefix.
		 */
		public static final int rv_file_upload									= 2131492877;
		public static final int tv_file_upload_box_msg							= 2131492937;
		public static final int tv_file_upload_box_title						= 2131492936;
		public static final int tv_file_upload_double_box_title					= 2131492924;
		public static final int tv_file_upload_first_box_title					= 2131492925;
		public static final int tv_file_upload_second_box_title					= 2131492930;
		public static final int tv_message										= 2131492942;
		public static final int tv_title										= 2131492907;
		public static final int v_signature										= 2131492886;
	}
	
	/**
	 * Holds a single integer resource id, kept apart from the string ids.
	 */
	public static final class IntegerRes {
		public static final int display_reminder_in_video_capture				= 2131230720;
	}
	
	/**
	 * Four animation ids in left and right pairs, each with an in and an out entry, so transitions
	 * are chosen as matching pairs.
	 */
	public static final class AnimRes {		
		public static final int anim_filp_left_in							= 2131034112;
		public static final int anim_filp_left_out							= 2131034113;		
		public static final int anim_filp_right_in							= 2131034114;
		public static final int anim_filp_right_out							= 2131034115;
	}
}
