package com.quavevex.medapps.auscultation.objects;

/**
 * A row of the country spinner: its shown name and its flag drawable id (0 for none). The
 * profession and language spinners have rows of the same shape.
 */
public class Country {

    private String name;
    private int flag;

    public String getName() { return name; }
    public int getFlag() { return flag; }

    public void setName(String name) { this.name = name; }
    public void setFlag(int flag) { this.flag = flag; }
}
