package com.quavevex.medapps.auscultation.objects;

/**
 * A row of the language spinner, shaped like a country row.
 */
public class Language extends Country {
}
