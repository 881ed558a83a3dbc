/*
 * Immutable record of a subject, message, resolution text, id and resolved value, all set once in
 * the constructor and exposed only by getters. resolved stays a raw int rather than becoming a
 * boolean.
 */
package com.quavevex.medapps.auscultation.fndbas.objects;

public class FndResolution {

    private String subject;
    private String message;
    private String resolution;
    private int id;
    private int resolved;

    public FndResolution(int id, String subject, String message, String resolution, int resolved){
        this.id=id;
        this.subject=subject;
        this.message =message;
        this.resolution=resolution;
        this.resolved=resolved;
    }

    public String GetSubject(){
        return subject;
    }
    public String GetMessage() { return message; }
    public String GetResolution() { return resolution; }
    public int GetId(){return this.id;}
    public int GetResolved(){return this.resolved;}


}
