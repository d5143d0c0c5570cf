package com.norvador.whatsmock.views.fam;

/**
 * Told which menu button was chosen. It runs after the menu has collapsed, with the id the host
 * recorded through FloatingActionsMenu.setClickedButtonId.
 */
public interface MenuListener {
    void onItemClicked(int buttonId);
}
