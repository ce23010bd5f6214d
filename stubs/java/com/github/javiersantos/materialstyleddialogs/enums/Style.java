/*
 * Stand-in for com.github.javiersantos.materialstyleddialogs.enums.Style (MaterialStyledDialogs
 * library), written for this app because the library is not served here. Only the style the app
 * uses: a coloured header with the icon in its middle.
 */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON
}
