package com.quavevex.medapps.auscultation.fndbas.objects;

/**
 * A country row of the registration spinner: its shown name and its flag drawable id.
 */
public class FndCountry {

    private String name;
    private int flag;

    public String GetName(){return name;}
    public int GetFlag(){return flag;}

    public void SetName(String name){this.name=name;}
    public void SetFlag(int flag){this.flag=flag;}
}
