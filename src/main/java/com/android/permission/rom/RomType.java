package com.android.permission.rom;

/**
 * The vendor ROMs whose settings pages the permission guides know; OTHER_ROM is plain Android.
 */
public enum RomType {
    MIUI_ROM,
    EMUI_ROM,
    COLOROS_ROM,
    FUNTOUCHOS_ROM,
    SAMSUNG_ROM,
    SMARTISAN_ROM,
    FLYME_ROM,
    OTHER_ROM
}
