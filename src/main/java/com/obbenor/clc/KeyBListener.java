/*
 * Bridges AWT key events to shared static fields. The Enter check runs before the code is stored,
 * so pwdstring already holds the text when CEKeyCode becomes VK_ENTER; the event source must be a
 * TextComponent.
 */
package com.obbenor.clc;

import java.awt.TextComponent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Listens on the password field of Pwdialog: records each key's code in Pwdialog.CEKeyCode, and on
 * Enter hands the field's text to CeftpInternal.pwdstring.
 */
public class KeyBListener implements KeyListener {

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			CeftpInternal.pwdstring = ((TextComponent) e.getSource()).getText();
		Pwdialog.CEKeyCode = e.getKeyCode();
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
