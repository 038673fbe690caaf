package com.google.android.gms.maps;

/**
 * Stand-in for the Play services map under its plain name; the map itself is {@link c}, its obfuscated name.
 */
public class GoogleMap extends c {
}
