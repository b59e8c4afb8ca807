/*
 * Empty event whose posting makes MainActivity redraw the drawer's check icons.
 */
package com.pelbetia.app;

public class MenuCheckChangeEvent {
    public MenuCheckChangeEvent() {
    }
}
