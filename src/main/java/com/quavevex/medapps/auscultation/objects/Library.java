package com.quavevex.medapps.auscultation.objects;

/**
 * One sound of the library in the language asked for. available 0 means locked; the audio and
 * image paths are resource names (raw and drawable).
 */
public class Library {

    private String name, description, audioPath, audioImagePath;
    private int available;
    private boolean translated;

    public Library(String name, String description, String audioPath, String audioImagePath, int available, boolean translated) {
        this.name = name;
        this.description = description;
        this.audioPath = audioPath;
        this.audioImagePath = audioImagePath;
        this.available = available;
        this.translated = translated;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getAudioPath() { return audioPath; }
    public String getAudioImagePath() { return audioImagePath; }
    public int getAvailable() { return available; }
    public boolean isTranslated() { return translated; }
}
