/*
 * Empty event MainActivity posts after either drawer toggle changes a stored preference.
 */
package com.pelbetia.app;

public class TermsCheckChangeEvent {
    public TermsCheckChangeEvent() {
    }
}
