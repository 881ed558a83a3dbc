package com.quavevex.medapps.auscultation.app;

public class AppConfig
{
    public static boolean LOOPING=true;
    public static boolean HEADSET_PLUGGED=false;

}
