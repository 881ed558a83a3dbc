package com.quavevex.medapps.auscultation.objects;

/**
 * A row of the profession spinner, shaped like a country row.
 */
public class Profession extends Country {
}
