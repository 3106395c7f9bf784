package com.sollario.downloads;

/**
 * R class to support library dependencies.
 */
public final class R
{
	private R()
	{
		// cannot be instantiated
	}

	public static final class string
	{

		private string()
		{
			// cannot be instantiated
		}

		public static int Connection_TimedOut = 2131951702;
		public static int Content_Unavailable = 2131951703;
		public static int No_Cache = 2131951738;
		public static int No_Internet_Connection = 2131951739;
		public static int Network_Error = 2131951737;
		public static int Service_Unavailable = 2131951767;
		public static int Unexpected_Error = 2131951780;
		public static int intentChooser_sendReportUsing = 2131952617;
		public static int intentChooser_shareVia = 2131952618;
		public static int intentChooser_urls = 2131952619;
		public static int urls_connectionCheck = 2131953688;
		public static int urls_googlePlayPackage = 2131953691;
		public static int app_name = 2131951927;
		public static int use_user_agent = 2131953707;
	}

	public static final class drawable
	{

		private drawable()
		{
			// cannot be instantiated
		}

		public static int ic_action_search = 2131231344;
	}

	public static final class style
	{

		private style()
		{
			// cannot be instantiated
		}

		public static int AppTheme = 2132017180;
	}
}
