/*
 * Plain mutable holder filled through setters after construction; any field never set stays null
 * or false.
 */
package com.quavevex.medapps.auscultation.app.objects;

/**
 * One sound of the library as stored by AppUtilDAO. The audio and image paths are resource names
 * (raw and drawable).
 */
public class LibraryItem
{
    private String audioKey;
    private String category;
    private String description;
    private String name;
    private String audioPath;
    private String audioImagePath;
    /**
     * Read back through getIsFree; it stays false unless setIsFree is called, so an item built
     * without that call reads as not free.
     */
    private boolean isFree;
    private boolean offered;
    private boolean isPromotion;

    /**
     * Setters store what they get without checks, so null or empty names and paths pass straight
     * through to whoever reads the getters.
     */
    public void setAudioKey(String audioKey){this.audioKey=audioKey;}
    public void setCategory(String category){this.category=category;}
    public void setDescription(String description){this.description=description;}
    public void setName(String name){this.name=name;}
    public void setAudioPath(String audioPath){this.audioPath=audioPath;}
    public void setAudioImagePath(String audioImagePath){this.audioImagePath=audioImagePath;}
    public void setIsFree(boolean isFree){this.isFree=isFree;}
    public void setOffered(boolean offered){this.offered=offered;}
    public void setIsPromotion(boolean isPromotion){this.isPromotion=isPromotion;}

    public String getName(){return name;}
    public String getDescription(){return description;}
    public String getAudioPath(){return audioPath;}
    public String getAudioImagePath(){return audioImagePath;}
    public boolean getIsFree(){return isFree;}
}
