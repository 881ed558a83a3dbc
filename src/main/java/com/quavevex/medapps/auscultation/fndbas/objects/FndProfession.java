package com.quavevex.medapps.auscultation.fndbas.objects;

/**
 * A profession row of the registration spinner.
 */
public class FndProfession {

    private String name;

    public String GetName(){return name;}

    public void SetName(String name){this.name=name;}
}
