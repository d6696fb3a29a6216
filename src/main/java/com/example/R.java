package com.example;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int birbank_qr = 2131165263;

    public static int brand_icon = 2131165264;

    public static int ic_launcher_art = 2131165279;

    public static int ic_launcher_background = 2131165280;

    public static int ic_launcher_foreground = 2131165281;

    public static int img_hero_campus = 2131165283;

    public static int m10_qr = 2131165284;
  }

  public static final class font {
    private font() {}

    public static int inter = 2131230720;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131623965;

    public static int hero_banner_desc = 2131623982;

    public static int offline_loading = 2131624047;

    public static int offline_tools = 2131624048;

    public static int offline_unavailable = 2131624049;

    public static int qr_birbank_desc = 2131624055;

    public static int qr_m10_desc = 2131624056;

    public static int timer_channel_desc = 2131624068;

    public static int timer_channel_name = 2131624069;

    public static int website_asset_statements = 2131624073;

    public static int website_launch_url = 2131624074;
  }

  public static final class style {
    private style() {}

    public static int Theme_UNECHub = 2131689744;
  }

  public static final class xml {
    private xml() {}

    public static int shortcuts = 2131820545;
  }
}
