/*
 * Shows a fixed-size window with a label and a masked text field, then holds the calling thread in
 * a polling loop until the shared static CEKeyCode equals the Enter key code, and hides the
 * window.
 */
package com.obbenor.clc;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class Pwdialog extends CeftpInternal {
protected Frame pwdFrame = new Frame("IBM(R) Sterling Connect:Enterprise(R) Command Line Client (Secure FTP)");
protected Dialog pwdDialog;
protected TextField pwdField;
protected Label pwdlabel; 
protected KeyListener keyt;

protected static  int CEKeyCode=0;

public Pwdialog() {

 super();
 pwdFrame.setLayout(new FlowLayout(FlowLayout.CENTER));
 pwdFrame.setSize(600,100);

}


public static void framermv(Frame fm){
    while(CEKeyCode != KeyEvent.VK_ENTER){
	     mysleep();
	}
    fm.setVisible(false);
	fm.remove(fm);
}

/**
 * Pauses only by counting through an empty loop of 10000 steps.
 */
public static void mysleep( ) {
int i;
	for (i=0;i<10000;i++) {
	}
}


public void pwdfield(String msg) {
	Label message_lbl = new Label();
	message_lbl.setText(msg);
	message_lbl.setBounds(10,28,75,15);
    pwdFrame.add(message_lbl);
	TextField passwd= new TextField(40);
	//Prevents characters from echoing:
	passwd.setEchoChar('*');
	passwd.setBounds(84,24,228,19);
    pwdFrame.add(passwd);
	keyt = new KeyBListener(); 
    passwd.addKeyListener(keyt);
	// CEKeyCode is static and shared, so it is reset to a non-Enter value before showing;
	// otherwise an Enter left from an earlier prompt would end framermv's wait at once.
	CEKeyCode=KeyEvent.VK_BACK_SPACE;
    pwdFrame.setVisible(true);
    pwdFrame.setResizable ( false );
    pwdFrame.show();
    framermv(pwdFrame);
}

public static void showbounds (Rectangle rx) {
  System.out.println("x="+rx.x+"\n"+"y="+rx.y+"\n"+"w="+rx.width+"\n"+"h="+rx.height);
 
}

}
