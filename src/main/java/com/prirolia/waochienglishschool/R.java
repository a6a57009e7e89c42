package com.prirolia.waochienglishschool;

public final class R {
  private R() {}

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131230720;

    public static int ic_launcher_background = 2131230721;

    public static int ic_launcher_foreground = 2131230722;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131361792;

    public static int default_web_client_id = 2131361811;

    public static int firebase_database_url = 2131361812;

    public static int gcm_defaultSenderId = 2131361813;

    public static int google_api_key = 2131361814;

    public static int google_app_id = 2131361815;

    public static int google_crash_reporting_api_key = 2131361816;

    public static int google_storage_bucket = 2131361817;

    public static int isDebug = 2131361818;

    public static int isLocal = 2131361819;

    public static int project_id = 2131361820;
  }
}
