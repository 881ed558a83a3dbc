/*
 * Holds process-wide static settings that any class can read and overwrite: service endpoints, the
 * current language code, and ad, referral, token and link values. It also builds HTML for display.
 * GetContent wraps CSS and body markup into a page and enlarges pixel font sizes through
 * ModifyCss. For any language other than English, GetTranslatedContent then rewrites such a page.
 * It injects a translation script and hides the body behind a placeholder until the translation
 * callback reveals it.
 */
package com.quavevex.medapps.auscultation.fndbas;

import com.quavevex.medapps.auscultation.fndbas.objects.FndCustomMessage;
import com.quavevex.medapps.auscultation.fndbas.objects.FndResolution;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//******************************************************
public class FndConfig
{
   /**
    * The service URLs below are built from IP once, when the class loads. Assigning IP later does
    * not change them. The system property fnd.service.url, when set, points them at another server.
    */
   public static String IP = System.getProperty("fnd.service.url", "https://service.app.example/android/3.0/");
  public static String URL_SERVICE_AVAILABLE = IP+"fndbas/server.php";
  public static String URL_GET_INFO = IP+"fndbas/getinfo.php";
  public static String URL_REGISTRATION = IP+"fndbas/registration.php";
  /**
   * Overwritten by FndDummyActivity at startup and by FndLoginActivity when a language is picked.
   * Any value other than "en" makes GetTranslatedContent rewrite the page.
   */
  public static String LANGUAGE_CODE = "en";
  public static boolean GOOGLE_REVIEW_ENABLED = false;

  public static int LOGINS_FOR_RATE_APP = 5;

  public static String REFERRER = "";
  public static String SHARE_LINK = "";
  public static String REFERALL_CODE = "";
  public static int REFERRER_COUNT = 0;
  public static boolean REFERRAL_PROGRAM = false;

  public static int PURCHASE_DISCOUNT = 0;
  public static String PURCHASE_IAP = "";

  public static boolean VIDEO_PROGRAM = false;

  public static boolean ADMOB_APP_OPEN = true;
  public static boolean ADMOB_BANNER = true;
  public static boolean ADMOB_NATIVE = true;
  public static boolean ADMOB_REWARDS = true;
  public static boolean ADMOB_INTERSTITIAL = true;
  public static int ADMOB_NATIVE_INTERVAL = 7;

  public static boolean IS_TABLET = false;

  public static FndResolution RESOLUTION = null;

  public static FndCustomMessage CUSTOM_MESSAGE = null;
  public static boolean SS_ENABLED = false;
  public static boolean APP_BOTTOM_BANNER = false;

  public static boolean MAIN_LOADED = false;

  public static String WEBSITE_URL = "https://app.example/";
  public static String WHATSAPP_URL = "";
  public static String YOUTUBE_URL = "";
  public static String ECG_APP_URL = "";
  public static String XRAY_APP_URL = "";

  public static boolean LOAD_REWARD_AD = false;
  public static int REWARD_AD_TOKENS = 1;
  public static int REWARD_REFERRER_TOKENS = 5;
  public static int FREE_PREMIUM_DAYS = 7;
  public static int FREE_PREMIUM_TOKENS = 50;
  public static int CURRENT_TOKENS = 0;

  /**
   * Name of the private preferences file that FndBaseFragment.GetPurchased reads.
   */
  public static String SHARED_PREFERENCE = "RERAUS";
  public static String FIREBASE_SHARE_LINK = "https://links.app.example/?link=http://www.service.app.example?code=";

  //******************************************************
  public static String GetTranslatedContent(String text)
  {
    // English input comes back unchanged. equals is called on LANGUAGE_CODE, so that field must
    // not be null.
    if (LANGUAGE_CODE.equals("en"))
      return text;

    String translatedText = text;
    // The callback translates from English into the current LANGUAGE_CODE, then shows the element
    // with id myWebView and hides the element with id shimmer. Both ids come from the markup
    // inserted further down, so renaming either side stops the reveal.
    String scriptToAdd = "<script>function gtElInit() {"+
      "var lib = new google.translate.TranslateService();"+
      "lib.translatePage('en', '"+FndConfig.LANGUAGE_CODE+"', function () {"+
      "document.getElementById('myWebView').style.visibility = 'visible';"+
      "document.getElementById('shimmer').style.display = 'none';"+
      "});"+
      "}</script> <script src=\"https://translate.google.com/translate_a/element.js?cb=gtElInit&amp;hl=en-US&amp;client=wt\" type=\"text/javascript\"></script>";

    //add script after head tag
    int headEndIndex = translatedText.indexOf("</head>");
    if (headEndIndex != -1)
    {
      // Only the first </head> is used. Example: in "<html><head></head>", "</head>" starts at 12
      // and is 7 long, so the script goes in at 19, right after the tag. GetContent always emits
      // this empty head, so pages built by it always get the script.
      int insertionPoint = headEndIndex + "</head>".length();
      translatedText = translatedText.substring(0, insertionPoint) + scriptToAdd + translatedText.substring(insertionPoint);
    }

    //add content after body tag
    String content = "<div id=\"shimmer\" class=\"shimmer\">" +
      "<div class=\"shimmer-card\"></div>";
    // The placeholder div is closed here. The myWebView div opened next stays open until the
    // closing tag added before </body>.
    content = content+"</div>";

    content = content+"<div id=\"myWebView\" style=\"visibility: hidden;\">";

    // Matches only the exact "<body>" tag, so a body tag carrying attributes is not found and the
    // wrapper is not opened.
    int bodyStartIndex = translatedText.indexOf("<body>");
    if (bodyStartIndex != -1)
    {
      int insertionPoint = bodyStartIndex + "<body>".length();
      translatedText = translatedText.substring(0, insertionPoint) + content + translatedText.substring(insertionPoint);
    }

    //close div before body end tag
    int bodyEndIndex = translatedText.indexOf("</body>");
    if (bodyEndIndex != -1)
    {
      // Closes the myWebView wrapper just before the first </body>, so the whole original body
      // sits inside it.
      translatedText = translatedText.substring(0, bodyEndIndex) + "</div>" + translatedText.substring(bodyEndIndex);
    }


    return translatedText;
  }

  //********************************************
  public static String GetContent(String css, String content, int fontIncrease)
  {
    // The head stays empty, and the CSS goes between </head> and <body> exactly as ModifyCss
    // returns it, with no tag added around it here.
    String result = "<html><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><head></head>";
    result += ModifyCss(css, fontIncrease);
    result += "<body>";
    result += content;
    result += "</body></html>";
    return result;
  }

  //********************************************
  public static String ModifyCss(String cssContent, int fontIncrease)
  {
    // Group 1 keeps "font-size:" and any whitespace, group 2 the integer, group 3 "px;". Sizes in
    // other units or with decimals do not match and pass through unchanged.
    String fontSizePattern = "(font-size:[\\s]*)([0-9]+)(px;)";
    Pattern pattern = Pattern.compile(fontSizePattern);
    Matcher matcher = pattern.matcher(cssContent);

    StringBuffer modifiedCssContent = new StringBuffer();
    int fontsize;
    while (matcher.find())
    {
      // A digit run too long for an int makes parseInt throw NumberFormatException.
      fontsize = Integer.parseInt(matcher.group(2));
      // fontIncrease 1 adds 2px and 2 adds 4px; any other value rewrites each size unchanged.
      // Example: "font-size: 14px;" with fontIncrease 2 becomes "font-size: 18px;".
      if (fontIncrease == 1)
        fontsize += 2;
      else if (fontIncrease == 2)
        fontsize += 4;
      // The $1 and $3 back-references keep the original spacing and the "px;" suffix. Only digits
      // go between them, so the replacement needs no escaping.
      matcher.appendReplacement(modifiedCssContent, "$1" + fontsize + "$3");
    }

    // Copies whatever follows the last match, so CSS after the final font-size is kept.
    matcher.appendTail(modifiedCssContent);

    return modifiedCssContent.toString();
  }

}
