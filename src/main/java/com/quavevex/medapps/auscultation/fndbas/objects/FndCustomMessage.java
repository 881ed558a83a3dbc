/*
 * Holds the text of a message together with seven button flags, a case_subcase_id, an iap string,
 * a URL and a height. The constructor turns each button flag from an int into a boolean and stores
 * the other values as given. The getters then expose these values, and there are no setters, so a
 * message cannot change after it is built.
 */
package com.quavevex.medapps.auscultation.fndbas.objects;

public class FndCustomMessage {


    private String content;
    private boolean btn_ok;
    private boolean btn_cancel;
    private boolean btn_explore;
    private boolean btn_premium;
    private boolean btn_visit;
    private boolean btn_download;
    private boolean btn_invite;
    private int case_subcase_id;
    private String iap;
    private String url;
    private int height;
    private int id;


    /**
     * Nine int parameters sit side by side, so swapping two of them still compiles but assigns the
     * wrong value. btn_invite comes after btn_download and before case_subcase_id.
     */
    public FndCustomMessage(String content,
                            int btn_ok,
                            int btn_cancel,
                            int btn_explore,
                            int btn_premium,
                            int btn_visit,
                            int btn_download,
                            int btn_invite,
                            int case_subcase_id,
                            String iap,
                            String url,
                            int height) {
        this.content = content;
        // Only exactly 1 gives true: 1 becomes true, while 0, 2 or -1 become false.
        this.btn_ok = (btn_ok==1)?true:false;
        this.btn_cancel = (btn_cancel==1)?true:false;
        this.btn_explore = (btn_explore==1)?true:false;
        this.btn_premium = (btn_premium==1)?true:false;
        this.btn_visit = (btn_visit==1)?true:false;
        this.btn_download = (btn_download==1)?true:false;
        this.case_subcase_id = case_subcase_id;
        this.btn_invite = (btn_invite==1)?true:false;
        this.iap=iap;
        this.url=url;
        this.height=height;

    }


    public String GetContent(){
        return content;
    }


    public String GetIAP(){
        return iap;
    }
    public String GetURL(){
        return url;
    }

    public int GetCaseSubcaseId(){
        return case_subcase_id;
    }

    public boolean GetOK(){
        return btn_ok;
    }
    public boolean GetCancel(){
        return btn_cancel;
    }
    public boolean GetExplore(){
        return btn_explore;
    }
    public boolean GetPremium(){
        return btn_premium;
    }
    public boolean GetVisit(){
        return btn_visit;
    }
    public boolean GetDownload(){
        return btn_download;
    }
    public boolean GetInvite(){return btn_invite;}
    public int GetHeight(){return this.height;}



}
