package milalor.jepara;

public final class R {
  private R() {}

  public static final class color {
    public static int accentRed = 2131034137;
    public static int accentYellow = 2131034138;
    public static int answeredColor = 2131034143;
    public static int backgroundColor = 2131034144;
    public static int black = 2131034149;
    public static int darkBlue = 2131034164;
    public static int green = 2131034211;
    public static int holo_red_light = 2131034214;
    public static int primaryBlue = 2131034871;
    public static int primaryColor = 2131034872;
    public static int purple_200 = 2131034881;
    public static int purple_500 = 2131034882;
    public static int purple_700 = 2131034883;
    public static int secondaryBlue = 2131034886;
    public static int secondaryColor = 2131034887;
    public static int teal_200 = 2131034898;
    public static int teal_700 = 2131034899;
    public static int textColor = 2131034900;
    public static int unansweredColor = 2131034903;
    public static int white = 2131034906;

    private color() {}
  }

  public static final class drawable {
    public static int bg_gradient = 2131165306;
    public static int bg_header = 2131165307;
    public static int bg_menu = 2131165308;
    public static int bg_profile_gradient = 2131165309;
    public static int btn_login_gradient = 2131165314;
    public static int card_white_bg = 2131165319;
    public static int circle_bg = 2131165320;
    public static int edittext_bg = 2131165326;
    public static int exam = 2131165327;
    public static int ic_launcher_background = 2131165338;
    public static int ic_launcher_foreground = 2131165339;
    public static int img = 2131165348;
    public static int information = 2131165350;
    public static int logosmkbaru = 2131165351;
    public static int mencontek = 2131165373;
    public static int profile = 2131165425;
    public static int rfid = 2131165426;
    public static int rounded_card = 2131165427;
    public static int rounded_white_bg = 2131165428;
    public static int wa = 2131165432;
    public static int whatsapp = 2131165433;

    private drawable() {}
  }

  public static final class id {
    public static int action_logout = 2131230782;
    public static int btnBack = 2131230820;
    public static int btnChangePassword = 2131230821;
    public static int btnClose = 2131230822;
    public static int btnDaftarSoal = 2131230823;
    public static int btnLogin = 2131230824;
    public static int btnLogout = 2131230825;
    public static int btnMulai = 2131230826;
    public static int btnNext = 2131230827;
    public static int btnPrev = 2131230828;
    public static int btnRefresh = 2131230829;
    public static int btnRetry = 2131230830;
    public static int btnSave = 2131230831;
    public static int btnStartQuiz = 2131230832;
    public static int edtConfirmPassword = 2131230910;
    public static int edtNewPassword = 2131230911;
    public static int edtOldPassword = 2131230912;
    public static int etPassword = 2131230920;
    public static int etToken = 2131230921;
    public static int etUsername = 2131230922;
    public static int eusername = 2131230923;
    public static int feedbackText = 2131230928;
    public static int formLayout = 2131230942;
    public static int freezeOverlay = 2131230944;
    public static int headerLayout = 2131230955;
    public static int imgIcon = 2131230971;
    public static int imgProfile = 2131230972;
    public static int konstan = 2131230985;
    public static int logo = 2131230996;
    public static int logoSchool = 2131230997;
    public static int main = 2131230999;
    public static int mapel = 2131231000;
    public static int nama = 2131231060;
    public static int optionGroup = 2131231096;
    public static int percentageText = 2131231111;
    public static int progressBar = 2131231117;
    public static int progressText = 2131231118;
    public static int questionCard = 2131231121;
    public static int questionGrid = 2131231122;
    public static int questionWebView = 2131231123;
    public static int quizTitle = 2131231124;
    public static int recyclerQuiz = 2131231128;
    public static int resultIcon = 2131231130;
    public static int resultTitle = 2131231131;
    public static int rvMenu = 2131231139;
    public static int scoreText = 2131231144;
    public static int scrollArea = 2131231147;
    public static int spinnerStudent = 2131231182;
    public static int textView3 = 2131231225;
    public static int timerText = 2131231236;
    public static int titleText = 2131231239;
    public static int tvQuizName = 2131231256;
    public static int txtHeaderTitle = 2131231257;
    public static int txtQuizName = 2131231258;
    public static int txtQuizNumber = 2131231259;
    public static int txtQuizTime = 2131231260;
    public static int txtScan = 2131231261;
    public static int txtSub = 2131231262;
    public static int txtTitle = 2131231263;
    public static int txtUsername = 2131231264;
    public static int txtWelcome = 2131231265;
    public static int webView = 2131231280;

    private id() {}
  }

  public static final class layout {
    public static int activity_dashboard = 2131427356;
    public static int activity_hasil_cbt = 2131427357;
    public static int activity_info = 2131427358;
    public static int activity_login = 2131427359;
    public static int activity_pengumuman = 2131427360;
    public static int activity_profile = 2131427361;
    public static int activity_quiz = 2131427362;
    public static int activity_quiz_list = 2131427363;
    public static int activity_result = 2131427364;
    public static int activity_scan_rfid = 2131427365;
    public static int activity_token = 2131427366;
    public static int dialog_question_list = 2131427383;
    public static int item_menu = 2131427386;
    public static int item_quiz = 2131427387;
    public static int layout = 2131427388;

    private layout() {}
  }

  public static final class menu {
    public static int user_menu = 2131558400;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;

    private mipmap() {}
  }

  public static final class raw {
    public static int contek = 2131755008;
    public static int kaget = 2131755009;
    public static int warning_sound = 2131755010;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131820572;

    private string() {}
  }

  public static final class style {
    public static int Theme_MilaLor = 2131886713;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;

    private xml() {}
  }
}
